package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher's "create shortcut" for an action, and the shortcut run by ActionActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    private Application app;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(PropertiesRepository.class, "instance", null);
        setStatic(BackgroundService.class, "running", false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The shortcut that the launcher gets back for the action picked in the dialog. */
    private Intent createShortcut(String group, String action) {
        Activity shortcut = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // only actions are offered: the dialog opens on their groups
        pickLaunch(shortcut, group, action);
        assertTrue(shortcut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals(action, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getPackageName(), icon.packageName);
        assertNotEquals(0, app.getResources().getIdentifier(icon.resourceName, null, null));
        return result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void shortcutRunsItsActionThroughActionActivity() {
        Intent shortcut = createShortcut("Navigation", "Home");
        assertEquals(ActionActivity.class.getName(), shortcut.getComponent().getClassName());

        Activity action = Robolectric.buildActivity(ActionActivity.class, shortcut).setup().get();
        idle();
        // the service is started for it, and the action runs: home is the launcher's intent
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(action.isFinishing());
    }

    @Test
    public void shortcutDoesNothingWhileTheServiceIsSwitchedOff() {
        Intent shortcut = createShortcut("Navigation", "Home");
        PropertiesRepository.getInstance(app).setService(app, false);

        Activity action = Robolectric.buildActivity(ActionActivity.class, shortcut).setup().get();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(action.isFinishing());
    }
}
