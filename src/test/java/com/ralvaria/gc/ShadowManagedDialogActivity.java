package com.ralvaria.gc;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the framework's own Activity.showDialog. Robolectric's stand-in creates a managed dialog
 * through onCreateDialog(int) only, prepares it before Dialog.onCreate and only the first time;
 * a device calls onCreateDialog(int, Bundle), creates the dialog, then prepares it on every show.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(DirectActivity.class, realActivity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface DirectActivity {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
