package com.dalvodex.gesturecontrolkey;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Stand-in for the interface of the separate licence-key app's RegistrationKeyService (its AIDL
 * interface is not to be had). Only the client side: no such service exists here, so nothing
 * grants a key and the program stays unregistered.
 */
public interface IRegistrationKeyService extends IInterface {

	String getRegistrationInfo() throws RemoteException;

	abstract class Stub {

		private static final String DESCRIPTOR = "com.dalvodex.gesturecontrolkey.IRegistrationKeyService";
		static final int TRANSACTION_getRegistrationInfo = IBinder.FIRST_CALL_TRANSACTION;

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
			public String getRegistrationInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRegistrationInfo, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
