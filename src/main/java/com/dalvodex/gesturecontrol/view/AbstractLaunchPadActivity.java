/*
 * Hosts a floating launch pad that shows saved launches, or recently used apps, as a grid of icons
 * and runs the tapped one. A subclass fixes the pad type in its constructor and calls the
 * four-argument onCreate with its layout, gravity and border. prepare splits the source list into
 * rows of the configured column count and keeps them in the static launchList. redraw then turns
 * those rows into views through applyAction. Long-pressing an item stores it as menuLaunch for the
 * Add, Edit and Remove context menu, whose changes write to the repository and rebuild the grid.
 */
package com.dalvodex.gesturecontrol.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.ApplicationCycleManager;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class AbstractLaunchPadActivity extends Activity {

    /**
     * Log tag string; no code shown here reads it, since logging goes through SLF.
     */
    static final String TAG = "GestureControl";

    /**
     * Grid rows built by prepare and read by redraw. Being static, it is shared by every launch
     * pad instance. The last row may end in null slots.
     */
    private static List<Launch[]> launchList = new ArrayList<Launch[]>();

    private LaunchpadTypeEnum type;
    private int rowLayoutId;
    private AddLaunchDialog addLaunchDialog;
    /**
     * Repository timestamp and column count from the last saved-list build. prepare compares
     * against them to skip rebuilding when nothing changed.
     */
    private static long lastPrepare = 0;
    private static int lastWidth = 0;
    /**
     * Item most recently long-pressed; the context menu's Edit and Remove act on it.
     */
    private Launch menuLaunch;
    private IconResizer resizer;
    private DisplayMetrics metrics;


    /**
     * Android creates activities through a no-argument constructor, so a subclass needs one that
     * passes its pad type here.
     */
    public AbstractLaunchPadActivity(LaunchpadTypeEnum type) {
        this.type = type;
    }

    /**
     * Not an override of Activity.onCreate; subclasses call it with their own layout, gravity and
     * border resource.
     */
    public void onCreate(Bundle savedInstanceState, int xmlLayout, int gravity, int border) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        // The vertical pad layout stacks row layouts, and any other layout stacks column layouts.
        rowLayoutId = xmlLayout == R.layout.launch_pad_vertical_activity ? R.layout.launch_pad_row : R.layout.launch_pad_col;
        resizer = new IconResizer(this);
        resizer.setUpscale(true);
        metrics = getResources().getDisplayMetrics();
        // setTheme only affects views inflated afterwards, so it must run before setContentView.
        if(!PropertiesRepository.getInstance(this).getLaunchpadAnimated()) {
            setTheme(R.style.LaunchPadTransparent);
        }
        setContentView(xmlLayout);

        View root = (View) findViewById(R.id.root);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int w = DisplayUtil.getWidth(display);
        int h = DisplayUtil.getHeight(display);
        // Using the larger side for both minimum sizes lets the root cover the screen in either
        // orientation, e.g. 720x1280 gives a 1280x1280 minimum.
        int max = Math.max(w, h);
        root.setMinimumWidth(max);
        root.setMinimumHeight(max);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        LinearLayout launchpadLayout = (LinearLayout) findViewById(R.id.launchPadLayout);

        View scrollView = findViewById(R.id.scrollView);
        scrollView.setLayoutParams(params);
        
        LaunchPadFragment.LaunchpadThemeEnum theme = PropertiesRepository.getInstance(this).getLaunchpadTheme(this, type);
        switch (theme) {
        case TRANSPARENT:
        	launchpadLayout.setBackgroundDrawable(null);
        	break;
        case HOLO_DARK:
        	launchpadLayout.setBackgroundResource(android.R.drawable.alert_dark_frame);
        	break;
        case HOLO_LIGHT:
        	launchpadLayout.setBackgroundResource(android.R.drawable.alert_light_frame);
        	break;
        default:
        	// Other themes fall back to the border drawable supplied by the subclass.
        	launchpadLayout.setBackgroundResource(border);
        	break;
        }

        // Builds rows only; drawing happens in onStart.
        prepare(false);

        updateWidth();

        super.onCreate(savedInstanceState);
    }

    private int getLaunchpadWidth() {
        return PropertiesRepository.getInstance(this).getLaunchpadWidth(this, type).getWidth();
    }

    /**
     * With reset true, the grid is redrawn after rebuilding. The early return skips that redraw,
     * so a caller only sees changes when the repository timestamp or the width differs from the
     * last build.
     */
    private void prepare(boolean reset) {
        boolean displayRecent = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);
        if (!displayRecent) {
            long launchPadTimestamp = LaunchListRepository.getInstance().getTimestamp(type);
            int columnCount = getLaunchpadWidth();
            // The cache is static, so a new activity instance reuses rows built by an earlier one
            // when neither value has moved.
            if (lastPrepare == launchPadTimestamp && lastWidth == columnCount) {
                return; // launch pad didn't change
            }
            lastPrepare = launchPadTimestamp;
            lastWidth = columnCount;

            launchList.clear();
            SLF.v("prepare LP");

            List<Launch> list = LaunchListRepository.getInstance().getLaunchList(this, type);

            if (list.isEmpty()) {
                // An empty list still yields one row of placeholder launches with null type.
                // Long-pressing a placeholder opens the menu, and Edit then adds instead of
                // overwriting.
                Launch[] row = new Launch[columnCount];
                for (int i = 0; i < row.length; i++) {
                    row[i] = new Launch(null);
                }
                launchList.add(row);
            } else {
                // Fills rows left to right and starts a new row after columnCount items. For 5
                // launches and 3 columns this gives [a,b,c] and [d,e,null]; redraw skips the null.
                int col = 0;
                Launch[] row = null;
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
            // Clearing the timestamp makes the next saved-list prepare rebuild, unless the
            // repository timestamp is itself 0. Otherwise it could keep the recent-app rows.
            lastPrepare = 0;
            List<ActivityManager.RecentTaskInfo> list = ApplicationCycleManager.getRecentList(this);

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
                    // Each recent task is wrapped in an APPLICATION launch, so it draws and
                    // executes like a saved item.
                    row[col] = new Launch(LaunchTypeEnum.APPLICATION);
                    row[col].setApplication(this, action);
                    if (++col == columnCount) {
                        col = 0;
                    }
                }
            }
        }

        if (reset) {
            updateWidth();
            redraw();
        }
    }

    /**
     * Rebuilds all item views from launchList. count runs across rows, so with 10 items in a lite
     * version, items 9 and 10 are marked disabled.
     */
    private void redraw() {
        SLF.v("redraw LP");
        final LinearLayout launchpadLayout = (LinearLayout) findViewById(R.id.launchPadLayout);
        launchpadLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        int count = 0;
        int maxLite = 8;
        final boolean fullVersion = VersionUtil.isFullVersion(this);
        final boolean displayRecent = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);
        for (Launch[] rowData : launchList) {
            View row = inflater.inflate(rowLayoutId, launchpadLayout, false);
            LinearLayout layout1 = (LinearLayout) row.findViewById(R.id.row);
            for (Launch action : rowData) {
                if (action != null) {
                    View wrapper = inflater.inflate(R.layout.launch_pad_item, layout1, false);
                    count++;
                    // Recent-app mode ignores this flag in the click handler, so every recent app
                    // stays usable.
                    applyAction(action, wrapper, !fullVersion && count > maxLite, displayRecent);
                    layout1.addView(wrapper);
                }
            }
            launchpadLayout.addView(row);
        }
    }

    private void applyAction(final Launch launch, View wrapper, final boolean disableForLite, final boolean displayRecent) {
        final TextView text = (TextView) wrapper.findViewById(R.id.textView1);
        final ImageView icon = (ImageView) wrapper.findViewById(R.id.imageView1);
        // Size settings are read per item from the repository; the label size is in inches,
        // matching COMPLEX_UNIT_IN below.
        float iconMultiplier =  PropertiesRepository.getInstance(this).getLaunchpadItemSize(this, type).getMultiplier(metrics);
        float labelSize =  PropertiesRepository.getInstance(this).getLaunchpadLabelSize(this, type).getSize(metrics);
        if (launch != null) {
            resizer.setMultiplier(iconMultiplier);
            // Icon and label failures are caught separately and logged, so one bad launch still
            // leaves a clickable item.
            try {
                icon.setImageDrawable(resizer.createIconThumbnail(launch.getIcon(this)));
            } catch (Exception e) {
                SLF.e("LaunchPad.setIcon", e);
            }
            try {
                // A label size of zero or less hides the title and shows only the icon.
                if(labelSize > 0) {
                    text.setText(launch.getTitle(this));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_IN, labelSize);
                    text.setVisibility(View.VISIBLE);
                } else {
                    text.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                SLF.e("LaunchPad.setText", e);
            }
            final AbstractLaunchPadActivity activity = this;
            View.OnClickListener clickListener = new View.OnClickListener() {

                public void onClick(View v) {
                    if (disableForLite && !displayRecent) {
                        UIHandler.showBuyAlert(activity, "You can execute actions only from first 8 items in LITE version.\nPlease upgrade and support further development.");
                    } else {
                        Context context = activity.getApplicationContext();
                        boolean finished = false;
                        // valueOf throws for data that names no ActionEnum constant, or for null
                        // data. Only a matching action finishes the pad before executing; every
                        // other launch finishes after LaunchExecutor returns.
                        if (launch.getType() == LaunchTypeEnum.ACTION) {
                            try {
                                // finish before executing when the data names a known action
                                ActionEnum.valueOf(launch.getData());
                                activity.finish();
                                finished = true;
                            } catch (Exception e) {
                                // not an enum
                            }
                        }
                        LaunchExecutor.execute(context, launch, LaunchContextEnum.LAUNCH_PAD, null);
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
        // Editing is only offered for saved launches, not for the recent-apps list.
        if (!displayRecent) {
            registerForContextMenu(text);
            registerForContextMenu(icon);
            final AbstractLaunchPadActivity activity = this;
            View.OnLongClickListener longClick = new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    // The item is recorded before the menu opens, because onContextItemSelected
                    // receives no reference to the pressed view.
                    activity.setMenuLaunch(launch);
                    // The menu is always shown from the text view, whichever of the two views was
                    // pressed.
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
        // Rebuilds if the saved list or width changed while the pad was stopped, then always
        // redraws.
        prepare(false);
        redraw();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks in ProcessUtil that a launch pad is in the foreground while between onResume and
        // onPause.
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
        // Item ids 0, 1 and 2 are the values onContextItemSelected dispatches on.
        menu.add(0, 0, 0, "Add");
        menu.add(0, 1, 0, "Edit");
        menu.add(0, 2, 0, "Remove");
    }

    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == 0) {
            // The result listener is set on AddLaunchDialog statically before the dialog is shown.
            // The listener in place when the dialog returns decides whether the result is added or
            // edited.
            AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {

                public void onResult(Launch action) {
                    LaunchListRepository.getInstance().addLaunch(AbstractLaunchPadActivity.this, type, action);
                    prepare(true);
                    // Keeps the LaunchPadFragment list in step with the repository change.
                    LaunchPadFragment.updateLaunchList();
                }
            });
            showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
        } else if (item.getItemId() == 1) {
            AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {

                public void onResult(Launch action) {
                    // A placeholder has a null type, so editing it appends a new launch.
                    if (menuLaunch.getType() == null) {
                        LaunchListRepository.getInstance().addLaunch(AbstractLaunchPadActivity.this, type, action);
                        prepare(true);
                    } else {
                        // Editing changes the stored Launch object in place, then saves the whole
                        // list for this pad type.
                        menuLaunch.copy(action);
                        LaunchListRepository.getInstance().save(AbstractLaunchPadActivity.this, type);
                        prepare(true);
                    }
                    LaunchPadFragment.updateLaunchList();
                }
            });
            showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
        } else if (item.getItemId() == 2) {
            LaunchListRepository.getInstance().remove(this, type, menuLaunch);
            prepare(true);
            LaunchPadFragment.updateLaunchList();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog ids are DialogEnum ordinals, as passed to showDialog above.
        DialogEnum dialogEnum = DialogEnum.values()[id];
        switch (dialogEnum) {
        case ADD_LAUNCH_DIALOG:
            // Kept so onActivityResult can forward shortcut results. Android calls onCreateDialog
            // only the first time an id is shown, so the same dialog is reused afterwards.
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

        // The shortcut picker result is forwarded only if the add dialog exists and data came
        // back.
        if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal()
                && data != null && addLaunchDialog != null) {
            addLaunchDialog.onActivityResult(requestCode, resultCode, data);
            LaunchPadFragment.updateLaunchList();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping outside
        // the items closes the pad.
        finish();
        return super.onTouchEvent(event);
    }

    public void setMenuLaunch(Launch launch) {
        this.menuLaunch = launch;
    }

    public LaunchpadTypeEnum getType() {
        return type;
    }
}
