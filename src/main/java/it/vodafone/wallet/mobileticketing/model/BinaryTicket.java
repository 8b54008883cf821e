/*
 * Converts a fixed-layout ticket record to and from bytes. The byte constructor decodes the fields
 * and toBytes writes them back at the same offsets. Expiry is stored as a day count from
 * AppConfig.getDefaultDate plus minutes of the day, and price is stored as cents.
 */
package it.vodafone.wallet.mobileticketing.model;

import it.vodafone.wallet.mobileticketing.AppConfig;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binary data written in the card
 * 
 */
public class BinaryTicket {
	/**
	 * byte 0: category
	 */
	private short category;

	/**
	 * byte 1: variant
	 */	
	private short variant;

	/**
	 * bytes 2-7: serial code
	 */
	private String serialCode;

	/**
	 * bytes 8-10: expiry time (day offset and minutes of the day)
	 */
	private long expiryMillis;

	/**
	 * bytes 11-12: price in cents
	 */
	private String price;

	/**
	 * bytes 13-32: extra data
	 */
	private String extraData;

	public BinaryTicket(short category, short variant, String serialCode,
			long expiryMillis, String price, String extraData) {
		this.category = category;
		this.variant = variant;
		this.serialCode = serialCode;
		this.expiryMillis = expiryMillis;
		this.price = price;
		this.extraData = extraData;
	}

	/**
	 * Reads bytes 0 to 32, so data needs at least 33 entries; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BinaryTicket(byte[] data) throws ParseException {
		this.category = (short) data[0];
		this.variant = (short) data[1];

		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < 6; i++ ) {
			sb.append((char) data[i + 2]);
		}
		
		this.serialCode = sb.toString();
		
		// Expiry is a little-endian 24-bit value: the low 11 bits hold minutes of the day (mask
		// 0x7FF) and the next 13 bits hold the day offset (mask 0x1FFF).
		int binaryExpiry = 0;
		binaryExpiry |= data[8] & 0xFF;
		binaryExpiry |= (data[9] & 0xFF) << 8;
		binaryExpiry |= (data[10] & 0xFF) << 16;
		
		int minutes = binaryExpiry & 0x7FF;

		// The epoch string is parsed in the device's default time zone, while the calendar below
		// adds days and sets hours in GMT; seconds and milliseconds keep the epoch's values.
		Date defaultDate = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ITALY).parse(AppConfig.getDefaultDate());

		Calendar expiryTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		expiryTime.setTime(defaultDate);
		expiryTime.add(Calendar.DATE, (binaryExpiry >> 11) & 0x1FFF);
		expiryTime.set(Calendar.HOUR_OF_DAY, minutes / 60);
		expiryTime.set(Calendar.MINUTE, minutes - ((minutes / 60) * 60));

		this.expiryMillis = expiryTime.getTimeInMillis();

		int pr = 0;
		pr |= data[11] & 0xFF;
		pr |= (data[12] & 0xFF) << 8;
		
		// Example: bytes 0xFA and 0x00 give 250 cents, formatted as 2.5. The decimal separator
		// follows the default locale, which is why toBytes swaps a comma for a dot.
		this.price = new DecimalFormat("#.##").format((float)pr / 100.0F);

		StringBuilder sb2 = new StringBuilder();

		for ( int i = 0; i < 20; i++ ) {
			sb2.append((char) data[i + 13]);
		}
		this.extraData = sb2.toString();
	}

	public byte[] toBytes() throws ParseException 
	{
		// Indexes up to 32 are written, so the configured length must be at least 33. serialCode
		// needs 6 characters and extraData needs 20, and each char keeps only its low 8 bits.
		byte[] raw = new byte[AppConfig.getTicketLength()];
		raw[0] = (byte) this.category;
		raw[1] = (byte) this.variant;

		for ( int i = 0; i < 6; i++ ) {
			raw[i + 2] = (byte) (this.serialCode.charAt(i));
		}
		
		int binaryExpiry = 0;

		Date defaultDate = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ITALY).parse(AppConfig.getDefaultDate());

		Calendar defaultExpiryTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		defaultExpiryTime.setTime(defaultDate);	

		Calendar expiryTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		expiryTime.setTimeInMillis(this.expiryMillis);	

		// Minutes of the GMT day, as the byte constructor reads them
		int minutes = expiryTime.get(Calendar.HOUR_OF_DAY) * 60 + expiryTime.get(Calendar.MINUTE);

		// Set hour, minute, second and millisecond to the values of the default date
		expiryTime.set(Calendar.HOUR_OF_DAY, defaultExpiryTime.get(Calendar.HOUR_OF_DAY));
		expiryTime.set(Calendar.MINUTE, defaultExpiryTime.get(Calendar.MINUTE));
		expiryTime.set(Calendar.SECOND, defaultExpiryTime.get(Calendar.SECOND));
		expiryTime.set(Calendar.MILLISECOND, defaultExpiryTime.get(Calendar.MILLISECOND));

		// Both calendars now share the epoch's time of day, so the millisecond difference divides
		// to a whole day count, which is kept to 13 bits.
		int days = (int)((expiryTime.getTimeInMillis() - defaultExpiryTime.getTimeInMillis()) / 1000 / 60 / 60 / 24) & 0x1FFF;

		// Example: 3 days and 615 minutes give (3 << 11) | 615 = 6759 = 0x1A67, written as bytes
		// 0x67, 0x1A, 0x00.
		binaryExpiry = (days << 11) | (minutes & 0x7FF);

		raw[8] = (byte) ( binaryExpiry & 0xFF );
		raw[9] = (byte) ( (binaryExpiry & 0xFF00) >> 8 );
		raw[10] = (byte) ( (binaryExpiry & 0xFF0000) >> 16 );

		Float convP = Float.parseFloat(this.price.replaceFirst(",", "."));
		// The cast truncates; for example "2,50" becomes 2.5 and then 250 cents, stored low byte
		// first.
		int p = (int)(convP * 100);

		raw[11] = (byte) (p & 0xFF);
		raw[12] = (byte) (p >> 8 & 0xFF);

		for ( int i = 0; i < 20; i++ ) {
			raw[i + 13] = (byte) (this.extraData.charAt(i));
		}

		return raw;
	}
}
