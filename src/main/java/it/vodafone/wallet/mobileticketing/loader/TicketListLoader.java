package it.vodafone.wallet.mobileticketing.loader;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.util.Logger;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketType;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket loader
 * 
 */
public class TicketListLoader extends android.support.v4.content.AsyncTaskLoader<List<City>> {
	/**
	 * Log tag used for every message this loader writes.
	 */
	private static final String logTag = TicketListLoader.class.getCanonicalName();
	private Activity activity;

	/**
	 * Background load entry point; the result is whatever fetchTickets returns, including null.
	 */
	@Override
	public List<City> loadInBackground() {
		return fetchTickets();
	}

	/**
	 * On start, delegates to forceLoad().
	 */
	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * On stop, delegates to cancelLoad().
	 */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	/**
	 * After the superclass handling, also runs the stop step onStopLoading().
	 */
	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
	}

	/**
	 * The activity is kept so image downloads can be posted to its UI thread.
	 */
	public TicketListLoader(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	
	/**
	 * Downloads the ticket JSON, caches config, ticket types, cities and filters, and returns the
	 * active cities. Returns null when the download or parse fails, when no city is read, or when
	 * none is active.
	 */
	public List<City> fetchTickets() {
		URL url;
		JSONObject json;
		
		try {
			// set the url
			url = new URL(AppConfig.getTicketsUrl()); 
			
			Logger.log(logTag, "loadInBackground url " + url);
			
			// open the url and read the json data 
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			// Lines are joined without separators, so line breaks in the response are dropped
			// before parsing.
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			
			// parse json data
			json = new JSONObject(builder.toString());
			
			// Logs the whole parsed document, which can be large.
			Logger.log(logTag, "loadInBackground json " + json.toString());
			
			// store the raw json data in a file
			File f = new File(AppConfig.getTicketsFilePath(getContext()));
			// The raw response is written only after it parses as JSON, so a malformed body never
			// overwrites the saved file.
			if ( !f.exists())
				f.createNewFile();	
			FileWriter fw = new FileWriter(f); 
			fw.write(builder.toString());
			fw.close();
					
			reader.close();
		} catch (Exception e) {
			// Any failure in download, parse or file write is treated the same: the load yields
			// null.
			json = null;
		}

		if (json == null)
			return null; // an exception occurred while loading
		
		List<City> cities = new ArrayList<City>();
		List<String> zxingRegexes = new ArrayList<String>();
		List<TicketType> ticketTypes = new ArrayList<TicketType>();
		
		// The config and lists below are stored in the cache before the result is returned; a
		// JSONException part way through leaves the earlier cache updates in place.
		TicketCache cache = TicketCache.getInstance(getContext());
		
		try {
			// store the config in the cache
			cache.setTerms(new it.vodafone.wallet.mobileticketing.model.AppConfig(json.getJSONObject("config")));
			//read ticket types
			JSONArray jsonTicketTypes = json.getJSONArray("tickettypes");

			// A malformed ticket type throws JSONException and aborts the whole parse, unlike
			// cities below.
			for ( int i = 0; i < jsonTicketTypes.length(); i++ ) {
				JSONObject jsonTicketType = jsonTicketTypes.getJSONObject(i);
				ticketTypes.add(new TicketType(jsonTicketType));
			}
			cache.setTicketTypes(ticketTypes);
			
			// read the city data
			JSONArray jsonCities = json.getJSONArray("cities"); 
		
			// Two display option sets for images: one cached in memory and on disc,
			// the other not cached
			final DisplayImageOptions fullOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			
			// Used for the secondary ticket image, which is fetched without memory or disc
			// caching.
			final DisplayImageOptions noCacheOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(false)
					.build();
			
			// create the cities starting from JSON data
			for (int i = 0; i < jsonCities.length(); i++) {
				// A malformed city is skipped; the remaining cities are still read.
				try {
					JSONObject jsonCity = jsonCities.getJSONObject(i);
					final City city = new City(jsonCity);
					
					// A position-0 entry is not a real city; its fields are copied into the cached
					// config and it is not added to the list.
					if (city.getPosition() == 0) {
						// the city at position 0 carries the data stored in the config
						TicketCache.getInstance(getContext()).getTerms().setBannerImageUrl(city.getImageUrl());
						TicketCache.getInstance(getContext()).getTerms().setBannerLink(city.getName());
						TicketCache.getInstance(getContext()).getTerms().setBannerLongitude(city.getLongitude());
						TicketCache.getInstance(getContext()).getTerms().setBannerLatitude(city.getLatitude());
						
						/*
						 * Download and store the banner image
						 */
						//start task on ui thread because loader works in another thread
						activity.runOnUiThread(new Runnable() {
							// Runs later on the UI thread and reads the banner url from the cache at
							// that time, not from this city.
							public void run() {
								ImageLoader.getInstance().loadImage(TicketCache.getInstance(getContext()).getTerms().getBannerImageUrl(), fullOptions, null);
							}
						});
					} else {
						//save more cities
						cities.add(city);
						
						// Only enabled cities get their image prefetched.
						if(city.isEnabled()) {
							/*
							 * Download and store city image
							 */
							//start task on ui thread because loader works in another thread
							activity.runOnUiThread(new Runnable() {
								public void run() {
									ImageLoader.getInstance().loadImage(city.getImageUrl(), fullOptions, null);
								}
							});
						}
						
						//save the barcode regexes
						for ( Ticket t : city.getTickets() ) {
							// Empty and null aliases are skipped; duplicates are kept once, in
							// first-seen order.
							if ( t.getAlias() != null && !t.getAlias().equals("") ) {
								if ( !zxingRegexes.contains(t.getAlias()) ) {
									zxingRegexes.add(t.getAlias());
								}
							}
						}
					}	
				} catch (JSONException e) {
					continue;
				}
			}
			
			// Ticket images are fetched only for enabled cities and only for their enabled
			// tickets.
			for (City city : cities) {
				/*
				 * Download and store ticket images
				 */		
				if ( city.isEnabled() ) {
					for ( final Ticket ticket : city.getVisibleTickets() ) {
						//start task on ui thread because loader works in another thread
						activity.runOnUiThread(new Runnable() {
							public void run() {
								ImageLoader.getInstance().loadImage(ticket.getCompanyLogoUrl(), fullOptions, null);
								ImageLoader.getInstance().loadImage(ticket.getTicketSecondaryImageUrl(), noCacheOptions, null);
								ImageLoader.getInstance().loadImage(ticket.getTicketImageUrl(), fullOptions, null);
							}
						});
					}
				}
			}

			cache.setCities(cities);
			cache.setZxingRegexes(zxingRegexes);
		} catch (JSONException e) {
			cities = null; 
		}
		
		// An empty city list is reported as null, the same as a failure.
		if(cities == null || cities.size() == 0)
			return null;
		
		// The returned list comes from the cache, not from the local list just built.
		List<City> visibleCities = TicketCache.getInstance(getContext()).getActiveCities();
		
		if(visibleCities.size() == 0)
			return null;
		
		return visibleCities;
	}
}
