/*
 * Holds the app's fixed settings as static getters: server endpoints, file paths in the app's
 * private files folder, separator strings, distance and count limits, and a default date. Callers
 * read them from anywhere without an instance.
 */
package it.vodafone.wallet.mobileticketing;

import android.content.Context;

import java.io.File;

public class AppConfig {

    public static String getTicketsUrl() {
        if ("prod".equals("prod")) {
            return "https://ticketing.example/MobilityServer/Mobility/tickets";
        } else {
            return "https://ticketing.example/MobilityServerPre/Mobility/tickets";
        }
    }

    /**
     * Location of tickets.json in the private files folder, which the ticket loader creates and
     * reads.
     */
    public static String getTicketsFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "tickets.json";
    }

    /**
     * A bare pipe means alternation in a regex, so it is escaped to match a literal pipe.
     */
    public static String getPipeSeparatorRegex() {
        return "\\|";
    }

    // Returns the images folder path, creating it if needed; null when it cannot be created
    public static String getImagesDirPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "images" + File.separator;
        File file = new File(path);
        // exists() runs first because mkdir() returns false for a folder that is already there;
        // mkdir() makes only the last folder, under the files folder.
        if (file.exists() || file.mkdir()) {
            return path;
        }
        return null;
    }

    public static String getCommaSeparator() {
        return ",";
    }

    public static String getHashSeparator() {
        return "#";
    }

    public static String getTildeSeparator() {
        return "~";
    }

    public static int getMaxNearbyCities() {
        return 10;
    }

    /**
     * 48 bytes, the size the ticket writer checks for one ticket.
     */
    public static int getTicketLength() {
        return 48;
    }

    public static String getDefaultDate() {
        return "01/01/2013 00:00";
    }

    /**
     * Returning false makes the SIM NFC check in TransportApp.init short-circuit, so that check is
     * never made.
     */
    public static boolean isSimNfcEnabled() {
        return false;
    }

    public static int getMaxLocatedDistanceMeters() {
        return 25000;
    }

    public static int getMaxBannerDistanceMeters() {
        return 25000;
    }

    public static float getMaxDistanceMeters() {
        return 100000f;
    }

    public static int getMaxTickets() {
        return 10;
    }

    public static String getPilotUrl() {
        return "http://pilot.example";
    }

    public static int getDelayMillis() {
        return 2000;
    }
}
