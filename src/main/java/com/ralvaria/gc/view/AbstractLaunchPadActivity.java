/*
 * Shows a full-screen pad of launch icons laid out in a grid for one pad type; subclasses supply
 * the layouts, gravity and border through the five-argument onCreate. prepare builds the grid as
 * rows of Launch arrays in a static list: either the saved launches for this pad or the system's
 * recent tasks. redraw then inflates one row view per array and one item view per non-null entry,
 * and applyAction wires clicks, labels and icons. Long-press context menu actions change the saved
 * list through LaunchListRepository, then call prepare(true) to rebuild and redraw at once. The
 * static cache fields are shared by every instance.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class AbstractLaunchPadActivity extends Activity {

    static final String TAG = "GestureControl";

    /**
     * Selects which saved list, settings and timestamp this pad reads, so every repository lookup
     * is keyed by it.
     */
    private LaunchpadTypeEnum type;

    public AbstractLaunchPadActivity(LaunchpadTypeEnum type) {
        this.type = type;
    }

    private DisplayMetrics metrics;
    private IconResizer resizer;

    private AddLaunchDialog addLaunchDialog;

    private LaunchpadSettingsDialogFragment launchpadSettingsDialogFragment;

    /**
     * Layout inflated once per grid row in redraw; it must contain a LinearLayout with id row.
     */
    private int rowLayoutId;

    /**
     * Static grid shared across instances and recreations, so an unchanged list is not rebuilt.
     * Trailing cells of the last row stay null when the item count is not a multiple of the column
     * count.
     */
    private static List<Launch[]> launchList = new ArrayList<Launch[]>();

    /**
     * These three values describe the last list-mode build; prepare compares them to decide
     * whether launchList is still current.
     */
    private static long lastPrepare = 0;

    private static int lastWidth = 0;

    private static LaunchpadTypeEnum lastType = null;

    /**
     * Entry point that subclasses call in place of the standard onCreate. It sets the content,
     * applies the theme background and builds the grid data; drawing happens later in onStart.
     */
    public void onCreate(Bundle savedInstanceState, int layoutId, int rowLayoutId, int gravity, int border) {

        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        this.rowLayoutId = rowLayoutId;

        resizer = new IconResizer(this);
        resizer.setUpscale(true);

        metrics = getResources().getDisplayMetrics();

        setContentView(layoutId);

        View root = findViewById(R.id.root);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = DisplayUtil.getWidth(display);
        int h = DisplayUtil.getHeight(display);
        // Using the longer display side for both minimum sizes lets the root cover the screen in
        // either orientation.
        int max = Math.max(w, h);
        root.setMinimumWidth(max);
        root.setMinimumHeight(max);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = gravity;
        LinearLayout launchpadThemeLayout = (LinearLayout) findViewById(R.id.launchPadLayout);

        View mainLayout = (View) findViewById(R.id.main);

        mainLayout.setLayoutParams(params);

        LaunchpadSettingsDialogFragment.LaunchpadThemeEnum theme = PropertiesRepository.getInstance(this).getLaunchpadTheme(this, type);
        switch (theme) {
        case TRANSPARENT:
            launchpadThemeLayout.setBackgroundResource(0);
            break;
        case HOLO_DARK:
            launchpadThemeLayout.setBackgroundResource(android.R.drawable.alert_dark_frame);
            break;
        case HOLO_LIGHT:
            launchpadThemeLayout.setBackgroundResource(android.R.drawable.alert_light_frame);
            break;
        // Any other theme uses the border drawable passed in by the subclass.
        default:
            launchpadThemeLayout.setBackgroundResource(border);
            break;
        }

        // notify is false because onStart calls prepare and redraw again before the activity is
        // shown.
        prepare(false);
        updateWidth();

        // The fragment is built once and receives the pad type as an argument so it edits this
        // pad's settings; showSettings reuses it.
        launchpadSettingsDialogFragment = new LaunchpadSettingsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(LaunchpadSettingsDialogFragment.TYPE, type);
        launchpadSettingsDialogFragment.setArguments(arguments);

        ImageButton settingsButton = (ImageButton) findViewById(R.id.launchpadSettingsButton);

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettings();
            }
        });

        super.onCreate(savedInstanceState);
    }

    private void showSettings() {
        launchpadSettingsDialogFragment.show(getFragmentManager(), LaunchpadSettingsDialogFragment.class.getName());
    }

    private int getLaunchpadWidth() {
        return PropertiesRepository.getInstance(this).getLaunchpadWidth(this, type).getWidth();
    }

    /**
     * Splits the chosen source into rows of getLaunchpadWidth() entries. For example, 7 launches
     * with 3 columns give rows [a,b,c], [d,e,f], [g,null,null]. An empty source gives one row of
     * placeholder Launch(null) items with a null type. When notify is true it also redraws, for
     * callers that change the list while the pad is visible.
     */
    private void prepare(boolean notify) {

        boolean displayRecent = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);

        if (!displayRecent) {
            long launchPadTimestamp = LaunchListRepository.getInstance().getTimestamp(type);

            int columnCount = getLaunchpadWidth();

            // check-if-its-time-to-redraw
            if (lastPrepare == launchPadTimestamp && lastWidth == columnCount && lastType == type) {
                return;
            }
            lastPrepare = launchPadTimestamp;
            lastWidth = columnCount;
            lastType = type;

            launchList.clear();
            SLF.v("prepare LP");
            List<Launch> list = LaunchListRepository.getInstance().getLaunchList(this, type);
            if (list.isEmpty()) {
                Launch[] row = new Launch[columnCount];
                for (int i = 0; i < row.length; i++) {
                    row[i] = new Launch(null);
                }
                launchList.add(row);
            } else {
                int col = 0;
                Launch[] row = null;
                // col wraps to 0 after the last column, which starts a new row array on the next
                // item.
                for (Launch action : list) {

                    if (col == 0) {
                        row = new Launch[columnCount];
                        launchList.add(row);
                    }
                    row[col] = action;
                    if (++col == columnCount) {
                        col = 0;
                    }
                }
            }
        } else {
            // Recent-task mode always rebuilds. It resets the cached timestamp so that a later
            // list-mode prepare compares against 0 instead of the last list build.
            lastPrepare = 0;

            List<ActivityManager.RecentTaskInfo> list = ApplicationCycleManager.getRecentList(this, false, ApplicationCycleManager.MAX);

            launchList.clear();

            int columnCount = getLaunchpadWidth();

            if (list.isEmpty()) {
                Launch[] row = new Launch[columnCount];
                for (int i = 0; i < row.length; i++) {
                    row[i] = new Launch(null);
                }
                launchList.add(row);
            } else {
                int col = 0;
                Launch[] row = null;
                for (ActivityManager.RecentTaskInfo action : list) {
                    if (col == 0) {
                        row = new Launch[columnCount];
                        launchList.add(row);
                    }
                    // Each recent task becomes an APPLICATION launch filled from the task info.
                    row[col] = new Launch(LaunchTypeEnum.APPLICATION);
                    row[col].setApplication(this, action);
                    if (++col == columnCount) {
                        col = 0;
                    }
                }
            }
        }

        if (notify) {
            updateWidth();
            redraw();
        }
    }

    /**
     * Rebuilds every view from launchList and skips null cells, so a short last row shows fewer
     * items.
     */
    private void redraw() {

        SLF.v("redraw LP");
        final LinearLayout launchpadLayout = (LinearLayout) findViewById(R.id.launchPadLayout);
        launchpadLayout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();

        View row;
        int count = 0;
        // Lite limit: without the full version, items after the eighth in reading order, counted
        // across all rows, get click handlers that do nothing. In recent-task mode they still
        // launch.
        int maxLite = 8;

        boolean fullVersion = VersionUtil.isFullVersion(this);
        boolean displayRecent = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);

        for (Launch[] rowData : launchList) {
            row = inflater.inflate(rowLayoutId, launchpadLayout, false);

            LinearLayout layout1 = (LinearLayout) row.findViewById(R.id.row);
            for (Launch action : rowData) {
                if (action != null) {
                    View wrapper = inflater.inflate(R.layout.launch_pad_item, layout1, false);

                    count++;
                    applyAction(action, wrapper, !fullVersion && count > maxLite, displayRecent);

                    layout1.addView(wrapper);
                }
            }

            launchpadLayout.addView(row);
        }

    }

    /**
     * Sizes the icon by the configured multiplier and shows the label only when the configured
     * label size is positive, in inches. A failing icon or title is logged, and the rest of the
     * item is still wired. Clicks launch the item and close the pad; long presses open the edit
     * menu, except in recent-task mode.
     */
    private void applyAction(final Launch launch, View wrapper, final boolean disableForLite, final boolean displayRecent) {

        final TextView text = (TextView) wrapper.findViewById(R.id.textView1);
        final ImageView icon = (ImageView) wrapper.findViewById(R.id.imageView1);

        float iconMultiplier = PropertiesRepository.getInstance(this).getLaunchpadItemSize(this, type).getMultiplier(metrics);
        float labelSize = PropertiesRepository.getInstance(this).getLaunchpadLabelSize(this, type).getSize(metrics);

        if (launch != null) {

            resizer.setMultiplier(iconMultiplier);
            try {
                icon.setImageDrawable(resizer.createIconThumbnail(launch.getIcon(this)));
            } catch (Exception e) {
                SLF.e("LaunchPad.setIcon", e);
            }
            try {
                if (labelSize > 0) {
                    text.setText(launch.getTitle(this));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_IN, labelSize);
                    text.setVisibility(View.VISIBLE);
                } else {
                    text.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                SLF.e("LaunchPad.setText", e);
            }

            final Launch finalLaunch = launch;
            final Activity activity = this;

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Disabled lite items ignore the click entirely and leave the pad open.
                    if (!disableForLite || displayRecent) {

                        Context context = activity.getApplicationContext();
                        boolean finished = false;

                        // For an ACTION launch, valueOf succeeds only when the data names an
                        // ActionEnum constant; in that case the pad finishes before executing.
                        // Other launches run first and the pad finishes afterwards.
                        if (finalLaunch.getType() == LaunchTypeEnum.ACTION) {
                            try {
                                // finish early only for known actions; unknown ones throw here
                                ActionEnum.valueOf(finalLaunch.getData());
                                activity.finish();
                                finished = true;
                            } catch (Exception e) {
                            }
                        }
                        // The application context is used here because the activity may already be
                        // finishing.
                        LaunchExecutor.execute(context, finalLaunch, LaunchContextEnum.LAUNCH_PAD, null);
                        if (!finished) {
                            activity.finish();
                        }
                    }
                }
            };
            text.setOnClickListener(clickListener);
            icon.setOnClickListener(clickListener);
        } else {
            text.setVisibility(View.GONE);
        }

        // Only saved-list pads are editable, so recent-task items get no context menu.
        if (!displayRecent) {
            registerForContextMenu(text);
            registerForContextMenu(icon);

            final Activity activity = this;
            final Launch finalLaunch = launch;

            View.OnLongClickListener longClick = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ((AbstractLaunchPadActivity) activity).setMenuLaunch(finalLaunch);
                    text.showContextMenu();
                    return true;
                }
            };

            text.setOnLongClickListener(longClick);
            icon.setOnLongClickListener(longClick);
        }
    }

    private void updateWidth() {
    }

    @Override
    protected void onStart() {
        SLF.v("LaunchPadActivity " + type + " onStart");
        super.onStart();
        // Rebuilds only if the cached grid is stale, then always redraws because the views are
        // new.
        prepare(false);
        redraw();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The process-wide flag is true only while this pad is in the foreground.
        ProcessUtil.setLaunchPadStarted(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProcessUtil.setLaunchPadStarted(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The item ids 0 to 3 are the values onContextItemSelected switches on.
        menu.add(0, 0, 0, "Add");
        menu.add(0, 1, 0, "Edit");
        menu.add(0, 2, 0, "Remove");
        menu.add(0, 3, 0, "Settings...");
    }

    private Launch menuLaunch;

    /**
     * Add appends the dialog result to the saved list. Edit overwrites menuLaunch in place and
     * saves, but when the item is an empty-list placeholder (null type) it adds instead. Remove
     * deletes menuLaunch. Each change rebuilds the grid through prepare(true) and refreshes the
     * settings fragment's list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                @Override
                public void onAddLaunchResult(Launch action) {
                    LaunchListRepository.getInstance().addLaunch(AbstractLaunchPadActivity.this, type, action);
                    prepare(true);
                    LaunchpadSettingsDialogFragment.updateLaunchList();
                }
            });

            // The dialog id is the enum ordinal, which onCreateDialog maps back through
            // DialogEnum.values().
            showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());

        } else if (item.getItemId() == 1) {
            AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                @Override
                public void onAddLaunchResult(Launch action) {
                    if (menuLaunch.getType() == null) {
                        LaunchListRepository.getInstance().addLaunch(AbstractLaunchPadActivity.this, type, action);
                    } else {
                        menuLaunch.copy(action);
                        LaunchListRepository.getInstance().save(AbstractLaunchPadActivity.this, type);
                    }
                    prepare(true);
                    LaunchpadSettingsDialogFragment.updateLaunchList();
                }
            });

            showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());

        } else if (item.getItemId() == 2) {
            LaunchListRepository.getInstance().remove(this, type, menuLaunch);
            prepare(true);
            LaunchpadSettingsDialogFragment.updateLaunchList();
        } else if (item.getItemId() == 3) {
            showSettings();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id must be a valid DialogEnum ordinal; any other value throws
        // ArrayIndexOutOfBoundsException.
        DialogEnum dialogEnum = DialogEnum.values()[id];
        Dialog dialog = null;

        switch (dialogEnum) {
        case ADD_LAUNCH_DIALOG:
            addLaunchDialog = new AddLaunchDialog(this);
            dialog = addLaunchDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes, such as on the empty background, close the pad.
        finish();
        return super.onTouchEvent(event);
    }

    public void setMenuLaunch(Launch menuLaunch) {
        this.menuLaunch = menuLaunch;
    }

    public LaunchpadTypeEnum getType() {
        return type;
    }
}
