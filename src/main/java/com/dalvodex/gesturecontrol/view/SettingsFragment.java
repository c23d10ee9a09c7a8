/*
 * Builds the settings screen: the layout is inflated in onCreateView, and onActivityCreated finds
 * each widget, seeds it from PropertiesRepository (or, for the status bar, from SystemBarUtil) and
 * attaches a listener that writes each change back. Some options depend on VersionUtil. In lite or
 * trial builds they show a buy alert and force the toggle back on instead of saving. onStart runs
 * after onActivityCreated and re-reads the service and status-bar toggles, so its values replace
 * the ones set at creation each time the screen becomes visible.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.GestureToastTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.regex.Pattern;

public class SettingsFragment extends Fragment {

    static final String TAG = "GestureControl";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is returned unattached, with attachToRoot false, because the fragment manager
        // adds it to the container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Widgets are found through the hosting activity, which works because the fragment's view
        // is already in the activity's hierarchy by onActivityCreated; context is the same object,
        // captured by every listener below.
        final Activity activity = this.getActivity();
        final Context context = activity;

        // Lite or trial builds turn each "full version" phrase in the donate text into a link
        // built from the buy-market URI; other builds hide the unlock frame instead.
        if (!VersionUtil.isFullVersion(getActivity()) || VersionUtil.isSpenTrialVersion(getActivity())) {
            TextView textViewDonate = (TextView) activity.findViewById(R.id.textViewDonate);
            Linkify.addLinks(textViewDonate, Pattern.compile("full version"), VersionUtil.getBuyMarketUri(context).toString());
        } else {
            FrameLayout frame = (FrameLayout) activity.findViewById(R.id.frameUnlock);
            frame.setVisibility(View.GONE);
        }

        // Each control below is first set from the stored value and only then given its listener,
        // so seeding a widget never writes the preference back.
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);

        final ToggleButton toggleServiceIcon = (ToggleButton) activity.findViewById(R.id.toggleServiceIcon);
        toggleServiceIcon.setChecked(prop.getServiceIcon());
        // A ToggleButton has already flipped its checked state when onClick runs, so isChecked()
        // is the new value; in the refused cases setChecked(true) undoes the flip and nothing is
        // stored, so the icon stays shown.
        toggleServiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lite check comes first, so a lite build always gets the lite message; the
                // development message appears only for full builds in trial mode.
                if (!VersionUtil.isFullVersion(context)) {
                    UIHandler.showBuyAlert(context, "Service icon cannot be hidden in LITE version.");
                    toggleServiceIcon.setChecked(true);
                } else if (VersionUtil.isSpenTrialVersion(context)) {
                    UIHandler.showBuyAlert(context, "Service icon cannot be hidden in Development version.");
                    toggleServiceIcon.setChecked(true);
                } else {
                    prop.setServiceIcon(context, toggleServiceIcon.isChecked());
                    // After the new choice is saved, the background service is asked to refresh
                    // its icon to match.
                    BackgroundService.updateIcon(context);
                }
            }
        });

        // This and the next few toggles have no version gate and store the new checked state
        // directly on each click.
        final ToggleButton toggleAppCycleIcons = (ToggleButton) activity.findViewById(R.id.toggleAppCycleIcons);
        toggleAppCycleIcons.setChecked(prop.getDisplayAppCycleIcons());
        toggleAppCycleIcons.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setDisplayAppCycleIcons(context, toggleAppCycleIcons.isChecked());
            }
        });

        final ToggleButton toggleAppCycleRound = (ToggleButton) activity.findViewById(R.id.toggleAppCycleRound);
        toggleAppCycleRound.setChecked(prop.getAppCycleRoundRobin());
        toggleAppCycleRound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleRoundRobin(context, toggleAppCycleRound.isChecked());
            }
        });

        final ToggleButton toggleNextPrevAnimation = (ToggleButton) activity.findViewById(R.id.toggleNextPrevAnimation);
        toggleNextPrevAnimation.setChecked(prop.getAppCycleAnimation());
        toggleNextPrevAnimation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleAnimation(context, toggleNextPrevAnimation.isChecked());
            }
        });

        final ToggleButton toggleInvertAnimationDirection = (ToggleButton) activity.findViewById(R.id.toggleInvertAnimationDirection);
        toggleInvertAnimationDirection.setChecked(prop.getAppCycleInvertGestureDirection());
        toggleInvertAnimationDirection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity and context refer to the same object here, so either can be passed to
                // the repository.
                prop.setAppCycleInvertGestureDirection(activity, toggleInvertAnimationDirection.isChecked());
            }
        });

        final ToggleButton toggleInvertIconDirection = (ToggleButton) activity.findViewById(R.id.toggleInvertIconDirection);
        toggleInvertIconDirection.setChecked(prop.getAppCycleInvertIconsOrder());
        toggleInvertIconDirection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleInvertIconsOrder(activity, toggleInvertIconDirection.isChecked());
            }
        });

        final ToggleButton toggleNotification = (ToggleButton) activity.findViewById(R.id.toggleButtonToast);
        toggleNotification.setChecked(PropertiesRepository.getInstance(context).getShowToastNotifications());
        toggleNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only lite builds are blocked from hiding gesture messages; unlike the service
                // icon, trial builds may hide them.
                if (!VersionUtil.isFullVersion(context)) {
                    UIHandler.showBuyAlert(context, "Gesture messages cannot be hidden in LITE version.");
                    toggleNotification.setChecked(true);
                } else {
                    PropertiesRepository.getInstance(context).setShowToastNotifications(context, toggleNotification.isChecked());
                }
            }
        });

        final Spinner spinnerGestureToastType = (Spinner) activity.findViewById(R.id.spinnerGestureToastType);
        // The adapter lists every GestureToastTypeEnum constant in declaration order, so list
        // position equals ordinal, which setSelection below relies on to preselect the stored
        // type.
        final ArrayAdapter<GestureToastTypeEnum> adapter = new ArrayAdapter<GestureToastTypeEnum>(activity, android.R.layout.simple_spinner_item, GestureToastTypeEnum.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGestureToastType.setAdapter(adapter);
        spinnerGestureToastType.setSelection(prop.getGestureToastType().ordinal());
        spinnerGestureToastType.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can also report the preselected item once it is laid out, which just
                // stores the same value again.
                prop.setGestureToastType(context, adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final ToggleButton toggleVibrate = (ToggleButton) activity.findViewById(R.id.toggleVibrate);
        toggleVibrate.setChecked(PropertiesRepository.getInstance(context).getVibrateOnGesture());
        toggleVibrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertiesRepository.getInstance(context).setVibrateOnGesture(context, toggleVibrate.isChecked());
            }
        });

        SeekBar strenghtBar = (SeekBar) activity.findViewById(R.id.seekBarVibrationStrength);
        // The bar is zero-based while the stored strength starts at 1, so a stored strength of 1
        // shows as progress 0 and progress 4 saves strength 5.
        strenghtBar.setProgress(prop.getVibrationStrength() - 1);
        strenghtBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is saved, including ones not made by the user, since
                // fromUser is not checked.
                prop.setVibrationStrength(context, progress + 1);
            }
        });

        final ToggleButton toggleService = (ToggleButton) activity.findViewById(R.id.toggleService);
        toggleService.setChecked(prop.getService());
        toggleService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the service on keeps the toggle checked only if start reports success,
                // so the preference saved afterwards records whether the service actually started;
                // turning it off always stops it and saves false.
                if (toggleService.isChecked()) {
                    boolean result = BackgroundService.start(context);
                    toggleService.setChecked(result);
                } else {
                    BackgroundService.stop(context);
                }
                prop.setService(context, toggleService.isChecked());
            }
        });

        final ToggleButton toggleStatusBar = (ToggleButton) activity.findViewById(R.id.toggleStatusBar);
        toggleStatusBar.setChecked(SystemBarUtil.isSystemBarVisible(context));
        // Status-bar visibility is not kept in the repository; the toggle is set to the visibility
        // that show or hide returns, so a failed change flips it back.
        toggleStatusBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean statusBarVisible;
                if (toggleStatusBar.isChecked()) {
                    statusBarVisible = SystemBarUtil.showSystemBar(context, true);
                } else {
                    statusBarVisible = SystemBarUtil.hideSystemBar(context, true);
                }
                toggleStatusBar.setChecked(statusBarVisible);
            }
        });

        final ToggleButton toggleScreenLock = (ToggleButton) activity.findViewById(R.id.toggleScreenLock);
        toggleScreenLock.setChecked(prop.getShowBarOnScreenLock());
        toggleScreenLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setShowBarOnScreenLock(context, toggleScreenLock.isChecked());
            }
        });

        final ToggleButton toggleScreenUnlock = (ToggleButton) activity.findViewById(R.id.toggleScreenUnlock);
        toggleScreenUnlock.setChecked(prop.getHideBarOnScreenUnlock());
        toggleScreenUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setHideBarOnScreenUnlock(context, toggleScreenUnlock.isChecked());
            }
        });

        CheckBox busyBox = (CheckBox) activity.findViewById(R.id.checkBusyBox);
        busyBox.setChecked(PropertiesRepository.getInstance(context).isUseBusyBox());
        // A checked-change listener fires on any change, including programmatic ones, and stores
        // the new value each time.
        busyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PropertiesRepository.getInstance(context).setUseBusyBox(context, isChecked);
            }
        });

        // In S Pen mode the whole status-bar group is hidden after its listeners are wired, so
        // those controls exist but cannot be reached.
        if (VersionUtil.isSpenMode(context)) {
            final View statusBarGroup = activity.findViewById(R.id.layoutStatusBarGroup);
            statusBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Activity activity = this.getActivity();

        // The widgets are looked up again here, not kept from onActivityCreated, and set to the
        // live status-bar visibility and stored service flag.
        ToggleButton toggleStatusBar = (ToggleButton) activity.findViewById(R.id.toggleStatusBar);
        toggleStatusBar.setChecked(SystemBarUtil.isSystemBarVisible(activity));

        ToggleButton toggleService = (ToggleButton) activity.findViewById(R.id.toggleService);
        toggleService.setChecked(PropertiesRepository.getInstance(activity).getService());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        SLF.v("GestureControlSettingsActivity onStop");
        super.onStop();
    }
}
