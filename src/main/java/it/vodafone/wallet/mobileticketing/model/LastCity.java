/*
 * Holds one purchase record and turns it to and from JSON so that TicketCache can keep it in
 * preferences. The ticket's details are copied in at purchase time, so later catalog changes do
 * not alter the record. The displayed purchase, expiry and SMS times are formatted from
 * millisecond values, with the expiry being the purchase time plus getValidity().
 */
package it.vodafone.wallet.mobileticketing.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of one purchase: the city and ticket bought, when, for how long, the purchase code,
 * the values of the ticket's fields and the reply SMS that delivered the ticket. The ticket's
 * name, price, validity and secondary (ad) values are copied at purchase time.
 */
public class LastCity {
	private long id;
	private long cityId;
	private long ticketId;
	private Calendar purchaseDate;
	private String code;
	/**
	 * This stays -1 until setCounter assigns a value, and it is also read back as -1 when the JSON
	 * has no counter.
	 */
	private int counter = -1;
	private String name;
	private String price;
	private String validityLength;
	private String validityUnit;
	private String adUrl;
	private String adImageUrl;
	private String adLabel;
	private List<NamedValue> fieldValues = new ArrayList<NamedValue>();
	private String smsText;
	private String smsSender;
	private long smsDate;

	/**
	 * The ids, name, price, validity and ad values are copied from the ticket, and purchaseDate
	 * and fieldValues are stored as given.
	 */
	public LastCity(long id, Ticket ticket, Calendar purchaseDate, String code, List<NamedValue> fieldValues,
			String smsText, String smsSender, long smsDate) {
		this.id = id;
		this.cityId = ticket.getCityId();
		this.ticketId = ticket.getId();
		this.purchaseDate = purchaseDate;
		this.code = code;
		this.name = ticket.getTicketName();
		this.price = ticket.getPrice();
		this.validityLength = ticket.getValidityPeriodLength();
		this.validityUnit = ticket.getValidityPeriodUnit();
		this.adUrl = ticket.getTicketSecondaryUrl();
		this.adImageUrl = ticket.getTicketSecondaryImageUrl();
		this.adLabel = ticket.getTicketSecondaryLabel();
		this.fieldValues = fieldValues;
		this.smsText = smsText;
		this.smsSender = smsSender;
		this.smsDate = smsDate;
	}

	/**
	 * The id, cityId, ticketId, purchaseDate, fieldValues and smsDate keys are required and throw
	 * JSONException when they are absent; the other strings default to null. Because put with a
	 * null value removes the key in org.json, a null written by toJson comes back as null here.
	 */
	public LastCity(JSONObject json) throws JSONException {
		id = json.getLong("id");
		cityId = json.getLong("cityId");
		ticketId = json.getLong("ticketId");
		purchaseDate = Calendar.getInstance();
		purchaseDate.setTimeInMillis(json.getLong("purchaseDate"));
		code = json.optString("code", null);
		counter = json.optInt("counter", -1);
		name = json.optString("name", null);
		price = json.optString("price", null);
		validityLength = json.optString("validityLength", null);
		validityUnit = json.optString("validityUnit", null);
		adUrl = json.optString("adUrl", null);
		adImageUrl = json.optString("adImageUrl", null);
		adLabel = json.optString("adLabel", null);
		JSONArray fields = json.getJSONArray("fieldValues");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			fieldValues.add(new NamedValue(field.getString("name"), field.getString("value")));
		}
		smsText = json.optString("smsText", null);
		smsSender = json.optString("smsSender", null);
		smsDate = json.getLong("smsDate");
	}

	/**
	 * Writes the same keys that the JSON constructor reads, with purchaseDate as epoch
	 * milliseconds and each field as an object holding name and value.
	 */
	public JSONObject toJson() throws JSONException {
		JSONArray fields = new JSONArray();
		for (NamedValue field : fieldValues) {
			fields.put(new JSONObject().put("name", field.getName()).put("value", field.getValue()));
		}
		return new JSONObject().put("id", id).put("cityId", cityId).put("ticketId", ticketId)
				.put("purchaseDate", purchaseDate.getTimeInMillis()).put("code", code).put("counter", counter)
				.put("name", name).put("price", price).put("validityLength", validityLength)
				.put("validityUnit", validityUnit).put("adUrl", adUrl).put("adImageUrl", adImageUrl)
				.put("adLabel", adLabel).put("fieldValues", fields).put("smsText", smsText)
				.put("smsSender", smsSender).put("smsDate", smsDate);
	}

	public long getId() {
		return id;
	}

	public long getCityId() {
		return cityId;
	}

	public long getTicketId() {
		return ticketId;
	}

	public Calendar getPurchaseDate() {
		return purchaseDate;
	}

	/**
	 * The validity in milliseconds: the ticket's period length in its unit (minutes unless the
	 * unit names hours or days); 0 when the length is not a number.
	 */
	public long getValidity() {
		// A unit is matched by the start of its lowercased name. For example, length "2" with unit
		// "Hours" gives "hours", which maps to HOURS and yields 7,200,000 ms, while a unit such as
		// "min" or a null unit stays in minutes.
		TimeUnit unit = TimeUnit.MINUTES;
		String unitName = validityUnit == null ? "" : validityUnit.toLowerCase(Locale.ITALY);
		if (unitName.startsWith("or") || unitName.startsWith("h")) {
			unit = TimeUnit.HOURS;
		} else if (unitName.startsWith("g") || unitName.startsWith("d")) {
			unit = TimeUnit.DAYS;
		}
		// A null length throws NullPointerException and a non-numeric one throws
		// NumberFormatException; both are caught here and give a validity of 0.
		try {
			return unit.toMillis(Long.parseLong(validityLength.trim()));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public String getCode() {
		return code;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getValidityLength() {
		return validityLength;
	}

	public String getValidityUnit() {
		return validityUnit;
	}

	public String getPurchaseDay() {
		return format("dd/MM/yyyy", purchaseDate.getTimeInMillis());
	}

	public String getPurchaseTime() {
		return format("HH:mm", purchaseDate.getTimeInMillis());
	}

	/**
	 * The expiry is the purchase time plus the validity. A purchase at 10:30 with a two-hour
	 * validity shows 12:30, and a validity of 0 shows the purchase time itself.
	 */
	public String getExpiryDay() {
		return format("dd/MM/yyyy", purchaseDate.getTimeInMillis() + getValidity());
	}

	public String getExpiryTime() {
		return format("HH:mm", purchaseDate.getTimeInMillis() + getValidity());
	}

	public List<NamedValue> getFieldValues() {
		return fieldValues;
	}

	public String getSmsText() {
		return smsText;
	}

	public String getSmsSender() {
		return smsSender;
	}

	public String getSmsDate() {
		return format("dd/MM/yyyy HH:mm", smsDate);
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getAdImageUrl() {
		return adImageUrl;
	}

	public String getAdLabel() {
		return adLabel;
	}

	/**
	 * A new SimpleDateFormat is built on each call in the Italian locale and the default time
	 * zone, and it formats the millisecond value directly.
	 */
	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.ITALY).format(millis);
	}
}
