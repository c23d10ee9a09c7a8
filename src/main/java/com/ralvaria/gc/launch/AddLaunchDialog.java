package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.Dialog;

/**
 * The add-launch dialog of an activity that manages its dialogs by id (showDialog). The lists and
 * their navigation live in AddLaunchDialogFragment: showing this dialog opens that fragment on the
 * owner activity, which also hands it the result of the shortcut picker.
 */
public class AddLaunchDialog extends Dialog {
    /**
     * Static, so one listener is shared by every dialog and outlives any of them. The last one set
     * receives all results.
     */
    private static OnAddLaunchResultListener resultListener;
    private LaunchTypeEnum launchType;
    private Activity activity;

    public AddLaunchDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setOwnerActivity(activity);
    }

    public AddLaunchDialog(Activity activity, LaunchTypeEnum launchType) {
        super(activity);
        this.activity = activity;
        this.launchType = launchType;
        setOwnerActivity(activity);
    }

    /**
     * Runs on every showDialog: each time a new fragment starts at the constructor's type, and
     * null keeps the top-level list.
     */
    @Override
    public void show() {
        AddLaunchDialogFragment fragment = new AddLaunchDialogFragment();
        fragment.setLaunchType(launchType);
        fragment.setListener(new OnAddLaunchResultListener() {
            @Override
            public void onAddLaunchResult(Launch launch) {
                setResult(launch);
            }
        });
        fragment.show(activity.getFragmentManager(), AddLaunchDialog.class.getName());
    }

    public void setResult(Launch launch) {
        // With no listener set, the result is dropped; the fragment still dismisses itself.
        if (AddLaunchDialog.resultListener != null) {
            AddLaunchDialog.resultListener.onAddLaunchResult(launch);
        }
    }

    public static void setResultListener(OnAddLaunchResultListener listener) {
        AddLaunchDialog.resultListener = listener;
    }
}
