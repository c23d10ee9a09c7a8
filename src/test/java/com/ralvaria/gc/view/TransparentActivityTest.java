package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TransparentActivity opens its launch pad layout in a window that lets outside touches pass. */
@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    @Test
    public void opensLowProfileAndNotTouchModal() {
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();

        View list = activity.findViewById(R.id.listViewLaunchPad);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE,
                list.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
    }
}
