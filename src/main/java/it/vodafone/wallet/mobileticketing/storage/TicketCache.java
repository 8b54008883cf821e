package it.vodafone.wallet.mobileticketing.storage;

import android.content.Context;
import android.content.SharedPreferences;

import it.vodafone.wallet.mobileticketing.model.AppConfig;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.model.TicketType;
import it.vodafone.wallet.mobileticketing.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the catalog in memory (config, ticket types, cities, barcode regexes) and keeps the purchase
 * records and the card's ticket counter in the app's preferences, so that they outlive a restart.
 */
public class TicketCache {

	private static final String TAG = TicketCache.class.getSimpleName();
	private static final String PURCHASES_KEY = "purchases";
	private static final String COUNTER_KEY = "counter";

	/**
	 * One instance per process, built on the first getInstance call.
	 */
	private static TicketCache instance;

	private final SharedPreferences preferences;
	private AppConfig terms;
	private Map<String, TicketType> ticketTypes = new LinkedHashMap<String, TicketType>();
	private List<City> cities = new ArrayList<City>();
	private List<String> zxingRegexes = new ArrayList<String>();
	/**
	 * Purchase records, the latest first.
	 */
	private List<LastCity> purchases = new ArrayList<LastCity>();

	private TicketCache(Context context) {
		preferences = context.getSharedPreferences(TicketCache.class.getSimpleName(), Context.MODE_PRIVATE);
		// Reading stops at the first record that fails to parse. Records read before it are kept.
		try {
			JSONArray saved = new JSONArray(preferences.getString(PURCHASES_KEY, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				purchases.add(new LastCity(saved.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Logger.error(TAG, "Cannot read the purchases: " + e.getMessage());
		}
	}

	public static synchronized TicketCache getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the cache from holding on to an activity.
			instance = new TicketCache(context.getApplicationContext());
		}
		return instance;
	}

	public AppConfig getTerms() {
		return terms;
	}

	public void setTerms(AppConfig terms) {
		this.terms = terms;
	}

	/**
	 * The ticket types by id.
	 */
	public Map<String, TicketType> getTicketTypes() {
		// Returns the map itself, so changes made through it change the cache.
		return ticketTypes;
	}

	public TicketType getTicketType(String id) {
		return ticketTypes.get(id);
	}

	public void setTicketTypes(List<TicketType> ticketTypes) {
		Map<String, TicketType> byId = new LinkedHashMap<String, TicketType>();
		for (TicketType type : ticketTypes) {
			// Keeps the list's order. A repeated id replaces the earlier type but keeps the
			// earlier position.
			byId.put(type.getId(), type);
		}
		this.ticketTypes = byId;
	}

	public void setCities(List<City> cities) {
		// Copied, so later changes to the caller's list do not reach the cache.
		this.cities = new ArrayList<City>(cities);
	}

	public void setZxingRegexes(List<String> zxingRegexes) {
		this.zxingRegexes = new ArrayList<String>(zxingRegexes);
	}

	/**
	 * The enabled cities, in a new list that the caller may sort and reorder.
	 */
	public List<City> getActiveCities() {
		List<City> active = new ArrayList<City>();
		for (City city : cities) {
			if (city.isEnabled()) {
				active.add(city);
			}
		}
		return active;
	}

	public int countActive() {
		return getActiveCities().size();
	}

	public int countAll() {
		return cities.size();
	}

	/**
	 * The city with the given id, or null.
	 */
	public City findCity(long cityId) {
		for (City city : cities) {
			if (city.getId() == cityId) {
				return city;
			}
		}
		return null;
	}

	/**
	 * Stores a new purchase record as the latest one.
	 */
	public synchronized void addLegacyTicket(LastCity purchase) {
		// Index 0 keeps the latest-first order that getFirstLegacyTicket relies on.
		purchases.add(0, purchase);
		savePurchases();
	}

	/**
	 * The purchase record with the given id, or null.
	 */
	public synchronized LastCity getLegacyTicket(long id) {
		for (LastCity purchase : purchases) {
			if (purchase.getId() == id) {
				return purchase;
			}
		}
		return null;
	}

	/**
	 * The latest purchase record, or null when there is none.
	 */
	public synchronized LastCity getFirstLegacyTicket() {
		return purchases.isEmpty() ? null : purchases.get(0);
	}

	public synchronized void clearTickets() {
		purchases.clear();
		savePurchases();
	}

	/**
	 * How many tickets have been saved on the card.
	 */
	public int getCounter() {
		return preferences.getInt(COUNTER_KEY, 0);
	}

	/**
	 * Advances the card's ticket counter and returns the advanced value.
	 */
	public synchronized int nextCounter() {
		int counter = getCounter() + 1;
		// With no stored value the first call returns 1. apply writes to disk later, but
		// getCounter already sees the new value.
		preferences.edit().putInt(COUNTER_KEY, counter).apply();
		return counter;
	}

	private void savePurchases() {
		JSONArray saved = new JSONArray();
		try {
			for (LastCity purchase : purchases) {
				saved.put(purchase.toJson());
			}
		} catch (JSONException e) {
			Logger.error(TAG, "Cannot save the purchases: " + e.getMessage());
		}
		// The whole list is rewritten on each change.
		preferences.edit().putString(PURCHASES_KEY, saved.toString()).apply();
	}
}
