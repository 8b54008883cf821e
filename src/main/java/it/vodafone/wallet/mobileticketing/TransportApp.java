/*
 * Starts the transport ticketing section and keeps its shared state in static fields for the whole
 * process. init configures the image loader, decides SIM NFC support, and fills the ticket cache
 * from a JSON file in private storage, which is seeded from a bundled raw resource on first run.
 * startTransportSection runs init again, records credit, phone number and package-based feature
 * flags, then opens the home screen. All fields are static, so values set by one entry point are
 * seen by every reader, and each run of init resets credit to NaN and phone number to empty.
 */
package it.vodafone.wallet.mobileticketing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.activities.home.HomeActivity;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketType;
import it.vodafone.wallet.mobileticketing.util.Logger;
import it.vodafone.wallet.mobileticketing.util.SimNfcChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportApp extends Application {

	private static final String logTag = TransportApp.class.getCanonicalName();
	/**
	 * Credit handed in by the launching app; NaN means none was given.
	 */
	private static double myCredit;
	private static String myPhoneNumber;
	private static boolean simNfcCompatible;
	private static boolean walletIntegrationEnabled;
	private static boolean versionCheckEnabled;

	/**
	 * Reads the bundled default tickets resource as UTF-8 text in 1024-char chunks; on an
	 * IOException it returns whatever text was read so far instead of failing.
	 */
	private static String readDefaultTickets(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.defaulttickets);
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			is.close();
		} catch (IOException e) {
			return writer.toString();
		}

		return writer.toString();
	}

	private static void setMyCredit(final double myCredit) {
		TransportApp.myCredit = myCredit;
	}

	private static void setMyPhoneNumber(final String myPhoneNumber) {
		TransportApp.myPhoneNumber = myPhoneNumber;
	}

	/**
	 * Fills the TicketCache from the tickets JSON: terms from "config", the ticket types, the
	 * cities, and the distinct non-empty ticket aliases used as scan regexes.
	 */
	private static void loadTickets(Context context) {
		final TicketCache cache = TicketCache.getInstance(context);
		File file = new File(AppConfig.getTicketsFilePath(context));

		// On first run the bundled default ticket JSON is copied into the tickets file; if that
		// fails, the file is removed for the next start, and loading stops with the cache left
		// without cities or regexes.
		if (!file.exists()) {
			Logger.debug(logTag, "Tickets file not exists, reating default JSON file.");
			try {
				if (file.createNewFile()) {
					String defaultTickets = readDefaultTickets(context);
					Logger.debug(logTag, "defaultTickets -> \n" + defaultTickets);
					FileWriter writer = new FileWriter(file);
					try {
						writer.write(defaultTickets);
					} finally {
						writer.close();
					}
				} else {
					throw new IOException("Failed to create file");
				}
			} catch (IOException ex) {
				file.delete();
				return;
			}
		}

		JSONObject jsonParam = null;
		try {
			FileInputStream is = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators; JSON allows no raw line breaks inside strings,
			// so the parsed result is the same.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}

			bufferedReader.close();
			jsonParam = new JSONObject(sb.toString());
		} catch (Exception ex) {
			// A read or parse failure leaves jsonParam null, so the next block throws at its first
			// use, logs it, and the cache gets empty city and regex lists.
			jsonParam = null;
		}

		List<City> downloaded_cities = new ArrayList<City>();
		List<String> zxing_regexes = new ArrayList<String>();
		List<TicketType> downloaded_tickettypes = new ArrayList<TicketType>();

		// One outer try: an error in config or ticket types stops all later parsing, while lists
		// gathered so far are still stored below.
		try {
			JSONObject config = jsonParam.getJSONObject("config");
			cache.setTerms(new it.vodafone.wallet.mobileticketing.model.AppConfig(config));
			JSONArray tickettypes_array = jsonParam.getJSONArray("tickettypes");
			for (int i = 0; i < tickettypes_array.length(); i++) {
				JSONObject tickettypes = tickettypes_array.getJSONObject(i);
				downloaded_tickettypes.add(new TicketType(tickettypes));
			}
			cache.setTicketTypes(downloaded_tickettypes);

			JSONArray downloaded_cities_array = jsonParam.getJSONArray("cities");
			for (int i = 0; i < downloaded_cities_array.length(); i++) {
				// A malformed city entry only skips that entry; the loop goes on with the next
				// one.
				try {
					JSONObject city_json = downloaded_cities_array.getJSONObject(i);
					City city = new City(city_json);
					// A city with id 0 is not added to the city list; its image, link and place go
					// into the config, as the loader does for its position-0 entry.
					if (city.getId() != 0L) {
						downloaded_cities.add(city);

						for (Ticket for_ticket : city.getTickets()) {
							// Aliases are deduplicated with a list contains check, which keeps
							// them in order of first appearance.
							if (for_ticket.getAlias() != null && !for_ticket.getAlias().equals("") && !zxing_regexes.contains(for_ticket.getAlias())) {
								zxing_regexes.add(for_ticket.getAlias());
							}
						}
					} else {
						// An entry with id 0 carries general information instead of a city
						cache.getTerms().setBannerImageUrl(city.getImageUrl());
						// The banner link is set only from a non-empty name, so an empty name
						// leaves the previous link.
						if (city.getName() != null && !city.getName().equals("")) {
							cache.getTerms().setBannerLink(city.getName());
						}
						cache.getTerms().setBannerLongitude(city.getLongitude());
						cache.getTerms().setBannerLatitude(city.getLatitude());
					}
				} catch (JSONException e1) {
					// Skip malformed city entries
				}
			}
		} catch (Exception ex) {
			Logger.error(logTag, ex.getLocalizedMessage());
		}
		// Runs after any parse failure too, so the cache gets whatever was collected, possibly
		// empty lists.
		cache.setCities(downloaded_cities);
		cache.setZxingRegexes(zxing_regexes);
	}

	public static double getMyCredit() {
		return myCredit;
	}

	public static String getMyPhoneNumber() {
		return myPhoneNumber;
	}

	/**
	 * Preferences file named after this class's simple name and private to the app.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(TransportApp.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Runs from onCreate and again on every startTransportSection, so tickets are reloaded and
	 * credit and phone number reset each time; callers must set those afterwards.
	 */
	public static void init(final Context context) {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).tasksProcessingOrder(QueueProcessingType.FIFO).threadPriority(Thread.NORM_PRIORITY)
				.build();
		ImageLoader.getInstance().init(configuration);
		simNfcCompatible = AppConfig.isSimNfcEnabled() && SimNfcChecker.isCompatible(context);
		TicketCache.getInstance(context);
		loadTickets(context);
		myCredit = Double.NaN;
		myPhoneNumber = "";
	}

	public static boolean isOnline(final Context context, final boolean showToast) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivity.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		if ((ni != null) && (ni.isConnectedOrConnecting())) {
			return true;
		}
		if (showToast) {
			Toast.makeText(context, R.string.you_are_offline, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	public static boolean isSimNfcCompatible() {
		return simNfcCompatible;
	}

	public static boolean isVersionCheckEnabled() {
		return versionCheckEnabled;
	}

	public static boolean isWalletIntegrationEnabled() {
		return walletIntegrationEnabled;
	}

	public static void startTransportSection(final Context context) {
		// NaN and an empty string are the same "not given" values init sets.
		startTransportSection(context, Double.NaN, "");
	}

	public static void startTransportSection(final Context context, final double myCredit, final String myPhoneNumber) {
		init(context);

		final String packageName = context.getPackageName();
		// Both flags are true only when running under this app's own package, so any other host
		// package has them off.
		walletIntegrationEnabled = packageName.equals("it.vodafone.wallet.mobileticketing");
		versionCheckEnabled = packageName.equals("it.vodafone.wallet.mobileticketing");

		// Set after init because init overwrites both fields.
		setMyCredit(myCredit);
		setMyPhoneNumber(myPhoneNumber);

		Intent intent = new Intent(context, HomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		context.startActivity(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loads the cache at process start, so the static state is ready before any activity
		// opens.
		init(TransportApp.this);
	}
}
