/*
 * Edits one gesture through a preference screen that works on a private working copy, gestureData.
 * Every listener writes only into that copy, and the save menu item later copies it onto the
 * original gesture (or adopts it as a new one), stores it through GestureRepository and pops the
 * back stack. onCreate picks one of two preference layouts by isSpenMode and wires the switch,
 * path, touch-point, starting-zone, action and advanced entries. Recording, path drawing, advanced
 * options and per-app actions are handed to GestureActivity with the copy, which reports back
 * through setGestureTemplate and setGesturePath. notifyDataChanged runs on resume and on path
 * selection and rebuilds the touch-point and action entries from the copy.
 */
package com.ralvaria.gc.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GestureSelectionEnum;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;
import com.ralvaria.view.LaunchpadPreferencesFragment;

import java.util.List;

public class EditGestureFragment extends AbstractPreferenceFragmentWithHelp {

  /**
   * Assigned in onCreate; until then it is null, which is why setGestureTemplate and
   * setGesturePath check it before refreshing.
   */
  private GesturePathPreference pathPreference;

  /**
   * Working copy that every edit goes into; the original gesture only sees these values once the
   * save item is chosen.
   */
  private CustomGesture gestureData = new CustomGesture();
  /**
   * Indexed directly by touch-point count, so a count of 3 picks touch_point_3; the six entries
   * cover counts 0 to 5.
   */
  private int[] TOUCH_POINT_TITLE = new int[] { R.string.touch_point_0,
      R.string.touch_point_1, R.string.touch_point_2, R.string.touch_point_3,
      R.string.touch_point_4, R.string.touch_point_5 };
  /**
   * Indexed the same way as the titles, with counts 0 and 1 both mapping to the first "looks 1"
   * icon.
   */
  private int[] TOUCH_POINT_ICON = new int[] {
      R.drawable.ic_looks_1_grey600_48dp, R.drawable.ic_looks_1_grey600_48dp,
      R.drawable.ic_looks_2_grey600_48dp, R.drawable.ic_looks_3_grey600_48dp,
      R.drawable.ic_looks_4_grey600_48dp, R.drawable.ic_looks_5_grey600_48dp };

  /**
   * Created on the first click of the action entry and reused afterwards, with a fresh result
   * listener set before each show.
   */
  private AddLaunchDialogFragment addLaunchDialogFragment;

  /**
   * Widget frame of the action row, captured once the row's view is created; the add-launch result
   * toggles its visibility for LAUNCHPAD launches.
   */
  private View actionConfigurationWidget;

  /**
   * Original gesture being edited; null for a new one until the first save, when it becomes the
   * working copy object itself.
   */
  private CustomGesture gesture;

  /**
   * Leaves gesture null, so the fragment behaves as the editor for a new gesture with a default
   * working copy.
   */
  public EditGestureFragment() {
  }

  /**
   * A null gesture means a new one; the working copy then keeps its defaults, except that
   * metastate becomes 1 in onCreate when isSpenMode is true (the mode needs the activity).
   */
  public EditGestureFragment(CustomGesture gesture) {
    this.gesture = gesture;
    // The gesture and the working copy live only here, so the instance is kept when the screen
    // turns.
    setRetainInstance(true);
    if (gesture != null) {
      copyGesture(gesture, gestureData);
    }
  }

  /**
   * Copies a gesture field by field onto a CustomGesture; used in the constructor to fill the
   * working copy and on save to write the copy back, so any field added to gestures must be added
   * here too.
   */
  private void copyGesture(Gesture gesture, CustomGesture gestureData) {
    gestureData.setEnabled(gesture.isEnabled());
    gestureData.setGraphicalGestureTemplate(gesture
        .getGraphicalGestureTemplate());
    gestureData.setGesturePath(gesture.getGesturePath());
    gestureData.setPointCount(gesture.getPointCount());
    gestureData.setStartingZones(gesture.getStartingZones());
    gestureData.setLaunch(gesture.getLaunch());
    gestureData.setActiveOnKeyboard(gesture.getActiveOnKeyboard());
    gestureData.setActiveOnLockScreen(gesture.isActiveOnLockScreen());
    gestureData.setActiveOnSuspension(gesture.getActiveOnSuspension());
    gestureData.setExecuteOnRelease(gesture.isExecuteOnRelease());
    gestureData.setShowToast(gesture.getShowToast());
    gestureData.setConsumeTouchEvents(gesture.getConsumeTouchEvents());
    gestureData.setExecuteOnRelease(gesture.isExecuteOnRelease());
    gestureData.setPerAppActionMap(gesture.getPerAppActionMap());
    gestureData.setMetastate(gesture.getMetastate());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (gesture == null && VersionUtil.isSpenMode(getActivity())) {
      gestureData.setMetastate(1);
    }

    // Load the preferences from an XML resource
    addPreferencesFromResource(VersionUtil.isSpenMode(getActivity()) ? R.xml.edit_spen_gesture_layout
        : R.xml.edit_gesture_layout);

    setHasOptionsMenu(true);

    // The switch writes straight into the working copy; returning true lets the switch keep its
    // new checked state.
    SwitchPreference keyEnabled = (SwitchPreference) findPreference("keyEnabled");
    keyEnabled.setChecked(gestureData.isEnabled());
    keyEnabled
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object value) {
            boolean enabled = (Boolean) value;
            gestureData.setEnabled(enabled);

            return true;
          }
        });

    pathPreference = (GesturePathPreference) findPreference("keyGesturePath");
    pathPreference.setIcon(R.drawable.ic_gesture_grey600_48dp);

    // The touch-point, starting-zone and action entries are set up from the working copy, which
    // the constructor has already filled.
    initTouchPoints();

    initStartingZone();

    initAction();

    // The path preference receives the working copy itself, so it displays the template or path
    // held there.
    pathPreference.setGesture(gestureData);
    pathPreference
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object value) {

            GestureSelectionEnum selection = (GestureSelectionEnum) value;

            // Refreshing first means the touch-point entry is locked or unlocked for the new
            // selection before any recording screen opens.
            notifyDataChanged();

            // Recording and path drawing happen in GestureActivity on the working copy; their
            // results come back through setGestureTemplate and setGesturePath.
            if (selection == GestureSelectionEnum.RECORD_GESTURE) {
              ((GestureActivity) getActivity()).recordGesture(gestureData);
            } else if (selection == GestureSelectionEnum.PATH_GESTURE) {
              ((GestureActivity) getActivity()).pathGesture(gestureData);
            }
            return true;
          }
        });

    Preference advancedOptionsPreference = (Preference) findPreference("keyAdvancedOptions");
    advancedOptionsPreference
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {

            ((GestureActivity) getActivity())
                .gestureAdvancedOptions(gestureData);
            return true;
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View v = super.onCreateView(inflater, container, savedInstanceState);

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Shows the up arrow in the action bar and sets the editor title each time the fragment
    // starts.
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    getActivity().getActionBar().setTitle(R.string.fragment_edit_gesture);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Screens opened from here (recording, path, per-app action) can change the working copy while
    // this fragment is paused, so the entries are rebuilt on return.
    notifyDataChanged();
  }

  /**
   * Rebuilds the touch-point and action entries from the working copy without changing it. For a
   * recorded gesture, the count shown comes from the template and the entry is locked because the
   * template fixes it; for example, a two-touch template shows touch_point_2. Without a template
   * the entry shows 1. For other selections the stored pointCount is shown and the entry stays
   * editable.
   */
  public void notifyDataChanged() {
    if (!VersionUtil.isSpenMode(getActivity())) {
      Preference keyTouchPoints = (Preference) findPreference("keyTouchPoints");
      int touchPoints = gestureData.getPointCount();
      if (pathPreference.getSelection() == GestureSelectionEnum.RECORD_GESTURE) {
        if (gestureData.getGraphicalGestureTemplate() != null) {
          touchPoints = gestureData.getGraphicalGestureTemplate()
              .getTouchPointCount();
        } else {
          touchPoints = 1;
        }
        keyTouchPoints.setEnabled(false);
      } else {
        keyTouchPoints.setEnabled(true);
      }
      keyTouchPoints.setTitle(TOUCH_POINT_TITLE[touchPoints]);
      keyTouchPoints.setIcon(TOUCH_POINT_ICON[touchPoints]);
    }
    // With no launch yet, the entry falls back to the default icon and title, so a cleared launch
    // does not leave stale text.
    Preference keyAction = findPreference("keyAction");
    if (gestureData.getLaunch() != null) {
      keyAction.setIcon(gestureData.getLaunch()
          .getIcon(getActivity()));
      keyAction.setTitle(gestureData.getLaunch()
          .getTitle(getActivity()));
    } else {
      keyAction.setIcon(R.drawable.ic_android_grey600_48dp);
      keyAction.setTitle(R.string.pref_action);
    }

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.edit_gesture_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  protected void initHelp() {
    addHelp(R.string.help_edit_gesture_title1,
        VersionUtil.isSpenMode(getActivity()) ? R.string.help_spen_edit_gesture_message1
            : R.string.help_edit_gesture_message1);
    addHelp(R.string.help_edit_gesture_title2,
        R.string.help_edit_gesture_message2);
    addHelp(R.string.help_edit_gesture_title3,
        R.string.help_edit_gesture_message3);
    addHelp(R.string.help_edit_gesture_title4,
        R.string.help_edit_gesture_message4);
    // Help step five points at a target built from 48 dp and 16 dp converted to pixels for this
    // display; the x value is negated before it is passed to PointTarget.
    PointTarget target = new PointTarget(
        -IconResizer.convertDp2Px(getActivity(), 48),
        IconResizer.convertDp2Px(getActivity(), 16));
    addHelp(R.string.help_edit_gesture_title5,
        R.string.help_edit_gesture_message5, target);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // An existing gesture is overwritten in place from the copy, so holders of that object see the
    // new values; a new gesture simply becomes the working copy.
    if (item.getItemId() == R.id.action_save) {
      if (gesture != null) {
        copyGesture(gestureData, gesture);
      } else {
        gesture = gestureData;
      }

      // Only one form of the gesture is kept: a recorded gesture drops its direction path, and any
      // other selection drops its graphical template.
      if (pathPreference.getSelection() == GestureSelectionEnum.RECORD_GESTURE) {
        gesture.setGesturePath(null);
      } else {
        gesture.setGraphicalGestureTemplate(null);
      }

      GestureRepository.getInstance(getActivity()).saveCustomGesture(getActivity(), gesture);
      // Leaves the editor after saving; the item is still passed on to the superclass afterwards.
      getFragmentManager().popBackStack();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * In Spen mode the touch-point entry is neither looked up nor wired, matching notifyDataChanged.
   */
  private void initTouchPoints() {
    if (!VersionUtil.isSpenMode(getActivity())) {
      final Preference keyTouchPoints = (Preference) findPreference("keyTouchPoints");
      keyTouchPoints.setTitle(TOUCH_POINT_TITLE[gestureData.getPointCount()]);
      keyTouchPoints.setIcon(TOUCH_POINT_ICON[gestureData.getPointCount()]);
      keyTouchPoints
          .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {

              LayoutInflater inflater = LayoutInflater.from(getActivity());
              View alertDialogView = inflater.inflate(
                  R.layout.fragment_touch_points, null, false);

              final View[] BUTTONS = {
                  alertDialogView.findViewById(R.id.imageButton1),
                  alertDialogView.findViewById(R.id.imageButton2),
                  alertDialogView.findViewById(R.id.imageButton3),
                  alertDialogView.findViewById(R.id.imageButton4),
                  alertDialogView.findViewById(R.id.imageButton5) };

              // Button index is count minus one, so a stored count of 3 highlights imageButton3 at
              // index 2. Only its color is set, not its activated state, so pressing Ok without
              // tapping any button leaves the count unchanged.
              int position = gestureData.getPointCount() - 1;
              BUTTONS[position].setBackgroundColor(Color.LTGRAY);
              for (int i = 0; i < BUTTONS.length; i++) {
                BUTTONS[i].setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    // A tap clears every button's color and activated flag and then marks only the
                    // tapped one, so one button at most is activated when Ok is pressed.
                    for (int i = 0; i < BUTTONS.length; i++) {
                      BUTTONS[i].setBackgroundColor(Color.WHITE);
                      BUTTONS[i].setActivated(false);
                    }
                    view.setBackgroundColor(Color.LTGRAY);
                    view.setActivated(true);
                  }
                });
              }
              new AlertDialog.Builder(getActivity())
                  .setTitle("Touch Points")
                  .setMessage("Select number of gesture touch points:")
                  .setView(alertDialogView)
                  .setPositiveButton("Ok",
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                            int whichButton) {
                          // The first activated button at index i becomes count i + 1, and the
                          // title and icon are updated from that count; Cancel leaves everything
                          // as it was.
                          for (int i = 0; i < BUTTONS.length; i++) {
                            if (BUTTONS[i].isActivated()) {
                              gestureData.setPointCount(i + 1);
                              keyTouchPoints
                                  .setTitle(TOUCH_POINT_TITLE[gestureData
                                      .getPointCount()]);
                              keyTouchPoints
                                  .setIcon(TOUCH_POINT_ICON[gestureData
                                      .getPointCount()]);
                              break;
                            }
                          }
                        }
                      })
                  .setNegativeButton("Cancel",
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                            int whichButton) {
                        }
                      }).show();

              return true;
            }
          });
    }
  }

  /**
   * The entry title uses the first starting zone's message, and its 48 dp square icon draws all of
   * the copy's zones with a border.
   */
  private void initStartingZone() {
    final Preference keyStartingZone = (Preference) findPreference("keyStartingZone");
    keyStartingZone.setTitle(gestureData.getStartingZones()[0].getMessageKey());
    int size = IconResizer.convertDp2Px(getActivity(), 48);
    GestureDrawable drawable = new GestureDrawable(getActivity(), size, size);
    drawable.setSquare(true);
    drawable.setDrawBorder(true);
    drawable.setTriggers(gestureData.getStartingZones());
    keyStartingZone.setIcon(drawable);
    keyStartingZone
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {

            // Lists every TriggerEnum wrapped with its message, and getView adds a 40 dp bordered
            // preview of each trigger to the left of its text.
            final ArrayAdapter<MessageContainer<TriggerEnum>> startingZoneAdapter =
                new ArrayAdapter<MessageContainer<TriggerEnum>>(
                    getActivity(),
                    android.R.layout.simple_list_item_1,
                    MessageContainer.asArray(getActivity(),
                        TriggerEnum.values())) {
                  @Override
                  public View getView(int position, View convertView,
                      ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView textView = (TextView) v
                        .findViewById(android.R.id.text1);
                    textView.setCompoundDrawablePadding(10);
                    GestureDrawable gestureDrawable = new GestureDrawable(
                        getContext());
                    int size = IconResizer.convertDp2Px(getContext(), 40);
                    gestureDrawable.setBounds(0, 0, size, size);
                    gestureDrawable.setDrawBorder(true);
                    gestureDrawable.setSquare(true);
                    gestureDrawable.setTriggers(getItem(position).getValue());
                    textView.setCompoundDrawables(gestureDrawable, null, null,
                        null);
                    return v;
                  }
                };
            new AlertDialog.Builder(getActivity())
                .setTitle("Select Starting Zone")
                .setAdapter(startingZoneAdapter,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int item) {
                        // The clicked position indexes TriggerEnum.values(), which is the same
                        // array and order the adapter was built from, so row n always maps to
                        // trigger n.
                        gestureData
                            .setStartingZones(TriggerEnum.values()[item]);

                        keyStartingZone.setTitle(gestureData.getStartingZones()[0]
                            .getMessageKey());

                        // Rebuilds the icon exactly as initStartingZone did, so the entry shows
                        // the newly chosen zone.
                        int size = IconResizer
                            .convertDp2Px(getActivity(), 48);
                        GestureDrawable drawable = new GestureDrawable(
                            getActivity(), size, size);
                        drawable.setSquare(true);
                        drawable.setDrawBorder(true);
                        drawable.setTriggers(gestureData.getStartingZones());
                        keyStartingZone.setIcon(drawable);
                      }
                    }).show();
            return true;
          }
        });
  }

  private void initAction() {
    // The action entry must be a PreferenceWrapper, because its widget-creation callback is needed
    // to reach the config button.
    final PreferenceWrapper action = (PreferenceWrapper) findPreference("keyAction");
    if (gestureData.getLaunch() != null) {
      action.setIcon(gestureData.getLaunch()
          .getIcon(getActivity()));
      action.setTitle(gestureData.getLaunch()
          .getTitle(getActivity()));
    }
    // Runs once the row's view exists. The configuration widget is shown only when the copy's
    // launch is of type LAUNCHPAD, and hidden otherwise.
    action.setOnWidgetCreateListener(new PreferenceWrapper.OnWidgetCreateListener() {
      @Override
      public void onCreate(View view) {
        actionConfigurationWidget = action.getView().findViewById(
            android.R.id.widget_frame);
        if (gestureData.getLaunch() != null
            && gestureData.getLaunch()
                .getType() == LaunchTypeEnum.LAUNCHPAD) {
          actionConfigurationWidget.setVisibility(View.VISIBLE);
        } else {
          actionConfigurationWidget.setVisibility(View.GONE);
        }

        ImageButton imageButton = (ImageButton) view
            .findViewById(R.id.configButton);
        // Keep the config button from taking focus
        imageButton.setFocusable(false);
        imageButton.setFocusableInTouchMode(false);

        imageButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Replaces the contents of R.id.container with launchpad settings and adds the step to
            // the back stack, so pressing back returns to this editor. The listener gives that
            // screen the working copy's launch.
            final FragmentTransaction fragmentTx = getFragmentManager()
                .beginTransaction();
            int containerId = R.id.container;
            LaunchpadPreferencesFragment fragment = new LaunchpadPreferencesFragment();
            fragment
                .setLaunchPropertiesListener(new LaunchPropertiesListener() {
                  @Override
                  public Launch getLaunch() {
                    return gestureData.getLaunch();
                  }

                  @Override
                  public void onChange(Launch launch) {
                  }
                });
            fragmentTx.replace(containerId, fragment,
                EditGestureFragment.class.getName());
            fragmentTx.addToBackStack(null);
            fragmentTx.commit();
          }
        });
      }
    });

    action.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The dialog is shown under the tag addLaunchDialogFragment, and the listener is replaced
        // on every click so it always updates this entry.
        if (addLaunchDialogFragment == null) {
          addLaunchDialogFragment = new AddLaunchDialogFragment();
        }
        addLaunchDialogFragment
            .setListener(new OnAddLaunchResultListener() {
              @Override
              public void onAddLaunchResult(Launch launch) {
                // The chosen launch goes into the working copy, the entry shows its icon and
                // title, and the config widget follows the new launch type.
                gestureData.setLaunch(launch);
                action.setIcon(gestureData.getLaunch().getIcon(
                    getActivity()));
                action.setTitle(gestureData.getLaunch().getTitle(
                    getActivity()));

                if (gestureData.getLaunch() != null
                    && gestureData.getLaunch()
                        .getType() == LaunchTypeEnum.LAUNCHPAD) {
                  actionConfigurationWidget.setVisibility(View.VISIBLE);
                } else {
                  actionConfigurationWidget.setVisibility(View.GONE);
                }
              }
            });
        addLaunchDialogFragment.show(getFragmentManager(),
            "addLaunchDialogFragment");
        return true;
      }
    });

    // Per-app actions are edited by GestureActivity directly on the working copy.
    Preference perAppActionPreference = (Preference) findPreference("keyPerAppAction");

    perAppActionPreference
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {
            ((GestureActivity) getActivity())
                .perAppGestureAction(gestureData);
            return true;
          }
        });
  }

  /**
   * Returns the working copy, not the original, so callers see unsaved edits.
   */
  public CustomGesture getGestureData() {
    return gestureData;
  }

  /**
   * Stores the recording result in the working copy; the touch-point and action entries refresh in
   * onResume. After the system restored the process, the editor below the recording screen is not
   * created again until it shows, so there is no entry to refresh yet: onCreate shows the copy.
   */
  public void setGestureTemplate(ContinuousGestureRecognizer.Template gestureTemplate) {
    gestureData.setGraphicalGestureTemplate(gestureTemplate);

    if (pathPreference != null) {
      pathPreference.notifyDataChanged();
    }
  }

  /**
   * Stores the drawn direction path in the working copy. Like setGestureTemplate, it refreshes the
   * path preference only once onCreate has created it.
   */
  public void setGesturePath(List<Motion.Direction> path) {
    gestureData.setGesturePath(path);
    if (pathPreference != null) {
      pathPreference.notifyDataChanged();
    }
  }
}
