/*
 * A settings row that shows a gesture as its icon and title, plus an edit button in the widget
 * frame that is visible only for the record and path choices. setGesture stores the gesture and
 * works out the current choice. onCreateView then builds the icon, the title and two click
 * handlers. Tapping the row opens a dialog that lists every selection with its own icon. Picking
 * one updates the gesture, icon, title and button visibility, then passes the selection to the
 * change listener as the new value. The edit button sends the current selection again, and after
 * the listener has changed the gesture, notifyDataChanged redraws the icon.
 */
package com.ralvaria.gc.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GestureSelectionEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/**
 * Preference widget that displays Gesture menu item and its graphical path
 * accompanied by edit button for modifing path on run.
 */
public class GesturePathPreference extends Preference {

    /**
     * Stays null until setGesture is called, and is replaced by each dialog pick.
     */
    private GestureSelectionEnum selection;
    private CustomGesture gesture;
    private ImageButton editButton;
    /**
     * Created in onCreateView; the dialog handler and notifyDataChanged both draw into it, so they
     * need the view to exist first.
     */
    private GestureDrawable gestureIcon;
    /**
     * The widget frame holding the edit button; its visibility follows the selection.
     */
    private View widget;

    public GesturePathPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GesturePathPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns name for gesture to display
     */
    private String getGestureName() {
        // A null selection shows the prompt and recording shows a fixed label. A path choice shows
        // a fixed label while its path is empty and the gesture's own name once it has one. Every
        // preset choice uses the gesture's name.
        if (selection == null) {
            return getContext().getString(R.string.pref_select_gesture);
        } else if (selection == GestureSelectionEnum.RECORD_GESTURE) {
            return getContext().getString(R.string.swipe_record);
        } else if (selection == GestureSelectionEnum.PATH_GESTURE) {
            if (gesture.isGesturePathEmpty())
                return getContext().getString(R.string.swipe_path);
            else
                return gesture.getDisplayName(getContext()).toString();
        } else {
            return gesture.getDisplayName(getContext()).toString();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The widget layout must be set before super.onCreateView, which inflates it into the
        // widget frame.
        setWidgetLayoutResource(R.layout.gesture_path_preference);
        View row = super.onCreateView(parent);
        widget = row.findViewById(android.R.id.widget_frame);
        widget.setVisibility(selection == GestureSelectionEnum.RECORD_GESTURE
                || selection == GestureSelectionEnum.PATH_GESTURE ? View.VISIBLE
                : View.GONE);

        // set gesture icon
        int border = IconResizer.convertDp2Px(getContext(), 48);
        gestureIcon = new GestureDrawable(getContext(), border, border);
        gestureIcon.setDrawBorder(true);
        gestureIcon.setDrawPointer(true);
        gestureIcon.setSquare(true);
        setIcon(gestureIcon);

        // set edit button
        editButton = (ImageButton) row.findViewById(R.id.editButton);

        // A direction path takes priority over a recorded template. The title is refreshed only
        // when a gesture is present, so otherwise the XML title stays.
        if (gesture != null) {
            if (gesture.getGesturePath() != null) {
                gestureIcon.setGesture(gesture.getGesturePath(), 1);
            } else {
                gestureIcon.setGesture(gesture.getGraphicalGestureTemplate());
            }
            setTitle(getGestureName());
        }
        // set listener
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Rows list every GestureSelectionEnum value in order; the click handler relies on
                // this to map a row index back to a value.
                ArrayAdapter<MessageContainer<GestureSelectionEnum>> adapter = new ArrayAdapter<MessageContainer<GestureSelectionEnum>>(
                        getContext(),
                        android.R.layout.simple_list_item_1,
                        MessageContainer.asArray(getContext(),
                                GestureSelectionEnum.values())) {
                    @Override
                    public View getView(int position, View convertView,
                            ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);
                        GestureSelectionEnum data = getItem(position)
                                .getValue();

                        TextView text = (TextView) row
                                .findViewById(android.R.id.text1);
                        text.setCompoundDrawablePadding(10);
                        int border = IconResizer.convertDp2Px(getContext(), 48);
                        // Recording and path choices show fixed drawables, while presets draw
                        // their own direction path with a GestureDrawable.
                        if (data == GestureSelectionEnum.RECORD_GESTURE) {
                            Drawable icon = getContext()
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_gesture_grey600_48dp);
                            // setCompoundDrawables draws with each drawable's existing bounds, so
                            // they must be set to the 48 dp box first.
                            icon.setBounds(0, 0, border, border);
                            text.setCompoundDrawables(icon, null, null, null);
                        } else if (data == GestureSelectionEnum.PATH_GESTURE) {
                            Drawable icon = getContext()
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.ic_trending_up_grey600_48dp);
                            icon.setBounds(0, 0, border, border);
                            text.setCompoundDrawables(icon, null, null, null);
                        } else {
                            GestureDrawable icon = new GestureDrawable(
                                    getContext());
                            icon.setGesture(data.getPath(), 1);
                            icon.setBounds(0, 0, border, border);
                            icon.setDrawBorder(false);
                            icon.setDrawPointer(true);
                            icon.setSquare(true);
                            text.setCompoundDrawables(icon, null, null, null);
                        }
                        return row;
                    }
                };

                // prepare dialog and show it
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Select Gesture").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int item) {
                                // Converts the row index into a selection, which is valid only
                                // while the adapter keeps values() order.
                                selection = GestureSelectionEnum.values()[item];
                                if (selection == GestureSelectionEnum.RECORD_GESTURE) {
                                    // Recording clears any direction path, and the icon is emptied
                                    // until a new recording is reported through notifyDataChanged.
                                    gesture.setGesturePath(null);
                                    gestureIcon.setGesture(null, 1);
                                    setTitle(getGestureName());
                                    widget.setVisibility(View.VISIBLE);
                                } else if (selection == GestureSelectionEnum.PATH_GESTURE) {
                                    gestureIcon.setGesture(
                                            gesture.getGesturePath(), 1);
                                    setTitle(getGestureName());
                                    widget.setVisibility(View.VISIBLE);
                                } else {
                                    // A preset copies its fixed path into the gesture and hides
                                    // the edit button, since there is nothing to edit.
                                    gesture.setGesturePath(selection.getPath());
                                    gestureIcon.setGesture(
                                            gesture.getGesturePath(), 1);
                                    setTitle(gesture
                                            .getDisplayName(getContext()));
                                    widget.setVisibility(View.GONE);
                                }
                                // if property has modified inform others
                                if (getOnPreferenceChangeListener() != null) {
                                    getOnPreferenceChangeListener()
                                            .onPreferenceChange(
                                                    GesturePathPreference.this,
                                                    selection);
                                }
                            }
                        });
                // create dialog and show it
                builder.show();
                // Returning true marks the click as handled.
                return true;
            }
        });

        // A focusable button inside the row would keep the row itself from taking clicks and
        // focus.
        editButton.setFocusable(false);
        editButton.setFocusableInTouchMode(false);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inform if one want to modify path
                if (selection == GestureSelectionEnum.PATH_GESTURE) {
                    if (getOnPreferenceChangeListener() != null) {
                        getOnPreferenceChangeListener().onPreferenceChange(
                                GesturePathPreference.this, selection);
                    }
                    // inform if one want to modify gesture
                } else if (selection == GestureSelectionEnum.RECORD_GESTURE) {
                    if (getOnPreferenceChangeListener() != null) {
                        getOnPreferenceChangeListener().onPreferenceChange(
                                GesturePathPreference.this, selection);
                    }
                }
            }
        });
        return row;
    }

    /**
     * Specify gesture for the object to describe.
     * 
     * @param gesture
     *            gesture to describe.
     */
    public void setGesture(CustomGesture gesture) {
        // A recorded (graphical) gesture maps to the recording choice; otherwise the selection is
        // looked up from the gesture's direction path.
        this.gesture = gesture;
        selection = gesture.isGraphicalGesture() ? GestureSelectionEnum.RECORD_GESTURE
                : GestureSelectionEnum.find(gesture.getGesturePath());
    }

    /**
     * Call for changes in gesture, that has been reported by calling
     * {@link #getOnPreferenceChangeListener()}.
     */
    public void notifyDataChanged() {
        // Mirrors the icon logic in onCreateView, path first and template second. It needs
        // gestureIcon, so it works only after the view has been created.
        if (gesture.getGesturePath() != null) {
            gestureIcon.setGesture(gesture.getGesturePath(), 1);
        } else {
            gestureIcon.setGesture(gesture.getGraphicalGestureTemplate());
        }
    }

    /**
     * Get the selection made by user.
     * 
     * @return selection or <code>null</code> if has not been selected yet.
     */
    public GestureSelectionEnum getSelection() {
        return selection;
    }
}
