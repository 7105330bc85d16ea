/*
 * Static builders for the app's alert dialogs. The layout-based methods inflate a dialog layout,
 * fill in or hide its labels and inputs, and return the unbuilt AlertDialog.Builder wrapped
 * together with its input widgets. The caller then adds buttons through the wrapper, creates and
 * shows the dialog, and reads the widgets from its click listeners. The two message-only methods
 * instead return a finished AlertDialog. In most methods the message is parsed with Html.fromHtml,
 * so tags in it are rendered rather than shown.
 */
package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorel.sigilo.R;

import java.util.ArrayList;

public class DialogFactory {

    /**
     * The message goes into the layout's messageText view, not into builder.setMessage. No buttons
     * are set here; the caller adds them through DualEditTextDialogPackage.
     */
    public static DualEditTextDialogPackage buildDoubleEditTextDialog(String title, String message, String label1, String label2, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_dual_edit_text, null);
        TextView messageView = (TextView) layout.findViewById(R.id.messageText);
        // Because the text is parsed as HTML, a literal "<" or "&" in plain text may not display
        // as typed.
        messageView.setText(Html.fromHtml(message));

        EditText entry1 = (EditText) layout.findViewById(R.id.editTextOne);
        TextView entry1Label = (TextView) layout.findViewById(R.id.editTextOneLabel);
        entry1Label.setText(label1);

        EditText entry2 = (EditText) layout.findViewById(R.id.editTextTwo);
        TextView entry2Label = (TextView) layout.findViewById(R.id.editTextTwoLabel);
        entry2Label.setText(label2);
        builder.setView(layout)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info);
        return new DualEditTextDialogPackage(entry1, entry2, builder);
    }

    /**
     * The spinner lists the given strings in order, so a selected position is the matching index
     * into list.
     */
    public static EditTextWIthSpinnerDialogPackage buildEditTextWithSpinnerDialog(Context context, ArrayList<String> list, String title, String message, String editTextLabel, String spinnerLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_spinner_selection, null);
        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
        TextView editTextLabelView = (TextView) layout.findViewById(R.id.editTextOneLabel);
        TextView spinnerLabelView = (TextView) layout.findViewById(R.id.spinnerLabel);
        spinnerLabelView.setText(spinnerLabel);
        editTextLabelView.setText(editTextLabel);
        EditText editText = (EditText) layout.findViewById(R.id.editTextOne);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // This variant puts the HTML message on the builder; its layout has no messageText view
        // filled in here.
        builder.setView(layout)
                .setTitle(title)
                .setMessage(Html.fromHtml(message));
        return new EditTextWIthSpinnerDialogPackage(builder, spinner,editText);
    }

    /**
     * The negative button is only added when its listener is non-null; otherwise
     * negativeButtonLabel is ignored. A null positive listener still gives a button that just
     * dismisses the dialog.
     */
    public static AlertDialog buildMessageDialog(String title, String message, Context context, String positiveButtonLabel, DialogInterface.OnClickListener positiveButtonClickListener, String negativeButtonLabel, DialogInterface.OnClickListener negativeButtonOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(positiveButtonLabel, positiveButtonClickListener);
        if(negativeButtonOnClickListener != null)
            builder.setNegativeButton(negativeButtonLabel, negativeButtonOnClickListener);
        return builder.create();
    }

    public static AlertDialog buildSimpleMessageDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // A null listener makes OK simply dismiss the dialog.
        builder.setPositiveButton("OK", null);
        return builder.create();
    }

    /**
     * Reuses the two-entry layout and hides the second field and its label with GONE, so they take
     * no space and only entry1 is handed back.
     */
    public static SingleEditTextDialogPackage buildSingleEditTextDialog(String title, String message, String label1, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_dual_edit_text, null);
        TextView messageView = (TextView) layout.findViewById(R.id.messageText);
        messageView.setText(Html.fromHtml(message));

        EditText entry1 = (EditText) layout.findViewById(R.id.editTextOne);
        TextView entry1Label = (TextView) layout.findViewById(R.id.editTextOneLabel);
        entry1Label.setText(label1);

        EditText entry2 = (EditText) layout.findViewById(R.id.editTextTwo);
        entry2.setVisibility(View.GONE);
        TextView entry2Label = (TextView) layout.findViewById(R.id.editTextTwoLabel);
        entry2Label.setVisibility(View.GONE);
        builder.setView(layout)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info);
        return new SingleEditTextDialogPackage(entry1, builder);
    }

    /**
     * Shows only the spinner: both labels and the edit text are set to GONE. The message is parsed
     * as HTML.
     */
    public static SpinnerDialogPackage buildSpinnerDialogWithHTML(Context context, ArrayList<String> list, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_spinner_selection, null);
        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
        TextView editTextLabelView = (TextView) layout.findViewById(R.id.spinnerLabel);
        editTextLabelView.setVisibility(View.GONE);
        TextView spinnerLabelView = (TextView) layout.findViewById(R.id.editTextOneLabel);
        spinnerLabelView.setVisibility(View.GONE);
        EditText editText = (EditText) layout.findViewById(R.id.editTextOne);
        editText.setVisibility(View.GONE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        builder.setView(layout)
                .setTitle(title)
                .setMessage(Html.fromHtml(message));
        return new SpinnerDialogPackage(builder, spinner);
    }

    /**
     * Identical to buildSpinnerDialogWithHTML except that the message is set as plain text, so any
     * tags in it are shown literally.
     */
    public static SpinnerDialogPackage SpinnerDialog(Context context, ArrayList<String> list, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_spinner_selection, null);
        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
        TextView editTextLabelView = (TextView) layout.findViewById(R.id.spinnerLabel);
        editTextLabelView.setVisibility(View.GONE);
        TextView spinnerLabelView = (TextView) layout.findViewById(R.id.editTextOneLabel);
        spinnerLabelView.setVisibility(View.GONE);
        EditText editText = (EditText) layout.findViewById(R.id.editTextOne);
        editText.setVisibility(View.GONE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        builder.setView(layout)
                .setTitle(title)
                .setMessage(message);
        return new SpinnerDialogPackage(builder, spinner);
    }
}
