/*
 * Checks for superuser access on a background thread, optionally behind a modal spinner, and then
 * calls the caller's listener on the UI thread. The result is kept in a static field that every
 * instance shares, so the static getters report the latest probe. A null value means no probe has
 * finished yet. A later run probes again only while access is still missing.
 */
package com.ralvaria.gc.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;
import java.util.concurrent.Callable;

public class RootAvailableTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog dialog = null;
    private Context context = null;
    private boolean showProgress;
    private Callable<Void> rootListener;
    private List<String> suResult = null;

    private static volatile Boolean suAvailable;
    private static String suVersion = "none";
    private static String suVersionInternal = "not available";

    public RootAvailableTask(Context context, boolean showProgress, Callable<Void> rootListener) {
        super();
        this.context = context;
        this.showProgress = showProgress;
        this.rootListener = rootListener;
    }

    public RootAvailableTask setContext(Context context) {
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Check root");
            dialog.setMessage("Check root access...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A stored true skips probing, while null or false starts a new round.
        if (suAvailable == null || !suAvailable) {
            // retry a few times, the su prompt may take a moment
            for (int i = 0; i < 10; i++) {
                suAvailable = Shell.SU.available();
                if (suAvailable) {
                    break;
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
            }
        }


        return null;
    }

    protected void onPostExecute(Void result) {
        if (dialog != null) {
            // A failed dismiss is swallowed, so the listener below still runs.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        // The listener runs whether or not root was found, so it must check isSuAvailable itself.
        if (rootListener != null) {
            try {
                rootListener.call();
            } catch (Exception e) {
                SLF.e("RootAvailableTask", e);
            }
        }


    }

    public static boolean isSuAvailable() {
        return suAvailable != null && suAvailable;
    }

    public static String getSuVersion() {
        return suVersion;
    }

    public static String getSuVersionInternal() {
        return suVersionInternal;
    }

    public static boolean isSuTested() {
        // This is true even after a failed probe, unlike isSuAvailable.
        return suAvailable != null;
    }
}
