/*
 * Tests the SMS route of a ticket purchase on the Milan parking ticket. The tests type the plate
 * field, press buy, answer the dialog that appears and read what the SMS shadow recorded as sent.
 * Replies are injected as SMS_RECEIVED broadcasts carrying PDUs built by pdu(). A reply from the
 * right number is saved in TicketCache as a received ticket and starts TicketReceivedActivity with
 * the record's id. A send failure, reported through the message's sent intent, starts the same
 * activity with an error message instead.
 */
package it.vodafone.wallet.mobileticketing.activities.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a ticket by SMS: the fields, the credit, the message, the reply and the received ticket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPurchaseTest {

	/**
	 * Used to send broadcasts and to read the activities started from the application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void forgetSentMessages() {
		// The last sent message is cleared so that sentSms() returns null unless this test sent
		// one.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() throws Exception {
		// Also drops the plate saved by the first test, which would otherwise show up in later
		// ones.
		TestSupport.resetCache();
	}

	/**
	 * The Milan parking ticket, whose plate field takes 5 to 8 letters and digits.
	 */
	private PurchaseTicketActivity openParking() {
		// Ticket id 102 of city 1 is the parking ticket; each call builds a new activity, which
		// lets a test check what a reopened screen shows.
		return Robolectric.buildActivity(PurchaseTicketActivity.class,
				new Intent().putExtra("city id", 1L).putExtra("ticket id", 102L)).setup().get();
	}

	private static void typePlateAndBuy(PurchaseTicketActivity purchase, String plate) {
		((EditText) purchase.findViewById(MobileTicketingResources.IdResources.etUserInfo_userInfoRow)).setText(plate);
		// Buy runs the field check before any dialog or credit check.
		purchase.findViewById(MobileTicketingResources.IdResources.btnPurchase_purchaseTicketActivity).performClick();
		// Runs the posted work, so the toast or dialog from the press exists before the test looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowSmsManager.TextSmsParams sentSms() {
		// Null when nothing was sent since the @Before cleared the shadow.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * An SMS-DELIVER PDU (3GPP) from the sender with the text in UCS-2.
	 */
	private static byte[] pdu(String sender, String text) throws Exception {
		// The PDU is built byte by byte in the order the SMS parser reads it.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, (byte) sender.length(), (byte) 0x81 });
		// The sender's digits go two per byte, so an odd count is padded with F: "48444" becomes
		// "48444F".
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped: "48" becomes 0x84 and "F4" padding
			// comes out as 0x4F.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x21, 0x51, 0x00, 0x00, 0x00 });
		// Two bytes per character, so "Pubblicità", 10 characters, gives a 20-byte body and a
		// length byte of 20.
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	private static void receiveSms(Context context, String sender, String text) throws Exception {
		// The PDU array and the format extra are what a receiver of SMS_RECEIVED_ACTION reads to
		// decode the message.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { pdu(sender, text) });
		sms.putExtra("format", "3gpp");
		context.sendBroadcast(sms);
		// The broadcast is handed to the app's receivers only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFieldOutsideItsRulesIsRefusedAndAValidOneIsSaved() throws Exception {
		PurchaseTicketActivity purchase = openParking();
		EditText plate = (EditText) purchase.findViewById(MobileTicketingResources.IdResources.etUserInfo_userInfoRow);
		// The hint and the text input class come from the ticket's field description in the
		// catalog.
		assertEquals("Targa del veicolo", plate.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, plate.getInputType() & InputType.TYPE_MASK_CLASS);

		// "ab-12" fails the field's rule, so the toast names the field and no dialog opens.
		typePlateAndBuy(purchase, "ab-12");
		assertEquals(purchase.getString(MobileTicketingResources.StringResources.check_field) + " targa",
				ShadowToast.getTextOfLatestToast());
		// The refused field is left selected so the user sees which one to fix.
		assertTrue(plate.isSelected());
		assertNull(ShadowDialog.getLatestDialog());

		// Lower-case letters are accepted and stored upper-case, which the next check shows.
		typePlateAndBuy(purchase, "ab123cd");
		assertEquals("AB123CD", plate.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The accepted plate was saved, so a freshly opened screen is filled with it.
		PurchaseTicketActivity again = openParking();
		assertEquals("AB123CD",
				((EditText) again.findViewById(MobileTicketingResources.IdResources.etUserInfo_userInfoRow)).getText().toString());
	}

	@Test
	public void shortCreditOffersARechargeAndSendsNothing() throws Exception {
		PurchaseTicketActivity purchase = openParking();
		// Gives the section a credit of 1.0, which the dialog below shows to be too little for
		// this ticket.
		TransportApp.startTransportSection(purchase, 1.0, "3330000000");

		typePlateAndBuy(purchase, "AB123CD");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(purchase.getString(MobileTicketingResources.StringResources.purchase_insufficient_credit),
				((TextView) dialog.findViewById(MobileTicketingResources.IdResources.tvTitle_twoButtonsDialog)).getText().toString());
		// After this button nothing is sent and the screen stays open.
		dialog.findViewById(MobileTicketingResources.IdResources.btnRight_twoButtonsDialog).performClick();

		assertNull(sentSms());
		assertFalse(purchase.isFinishing());
	}

	@Test
	public void enoughCreditConfirmsAndTheReplyBecomesTheReceivedTicket() throws Exception {
		PurchaseTicketActivity purchase = openParking();
		TransportApp.startTransportSection(purchase, 5.0, "3330000000");
		// Clears what was started so far, so the checks below only see what the replies start.
		shadowOf(app).clearNextStartedActivities();

		typePlateAndBuy(purchase, "AB123CD");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(purchase.getString(MobileTicketingResources.StringResources.purchase_confirm),
				((TextView) confirm.findViewById(MobileTicketingResources.IdResources.tvTitle_twoButtonsDialog)).getText().toString());
		confirm.findViewById(MobileTicketingResources.IdResources.btnRight_twoButtonsDialog).performClick();

		// The purchase goes to the ticket's number, and its text is the ticket's keyword followed
		// by the plate.
		assertEquals("48444", sentSms().getDestinationAddress());
		assertEquals("MISOSTA AB123CD", sentSms().getText());
		assertTrue(purchase.isFinishing());

		// A message from another number is ignored: nothing is started.
		receiveSms(app, "40000", "Pubblicità");
		assertNull(shadowOf(app).getNextStartedActivity());
		// Only a reply from the number the purchase was sent to becomes a received ticket.
		receiveSms(app, "48444", "Sosta pagata fino alle 16:00, targa AB123CD");

		LastCity record = TicketCache.getInstance(app).getFirstLegacyTicket();
		assertEquals(1L, record.getCityId());
		assertEquals(102L, record.getTicketId());
		// The record keeps the ticket's validity, 60 minutes; it has no code because the ticket
		// came by SMS.
		assertEquals(TimeUnit.MINUTES.toMillis(60), record.getValidity());
		assertNull(record.getCode());
		// The typed field is kept under its catalog code, TARGA.
		assertEquals("TARGA", record.getFieldValues().get(0).getName());
		assertEquals("AB123CD", record.getFieldValues().get(0).getValue());
		assertEquals("Sosta pagata fino alle 16:00, targa AB123CD", record.getSmsText());
		assertEquals("48444", record.getSmsSender());

		Intent received = shadowOf(app).getNextStartedActivity();
		// The started intent names the saved record by its id.
		assertEquals(record.getId(), received.getLongExtra("id", -1));
		Activity ticket = Robolectric.buildActivity(TicketReceivedActivity.class, received).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Biglietto Sosta",
				((TextView) dialog.findViewById(MobileTicketingResources.IdResources.tvTitle_ticketDialog)).getText().toString());
		assertEquals("Sosta un'ora",
				((TextView) dialog.findViewById(MobileTicketingResources.IdResources.tvName_ticketDialog)).getText().toString());
		assertEquals("Sosta pagata fino alle 16:00, targa AB123CD",
				((TextView) dialog.findViewById(MobileTicketingResources.IdResources.tvText_ticketDialog)).getText().toString());
		// Saves an image of the dialog so it can be looked at outside the test.
		TestSupport.savePng(dialog.getWindow().getDecorView(), "ticket-dialog");
		dialog.findViewById(MobileTicketingResources.IdResources.btn_ticketDialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ticket.isFinishing());
	}

	@Test
	public void aMessageThatCannotBeSentShowsTheError() throws Exception {
		PurchaseTicketActivity purchase = openParking();
		typePlateAndBuy(purchase, "AB123CD");
		// No credit was set in this test, and this button still leads to sending.
		ShadowDialog.getLatestDialog().findViewById(MobileTicketingResources.IdResources.btnRight_twoButtonsDialog).performClick();
		// Clears what was started so far, so the checks below only see what the failure starts.
		shadowOf(app).clearNextStartedActivities();

		// Fires the message's sent intent with a failure result, as the radio would report a send
		// that failed.
		sentSms().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();

		Intent error = shadowOf(app).getNextStartedActivity();
		// The failure opens the same received-ticket screen, with the error text in place of a
		// ticket.
		assertEquals(purchase.getString(MobileTicketingResources.StringResources.error_sending_sms), error.getStringExtra("error message"));
		Activity received = Robolectric.buildActivity(TicketReceivedActivity.class, error).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The error dialog's title is the number the message was meant for.
		assertEquals("48444",
				((TextView) dialog.findViewById(MobileTicketingResources.IdResources.tvTitle_singleButtonDialog)).getText().toString());
		dialog.findViewById(MobileTicketingResources.IdResources.btn_singleButtonDialog).performClick();
		assertTrue(received.isFinishing());
	}
}
