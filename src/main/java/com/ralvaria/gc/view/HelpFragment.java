/*
 * Fills the help page with the app version, the detected touch device, a change log dialog, a
 * rating link, a bundled HTML help page and a context menu for mailing the developer. Views are
 * looked up through the host activity once it is created, not in onCreateView. Choosing the
 * protocol-sample item pauses gestures and starts capturing touch events to a fixed log file. The
 * static captureEventStopper undoes that, zips the log and offers it by mail, and onDestroy
 * removes any log or zip that is left. A hidden tap counter on the version text toggles developer
 * mode.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.AppRater;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HelpFragment extends Fragment {

	private ExpandableListAdapter mAdapter;

	private static final String NAME = "NAME";

	private static final String IS_EVEN = "IS_EVEN";

	/**
	 * Taps on the version text in the current rapid series; reset when a tap comes more than a
	 * second after the previous one.
	 */
	private int developerClickCount;

	/**
	 * Time in milliseconds of the previous ACTION_DOWN on the version text.
	 */
	private long developerClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help_header, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Context context = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);
		TextView textViewAbout = (TextView) getActivity().findViewById(R.id.textViewAbout);
		Linkify.addLinks(textViewAbout, Linkify.WEB_URLS);

		final TextView textVersion = (TextView) getActivity().findViewById(R.id.textHelpVersion);
		textVersion.setText("\u7248\u672c: " + VersionUtil.getVersionName(getActivity()));
		textVersion.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is counted, so one tap adds one however many move or up events
				// follow; returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					long now = System.currentTimeMillis();
					if (now - developerClickTime > 1000L) {
						developerClickCount = 1;
					} else {
						developerClickCount++;
					}
					developerClickTime = now;
					// The seventh quick tap flips and stores the mode and resets the count; taps
					// four to six report 3, 2 and 1 remaining.
					if (developerClickCount >= 7) {
						boolean devMode = !prop.isDeveloperMode();
						prop.setDeveloperMode(context, devMode);

						UIHandler.showLongToast(context, "Developer mode: " + (devMode ? "ON" : "OFF") + "\nRestart application to apply.");
						developerClickCount = 0;
					} else if (developerClickCount >= 4) {
						UIHandler.showLongToast(context, (7 - developerClickCount) + " more clicks to toggle developer mode.");
					}
				}
				return false;
			}

		});

		TextView textDevice = (TextView) getActivity().findViewById(R.id.textViewDetectedDevice);
		// Three outcomes: the device and parser name, a warning with an alert icon when listing
		// finished without a multitouch device, or a placeholder while listing has not finished.
		if (TouchParserContext.isFinishedListingDevices()) {
			if (TouchParserContext.getDetectedMultitouchDevice() != null) {
				textDevice.setText(TouchParserContext.getDetectedMultitouchDevice() + " " + TouchParserContext.getParserName());
			} else {
				textDevice.setText("Supported device not found. Send device list, tablet name and Android version to developer.");
				textDevice.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
			}
		} else {
			textDevice.setText("<service not started>");
		}

		Button changeLogButton = (Button) getActivity().findViewById(R.id.changeLogButton);
		changeLogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Change Log");
				StringBuilder sb = new StringBuilder();
				String[] changeLog = getResources().getStringArray(R.array.change_log);
				// Each change-log entry is followed by a blank line in the dialog text.
				for (String item : changeLog) {
					sb.append(item).append("\n\n");
				}
				builder.setMessage(sb.toString()).setPositiveButton("Ok", null);
				builder.show();
			}

		});

		final Button buttonEmailDeveloper = (Button) getActivity().findViewById(R.id.buttonEmailDeveloper);
		// The button is registered for a context menu and opens it on a plain click, so a tap
		// shows the mail topics without needing a long press.
		registerForContextMenu(buttonEmailDeveloper);
		buttonEmailDeveloper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonEmailDeveloper.showContextMenu();
			}
		});

		ImageView rating = (ImageView) getActivity().findViewById(R.id.imageRating);
		rating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppRater.showRateDialog(getActivity(), null);
			}
		});

		WebView webView = (WebView) getActivity().findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help.html");

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids matter: id 4 starts an event capture in onContextItemSelected, and every
		// other id sends a mail whose subject ends with the item title.
		menu.add(0, 0, 0, "Report a bug");
		menu.add(0, 1, 0, "Gestures NOT working");
		menu.add(0, 2, 0, "Good overridden settings");
		menu.add(0, 3, 0, "Feature request");
		menu.add(0, 4, 0, "Send protocol sample");
		menu.add(0, 5, 0, "Other");
	}

	/**
	 * Both paths are fixed and the context argument is not used; the capture, zip and cleanup
	 * steps must all use these same two files.
	 */
	private static File getEventFile(Context context) {
		return new File("/sdcard/getevent.log");
	}

	private static File getZipFile(Context context) {
		return new File("/sdcard/getevent.zip");
	}

	@Override
	public void onDestroy() {
		try {
			// Leftover capture files are deleted when the fragment goes away; any exception from
			// the deletes is swallowed so super.onDestroy still runs.
			File logFile = getEventFile(getActivity());
			if (logFile.exists()) {
				try {
					logFile.delete();
				} catch (Exception e) {
					// can't delete $logFile
				}
			}
			File logZip = getZipFile(getActivity());
			if (logZip.exists()) {
				logZip.delete();
			}
		} catch (Exception e) {
			// ignore
		}
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Context item events reach every page of the activity; the other pages tag their items
		// with their list, the help menu's items are untagged.
		if (item.getActionView() != null) {
			return super.onContextItemSelected(item);
		}
		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		if (item.getItemId() == 4) {
			AlertDialog.Builder infoBuilder = new AlertDialog.Builder(activity);
			infoBuilder.setTitle("Capture Events");
			infoBuilder.setMessage("Application will capture some touch screen events.\nClick 'Start' when ready.");
			infoBuilder.setNegativeButton("Cancel", null);
			infoBuilder.setPositiveButton("Start", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Gestures are paused before capture starts, and the capture dialog is shown
					// by its enum ordinal; captureEventStopper resumes gestures and stops the
					// capture.
					prop.setPauseGestures(activity, true);
					activity.showDialog(DialogEnum.CAPTURE_EVENT_DIALOG.ordinal());
					File eventFile = getEventFile(activity);
					ProcessUtil.captureEvents(activity, true, eventFile.getAbsolutePath());
				}
			});
			infoBuilder.show();
		} else {
			// Other items send a mail with the app title and item title as subject and the device
			// report as body, offered through a chooser.
			String emailSubject = VersionUtil.getAppTitle(getActivity()) + ": " + item.getTitle().toString();
			Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);

			/* Fill it with Data */
			sendEmail.setType("message/rfc822");
			sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
			sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, getDeviceList(activity));

			activity.startActivity(Intent.createChooser(sendEmail, "Send email..."));

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Ends a capture started from the context menu. It always resumes gestures and stops
	 * capturing, but only with positiveResult does it zip the log and prepare the mail. A missing
	 * log gives a toast naming its path.
	 */
	public static void captureEventStopper(final Activity activity, boolean positiveResult) {
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		prop.setPauseGestures(activity, false);
		ProcessUtil.captureEvents(activity, false, null);
		if (positiveResult) {
			File eventFile = getEventFile(activity);
			if (eventFile.exists()) {
				File zipFile = getZipFile(activity);
				byte[] buf = new byte[1024];
				ZipOutputStream out = null;
				FileInputStream in = null;
				try {
					// Writes one zip entry named after the log file, copying in 1024-byte chunks
					// until read returns no more bytes. The raw log is deleted only after the zip
					// is closed without error, and an IOException removes the partial zip.
					out = new ZipOutputStream(new FileOutputStream(zipFile));
					in = new FileInputStream(eventFile);
					out.putNextEntry(new ZipEntry(eventFile.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
					out.close();

					eventFile.delete();
				} catch (IOException e) {
					e.printStackTrace();
					zipFile.delete();
				} finally {
					// The streams are closed here again in case an exception skipped the explicit
					// close calls.
					closeQuietly(in);
					closeQuietly(out);
				}

				Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);

				/* Fill it with Data */
				sendEmail.setType("message/rfc822");
				sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
				sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Protocol Sample");
				sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, getDeviceList(activity));

				// After a failed zip the file is removed, so the mail is sent only
				// if the zip exists and is readable; otherwise a toast is shown.
				if (zipFile.exists() && zipFile.canRead()) {
					Uri uri = Uri.fromFile(zipFile);
					sendEmail.putExtra(Intent.EXTRA_STREAM, uri);
					activity.startActivity(Intent.createChooser(sendEmail, "Send email..."));
				} else {
					UIHandler.showToast(activity, "Attachment error");
				}
			} else {
				UIHandler.showLongToast(activity, "Could not find events file " + eventFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Closes the stream when it is non-null and ignores any IOException, so cleanup in finally
	 * blocks cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Builds the plain-text report used as the mail body. It lists the app and edition, Android
	 * and kernel versions, service, root and USB debug status, the device and touch parser with
	 * whether each is overridden, the display and calibrated sizes, then the device list and a
	 * space for the user's comment.
	 */
	private static String getDeviceList(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		StringBuilder deviceList = new StringBuilder();

		deviceList.append("Application: ").append(VersionUtil.getAppTitle(context)).append("\n");
		// The edition label depends on mode: Trial or Full in Spen mode, otherwise Full or Lite.
		if (VersionUtil.isSpenMode(context)) {
			deviceList.append("\u7248\u672c: ").append(VersionUtil.isSpenTrialVersion(context) ? "Trial " : "Full ").append(VersionUtil.getVersionName(context)).append("\n");
		} else {
			deviceList.append("\u7248\u672c: ").append(VersionUtil.isFullVersion(context) ? "Full " : "Lite ").append(VersionUtil.getVersionName(context)).append("\n");
		}
		deviceList.append("Android: ").append(Build.VERSION.RELEASE).append(" (API:").append(Build.VERSION.SDK_INT).append(")\n");
		deviceList.append("Kernel: ").append(System.getProperty("os.version")).append("\n");
		deviceList.append("Service: ").append(BackgroundService.isRunning()).append("\n");
		deviceList.append("Root: ").append(ProcessUtil.init(context)).append("\n");
		deviceList.append("USB Debug: ").append(ProcessUtil.isAdbEnabled2(context)).append("\n");
		deviceList.append("\n");
		deviceList.append("Device: ").append(android.os.Build.MODEL).append(" (" + android.os.Build.DEVICE + ")\n");
		deviceList.append("Multitouch device: ").append(TouchParserContext.getDetectedMultitouchDevice())
				.append(prop.getOverrideMultitouchDevice() ? " overriden" : " detected").append("\n");
		deviceList.append("Touch parser: ").append(TouchParserContext.getParserName()).append(prop.getOverrideMultitouchDevice() ? " overriden" : " detected").append("\n");

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		deviceList.append("Display: ").append(DisplayUtil.getWidth(display)).append("x").append(DisplayUtil.getHeight(display)).append("\n");
		deviceList.append("Calibration: ").append(prop.getCalibratedWidthRaw()).append("x").append(prop.getCalibratedHeightRaw()).append("\n");

		deviceList.append("\nInternal Devices:\n");
		// The loop starts at index 1, so the first detected device is left out of the list.
		for (int i = 1; i < TouchParserContext.getDetectedDevices().size(); i++) {
			deviceList.append((String) TouchParserContext.getDetectedDevices().get(i)).append("\n");
		}
		deviceList.append("----------\n\n");
		deviceList.append("User comment:\n\n...");

		return deviceList.toString();
	}

}
