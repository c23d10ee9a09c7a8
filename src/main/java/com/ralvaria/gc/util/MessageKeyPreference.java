package com.ralvaria.gc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.List;

/**
 * Preference that picks one of a list of values. The summary shows the current value: the string
 * that a MessageKey names, else the value's toString(). A click opens a single-choice list; the
 * chosen value is set, then handed to the OnPreferenceChangeListener (which may set another
 * current value); if the listener refuses it, the old value comes back.
 */
public class MessageKeyPreference extends Preference {

    private Object[] values = new Object[0];
    private Object currentValue;

    public MessageKeyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    public void setValues(List<?> values) {
        this.values = values.toArray();
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
        setSummary(currentValue == null ? null : new MessageContainer<Object>(getContext(), currentValue).toString());
    }

    @Override
    protected void onClick() {
        final MessageContainer<Object>[] items = MessageContainer.asArray(getContext(), values);
        CharSequence[] labels = new CharSequence[items.length];
        int checked = -1;
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].toString();
            if (values[i].equals(currentValue)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Object oldValue = currentValue;
                        Object newValue = values[which];
                        setCurrentValue(newValue);
                        if (!callChangeListener(newValue)) {
                            setCurrentValue(oldValue);
                        }
                    }
                })
                .show();
    }
}
