/*
 * Describes a ticket offer parsed from the server JSON and passed between Android components as a
 * Parcelable. The JSON constructor turns the payment method string into two Visibility values and
 * the additional info string into TicketInfo items. writeToParcel and the private Parcel
 * constructor must keep the same field order. Tickets sort by position and then name, while
 * equality and hashing use the id alone.
 */
package it.vodafone.wallet.mobileticketing.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.vodafone.wallet.mobileticketing.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket type
 * 
 */
public class Ticket implements Parcelable, Comparable<Object> {
	// Visibility
	public static enum Visibility {
		/**
		 * Each constant carries the code used in the server's payment method field and in the
		 * Parcel form, and toString returns that code.
		 */
		SHOW("1"), DISABLED("0"), INVISIBLE("-1");

		private String code;

		private Visibility(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	// from server
	/**
	 * Ticket type ID
	 */
	private long id;
	/**
	 * Ticket type category
	 */
	private String ticketType;
	/**
	 * NFC ticket type
	 */
	private int nfcTicketType;
	/**
	 * Ticket position
	 */
	private int position;
	/**
	 * Additional info
	 */
	private List<TicketInfo> additionalInfo;
	/**
	 * Alias, collected as a filter value
	 */
	private String alias;
	/**
	 * Check rule
	 */
	private String checkRule;
	/**
	 * Id of the city that the ticket belongs to
	 */
	private long cityId;
	/**
	 * Company logo url
	 */
	private String companyLogoUrl;
	private String companyUrl;
	private String dateFormat;
	private String keyword;
	/**
	 * Parsing structure
	 */
	private String parsingStructure;
	/**
	 * Visibility of the MobilePay payment method
	 */
	private Visibility mobilePayVisibility;
	/**
	 * Visibility of the other payment methods
	 */
	private Visibility otherVisibility;
	/**
	 * Pre-parsing adaptation
	 */
	private String preParsingAdaptation;
	/**
	 * Ticket price
	 */
	private String price;
	/**
	 * Short code
	 */
	private String shortCode;
	private String smartInfo;
	private String ticketDescription;
	private String ticketShortDescription;
	/**
	 * Ticket image url
	 */
	private String ticketImageUrl;
	/**
	 * Ticket name
	 */
	private String ticketName;
	private String ticketShortName;

	private String ticketSecondaryUrl;
	/**
	 * Secondary label
	 */
	private String ticketSecondaryLabel;
	/**
	 * Secondary image url
	 */
	private String ticketSecondaryImageUrl;
	/**
	 * Transport company
	 */
	private String transportCompany;
	/**
	 * Validity period description
	 */
	private String validityPeriodDescription;

	private String validityPeriodLength;
	
	private String validityPeriodUnit;
	/**
	 * SMS price, null when empty
	 */
	private String smsPrice;
	/**
	 * Whether the ticket is enabled
	 */
	private boolean enabled;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on either side shifts every later read.
	 */
	private Ticket(Parcel in) {
		id = in.readLong();
		ticketType = in.readString();
		nfcTicketType = in.readInt();
		position = in.readInt();
		additionalInfo = new ArrayList<TicketInfo>();
		in.readList(additionalInfo, TicketInfo.class.getClassLoader());
		alias = in.readString();
		checkRule = in.readString();
		cityId = in.readLong();
		companyLogoUrl = in.readString();
		companyUrl = in.readString();
		dateFormat = in.readString();
		keyword = in.readString();
		parsingStructure = in.readString();
		String mpv = in.readString();

		// An unknown visibility code falls back to DISABLED rather than failing.
		if (mpv.equals(Visibility.SHOW.toString())) {
			mobilePayVisibility = Visibility.SHOW;
		} else if (mpv.equals(Visibility.INVISIBLE.toString())) {
			mobilePayVisibility = Visibility.INVISIBLE;
		} else {
			mobilePayVisibility = Visibility.DISABLED;
		}

		String opv = in.readString();

		if (opv.equals(Visibility.SHOW.toString())) {
			otherVisibility = Visibility.SHOW;
		} else if (opv.equals(Visibility.INVISIBLE.toString())) {
			otherVisibility = Visibility.INVISIBLE;
		} else {
			otherVisibility = Visibility.DISABLED;
		}

		preParsingAdaptation = in.readString();
		price = in.readString();
		shortCode = in.readString();
		smartInfo = in.readString();
		ticketDescription = in.readString();
		ticketShortDescription = in.readString();
		ticketImageUrl = in.readString();
		ticketName = in.readString();
		ticketShortName = in.readString();
		ticketSecondaryUrl = in.readString();
		ticketSecondaryLabel = in.readString();
		ticketSecondaryImageUrl = in.readString();
		transportCompany = in.readString();
		validityPeriodDescription = in.readString();
		validityPeriodLength = in.readString();
		validityPeriodUnit = in.readString();
		smsPrice = in.readString();
		// The enabled flag travels as one byte, 1 for true and 0 for false.
		enabled = (in.readByte() != 0);
	}

	/**
	 * Every key except enabled must be present, otherwise JSONException is thrown and City skips
	 * this ticket.
	 */
	public Ticket(JSONObject t) throws JSONException {
		id = t.getLong("id");
		ticketType = t.getString("ticketType");
		// The value passes through a short, so numbers outside -32768 to 32767 wrap; for example
		// 70000 becomes 4464.
		nfcTicketType = (short) t.getInt("nfcTicketType");
		position = t.getInt("position");

		additionalInfo = new ArrayList<TicketInfo>();
		String additional = t.getString("additionalInfo");

		// An empty string leaves the list empty; otherwise each piece split by
		// AppConfig.getPipeSeparatorRegex becomes one TicketInfo.
		if (!additional.equals("")) {
			String[] additionalInfoArray = additional.split(AppConfig.getPipeSeparatorRegex());

			for (String s : additionalInfoArray) {
				additionalInfo.add(new TicketInfo(s));
			}
		}

		alias = t.getString("alias");
		checkRule = t.getString("checkRule");
		cityId = t.getLong("city_id");
		companyLogoUrl = t.getString("companyLogoUrl");
		companyUrl = t.getString("companyUrl");
		dateFormat = t.getString("dateFormat");
		keyword = t.getString("keyword");
		parsingStructure = t.getString("parsingStructure");

		{
			String temp = t.getString("paymentMethod");
			// Both visibilities stay INVISIBLE unless a payment entry sets them.
			mobilePayVisibility = Visibility.INVISIBLE;
			otherVisibility = Visibility.INVISIBLE;

			if (!temp.equals("")) {
				String[] paymentMethods = temp.split(AppConfig.getPipeSeparatorRegex());

				for (String paymentMethod : paymentMethods) {
					// Each entry is split into a method name and a code; an entry without a second
					// field throws ArrayIndexOutOfBoundsException, which is not a JSONException.
					String[] payment = paymentMethod.split(AppConfig.getCommaSeparator());

					// The name MobilePay sets mobilePayVisibility and every other name sets
					// otherVisibility. Code 1 gives SHOW, 0 gives DISABLED, and any other code
					// leaves the value unchanged, so a later valid entry overrides an earlier one.
					if (payment[0].equals("MobilePay")) {
						if (payment[1].equals(Visibility.SHOW.toString())) {
							mobilePayVisibility = Visibility.SHOW;
						} else if (payment[1].equals(Visibility.DISABLED.toString())) {
							mobilePayVisibility = Visibility.DISABLED;
						} else {
							continue;
						}
					} else {
						if (payment[1].equals(Visibility.SHOW.toString())) {
							otherVisibility = Visibility.SHOW;
						} else if (payment[1].equals(Visibility.DISABLED.toString())) {
							otherVisibility = Visibility.DISABLED;
						} else {
							continue;
						}
					}
				}
			}
		}

		preParsingAdaptation = t.getString("preParsingAdaptation");
		price = t.getString("price");
		shortCode = t.getString("shortCode");
		smartInfo = t.getString("smartInfo");
		ticketDescription = t.getString("ticketDescription");
		ticketShortDescription = t.getString("ticketShortDescription");
		ticketImageUrl = t.getString("ticketImageUrl");
		ticketName = t.getString("ticketName");
		ticketShortName = t.getString("ticketShortName");
		ticketSecondaryUrl = t.getString("ticketSecondaryUrl");
		ticketSecondaryLabel = t.getString("ticketSecondaryLabel");
		ticketSecondaryImageUrl = t.getString("ticketSecondaryImageUrl");
		transportCompany = t.getString("transportCompany");
		validityPeriodDescription = t.getString("validityPeriodDescription");
		validityPeriodLength = t.getString("validityPeriodLength");
		validityPeriodUnit = t.getString("validityPeriodUnit");
		smsPrice = t.getString("smsprice");

		// An empty SMS price becomes null so callers can test for its absence.
		if (smsPrice != null && smsPrice.equals("")) {
			smsPrice = null;
		}

		// Only 1 enables the ticket; a missing key counts as disabled.
		enabled = (t.optInt("enabled", 0) == 1);
	}

	public String getSmsPrice() {
		return smsPrice;
	}

	/**
	 * Reflects the enabled JSON value; City uses it to pick visible tickets and to disable cities
	 * that have none.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDisabled() {
		return !enabled;
	}

	/**
	 * Example: positions 1 and 4 give -3; equal positions fall back to comparing ticket names.
	 */
	public int compareByPosition(Ticket another) {
		int diff = position - another.position;

		if (diff == 0) {
			diff = ticketName.compareTo(another.ticketName);
		}

		return diff;
	}

	public long getId() {
		return id;
	}

	public String getTicketType() {
		return ticketType;
	}

	public int getNfcTicketType() {
		return nfcTicketType;
	}

	@Override
	public int compareTo(Object o) {
		return compareByPosition((Ticket) o);
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public List<TicketInfo> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Two tickets are equal when their ids match, whatever their other fields; hashCode uses the
	 * same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Ticket other = (Ticket) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * TicketListLoader collects the non-empty aliases of every ticket, without duplicates, into
	 * the cache's regex list.
	 */
	public String getAlias() {
		return alias;
	}

	public long getCityId() {
		return cityId;
	}

	public String getCompanyLogoUrl() {
		return companyLogoUrl;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by xoring its halves; for example id 5 gives 31 + 5 =
		// 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	public String getCompanyUrl() {
		return companyUrl;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * INVISIBLE when the payment field had no MobilePay entry with code 1 or 0.
	 */
	public Visibility getMobilePayVisibility() {
		return mobilePayVisibility;
	}

	/**
	 * INVISIBLE when no non-MobilePay entry had code 1 or 0; with several such entries the last
	 * valid one wins.
	 */
	public Visibility getOtherVisibility() {
		return otherVisibility;
	}

	public String getPrice() {
		return price;
	}

	public String getShortCode() {
		return shortCode;
	}

	public String getTicketDescription() {
		return ticketDescription;
	}

	public String getTicketShortDescription() {
		return ticketShortDescription;
	}

	public String getTicketImageUrl() {
		return ticketImageUrl;
	}

	public String getTicketName() {
		return ticketName;
	}

	public String getTicketShortName() {
		return ticketShortName;
	}

	public String getTicketSecondaryUrl() {
		return ticketSecondaryUrl;
	}

	@Override
	public String toString() {
		// Example: company "Bus" and short description "Urban" give "Bus (Urban)".
		return transportCompany + " ("+ticketShortDescription+")";
	}

	public String getTicketSecondaryLabel() {
		return ticketSecondaryLabel;
	}

	public String getTicketSecondaryImageUrl() {
		return ticketSecondaryImageUrl;
	}

	public String getTransportCompany() {
		return transportCompany;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes fields in the order the Parcel constructor reads them; additionalInfo goes
		// through writeList, so each TicketInfo must itself be writable to a Parcel.
		out.writeLong(id);
		out.writeString(ticketType.toString());
		out.writeInt(nfcTicketType);
		out.writeInt(position);
		out.writeList(additionalInfo);
		out.writeString(alias);
		out.writeString(checkRule);
		out.writeLong(cityId);
		out.writeString(companyLogoUrl);
		out.writeString(companyUrl);
		out.writeString(dateFormat);
		out.writeString(keyword);
		out.writeString(parsingStructure);
		// Visibilities are written as their codes, which the Parcel constructor maps back to
		// constants.
		out.writeString(mobilePayVisibility.toString());
		out.writeString(otherVisibility.toString());
		out.writeString(preParsingAdaptation);
		out.writeString(price);
		out.writeString(shortCode);
		out.writeString(smartInfo);
		out.writeString(ticketDescription);
		out.writeString(ticketShortDescription);
		out.writeString(ticketImageUrl);
		out.writeString(ticketName);
		out.writeString(ticketShortName);
		out.writeString(ticketSecondaryUrl);
		out.writeString(ticketSecondaryLabel);
		out.writeString(ticketSecondaryImageUrl);
		out.writeString(transportCompany);
		out.writeString(validityPeriodDescription);
		out.writeString(validityPeriodLength);
		out.writeString(validityPeriodUnit);
		out.writeString(smsPrice);
		out.writeByte((byte) (enabled ? 1 : 0));
	}

	/**
	 * Android uses this creator to rebuild tickets from a Parcel; the createTicket helpers just
	 * forward to the private constructor and to a plain array.
	 */
	public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
		public Ticket createTicket(Parcel in) {
			return new Ticket(in);
		}

		public Ticket[] createTicketArray(int size) {
			return new Ticket[size];
		}

		@Override
		public Ticket createFromParcel(Parcel in) {
			return createTicket(in);
		}

		@Override
		public Ticket[] newArray(int size) {
			return createTicketArray(size);
		}
	};

	public String getValidityPeriodDescription() {
		return validityPeriodDescription;
	}

	public String getValidityPeriodLength() {
		return validityPeriodLength;
	}

	public String getValidityPeriodUnit() {
		return validityPeriodUnit;
	}
}
