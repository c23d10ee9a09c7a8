/*
 * Shows switch preferences for the advanced options of one CustomGesture and writes each change
 * straight into that gesture object. The gesture comes from the constructor or, after the fragment
 * is re-created, from the EditGestureFragment registered under its class name. onCreate loads one
 * of two preference XML files depending on S Pen mode. For each switch it sets the initial state
 * from a getter on the gesture and installs a listener that calls the matching setter. initHelp
 * registers the help pages, and onStart sets the action bar title and up button.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;

public class GestureAdvancedPreferencesFragment extends AbstractPreferenceFragmentWithHelp {

    /**
     * The gesture being edited; every switch listener writes into this same object, and nothing in
     * this fragment saves it.
     */
    private CustomGesture gestureData;

    /**
     * Android re-creates fragments through this public no-argument constructor, which leaves
     * gestureData null; onCreate then takes the working copy of the gesture editor below.
     */
    public GestureAdvancedPreferencesFragment() {
    }

    public GestureAdvancedPreferencesFragment(CustomGesture gesture) {
        this.gestureData = gesture;
        // The gesture comes only through here, so the instance is kept when the screen turns.
        setRetainInstance(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when Android rebuilt the fragment through the no-argument constructor; this
        // lookup needs an EditGestureFragment added under the tag equal to its class name,
        // otherwise the call on the null result throws a NullPointerException.
        if (gestureData == null) {
            gestureData = ((EditGestureFragment) getFragmentManager().findFragmentByTag(EditGestureFragment.class.getName())).getGestureData();
        }
        // The chosen XML must hold each key looked up below, or findPreference returns null and
        // the setChecked call fails; keySpenButton is looked up only in S Pen mode.
        addPreferencesFromResource(VersionUtil.isSpenMode(getActivity()) ? R.xml.spen_gesture_advanced_preferences : R.xml.gesture_advanced_preferences);
        /**
         * KeyOnKeyboard = Boolean
         */
        SwitchPreference keyOnKeyboardEnabled = (SwitchPreference) findPreference("keyOnKeyboardEnabled");
        keyOnKeyboardEnabled.setChecked(gestureData.isActiveOnKeyboard());
        keyOnKeyboardEnabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                // The keyboard and suspension options are stored through TriStateEnum.valueOf,
                // while the other switches pass the boolean unchanged.
                gestureData.setActiveOnKeyboard(TriStateEnum.valueOf(value));
                // Returning true lets the switch update its state to the new value; false would
                // reject the change.
                return true;
            }
        });

        /**
         * KeyOnLockScreen = Boolean
         */
        SwitchPreference keyOnLockScreenEnabled = (SwitchPreference) findPreference("keyOnLockScreenEnabled");
        keyOnLockScreenEnabled.setChecked(gestureData.isActiveOnLockScreen());
        keyOnLockScreenEnabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                gestureData.setActiveOnLockScreen(value);
                return true;
            }
        });

        /**
         * keyIgnoreSuspension = Boolean
         */
        SwitchPreference keyIgnoreSuspension = (SwitchPreference) findPreference("keyIgnoreSuspension");
        keyIgnoreSuspension.setChecked(gestureData.isActiveOnSuspension());
        keyIgnoreSuspension.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                gestureData.setActiveOnSuspension(TriStateEnum.valueOf(value));
                return true;
            }
        });

        /**
         * keySpenButton = Boolean
         */
        if (VersionUtil.isSpenMode(getActivity())) {
            SwitchPreference keySpenButton = (SwitchPreference) findPreference("keySpenButton");
            // Any metastate above zero shows as on, but only 1 or 0 is written back; for example,
            // a metastate of 2 shows as on, and turning it off and then on again leaves 1.
            keySpenButton.setChecked(gestureData.getMetastate() > 0);
            keySpenButton.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (Boolean) newValue;
                    gestureData.setMetastate(value ? 1 : 0);
                    return true;
                }
            });
        }

        /**
         * keyExecuteOnRelease = Boolean
         */
        SwitchPreference keyExecuteOnRelease = (SwitchPreference) findPreference("keyExecuteOnRelease");
        keyExecuteOnRelease.setChecked(gestureData.isExecuteOnRelease());
        keyExecuteOnRelease.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                gestureData.setExecuteOnRelease(value);
                return true;
            }
        });


        /**
         * keyShowToast = Boolean
         */
        SwitchPreference keyShowToast = (SwitchPreference) findPreference("keyShowToast");
        keyShowToast.setChecked(gestureData.getShowToast());
        keyShowToast.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                gestureData.setShowToast(value);
                return true;
            }
        });


        /**
         * keyConsumeTouchEvent = Boolean
         */
        SwitchPreference keyConsumeTouch = (SwitchPreference) findPreference("keyConsumeTouchEvent");
        keyConsumeTouch.setChecked(gestureData.getConsumeTouchEvents());
        keyConsumeTouch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                gestureData.setConsumeTouchEvents(value);
                return true;
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the help menu items before the superclass handles the menu.
        inflater.inflate(R.menu.fragment_help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void initHelp() {
        addHelp(R.string.help_advanced_gesture_options_title1, R.string.help_advanced_gesture_options_message1);
        addHelp(R.string.help_advanced_gesture_options_title2, R.string.help_advanced_gesture_options_message2);
        // The third help message switches with S Pen mode, matching the preference XML chosen in
        // onCreate.
        addHelp(R.string.help_advanced_gesture_options_title3, VersionUtil.isSpenMode(getActivity())
                ? R.string.help_spen_advanced_gesture_options_message3
                : R.string.help_advanced_gesture_options_message3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of the fragment, so the up button and title are set again after it
        // is restarted.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_gesture_advanced);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
