package it.vodafone.wallet.mobileticketing.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.vodafone.wallet.mobileticketing.AppConfig;

/**
 * Instances order by ticket code alone, so sorting a list of TicketInfo groups them by code
 * regardless of count, total or validity.
 */
public class TicketInfo implements Parcelable, Comparable {

    public static final Parcelable.Creator<TicketInfo> CREATOR = new Parcelable.Creator() {

        /**
         * Crea una instanza di TicketInfo da un Parcel.
         */
        @Override
        public TicketInfo createFromParcel(Parcel parcel) {
            return new TicketInfo(parcel);
        }

        /**
         * Crea un array di istanze TicketInfo.
         *
         * @param size la dimensione dell'array.
         * @return un array vuoto di TicketInfo.
         */
        @Override
        public TicketInfo[] newArray(int size) {
            return new TicketInfo[size];
        }
    };
    private String code;
    private int count;
    private int total;
    private boolean valid;
    private String label;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    private TicketInfo(Parcel parcel) {
        this.code = parcel.readString();
        this.count = parcel.readInt();
        this.total = parcel.readInt();
        // The flag travels as one byte: nonzero reads back as true, matching the 1/0 written
        // below.
        this.valid = parcel.readByte() != 0;
        this.label = parcel.readString();
    }

    /**
     * Costruisce un oggetto TicketInfo.
     *
     * @param source la stringa con le info dell'oggetto.
     */
    public TicketInfo(String source) {
        // Expects at least five separator-delimited parts: code, count, total, valid flag, label.
        // Fewer parts throw ArrayIndexOutOfBoundsException and non-numeric count or total throw
        // NumberFormatException. The separator is treated as a regular expression by String.split.
        String[] values = source.split(AppConfig.getCommaSeparator());

        this.code = values[0];
        this.count = Integer.parseInt(values[1]);
        this.total = Integer.parseInt(values[2]);
        // Any text other than "true" (ignoring case) yields false rather than an error.
        this.valid = Boolean.parseBoolean(values[3]);
        this.label = values[4];
    }

    /**
     * Confronta il codice di questo biglietto con quello del parametro.
     *
     * @param ticketInfo l'oggetto da confrontare.
     * @return il risultato del confronto tra i codici.
     */
    public int compareByCode(TicketInfo ticketInfo) {
        return this.code.compareTo(ticketInfo.code);
    }

    /**
     * Ritorna il codice del biglietto.
     *
     * @return il codice del biglietto.
     */
    public String getCode() {
        return this.code;
    }

    public int getCount() {
        return this.count;
    }

    public int getTotal() {
        return this.total;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if compared with anything that is not a TicketInfo.
        return compareByCode((TicketInfo) another);
    }

    public boolean isValid() {
        return this.valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.code);
        parcel.writeInt(this.count);
        parcel.writeInt(this.total);
        // Must stay a single byte to match the readByte in the parcel constructor.
        parcel.writeByte((byte) (this.valid ? 1 : 0));
        parcel.writeString(this.label);
    }
}
