/*
 * Edits the S Pen settings held in PropertiesRepository through a preference screen. Three
 * switches mirror stored booleans and write each change straight back. Two launch entries share
 * one AddLaunchDialogFragment and store the chosen Launch for detach or attach, refreshing that
 * entry's icon and title. Two sound entries open a choice dialog that starts either the system
 * notification picker or an audio content picker. The request code is an OnResultEnum ordinal,
 * which onActivityResult uses to clear the old sound, store the new title and URI, and update the
 * summary.
 */
package com.ralvaria.gc.view;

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
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore;

import com.ralvaria.gc.OnResultEnum;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SpenTriggerEventEnum;
import com.ralvaria.gclib.R;

import java.io.File;

public class SpenSettingPreferencesFragment extends PreferenceFragment {
    /**
     * One dialog instance serves both the detach and attach entries. It is created on the first
     * click of either entry and reused after that.
     */
    private AddLaunchDialogFragment addLaunchDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key looked up below must exist in this XML. findPreference returns null for an
        // unknown key, and the casts and calls that follow would then fail.
        addPreferencesFromResource(R.xml.spen_setting_preferences);
        setHasOptionsMenu(false);

        // Declared final because the listeners below capture it and write each change through it.
        final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());

        SwitchPreference switchPreference;

        switchPreference = (SwitchPreference) findPreference("keySpenOvertake");
        switchPreference.setChecked(prop.getConsumeSpenEvents());
        switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A SwitchPreference delivers its new state as a Boolean. Returning true lets the
                // switch accept the change as well as storing it in the repository.
                boolean enabled = (Boolean) newValue;
                prop.setConsumeSpenEvents(getActivity(), enabled);
                return true;
            }
        });

        switchPreference = (SwitchPreference) findPreference("keySpenGesturePath");
        switchPreference.setChecked(prop.getDrawSpenPath());
        switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;
                prop.setDrawSpenPath(getActivity(), enabled);
                return true;
            }
        });

        switchPreference = (SwitchPreference) findPreference("keySpenDisableOnAttach");
        // This switch is backed by the low-profile setting, not by a property named after its key.
        switchPreference.setChecked(prop.getRunInLowProfileEnabled());
        switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;
                prop.setRunInLowProfileEnabled(getActivity(), enabled);
                return true;
            }
        });

        Preference preference = findPreference("keySpenDetachAction");
        Launch launch = prop.getSpenDetachLaunch();
        // With no stored Launch, the icon and title from the XML stay in place.
        if (launch != null) {
            preference.setIcon(launch.getIcon(getActivity()));
            preference.setTitle(launch.getTitle(getActivity()));
        }
        // A final copy is needed because the anonymous listener cannot capture preference, which
        // is reassigned below for the attach entry.
        final Preference detachActionPref = preference;
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (addLaunchDialogFragment == null) {
                    addLaunchDialogFragment = new AddLaunchDialogFragment();
                }

                // The listener is replaced on every click. The shared dialog therefore reports to
                // whichever entry was tapped last, so a detach tap stores a detach launch even if
                // attach was opened before.
                addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
                    @Override
                    public void onAddLaunchResult(Launch launch) {
                        prop.setSpenDetachLaunch(getActivity(), launch);
                        detachActionPref.setIcon(launch.getIcon(getActivity()));
                        detachActionPref.setTitle(launch.getTitle(getActivity()));
                    }
                });
                addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
                return true;
            }
        });

        preference = findPreference("keySpenAttachAction");
        launch = prop.getSpenAttachLaunch();
        if (launch != null) {
            preference.setIcon(launch.getIcon(getActivity()));
            preference.setTitle(launch.getTitle(getActivity()));
        }
        final Preference attachActionPref = preference;
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (addLaunchDialogFragment == null) {
                    addLaunchDialogFragment = new AddLaunchDialogFragment();
                }

                addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
                    @Override
                    public void onAddLaunchResult(Launch launch) {
                        prop.setSpenAttachLaunch(getActivity(), launch);
                        attachActionPref.setIcon(launch.getIcon(getActivity()));
                        attachActionPref.setTitle(launch.getTitle(getActivity()));
                    }
                });
                addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
                return true;
            }
        });

        preference = findPreference("keySpenDetachSound");
        // When no title is stored, the summary from the XML is kept.
        final String soundTitle = PropertiesRepository.getInstance(getActivity()).getSpenDetachSoundTitle();
        if (soundTitle != null) {
            preference.setSummary(soundTitle);
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSoundDialog(getActivity(), SpenTriggerEventEnum.DETACH);
                return true;
            }
        });

        preference = findPreference("keySpenAttachSound");
        final String soundTitle2 = PropertiesRepository.getInstance(getActivity()).getSpenAttachSoundTitle();
        if (soundTitle2 != null) {
            preference.setSummary(soundTitle2);
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSoundDialog(getActivity(), SpenTriggerEventEnum.ATTACH);
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_spen_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Offers two sources for the sound of one event. Index 0 opens the notification ringtone
     * picker and index 1 opens any audio content. Both routes start an activity whose request code
     * is an OnResultEnum ordinal chosen by the event, and onActivityResult handles the reply.
     */
    private void showSoundDialog(final Context context, final SpenTriggerEventEnum event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.spen_select_sound);

        final CharSequence[] choiceList = {
                getText(R.string.label_notification), getText(R.string.label_custom_sound)
        };
        // A value of -1 leaves neither choice checked when the dialog opens.
        int selected = -1;

        builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showNotifications(context, event == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE : OnResultEnum.SELECT_SPEN_DETACH_RINGTONE);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    startActivityForResult(intent, event == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal() : OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal());
                }
                // The dialog closes on either choice, because the picker activity started above
                // takes over.
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dispatches on the request code set in showSoundDialog or showNotifications. A result other
     * than RESULT_OK leaves the stored sound untouched. On RESULT_OK the old sound is cleared
     * first, so a null URI leaves the event with no sound and the default summary. For example,
     * picking a ringtone for detach clears the title, the ringtone URI and the media file, then
     * sets only the title and the ringtone URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();

        PropertiesRepository prop = PropertiesRepository.getInstance(activity);

        if (requestCode == OnResultEnum.SELECT_SPEN_DETACH_RINGTONE.ordinal()) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                resetSound(activity, SpenTriggerEventEnum.DETACH);

                // The ringtone picker puts null here when its silent entry is chosen.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    // The title shown in the summary comes from the Ringtone's own title, not from
                    // the URI.
                    String soundTitle = RingtoneManager.getRingtone(activity, uri).getTitle(activity);

                    prop.setSpenDetachSoundTitle(activity, soundTitle);
                    prop.setSpenDetachRingtoneUri(activity, uri.toString());

                    final Preference pref = findPreference("keySpenDetachSound");
                    pref.setSummary(soundTitle);
                }
            }
        } else if (requestCode == OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE.ordinal()) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                resetSound(activity, SpenTriggerEventEnum.ATTACH);

                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    String soundTitle = RingtoneManager.getRingtone(activity, uri).getTitle(activity);
                    prop.setSpenAttachSoundTitle(activity, soundTitle);
                    prop.setSpenAttachRingtoneUri(activity, uri.toString());

                    final Preference pref = findPreference("keySpenAttachSound");
                    pref.setSummary(soundTitle);
                }
            }
        } else if (requestCode == OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                resetSound(activity, SpenTriggerEventEnum.DETACH);

                // For ACTION_GET_CONTENT, the chosen item arrives as the Intent data URI.
                Uri uri = data.getData();
                if (uri != null) {
                    // The file name is taken from the resolved path. When the provider gives no
                    // DATA value, getPath falls back to the URI path, so the name is then its last
                    // segment.
                    File file = new File(getPath(activity, uri));
                    String soundTitle = file.getName();

                    prop.setSpenDetachSoundTitle(activity, soundTitle);
                    // A picked file is stored as a media file URI, leaving the ringtone URI null
                    // after resetSound.
                    prop.setSpenDetachMediaFile(activity, uri.toString());

                    final Preference pref = findPreference("keySpenDetachSound");
                    pref.setSummary(soundTitle);
                }
            }
        } else if (requestCode == OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                resetSound(activity, SpenTriggerEventEnum.ATTACH);

                Uri uri = data.getData();
                if (uri != null) {
                    File file = new File(getPath(activity, uri));
                    String soundTitle = file.getName();

                    prop.setSpenAttachSoundTitle(activity, soundTitle);
                    prop.setSpenAttachMediaFile(activity, uri.toString());

                    final Preference pref = findPreference("keySpenAttachSound");
                    pref.setSummary(soundTitle);
                }
            }
        }
    }

    /**
     * Asks the system ringtone picker for notification sounds only. The existing URI is null, so
     * no entry starts selected. The ordinal of resultType returns as the request code.
     */
    private void showNotifications(Context context, OnResultEnum resultType) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.spen_select_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        startActivityForResult(intent, resultType.ordinal());
    }

    /**
     * Clears all three stored parts of one event's sound (title, ringtone URI and media file) and
     * restores the default summary. It runs before each new choice is saved, so switching from a
     * ringtone to a file, or back, leaves no stale value of the other kind. Any event other than
     * DETACH is treated as ATTACH.
     */
    private void resetSound(Activity activity, SpenTriggerEventEnum event) {
        PropertiesRepository prop = PropertiesRepository.getInstance(activity);

        if (event == SpenTriggerEventEnum.DETACH) {
            prop.setSpenDetachSoundTitle(activity, null);
            prop.setSpenDetachRingtoneUri(activity, null);
            prop.setSpenDetachMediaFile(activity, null);

            final Preference pref = findPreference("keySpenDetachSound");
            pref.setSummary(R.string.pref_spen_detach_sound_summary);
        } else {
            prop.setSpenAttachSoundTitle(activity, null);
            prop.setSpenAttachRingtoneUri(activity, null);
            prop.setSpenAttachMediaFile(activity, null);

            final Preference pref = findPreference("keySpenAttachSound");
            pref.setSummary(R.string.pref_spen_attach_sound_summary);
        }
    }

    /**
     * Resolves a content URI to a file path through the DATA column. The column is defined on the
     * shared MediaStore media columns, so the image constant also names audio paths. If no cursor
     * or no data value is returned, the URI's own path is used.
     */
    private String getPath(Context context, Uri uri) {
        String path;
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
        // loadInBackground runs the query on the calling thread. Here that is the thread
        // delivering onActivityResult.
        Cursor cursor = loader.loadInBackground();
        path = null;
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The column index is -1 when the provider does not expose DATA, and moveToFirst
                // is false on an empty cursor. In both cases path stays null.
                if (column_index != -1 && cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                cursor.close();
            }
        }
        if (path == null)
            path = uri.getPath();
        return path;
    }
}
