package com.ralvaria.gc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralvaria.gclib.R;

/**
 * Asks the user to rate the app; the rate button opens the app's own page in the store, found by
 * its package name.
 */
public class AppRater {

    /** onDismiss, when not null, hears when the dialog closes. */
    public static void showRateDialog(final Context context, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate);
        builder.setMessage(VersionUtil.getAppTitle(context));
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show().setOnDismissListener(onDismiss);
    }
}
