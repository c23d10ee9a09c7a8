package com.ralvaria.gc.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.VersionUtil;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * On a version update this restores input device permissions and clears the files directory. It
 * then copies the bundled assets and, back on the UI thread, runs the caller's completion task.
 */
public class SetupTask extends AsyncTask<Void, Void, Void> {

    static final String TAG = "GestureControl";
    private ProgressDialog dialog = null;
    private boolean versionUpdate = false;
    private Context context;
    private boolean showProgress = true;
    private Runnable onFinished;

    public SetupTask(Context context, boolean versionUpdate, Runnable onFinished) {
        this.versionUpdate = versionUpdate;
        this.context = context;
        this.onFinished = onFinished;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    protected void onPreExecute() {
        // The dialog appears only on a version update, since other runs only copy missing files.
        if (showProgress && versionUpdate) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Setup");
            dialog.setMessage("Setting up the environment…");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public Void doInBackground(Void... params) {

        try {
            if (versionUpdate) {
                boolean exposed = false;
                List<String> result = Shell.SU.run("ls -la /dev/input/event*");
                for (String s : result) {
                    // Any event device with read-write mode for all users counts as exposed.
                    if (s.contains("rw-rw-rw")) {
                        exposed = true;
                        break;
                    }
                }

                // restore restrictive permissions on the input devices
                if (exposed) {
                    UIHandler.showToast(context, "Restoring permissions…");
                    String cmd =
                            " chmod 660 /dev/input/event* \n";
                    ProcessUtil.execAsInit(context, cmd);
                }
            }
        
        } catch (Exception ex) {
            // The error is only logged, so the asset copying below still runs.
            Log.e(TAG, "ERROR", ex);
        }

        if (versionUpdate) {
            // Deletes previously extracted files before the assets are written again.
            Shell.SU.run("rm -r " + context.getFilesDir().getAbsolutePath() + "/*");
        }

        boolean modified = false;

        modified |= prepareExecutable("busybox", "busybox");
        // the event helper that GlobalTouchObserverThread runs
        String gmdgetevent = VersionUtil.isLollipop() ? "gmdgetevent2" : "gmdgetevent";
        modified |= prepareExecutable(gmdgetevent, gmdgetevent);


        // the remote helper, which RootAppUtil runs with files/<package>.jar as its class path
        modified |= prepareExecutable("RemoteContext.jar", context.getPackageName() + ".jar");

        return null;
    }

    protected void onPostExecute(Void result) {
        if (dialog != null) dialog.dismiss();
        // The caller starts the service from here when it is enabled.
        if (onFinished != null) onFinished.run();
    }

    /**
     * Copies an asset into the files directory under the given name. It returns false only when the
     * file exists and this is not a version update, and true after a copy or on any error.
     */
    private boolean prepareExecutable(String asset, String name) {

        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        String fullPath = null;

        try {

            File dir = new File(context.getFilesDir().getAbsolutePath());
            dir.mkdirs();

            fullPath = context.getFilesDir().getAbsolutePath() + "/" + name;

            is = new BufferedInputStream(context.getAssets().open(asset));

            Log.d(TAG, "Start File");

            File file = new File(fullPath);
            Log.d(TAG, "Creating File...");
            if (file.exists()) {
                if (versionUpdate) {
                    Log.d(TAG, "File existed! Update.");
                } else {
                    Log.d(TAG, "File existed!");
                    return false;
                }
            }


            os = new BufferedOutputStream(new FileOutputStream(file));

            int b;
            // Copies one byte at a time; the buffered streams keep this from hitting the file per
            // byte.
            while ((b = is.read()) != -1) {
                os.write(b);

            }

            return true;
        } catch (Exception ex) {
            Log.e(TAG, "ERROR " + name, ex);

            return true;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                // Runs as root on every path, including the early return for an existing file.
                Shell.SU.run("chmod 750 " + fullPath);
            } catch (Exception ex1) {
                Log.e(TAG, "ERROR " + name, ex1);
            }
        }
    }
}
