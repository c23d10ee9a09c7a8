/*
 * Builds the trigger settings screen: a checklist of visible triggers plus controls for whether
 * touch events and trigger touches are consumed, and what feedback is given. On activity creation
 * each widget is filled from PropertiesRepository, and its listener writes every later change
 * straight back through the same repository. The checklist and the shared trigger set work
 * together: rows show membership in the set, and taps edit the set, save it and mark
 * TriggerManager dirty. The consume-points spinner is enabled only while the consume-touch toggle
 * is on.
 */
package com.dalvodex.gesturecontrol.view;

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

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.ConsumeEventPointsEnum;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerFeedbackEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.Set;

public class TriggerFragment extends Fragment {

    /**
     * Adapter for the trigger checklist, kept in a field so the click listener can map a row back
     * to its TriggerEnum.
     */
    private ArrayAdapter<MessageContainer<TriggerEnum>> adapter;
    /**
     * Triggers whose rows are checked; loaded from and saved through the repository's
     * disabled-trigger methods, and read by getView to draw each checkmark.
     */
    private Set<TriggerEnum> triggers;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trigger, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity serves both as Activity, for views and the inflater, and as the Context
        // that the repository setters take.
        final Activity activity = getActivity();
        final Context context = getActivity();
        PropertiesRepository prop = PropertiesRepository.getInstance(context);

        LayoutInflater inflater = activity.getLayoutInflater();
        View header = inflater.inflate(R.layout.fragment_trigger_header, null);

        final ListView listView = (ListView) activity.findViewById(R.id.listView);
        // The header is added as not selectable, so taps on it never reach the item click
        // listener, but it still shifts row positions by one.
        listView.addHeaderView(header, null, false);
        // The list holds only visible triggers, so a row position need not match an enum ordinal;
        // each row therefore reads its value from the item itself.
        adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(activity, android.R.layout.simple_list_item_checked, MessageContainer.asArrayVisibleOnly(getActivity(), TriggerEnum.values())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TriggerEnum val = getItem(position).getValue();
                CheckedTextView item = (CheckedTextView) view.findViewById(android.R.id.text1);

                item.setCompoundDrawablePadding(10);
                item.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getValue().getIcon(), 0, 0, 0);
                // The checkmark is recomputed from the set on every bind, so recycled row views
                // never keep a stale checked state.
                item.setChecked(triggers.contains(val));
                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header rows; with the one header, position 1 maps to
                // adapter index 0.
                int i = position - listView.getHeaderViewsCount();
                CheckedTextView item = (CheckedTextView) view.findViewById(android.R.id.text1);
                // The row is toggled first, and its new checked state then decides whether the
                // trigger is added to or removed from the set.
                item.toggle();
                if (item.isChecked()) {
                    triggers.add(adapter.getItem(i).getValue());
                } else {
                    triggers.remove(adapter.getItem(i).getValue());
                }

                // The whole set is saved after each tap, then TriggerManager is flagged.
                PropertiesRepository.getInstance(getActivity()).saveDisabledTriggers(activity, triggers);
                TriggerManager.markDirty();
            }
        });
        triggers = PropertiesRepository.getInstance(activity).getDisabledTriggers(activity);

        final Spinner spinnerConsumeEvents = (Spinner) activity.findViewById(R.id.spinnerConsumeEvents);
        // This local adapter, for the spinner's enum values, is separate from the checklist
        // adapter field; the listener below uses this one.
        final ArrayAdapter<ConsumeEventPointsEnum> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, ConsumeEventPointsEnum.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerConsumeEvents.setAdapter(adapter);
        // The saved choice is restored only when the parser context reports a name; otherwise the
        // spinner keeps its first entry.
        if (TouchParserContext.getParserName() != null) {
            // The ordinal works as a position because the adapter lists
            // ConsumeEventPointsEnum.values() in declaration order.
            spinnerConsumeEvents.setSelection(prop.getConsumeEventsPoints().ordinal());
        }

        spinnerConsumeEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prop.setConsumeEventsPoints(context, adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleConsumeTouch);
        // Toggles are loaded before click listeners are set, and clicks fire only on user taps, so
        // loading does not write the value back.
        toggle.setChecked(prop.getConsumeTouchEvents());
        toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                prop.setConsumeTouchEvents(context, toggle.isChecked());
                // The spinner follows the toggle, both on each tap and once at load below.
                spinnerConsumeEvents.setEnabled(toggle.isChecked());
            }
        });
        spinnerConsumeEvents.setEnabled(toggle.isChecked());

        final ToggleButton toggle1 = (ToggleButton) activity.findViewById(R.id.toggleConsumeTrigger);
        toggle1.setChecked(prop.getConsumeTriggerTouchEvents(context));
        toggle1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                prop.setConsumeTriggerTouchEvents(context, toggle1.isChecked());
            }
        });

        final Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerTriggerFeedback);
        final ArrayAdapter<MessageContainer<TriggerFeedbackEnum>> adapter1 = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriggerFeedbackEnum.values()));
        spinner.setAdapter(adapter1);
        // The enum ordinal is used as the spinner position, which relies on the feedback list
        // having one entry per value in declaration order.
        spinner.setSelection(prop.getConsumeTriggerFeedback().ordinal());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prop.setConsumeTriggerFeedback(context, adapter1.getItem(position).getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final CheckBox check = (CheckBox) activity.findViewById(R.id.checkBoxDisableTriggerOnKeyboard);
        // The checkbox is set before its change listener is attached, because that listener also
        // fires on programmatic changes and would otherwise resave the loaded value.
        check.setChecked(prop.getDisableTriggerConsumeOnKeyboard());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                             @Override
                                             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                 prop.setDisableTriggerConsumeOnKeyboard(context, isChecked);
                                             }
                                         }
        );
    }
}
