/*
 * Reacts to S Pen detach and attach events with settings read from PropertiesRepository. Detach
 * may unlock the screen, then plays a sound, marks the pen as detached, runs the configured launch
 * and, if low-profile mode was on, switches it off, resumes gestures and restarts the blacklist
 * manager. Attach does roughly the reverse: it marks the pen as attached, plays a sound, runs its
 * launch, turns low profile on, stops the blacklist manager, pauses gestures and turns touch
 * consumption off. Both share one static MediaPlayer.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.slf.SLF;

/**
 * This class handles S Pen attach and detach events.
 */
public class SpenTriggerHandler {

	/**
	 * Reused across calls so that a new event can stop a media file that is still playing.
	 */
	private static MediaPlayer mp;

	public static void onSpenDetach(Context context) {

		final PropertiesRepository prop = PropertiesRepository.getInstance(context);

		if (prop.getUnlockScreenOnDetach()) {
			LaunchExecutor.unlockScreen(context);
		}

		playSound(context, prop.getSpenDetachRingtoneUri(), prop.getSpenDetachMediaFile());

		prop.setSpenDetached(context, true);

		// The listener lets the executor read the current detach launch and store a changed one
		// back into the properties.
		LaunchExecutor.execute(context, prop.getSpenDetachLaunch(), LaunchContextEnum.GESTURE, null,
			new LaunchPropertiesListener() {

				@Override
				public Launch getLaunch() {
					return prop.getSpenDetachLaunch();
				}

				@Override
				public void onChange(Launch launch) {
					prop.setSpenDetachLaunch(context, launch);
				}
			} );

		// Leaving low profile is undone only here, so attach and detach form a pair.
		if (prop.isRunInLowProfile()) {
			prop.setRunInLowProfile(false);

			prop.setPauseGestures(context, false);

			BlacklistManager.getInstance().start(context);
			BackgroundService.updateIcon(context);
		}
	}


	public static void onSpenAttach(Context context) {

		final PropertiesRepository prop = PropertiesRepository.getInstance(context);

		prop.setSpenDetached(context, false);

		playSound(context, prop.getSpenAttachRingtoneUri(), prop.getSpenAttachMediaFile());

		LaunchExecutor.execute(context, prop.getSpenAttachLaunch(), LaunchContextEnum.GESTURE, null,
			new LaunchPropertiesListener() {

				@Override
				public Launch getLaunch() {
					return prop.getSpenAttachLaunch();
				}

				@Override
				public void onChange(Launch launch) {
					prop.setSpenAttachLaunch(context, launch);
				}
			} );

		prop.setRunInLowProfile(true);
		if (prop.isRunInLowProfile()) {

			BlacklistManager.getInstance().stop();

			prop.setPauseGestures(context, true);
			prop.setDisableTouchInput(context, false);
			ProcessUtil.setConsumeEvents(context, false);
			BackgroundService.updateIcon(context);
		}
	}


	/**
	 * A ringtone URI wins over a media file; with neither, nothing plays but the player is still
	 * reset.
	 */
	private static void playSound(Context context, String ringtoneUri, String mediaFile) {

		if (mp == null) {
			mp = new MediaPlayer();
		} else {
			if (mp.isPlaying()) {
				mp.pause();
				mp.stop();
			}
			mp.reset();
		}

		if (ringtoneUri != null) {
			try {
				// Ringtone failures are ignored silently, while media file errors are logged.
				Ringtone r = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
				r.setStreamType(AudioManager.STREAM_NOTIFICATION);
				r.play();
			} catch (Exception ignored) {
			}
		} else if (mediaFile != null) {
			try {
				mp.setDataSource(context, Uri.parse(mediaFile));
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				SLF.e("play file", e);
			}
		}
	}

}
