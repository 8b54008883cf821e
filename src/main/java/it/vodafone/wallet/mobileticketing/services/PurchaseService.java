/*
 * Runs one SMS purchase in a fixed order. start() registers a receiver for the reply and one for
 * the send status, then sends the message. A send failure, reported either by an exception or by
 * the sent broadcast, unregisters both receivers and opens TicketReceivedActivity with an error. A
 * reply from the short code is joined into one text and paired with the matching catalog ticket
 * and the values that were sent. It is then stored as a LastCity and shown by its id.
 */
package it.vodafone.wallet.mobileticketing.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.activities.purchase.TicketReceivedActivity;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.model.NamedValue;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketInfo;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Buys a ticket by SMS: sends the purchase message (keyword, field values and, when given, the
 * authorization code) to the ticket's short code, then waits for the reply from that short code.
 * The reply is the ticket: its purchase record is stored and TicketReceivedActivity shows it. A
 * message that cannot be sent shows the error instead.
 */
public class PurchaseService {

	private static final String TAG = PurchaseService.class.getSimpleName();
	private static final String ACTION_SMS_SENT = "it.vodafone.wallet.mobileticketing.SMS_SENT";

	private final Context context;
	private final String shortCode;
	private final String keyword;
	private final String code;
	private final List<String> userInfo;

	/**
	 * This receiver handles the first send-status broadcast and unregisters itself. On success the
	 * reply receiver stays registered, waiting for the ticket.
	 */
	private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			context.unregisterReceiver(this);
			if (getResultCode() != Activity.RESULT_OK) {
				Logger.warn(TAG, "SMS not sent, result " + getResultCode());
				context.unregisterReceiver(replyReceiver);
				showError(context.getString(MobileTicketingResources.StringResources.error_sending_sms));
			}
		}
	};

	private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			// An SMS from any other sender is ignored and the receiver keeps listening, so only a
			// message from the short code ends the wait.
			if (messages == null || messages.length == 0 || !shortCode.equals(messages[0].getOriginatingAddress())) {
				return;
			}
			context.unregisterReceiver(this);
			StringBuilder text = new StringBuilder();
			// A reply that arrives in several parts is joined in order, and the timestamp of the
			// first part is used as the SMS date.
			for (SmsMessage message : messages) {
				text.append(message.getMessageBody());
			}
			onReply(text.toString(), messages[0].getTimestampMillis());
		}
	};

	/**
	 * The application context is kept, so the receivers and the activity launches below do not
	 * depend on the lifetime of the calling activity.
	 */
	public PurchaseService(Context context, String shortCode, String keyword, String code, List<String> userInfo) {
		this.context = context.getApplicationContext();
		this.shortCode = shortCode;
		this.keyword = keyword;
		this.code = code;
		this.userInfo = userInfo;
	}

	public void start() {
		// The reply receiver is registered before the message is sent, so a quick reply cannot
		// arrive before anything is listening for it.
		context.registerReceiver(replyReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		IntentFilter sentFilter = new IntentFilter(ACTION_SMS_SENT);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(sentReceiver, sentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(sentReceiver, sentFilter);
		}
		// setPackage limits the sent broadcast to this app, matching the not-exported receiver
		// that is registered on API 33 and later.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		try {
			SmsManager.getDefault().sendTextMessage(shortCode, null, getMessage(), sentIntent, null);
		} catch (RuntimeException e) {
			Logger.error(TAG, "SMS not sent: " + e.getMessage());
			// If sending throws, no sent broadcast will arrive, so both receivers are released
			// here.
			context.unregisterReceiver(sentReceiver);
			context.unregisterReceiver(replyReceiver);
			showError(context.getString(MobileTicketingResources.StringResources.error_sending_sms));
		}
	}

	/**
	 * The purchase message: the keyword, the field values and the authorization code, separated
	 * by spaces.
	 */
	private String getMessage() {
		// For example, keyword "BUS", values ["AB1", "X"] and code "42" produce "BUS AB1 X 42",
		// and a null list or null code adds nothing.
		StringBuilder message = new StringBuilder(keyword);
		if (userInfo != null) {
			for (String value : userInfo) {
				message.append(' ').append(value);
			}
		}
		if (code != null) {
			message.append(' ').append(code);
		}
		return message.toString();
	}

	private void onReply(String text, long smsDate) {
		Ticket ticket = findCity();
		if (ticket == null) {
			showError(context.getString(MobileTicketingResources.StringResources.error_generic));
			return;
		}
		// the valid fields of the ticket, in order, name the values that were sent
		List<NamedValue> fieldValues = new ArrayList<NamedValue>();
		// Values are consumed in order by the valid fields only. With fields A (valid), B
		// (invalid) and C (valid) and values ["x", "y"], the result is A=x and C=y. Extra values
		// are dropped, and fields beyond the last value get no value.
		int valueIndex = 0;
		for (TicketInfo info : ticket.getAdditionalInfo()) {
			if (info.isValid() && userInfo != null && valueIndex < userInfo.size()) {
				fieldValues.add(new NamedValue(info.getCode(), userInfo.get(valueIndex++)));
			}
		}
		Calendar purchaseDate = Calendar.getInstance();
		// The purchase time in milliseconds also serves as the record's id, and
		// TicketReceivedActivity receives that id as its "id" extra.
		LastCity purchase = new LastCity(purchaseDate.getTimeInMillis(), ticket, purchaseDate, code, fieldValues,
				text, shortCode, smsDate);
		TicketCache.getInstance(context).addLegacyTicket(purchase);

		Intent intent = new Intent(context, TicketReceivedActivity.class);
		intent.putExtra("id", purchase.getId());
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The catalog ticket sold through this short code and keyword.
	 */
	private Ticket findCity() {
		for (City city : TicketCache.getInstance(context).getActiveCities()) {
			for (Ticket ticket : city.getTickets()) {
				// Only enabled cities are searched, and the first ticket whose short code and
				// keyword both match is returned.
				if (shortCode.equals(ticket.getShortCode()) && keyword.equals(ticket.getKeyword())) {
					return ticket;
				}
			}
		}
		return null;
	}

	private void showError(String message) {
		Intent intent = new Intent(context, TicketReceivedActivity.class);
		intent.putExtra("error message", message);
		intent.putExtra("error sender", shortCode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
