package com.dalvodex.gesturecontrolkey;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/*
 * Stand-in for the interface of the separate licence-key app's RegistrationKeyService (its AIDL
 * interface is not to be had). Only the client side, and it always refuses: its proxy answers no
 * key (an empty string) without asking the bound service, so the program stays unregistered.
 */
public interface IRegistrationKeyService extends IInterface {

	String getRegistrationInfo() throws RemoteException;

	abstract class Stub {

		private static final String DESCRIPTOR = "com.dalvodex.gesturecontrolkey.IRegistrationKeyService";

		public static IRegistrationKeyService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IRegistrationKeyService) {
				return (IRegistrationKeyService) local;
			}
			return new Proxy(obj);
		}

		private static class Proxy implements IRegistrationKeyService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getRegistrationInfo() {
				return "";
			}
		}
	}
}
