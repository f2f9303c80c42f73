// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.MaterialDialog and its
// Builder): an android.app.AlertDialog with the title, content, buttons and single-choice list
// given, whose button and item taps reach the callbacks given.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the library's MaterialDialog, which is built on a plain Dialog with its own layout, this
 * stub is a framework AlertDialog, so every button press also dismisses it.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final Builder builder;
    private int selectedIndex;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        selectedIndex = builder.selectedIndex;
        setTitle(builder.title);
        setMessage(builder.content);
        addButton(BUTTON_POSITIVE, builder.positiveText, DialogAction.POSITIVE, builder.onPositive);
        addButton(BUTTON_NEUTRAL, builder.neutralText, DialogAction.NEUTRAL, builder.onNeutral);
        addButton(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE, builder.onNegative);
        if (builder.items != null) {
            ListView list = new ListView(builder.context);
            list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_single_choice, builder.items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex >= 0) list.setItemChecked(selectedIndex, true);
            list.setOnItemClickListener((parent, view, position, id) -> onItemClick(view, position));
            setView(list);
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    private void addButton(int whichButton, CharSequence text, DialogAction action, SingleButtonCallback callback) {
        if (text == null) return;
        setButton(whichButton, text, (DialogInterface d, int which) -> {
            // With a positive button the single-choice pick is reported when it is pressed.
            if (action == DialogAction.POSITIVE) sendSingleChoice(getButton(which));
            if (callback != null) callback.onClick(this, action);
        });
    }

    /** Without a positive button a tap on an item reports it and closes the dialog. */
    private void onItemClick(View itemView, int position) {
        selectedIndex = position;
        if (builder.positiveText == null) {
            dismiss();
            sendSingleChoice(itemView);
        }
    }

    private void sendSingleChoice(View itemView) {
        if (builder.singleChoiceCallback == null) return;
        CharSequence text = selectedIndex >= 0 && selectedIndex < builder.items.size() ? builder.items.get(selectedIndex) : null;
        // The boolean the callback returns is ignored in this stub, whereas in the library it
        // decides whether the tapped choice is accepted.
        builder.singleChoiceCallback.onSelection(this, itemView, selectedIndex, text);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, neutralText, negativeText;
        private SingleButtonCallback onPositive, onNeutral, onNegative;
        private List<CharSequence> items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private boolean cancelable = true, canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder items(Collection<?> collection) {
            items = new ArrayList<>();
            for (Object item : collection) items.add(String.valueOf(item));
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
