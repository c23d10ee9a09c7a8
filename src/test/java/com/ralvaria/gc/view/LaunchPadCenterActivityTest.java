package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The center launchpad activity shows its launch list; its settings dialog reorders the list by
 * drag and drop, and the order is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPadCenterActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		setStatic(PropertiesRepository.class, "instance", null);
		setStatic(LaunchListRepository.class, "singleton", null);
		setStatic(AbstractLaunchPadActivity.class, "lastPrepare", 0L);
		for (String title : new String[] { "Mail", "Maps", "Notes" }) {
			Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
			launch.setApplication(title, "com.example." + title.toLowerCase());
			LaunchListRepository.getInstance().addLaunch(app, LaunchpadTypeEnum.CENTER, launch);
		}
	}

	private static String titles(List<Launch> list) {
		StringBuilder sb = new StringBuilder();
		for (Launch launch : list) {
			sb.append(launch.getTitle(null)).append(';');
		}
		return sb.toString();
	}

	private static void collectTexts(View view, StringBuilder sb) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append(';');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static void touch(View view, int action, View row) {
		int[] list = new int[2];
		int[] at = new int[2];
		view.getLocationInWindow(list);
		row.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] - list[0] + 5, at[1] - list[1] + row.getHeight() / 2f, 0));
	}

	@Test
	public void showsItsListAndReordersItInTheSettings() throws Exception {
		LaunchPadCenterActivity activity = Robolectric.buildActivity(LaunchPadCenterActivity.class).setup().visible().get();

		StringBuilder shown = new StringBuilder();
		collectTexts(activity.findViewById(R.id.launchPadLayout), shown);
		assertEquals("Mail;Maps;Notes;", shown.toString());

		activity.findViewById(R.id.launchpadSettingsButton).performClick();
		activity.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		LaunchpadSettingsDialogFragment settings = (LaunchpadSettingsDialogFragment) activity.getFragmentManager()
				.findFragmentByTag(LaunchpadSettingsDialogFragment.class.getName());
		assertNotNull(settings);

		// "Mail" dragged by its icon onto "Notes"
		TouchListView list = (TouchListView) settings.getView().findViewById(R.id.tlv);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		int header = list.getHeaderViewsCount();
		View mail = list.getChildAt(header);
		View notes = list.getChildAt(header + 2);
		touch(list, MotionEvent.ACTION_DOWN, mail);
		touch(list, MotionEvent.ACTION_MOVE, notes);
		touch(list, MotionEvent.ACTION_UP, notes);

		assertEquals("Maps;Notes;Mail;", titles(LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.CENTER)));
		setStatic(LaunchListRepository.class, "singleton", null);
		assertEquals("Maps;Notes;Mail;", titles(LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.CENTER)));
	}
}
