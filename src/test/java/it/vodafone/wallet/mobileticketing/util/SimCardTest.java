/*
 * Tests how SimNfcChecker saves tickets on the SIM card, checked by reading the card back through
 * SEService. save() starts a save and idles the main looper until the callback reports its result.
 * readSector() opens a channel to the applet and reads three 16-byte blocks of one sector. Sector
 * 0, from offset 16, holds a table of ten slots, and the sectors after it hold the tickets. The
 * last test calls the card manager directly with a ticket of the wrong length.
 */
package it.vodafone.wallet.mobileticketing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdenor.ticket.MifareTicketManager;

import it.vodafone.wallet.mobileticketing.TestSupport;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;

/**
 * Saving tickets on the SIM's MIFARE card, read back from the card's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SimCardTest {

	/**
	 * The applet identifier opened by readSector() on a logical channel.
	 */
	private static final byte[] APPLET = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x18, 0x52, 0x01, 0x04, 0x00, (byte) 0xF0,
			(byte) 0xEA, 0x00, 0x4C, 0x4F, 0x43 };

	/**
	 * A fixed purchase time, so the expiry written to the card can be checked exactly.
	 */
	private static final long PURCHASE = Instant.parse("2013-01-10T09:00:00Z").toEpochMilli();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default time zone is saved because the first test changes it and tearDown puts it back.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(timeZone);
		TestSupport.resetCache();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the sector's three blocks from the card, as any reader of the SIM would.
	 */
	private byte[] readSector(final int sector) throws Exception {
		// Filled by the service callback; the bytes are read only after the idle below has run it.
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		new SEService(app, new SEService.CallBack() {
			@Override
			public void serviceConnected(SEService service) {
				try {
					// The first reader is the SIM.
					Channel channel = service.getReaders()[0].openSession().openLogicalChannel(APPLET);
					for (int block = 0; block < 3; block++) {
						// One command per block asks for 16 bytes; the reply is those bytes
						// followed by a status byte.
						byte[] response = channel.transmit(new byte[] { 0x00, 0x01, (byte) sector, (byte) block, 16 });
						// The status byte at index 16 must be the success value before the block's
						// data is used.
						assertEquals((byte) 0x90, response[16]);
						data.write(response, 0, 16);
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		// The service connects and runs the callback only when the main looper runs.
		idle();
		return data.toByteArray();
	}

	/**
	 * Saves a ticket of the Milan 90-minute type (NFC code 1, price 2,20) and returns the result.
	 */
	private static boolean save(SimNfcChecker checker, String code) {
		// The callback runs later, so its result is collected in a list the method reads after
		// idling.
		final List<Boolean> results = new ArrayList<Boolean>();
		// Ticket type 1 with NFC code 1, the 90-minute validity and the authorization code to
		// store.
		checker.saveTicket((short) 1, (short) 1, "codiceseriale", PURCHASE, TimeUnit.MINUTES.toMillis(90),
				code, new SimNfcChecker.SimSaveCallback() {
					@Override
					public void onSaveCompleted(boolean success) {
						results.add(success);
					}
				});
		idle();
		// Throws if the callback did not run during the idle.
		return results.get(0);
	}

	@Test
	public void aSavedTicketIsReadBackFromTheCard() throws Exception {
		// the default date, midnight of 1/1/2013 in Italy, is 23:00 GMT of 31/12/2012
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
		// The checker connects to the card while the idle that follows runs.
		SimNfcChecker checker = new SimNfcChecker(app);
		idle();

		assertTrue(save(checker, "AC1234"));

		byte[] ticket = readSector(1);
		// The ticket starts with its two short codes, followed by the first 6 characters of the
		// serial, "codice".
		assertEquals(1, ticket[0]);
		assertEquals(1, ticket[1]);
		assertEquals("codice", new String(ticket, 2, 6, "US-ASCII"));
		// it expires at 10:30 GMT, ten days after the default date
		int expiry = (ticket[8] & 0xFF) | (ticket[9] & 0xFF) << 8 | (ticket[10] & 0xFF) << 16;
		// Its low 11 bits are minutes since midnight GMT, 10:30 being 630, and the bits above hold
		// the day count.
		assertEquals(10 * 60 + 30, expiry & 0x7FF);
		assertEquals(10, expiry >> 11);
		// The price in cents, 220, as two little-endian bytes.
		assertEquals(220, (ticket[11] & 0xFF) | (ticket[12] & 0xFF) << 8);
		// The code is space-padded to 20 ASCII characters starting at byte 13.
		assertEquals(String.format("%-20s", "AC1234"), new String(ticket, 13, 20, "US-ASCII"));
		// The first slot of the table in sector 0 now points to sector 1.
		assertEquals(1, readSector(0)[16]);
	}

	@Test
	public void theEleventhTicketReplacesTheOldest() throws Exception {
		SimNfcChecker checker = new SimNfcChecker(app);
		idle();
		for (int i = 1; i <= 11; i++) {
			assertTrue(save(checker, "AC" + i));
		}

		// The ten slots of the table in sector 0, starting at offset 16.
		byte[] tableOfContents = Arrays.copyOfRange(readSector(0), 16, 26);
		// The eleventh save reuses sector 1, the oldest, and moves it to the end of the table, so
		// the slots stay in age order.
		assertArrayEquals(new byte[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 1 }, tableOfContents);
		// Sector 1 now holds the eleventh code.
		assertEquals(String.format("%-20s", "AC11"), new String(readSector(1), 13, 20, "US-ASCII"));
	}

	@Test
	public void aTicketOfTheWrongLengthIsRefused() throws Exception {
		final List<Message> results = new ArrayList<Message>();
		MifareTicketManager manager = new MifareTicketManager(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Message.obtain() copies the message, so its fields can still be read after the
				// handler returns.
				results.add(Message.obtain(message));
			}
		});
		idle();

		// A 47-byte ticket does not have the length the manager accepts.
		manager.addTicket(5, new byte[47]);
		idle();

		// The reply's what is 5, the number passed to addTicket, and its TicketResult is 1.
		assertEquals(5, results.get(0).what);
		assertEquals(1, results.get(0).getData().getInt("TicketResult"));
		// Sector 0's first slot is still 0, so nothing was written to the card.
		assertEquals(0, readSector(0)[16]);
	}
}
