/*
 * Binds the settings screen to stored preferences. onCreateView inflates the layout, and
 * onActivityCreated finds each widget through the host activity, shows its saved state, then
 * attaches a listener that writes every change straight back. Toggles drive the enabled flag of a
 * default gesture in GestureRepository, while check boxes and buttons go to PropertiesRepository.
 * Launch buttons open the add-launch dialog through a static result listener. Sound buttons open
 * showSoundDialog, which installs a result handler on the host activity before starting a picker,
 * so the host must be a GestureControlSettingsActivity; that handler clears the old sound with
 * resetSound and stores the picked title and URI.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SpenTriggerSoundResultHandler;
import com.dalvodex.gesturecontrol.gesture.BackSpenGesture;
import com.dalvodex.gesturecontrol.gesture.DisableTouchSpenGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.HomeSpenGesture;
import com.dalvodex.gesturecontrol.gesture.LaunchPadSpenGesture;
import com.dalvodex.gesturecontrol.gesture.MenuSpenGesture;
import com.dalvodex.gesturecontrol.gesture.NextAppSpenGesture;
import com.dalvodex.gesturecontrol.gesture.PauseSpenGesture;
import com.dalvodex.gesturecontrol.gesture.PrevAppSpenGesture;
import com.dalvodex.gesturecontrol.gesture.RecentSpenGesture;
import com.dalvodex.gesturecontrol.gesture.ScreenshotSpenGesture;
import com.dalvodex.gesturecontrol.gesture.SnoteSpenGesture;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SpenTriggerEventEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.io.File;

public class DefaultSpenGesturesFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; once it is added, onActivityCreated can reach these widgets through
		// the activity's findViewById.
		return inflater.inflate(R.layout.fragment_default_spen_gestures,
				container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Held final so the listeners below can capture it; every stored change is written with
		// this activity as its context.
		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		final GestureRepository gr = GestureRepository.getInstance(activity);

		// Each control follows the same order: read the saved value, call setChecked, and only
		// then attach the listener, so restoring the initial state does not fire a write back to
		// the repository.
		ToggleButton launchpad = (ToggleButton) activity.findViewById(R.id.toggleLaunchPad);
		launchpad.setChecked(gr.getDefaultGesture(LaunchPadSpenGesture.class).isEnabled());
		launchpad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, LaunchPadSpenGesture.class, isChecked);
			}
		});

		ToggleButton bottomPad = (ToggleButton) activity.findViewById(R.id.toggleBottomPad);
		bottomPad.setChecked(gr.getDefaultGesture(RecentSpenGesture.class).isEnabled());
		bottomPad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, RecentSpenGesture.class, isChecked);
			}
		});

		ToggleButton home = (ToggleButton) activity.findViewById(R.id.toggleHomeGesture);
		home.setChecked(gr.getDefaultGesture(HomeSpenGesture.class).isEnabled());
		home.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, HomeSpenGesture.class, isChecked);
			}
		});

		ToggleButton back = (ToggleButton) activity.findViewById(R.id.toggleBackGesture);
		back.setChecked(gr.getDefaultGesture(BackSpenGesture.class).isEnabled());
		back.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BackSpenGesture.class, isChecked);
			}
		});

		// The local toggle is reused for the next controls; this works because each listener
		// captures only its gesture class and the final repository and activity, not the variable.
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.togglePrevAppGesture);
		toggle.setChecked(gr.getDefaultGesture(PrevAppSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, PrevAppSpenGesture.class, isChecked);
			}
		});

		toggle = (ToggleButton) activity.findViewById(R.id.toggleNextAppGesture);
		toggle.setChecked(gr.getDefaultGesture(NextAppSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, NextAppSpenGesture.class, isChecked);
			}
		});

		toggle = (ToggleButton) activity.findViewById(R.id.toggleMenuGesture);
		toggle.setChecked(gr.getDefaultGesture(MenuSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, MenuSpenGesture.class, isChecked);
			}
		});

		toggle = (ToggleButton) activity.findViewById(R.id.toggleSamsungSnote);
		toggle.setChecked(gr.getDefaultGesture(SnoteSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, SnoteSpenGesture.class, isChecked);
			}
		});

		toggle = (ToggleButton) activity.findViewById(R.id.toggleSamsungScreenshot);
		toggle.setChecked(gr.getDefaultGesture(ScreenshotSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, ScreenshotSpenGesture.class, isChecked);
			}
		});

		toggle = (ToggleButton) activity.findViewById(R.id.toggleDisableTouch);
		toggle.setChecked(gr.getDefaultGesture(DisableTouchSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, DisableTouchSpenGesture.class, isChecked);
			}
		});
		
		toggle = (ToggleButton) activity.findViewById(R.id.togglePauseGestures);
		toggle.setChecked(gr.getDefaultGesture(PauseSpenGesture.class).isEnabled());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, PauseSpenGesture.class, isChecked);
			}
		});
		

		// Check boxes keep the same read, set, then listen order, but store plain flags in
		// PropertiesRepository instead of gesture state.
		CheckBox check = (CheckBox) activity.findViewById(R.id.checkBoxConsumeSpenEvents);
		check.setChecked(prop.getConsumeSpenEvents());
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prop.setConsumeSpenEvents(activity, isChecked);
			}
		});

		check = (CheckBox) activity.findViewById(R.id.checkBoxDrawSpenPath);
		check.setChecked(prop.getDrawSpenPath());
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prop.setDrawSpenPath(activity, isChecked);
			}
		});

		check = (CheckBox) activity.findViewById(R.id.checkUnlockOnDetach);
		check.setChecked(prop.getUnlockScreenOnDetach());
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prop.setUnlockOnDetach(activity, isChecked);
			}
		});
		
		check = (CheckBox) activity.findViewById(R.id.checkBoxLowProfile);
		check.setChecked(prop.getRunInLowProfileEnabled());
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prop.setRunInLowProfileEnabled(activity, isChecked);
			}
		});
        
        // Final because the dialog callbacks below must reach this box to re-check it.
        final CheckBox check4 = (CheckBox) activity.findViewById(R.id.checkBoxRestoreTouchInput);
        check4.setChecked(prop.getRestoreTouchInputOnScreenOff());
        check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the option off needs confirmation, while turning it on is stored at
                // once. Trace: uncheck, then Yes stores false and the box stays clear; No stores
                // true and re-checks the box.
                if (!isChecked) {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
                    dlgAlert.setTitle(R.string.title_restore_touch_input_off);  
                    dlgAlert.setMessage(R.string.message_restore_touch_input_off);
                    dlgAlert.setIcon(R.drawable.ic_spen_launcher2);
                    dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Dismissed without an answer: the box is checked again, as on No.
                            check4.setChecked(true);
                        }
                    });
                    dlgAlert.setPositiveButton(R.string.label_yes,new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog,int whichButton){
                            prop.setRestoreTouchInputOnScreenOff(activity, false);
                        }  
                    });  
                    dlgAlert.setNegativeButton(R.string.label_no,new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog,int whichButton){
                                prop.setRestoreTouchInputOnScreenOff(activity, true);
                                // Re-checking runs this listener again with isChecked true, so the
                                // else branch stores true a second time; the cancel callback
                                // relies on that same path to store true.
                                check4.setChecked(true);
                            }  
                        });  
                        dlgAlert.show();

                }
                else {
                    prop.setRestoreTouchInputOnScreenOff(activity, true);
                }
            }
        });


		// One resizer makes the left-hand thumbnail for both launch buttons, both at setup and
		// after each new pick.
		final IconResizer resizer = new IconResizer(getActivity());

		final Button buttonOnDetach = (Button) activity.findViewById(R.id.buttonOnDetach);
		// Shows the saved detach launch as the button's text and as its left compound drawable;
		// the top, right and bottom slots stay empty.
		Launch launch = prop.getSpenDetachLaunch();
		buttonOnDetach.setText(launch.getTitle(activity));
		buttonOnDetach.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
		buttonOnDetach.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog's result listener is static, so each click replaces it; the chosen
				// launch goes to whichever button opened the dialog last, which stores it and
				// refreshes its text and icon.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					public void onResult(Launch launch) {
						prop.setSpenDetachLaunch(activity, launch);
						buttonOnDetach.setText(launch.getTitle(activity));
						buttonOnDetach.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
					}
				});
				// The dialog is requested with the enum ordinal as its id, so the host activity
				// must build the add-launch dialog for that id.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		// Same flow as the detach button, but read from and written to the attach launch.
		final Button buttonOnAttach = (Button) activity.findViewById(R.id.buttonOnAttach);
		launch = prop.getSpenAttachLaunch();
		buttonOnAttach.setText(launch.getTitle(activity));
		buttonOnAttach.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
		buttonOnAttach.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					public void onResult(Launch launch) {
						prop.setSpenAttachLaunch(activity, launch);
						buttonOnAttach.setText(launch.getTitle(activity));
						buttonOnAttach.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
					}
				});
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		Button buttonOnDetachSound = (Button) activity.findViewById(R.id.buttonOnDetachSound);
		// When no sound title is stored, the button keeps the text set in the layout.
		String title = PropertiesRepository.getInstance(activity).getSpenDetachSoundTitle();
		if (title != null) {
			buttonOnDetachSound.setText(title);
		}
		buttonOnDetachSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSoundDialog(activity, SpenTriggerEventEnum.DETACH);
			}
		});

		Button buttonOnAttachSound = (Button) activity.findViewById(R.id.buttonOnAttachSound);
		title = PropertiesRepository.getInstance(activity).getSpenAttachSoundTitle();
		if (title != null) {
			buttonOnAttachSound.setText(title);
		}
		buttonOnAttachSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSoundDialog(activity, SpenTriggerEventEnum.ATTACH);
			}
		});
		
		// The two note text views stay visible only when VersionUtil.isGalaxyNote1 reports true.
		if (!VersionUtil.isGalaxyNote1(activity)) {
			activity.findViewById(R.id.textViewNote1a).setVisibility(View.GONE);
			activity.findViewById(R.id.textViewNote1b).setVisibility(View.GONE);
		}
	}

	/**
	 * Offers two sound sources for one trigger event. Whichever item is tapped, a result handler
	 * is installed on the host activity first and a picker is started afterwards with a request
	 * code from OnResultEnum, so the result reaches code that knows how to store it.
	 */
	private void showSoundDialog(final Activity activity, SpenTriggerEventEnum event) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.spen_select_sound);
		CharSequence[] choiceList = new CharSequence[] {getText(R.string.label_notification), getText(R.string.label_custom_sound)};
		// -1 leaves both items unselected, so a tap on either item, the first included, fires the
		// click callback.
		int selected = -1;
		builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
			// The cast requires the host to be GestureControlSettingsActivity. The handler checks
			// all four request codes, not only those for this event, and ignores any other code as
			// well as any result other than RESULT_OK.
			public void onClick(DialogInterface dialog, int which) {
				((GestureControlSettingsActivity)activity).setSpenTriggerSoundResultHandler(new SpenTriggerSoundResultHandler() {
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						PropertiesRepository prop = PropertiesRepository.getInstance(activity);
						
						Button buttonOnDetachSound = (Button) activity.findViewById(R.id.buttonOnDetachSound);
						Button buttonOnAttachSound = (Button) activity.findViewById(R.id.buttonOnAttachSound);
						// Request codes are OnResultEnum ordinals, matching those passed to
						// startActivityForResult in showNotifications and in the custom-sound
						// branch below.
						if(requestCode == OnResultEnum.SELECT_SPEN_DETACH_RINGTONE.ordinal()) {
							if (resultCode == Activity.RESULT_OK) {
								// Clearing first removes the title, ringtone URI and media file
								// together, so only the newly picked source stays stored; if the
								// picked URI is null, the sound stays cleared and the button shows
								// the default label.
								resetSound(activity, SpenTriggerEventEnum.DETACH);
								Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
								if (uri != null) {
									// The ringtone's display title is stored and shown on the
									// button, while the URI itself is stored as a string.
									String title = RingtoneManager.getRingtone(activity, uri).getTitle(activity);
									prop.setSpenDetachSoundTitle(activity, title);
									prop.setSpenDetachRingtoneUri(activity, uri.toString());
									buttonOnDetachSound.setText(title);
								}
							}
						} else if(requestCode == OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE.ordinal()) {
							if (resultCode == Activity.RESULT_OK) {
								resetSound(activity, SpenTriggerEventEnum.ATTACH);
								Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
								if (uri != null) {
									String title = RingtoneManager.getRingtone(activity, uri).getTitle(activity);
									prop.setSpenAttachSoundTitle(activity, title);
									prop.setSpenAttachRingtoneUri(activity, uri.toString());
									buttonOnAttachSound.setText(title);
								}
							}
						} else if(requestCode == OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal()) {
							if (resultCode == Activity.RESULT_OK) {
								resetSound(activity, SpenTriggerEventEnum.DETACH);
								// The content picker returns its choice as the intent data, not as
								// a ringtone extra.
								Uri uri = data.getData();
								if (uri != null) {
									// Only the file name part of the resolved path becomes the
									// title; the stored value is the content URI string itself.
									File file = new File(getPath(activity, uri));
									String title = file.getName();
									prop.setSpenDetachSoundTitle(activity, title);
									prop.setSpenDetachMediaFile(activity, uri.toString());
									buttonOnDetachSound.setText(title);
								}
							}
						} else if(requestCode == OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal()) {
							if (resultCode == Activity.RESULT_OK) {
								resetSound(activity, SpenTriggerEventEnum.ATTACH);
								Uri uri = data.getData();
								if (uri != null) {
									File file = new File(getPath(activity, uri));
									String title = file.getName();
									prop.setSpenAttachSoundTitle(activity, title);
									prop.setSpenAttachMediaFile(activity, uri.toString());
									buttonOnAttachSound.setText(title);
								}
							}
						}
					}
				});
				// which is the tapped position in choiceList: 0 opens the notification picker, 1
				// opens a picker for any audio item.
				if (which == 0) {
					showNotifications(activity, event == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE : OnResultEnum.SELECT_SPEN_DETACH_RINGTONE);
				}
				else if (which == 1) {
					Intent musicIntent = new Intent(Intent.ACTION_GET_CONTENT);
					musicIntent.setType("audio/*");
					activity.startActivityForResult(musicIntent, event == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal() : OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal());
				}
				// A single-choice list does not close the dialog by itself, so it is dismissed
				// after the picker is started.
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts the system picker limited to notification sounds, with its result routed by the
	 * ordinal of resultType. No existing URI is passed, so no current sound is preselected.
	 */
	private void showNotifications(Activity activity, OnResultEnum resultType) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.spen_select_sound));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
		activity.startActivityForResult(intent, resultType.ordinal());
	}

	/**
	 * Drops every stored sound field for one event and restores the button's default label; any
	 * event other than DETACH is handled as ATTACH.
	 */
	private void resetSound(Activity activity, SpenTriggerEventEnum event) {
		PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		if(event == SpenTriggerEventEnum.DETACH) {
			prop.setSpenDetachSoundTitle(activity, null);
			prop.setSpenDetachRingtoneUri(activity, null);
			prop.setSpenDetachMediaFile(activity, null);

			Button buttonOnDetachSound = (Button) activity.findViewById(R.id.buttonOnDetachSound);
			buttonOnDetachSound.setText(R.string.spen_select_sound);
		} else {
			prop.setSpenAttachSoundTitle(activity, null);
			prop.setSpenAttachRingtoneUri(activity, null);
			prop.setSpenAttachMediaFile(activity, null);

			Button buttonOnAttachSound = (Button) activity.findViewById(R.id.buttonOnAttachSound);
			buttonOnAttachSound.setText(R.string.spen_select_sound);
		}
	}
	
	/**
	 * Resolves a content URI to a file path through the MediaStore data column. Images.Media.DATA
	 * is the shared MediaColumns column, so it also fits audio URIs. When the query returns no
	 * cursor or no data value, the URI's own path is used instead.
	 */
	private String getPath(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		// loadInBackground runs the query directly on the calling thread here, which is the thread
		// delivering the activity result.
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		String result = null;
		if (cursor != null) {
			try {
				// The provider may have no data column or no rows.
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex returns -1 when the column is absent, and moveToFirst is false
				// for an empty cursor; in either case result stays null and the fallback below
				// applies.
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					result = cursor.getString(columnIndex);
				}
			} finally {
				// Closing in finally releases the cursor even if reading the value throws.
				cursor.close();
			}
		}
		if (result == null) {
			result = contentUri.getPath();
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
