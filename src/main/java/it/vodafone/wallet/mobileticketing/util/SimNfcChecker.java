package it.vodafone.wallet.mobileticketing.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdenor.ticket.MifareTicketManager;

import it.vodafone.wallet.mobileticketing.model.BinaryTicket;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

/**
 * Saves purchased tickets on the MIFARE card of the SIM, through the SIM's secure element. The
 * card manager connects when the checker is created, so a save should come a moment later.
 */
public class SimNfcChecker {

	private static final String TAG = SimNfcChecker.class.getSimpleName();
	/**
	 * The "what" of a save request; a result message with any other what never reaches the
	 * callback.
	 */
	private static final int SAVE_REQUEST = 1;

	public interface SimSaveCallback {
		void onSaveCompleted(boolean success);
	}

	private final Context context;
	private final MifareTicketManager ticketManager;
	private SimSaveCallback pendingCallback;

	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// Only a result of 0 counts as success; a message without the key defaults to 1, a
			// failure.
			boolean success = message.getData().getInt("TicketResult", 1) == 0;
			if (!success) {
				Logger.warn(TAG, "Ticket not saved: " + message.getData().getString("TicketError"));
			}
			if (message.what == SAVE_REQUEST && pendingCallback != null) {
				// Cleared before the call, so a later result cannot fire it twice and the callback
				// may start the next save.
				SimSaveCallback callback = pendingCallback;
				pendingCallback = null;
				callback.onSaveCompleted(success);
			}
		}
	};

	/**
	 * Whether the device has NFC and the SIM secure element API.
	 */
	public static boolean isCompatible(Context context) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			return false;
		}
		try {
			// Looked up by name: on a platform without this class the device answers false.
			Class.forName("org.simalliance.openmobileapi.SEService");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public SimNfcChecker(Context context) {
		this.context = context;
		ticketManager = new MifareTicketManager(context, resultHandler);
	}

	/**
	 * Writes one ticket on the card: the city as category, the ticket code as variant, the serial
	 * code, the expiry (purchase time plus validity), the catalog price and the purchase code.
	 */
	public void saveTicket(short cityId, short ticketCode, String serialCode, long purchaseMillis, long validity,
			String code, SimSaveCallback callback) {
		try {
			// Pads or cuts the code to exactly 20 characters: "AB12" gets 16 trailing spaces, and
			// null gives 20 spaces.
			String extraData = String.format("%-20.20s", code == null ? "" : code);
			// The expiry is a sum, so validity must be in milliseconds: purchase 1,000,000 plus
			// validity 5,400,000 gives 6,400,000.
			BinaryTicket binaryTicket = new BinaryTicket(cityId, ticketCode, serialCode, purchaseMillis + validity,
					findPrice(cityId, ticketCode), extraData);
			byte[] data = binaryTicket.toBytes();
			// Set before the request so the result message finds it.
			pendingCallback = callback;
			ticketManager.addTicket(SAVE_REQUEST, data);
		} catch (Exception e) {
			Logger.error(TAG, "Ticket not encoded: " + e.getMessage());
			callback.onSaveCompleted(false);
		}
	}

	private String findPrice(short cityId, short ticketCode) {
		City city = TicketCache.getInstance(context).findCity(cityId);
		if (city != null) {
			for (Ticket ticket : city.getTickets()) {
				// The catalog type is narrowed to short, like the card's ticket code, before
				// comparing.
				if ((short) ticket.getNfcTicketType() == ticketCode) {
					return ticket.getPrice();
				}
			}
		}
		// An unknown city or ticket type is written with price "0".
		return "0";
	}
}
