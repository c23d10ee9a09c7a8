package com.dalvodex.gesturecontrol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The shortcut picker's round trip: the stored intent is started and its result handed on. */
@RunWith(RobolectricTestRunner.class)
public class CreateShortcutActivityTest {

    @Test
    public void startsTheStoredIntentAndHandsItsResultToTheReceiver() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Intent> results = new ArrayList<Intent>();
        Intent pick = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        CreateShortcutActivity.createShortcut(caller, new CreateShortcutActivity.ResultReceiver() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results.add(data);
            }
        }, pick);

        Intent start = shadowOf(caller).getNextStartedActivity();
        ActivityController<CreateShortcutActivity> controller = Robolectric.buildActivity(CreateShortcutActivity.class, start).setup();
        Activity activity = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());

        Intent data = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertEquals(1, results.size());
        assertEquals("Call", results.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // Back from the picker: the request is over, not started again.
        shadowOf(activity).clearNextStartedActivities();
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
