/*
 * Builds a trigger settings screen from views that it finds through the host activity once that
 * activity exists. A checked list of triggers mirrors the set returned by getDisabledTriggers.
 * Each tap toggles membership, saves the whole set and marks TriggerManager dirty. A spinner picks
 * the ConsumeEventPointsEnum value and is enabled only while the consume-touch toggle is on. A
 * second toggle and a checkbox store their booleans directly.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.util.Set;

public class TriggerFragment extends Fragment {
    /**
     * Holds the disabled triggers, and it is the single source of each row's check mark. getView
     * reads it and the item click listener mutates it.
     */
    private Set<TriggerEnum> triggers;
    private ArrayAdapter<MessageContainer<TriggerEnum>> adapter;

    public TriggerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trigger, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        final Context context = getActivity();

        final PropertiesRepository prop = PropertiesRepository.getInstance(context);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View header = layoutInflater.inflate(R.layout.fragment_trigger_header, null);

        // Found through the activity, which works because the fragment view is attached by now.
        // The header is added before setAdapter, which older ListView versions require. It is not
        // selectable, so a tap on it is no item click.
        final ListView listView = (ListView) activity.findViewById(R.id.listView);
        listView.addHeaderView(header, null, false);

        adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(activity,
                android.R.layout.simple_list_item_checked, MessageContainer.asArrayVisibleOnly(getActivity(), TriggerEnum.values())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TriggerEnum tr = getItem(position).getValue();

                CheckedTextView chTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                // The padding is given in pixels.
                chTextView.setCompoundDrawablePadding(10);
                // A checked row means the trigger is in the disabled set, so redrawn or recycled
                // rows are rebound from the set rather than from the old view.
                chTextView.setChecked(triggers.contains(tr));

                return view;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reported position counts the header. With one header, a tap on the first
                // trigger row arrives as 1 and becomes adapter index 0.
                int headerViewsCount = listView.getHeaderViewsCount();
                position -= headerViewsCount;

                CheckedTextView chTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                // The view is toggled first and its new state decides whether the trigger is added
                // or removed. This keeps the set in step with what getView will show on the next
                // redraw.
                chTextView.toggle();

                if (chTextView.isChecked()) {
                    triggers.add(adapter.getItem(position).getValue());
                } else {
                    triggers.remove(adapter.getItem(position).getValue());
                }
                // The whole set is saved on every tap, and TriggerManager is marked dirty only
                // after that save.
                PropertiesRepository.getInstance(getActivity()).saveDisabledTriggers(activity, triggers);
                TriggerManager.markDirty();
            }
        });

        // Loaded here, before the list is laid out and its rows are built, because getView reads
        // it.
        triggers = PropertiesRepository.getInstance(activity).getDisabledTriggers(activity);

        final Spinner spinnerConsumeEvents = (Spinner) activity.findViewById(R.id.spinnerConsumeEvents);

        // This local adapter hides the list adapter field. The spinner listener below reads its
        // items from this one.
        final ArrayAdapter<ConsumeEventPointsEnum> adapter = new ArrayAdapter<ConsumeEventPointsEnum>(activity,
                android.R.layout.simple_spinner_item, ConsumeEventPointsEnum.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerConsumeEvents.setAdapter(adapter);

        // The stored value is restored only when a parser name is set. Otherwise the spinner keeps
        // its first item, and lastPosition below starts from whichever position is selected.
        if (TouchParserContext.getParserName() != null) {
            spinnerConsumeEvents.setSelection(prop.getConsumeEventsPoints().ordinal());
        }

        spinnerConsumeEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports its starting selection on first layout; only later changes are saved.
            private int lastPosition = spinnerConsumeEvents.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == lastPosition) {
                    return;
                }
                lastPosition = position;
                prop.setConsumeEventsPoints(context, (ConsumeEventPointsEnum) adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final ToggleButton touchToggle = (ToggleButton) activity.findViewById(R.id.toggleConsumeTouch);
        touchToggle.setChecked(prop.getConsumeTouchEvents());
        touchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setConsumeTouchEvents(context, touchToggle.isChecked());
                // The spinner is usable only while touch events are being consumed.
                spinnerConsumeEvents.setEnabled(touchToggle.isChecked());
            }
        });

        // Applies the same rule once at start, after the toggle has been set from the stored
        // value.
        spinnerConsumeEvents.setEnabled(touchToggle.isChecked());

        final ToggleButton triggerToggle = (ToggleButton) activity.findViewById(R.id.toggleConsumeTrigger);
        triggerToggle.setChecked(prop.getConsumeTriggerTouchEvents(context));
        // An OnClickListener fires only on user clicks, so the setChecked call above does not
        // write the value back.
        triggerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setConsumeTriggerTouchEvents(context, triggerToggle.isChecked());
            }
        });

        final CheckBox checkBoxDisableTriggerOnKeyboard = (CheckBox) activity.findViewById(R.id.checkBoxDisableTriggerOnKeyboard);
        checkBoxDisableTriggerOnKeyboard.setChecked(prop.getDisableTriggerConsumeOnKeyboard());
        // The listener is attached after setChecked, so restoring the stored state does not
        // trigger a save.
        checkBoxDisableTriggerOnKeyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prop.setDisableTriggerConsumeOnKeyboard(context, isChecked);
            }
        });
    }
}
