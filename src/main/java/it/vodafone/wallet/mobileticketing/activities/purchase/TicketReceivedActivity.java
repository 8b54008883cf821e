/*
 * Displays the outcome of a ticket purchase over a transparent full-screen layout. When the
 * launching intent has no "id" extra, a single-button dialog shows the error title and message
 * from the intent extras. Otherwise the ticket is looked up in TicketCache and shown in a
 * TicketDialog, and a local NEW_PURCHASED_TICKET broadcast is sent. On SIM-NFC capable devices
 * that broadcast waits until the ticket has been written to the SIM one second later. Dismissing
 * either dialog finishes the activity, and a ticket that cannot be resolved gives a toast and
 * finishes at once.
 */
package it.vodafone.wallet.mobileticketing.activities.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.SingleButtonDialog;
import it.vodafone.wallet.mobileticketing.activities.commons.TicketDialog;
import it.vodafone.wallet.mobileticketing.util.SimNfcChecker;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

/**
 * Shows a freshly received ticket, or the purchase error when no ticket id is given.
 *
 * @see TicketDialog
 */
@Deprecated
public class TicketReceivedActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // transparent empty layout behind the dialogs
        final LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // -1 is the default when the extra is absent, and it selects the error branch below; an
        // intent that explicitly carries -1 as the id takes the same path.
        final long ticketId = getIntent().getLongExtra("id", -1);

        if (ticketId == -1) {
            final String errorMessage = getIntent().getStringExtra("error message");
            final String sender = getIntent().getStringExtra("error sender");

            // Purchase error
            final SingleButtonDialog dialog = new SingleButtonDialog();
            // Both the button and a plain dismissal call finish, so the transparent host activity
            // does not stay on screen after its dialog is gone.
            dialog.setTitle(sender).setMessage(errorMessage)
            .setButtonText(getString(android.R.string.ok))
            .addClickListener(new SingleButtonDialog.ClickListener() {
                @Override
                public void onClicked() {
                    finish();
                }
            })
            .setDismissListener(new TicketDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    finish();
                }
            })
            .show(getFragmentManager(), null);
        } else {

            // we start to retrieve the freshly purchased ticket
            final LastCity lastCity = TicketCache.getInstance(getApplicationContext()).getLegacyTicket(ticketId);

            // The ticket is shown only when both the legacy record and its city are found in the
            // cache; if either lookup returns null the else branch shows a generic error.
            if (lastCity != null &&
            TicketCache.getInstance(getApplicationContext()).findCity(lastCity.getCityId()) != null) {

                TicketDialog.newInstance(ticketId).setDismissListener(new TicketDialog.DismissListener() {
                    @Override
                    public void onDismissed() {
                        finish();
                    }
                }).show(getFragmentManager(), null);

                // Only SIM-NFC capable devices write the ticket to the SIM; the checker is created
                // now and used when the delayed task runs.
                if (TransportApp.isSimNfcCompatible()) {
                    final SimNfcChecker simNfcChecker =
                    new SimNfcChecker(getApplicationContext());

                    // the ticket is written to the SIM after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // City and ticket are looked up in the cache again when the task runs,
                            // one second after onCreate, rather than captured beforehand.
                            final Ticket ticket = TicketCache.getInstance(getApplicationContext()).findCity(lastCity.getCityId()).getTicket(lastCity.getTicketId());

                            // City id and NFC ticket type are narrowed to short by casting, which
                            // keeps only their low 16 bits; the purchase time is passed as epoch
                            // milliseconds from the Calendar.
                            simNfcChecker.saveTicket(
                                (short)lastCity.getCityId(),
                                (short)ticket.getNfcTicketType(),
                                // fixed serial code
                                "codiceseriale",
                                lastCity.getPurchaseDate().getTimeInMillis(),
                                lastCity.getValidity(),
                                lastCity.getCode(),
                                new SimNfcChecker.SimSaveCallback() {

                                    @Override
                                    public void onSaveCompleted(final boolean success) {
                                        // On success the cache counter is advanced and lastCity
                                        // stores one less than the value nextCounter returns; on
                                        // failure the user only sees a toast and nothing is
                                        // recorded.
                                        if (success) {
                                            final int updatedCounter =
                                            TicketCache.getInstance(getApplicationContext()).nextCounter();

                                            lastCity.setCounter(updatedCounter-1);
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Biglietto non salvato su SIM NFC", Toast.LENGTH_LONG).show();
                                        }

                                        // The broadcast is sent whatever the save result, so local
                                        // receivers hear about the new ticket even when the SIM
                                        // write failed.
                                        final Intent i = new Intent("it.vodafone.wallet.mobileticketing.NEW_PURCHASED_TICKET");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                                    }
                                }
                            );
                        }
                    }, 1000);

                } else {
                    // Without SIM NFC support the broadcast goes out immediately, right after the
                    // dialog is shown.
                    final Intent i = new Intent("it.vodafone.wallet.mobileticketing.NEW_PURCHASED_TICKET");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                }
            } else {
                // Reached when the legacy ticket or its city is missing from the cache; the
                // activity closes without showing any dialog.
                Toast.makeText(this, MobileTicketingResources.StringResources.error_generic, Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }
}// class TicketReceivedActivity
