package com.ralvaria.gc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list dialog of MessageKey values, each shown by the string that it names. The click listener
 * gets the index into the same array.
 */
public class MessageKeyDialog {

    private final Context context;
    private final MessageContainer.MessageKey[] values;
    private DialogInterface.OnClickListener onClickListener;

    public MessageKeyDialog(Context context, MessageContainer.MessageKey[] values) {
        this.context = context;
        this.values = values;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setItems(labels(), onClickListener)
                .show();
    }

    private CharSequence[] labels() {
        MessageContainer<MessageContainer.MessageKey>[] items = MessageContainer.asArray(context, values);
        CharSequence[] labels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].toString();
        }
        return labels;
    }
}
