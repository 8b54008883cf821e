/*
 * Shows a one-button alert built from a custom layout, with a title, message and button label
 * collected through chained setters before the dialog is shown. onAttach keeps the host activity
 * as the context that onCreateDialog later inflates into, so both the setters and attachment must
 * come before the dialog is created. Pressing the button runs every registered click listener in
 * order and then dismisses. Any dismissal reaches the optional dismiss listener.
 */
package it.vodafone.wallet.mobileticketing.activities.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;

import java.util.ArrayList;
import java.util.List;

public class SingleButtonDialog extends DialogFragment {

    public interface ClickListener {
        void onClicked();
    }

    public interface CancelListener {
        void onCancelled();
    }

    private Context context;
    private CancelListener cancelListener = null;
    private TicketDialog.DismissListener dismissListener;

    /**
     * Listeners run in registration order, and the list is emptied after the first button press.
     */
    private List<ClickListener> clickListeners = new ArrayList<>();

    /**
     * Returns this so the call can be chained with the setters. The same listener added twice runs
     * twice.
     */
    public SingleButtonDialog addClickListener(ClickListener listener) {
        clickListeners.add(listener);
        return this;
    }

    public SingleButtonDialog setDismissListener(TicketDialog.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    private String title, message, buttonText;

    public SingleButtonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SingleButtonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SingleButtonDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }


    /**
     * Stores the activity because onCreateDialog builds the alert and inflates the layout with it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Notifies the cancel listener, when one is set, before the framework's own cancel handling
     * runs.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(cancelListener != null) {
            cancelListener.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View view = View.inflate(context,MobileTicketingResources.LayoutResources.dialog_single_button, null);

        Button okButton = view.findViewById(MobileTicketingResources.IdResources.btn_singleButtonDialog);

        okButton.setText(buttonText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListeners != null && clickListeners.size() > 0) {

                    for (ClickListener listener : clickListeners) {
                        listener.onClicked();
                    }
                }
                // Clearing here means each registered listener fires at most once, even if the
                // button is pressed again before the dismissal takes effect.
                clickListeners.clear();
                dismiss();
            }
        });

        TextView textView = view.findViewById(MobileTicketingResources.IdResources.tvMessage_singleButtonDialog);
        textView.setText(message);
        TextView titleView = view.findViewById(MobileTicketingResources.IdResources.tvTitle_singleButtonDialog);
        // Only a null title collapses the title view so it leaves no gap. An empty string still
        // keeps the view visible.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setText(title);
        }

        dialogBuilder.setView(view);
        Dialog dialog = dialogBuilder.create();
        // A transparent window background lets only the inflated layout's own shapes show, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismiss listener runs after the fragment's own dismissal handling, whether the
        // dialog was closed by the button or cancelled.
        super.onDismiss(dialog);
        if(dismissListener != null)
            dismissListener.onDismissed();
    }
}
