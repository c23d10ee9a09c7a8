package com.ralvaria.gc.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.LaunchTypeEnum;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A home-screen shortcut runs an action: the shortcut screen hides every other launch type. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityLaunchTypesTest {

    @Test
    public void onlyActionsAreOffered() {
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        AddLaunchDialogFragment dialog = (AddLaunchDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("addLaunchDialogFragment");
        Set<LaunchTypeEnum> hidden = dialog.getHiddenLaunchTypeSet();
        assertTrue(hidden.containsAll(EnumSet.of(LaunchTypeEnum.LAUNCHPAD, LaunchTypeEnum.SHORTCUT,
                LaunchTypeEnum.APPLICATION, LaunchTypeEnum.EMPTY)));
        assertFalse(hidden.contains(LaunchTypeEnum.ACTION));
    }
}
