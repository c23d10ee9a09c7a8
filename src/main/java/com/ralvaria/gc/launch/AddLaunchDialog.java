package com.dalvodex.gesturecontrol.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.view.CreateShortcutActivity;

/**
 * Steps through adapter lists to build a Launch. Whatever adapter the list holds must implement
 * ClickableAdapter, because clicks and Back are forwarded to it by cast.
 */
public class AddLaunchDialog extends Dialog {
    /**
     * Static, so one listener is shared by every dialog and outlives any of them. The last one set
     * receives all results.
     */
    private static OnAddLaunchResultListener resultListener;
    private LaunchTypeEnum launchType;
    private boolean hideApplications;
    private boolean includeHomeApp;
    private AdapterManagerImpl manager;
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
        // Only this constructor includes home apps. The other leaves includeHomeApp false and
        // launchType null.
        this.includeHomeApp = true;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_launch_dialog);
        // setTitle is overridden to write into textViewTitle, so it only works once the content
        // view exists.
        setTitle(R.string.add_launch_dialog);

        final ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((ClickableAdapter) list.getAdapter()).onItemClick(parent,
                        view, position, id);
            }
        });

        // The manager is built in onCreate, so setHideApplications must be called before the
        // dialog is first shown.
        manager = new AdapterManagerImpl(this, list, includeHomeApp);
        manager.setHideApplications(hideApplications);
        // Starts at the top-level launch type list.
        manager.setLaunchType(null);

        Button back = (Button) findViewById(R.id.buttonBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClickableAdapter) list.getAdapter()).onBack(AddLaunchDialog.this, manager);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again on every re-show. It jumps to the constructor's type, and
        // null keeps the top-level list.
        manager.setLaunchType(launchType);
    }

    public void setResult(Launch launch) {
        // With no listener set, the result is dropped; the caller still dismisses the dialog.
        if (AddLaunchDialog.resultListener != null) {
            AddLaunchDialog.resultListener.onResult(launch);
        }
    }

    public static void setResultListener(OnAddLaunchResultListener listener) {
        AddLaunchDialog.resultListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // manager stays null until onCreate, so results that arrive earlier are ignored. The
        // SHORTCUT adapter must implement ResultReceiver for the cast to succeed.
        if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal()
                && manager != null) {
            ((CreateShortcutActivity.ResultReceiver) manager
                    .getAdapter(LaunchTypeEnum.SHORTCUT)).onActivityResult(
                    requestCode, resultCode, data);
        }
    }

    public void setListAdapter(ListAdapter adapter) {
    }

    public void setHideApplications(boolean hideApplications) {
        this.hideApplications = hideApplications;
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.textViewTitle);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int title) {
        TextView titleView = (TextView) findViewById(R.id.textViewTitle);
        titleView.setText(title);
    }

}
