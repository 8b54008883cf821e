/*
 * Builds a city from its JSON object, parsing each ticket and keeping the one at position 0 apart
 * as the main ticket while the rest go into a map by id. Cities sort by position and then name,
 * but equality and hashing use the id alone.
 */
package it.vodafone.wallet.mobileticketing.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city for which you display the cards
 *
 */
public class City implements Comparable<Object> {
	/**
	 * City ID
	 */
	private long id;
	/**
	 * Position of the city in the list
	 */
	private int position;
	/**
	 * Image url of the city
	 */
	private String imageUrl;
	/**
	 * Latitude for geolocation
	 */
	private Double latitude;
	/**
	 * Longitude for geolocation
	 */
	private Double longitude;
	/**
	 * City name
	 */
	private String name;
	/**
	 * Whether the city is enabled
	 */
	private boolean enabled;

	/**
	 * City tickets by ID
	 */
	private Map<Long, Ticket> tickets; 
	/**
	 * Ticket at position 0
	 */
	private Ticket mainTicket;
	
	/**
	 * Tickets whose JSON fails to parse are skipped. After the loop, an enabled city with no
	 * enabled non-main ticket is switched to disabled, so the main ticket alone never keeps a city
	 * enabled.
	 */
	public City(JSONObject city) throws JSONException {
		id = city.getLong("id");
		position = city.getInt("position");
		imageUrl = city.getString("imageUrl");
		
		// An empty lat or lon string leaves that coordinate null instead of parsing it.
		if ( !city.getString("lat").equals("") )
			latitude = Double.parseDouble(city.getString("lat"));
		if ( !city.getString("lon").equals("") )
			longitude = Double.parseDouble(city.getString("lon"));
		
		name = city.getString("name");
		// Only the value 1 enables the city; a missing key counts as 0.
		enabled = (city.optInt("enabled", 0) == 1);
		
		JSONArray cityTickets = city.getJSONArray("tickets");
	
		this.tickets = new HashMap<Long, Ticket>(cityTickets.length());
		this.mainTicket = null;

		for ( int j = 0; j < cityTickets.length(); j++ ) {
			try {
				Ticket ticket = new Ticket(cityTickets.getJSONObject(j));
				
				// A later ticket with the same id replaces the earlier one in the map, and a
				// second position-0 ticket replaces the main ticket.
				if ( ticket.getPosition() == 0 )
					this.mainTicket = ticket;
				else
					this.tickets.put(ticket.getId(), ticket);
			} catch (JSONException e) {
				continue;
			}
		}

		// a city without enabled tickets is disabled
		if ( enabled && this.getVisibleTickets().size() == 0 )
			enabled = false;
	}

	/**
	 * Example: positions 2 and 5 give -3; equal positions fall back to comparing names.
	 */
	public int compareByPosition(City another) {
		int diff = position - another.position;
		
		if ( diff == 0 )
			diff = name.compareTo(another.name);
		
		return diff;
	}

	public long getId() {
		return id;
	}

	public Ticket getTicket(long ID) {
		return tickets.get(ID);
	}

	public long getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(Object o) {
		return compareByPosition((City)o);
	}
	
	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		City other = (City) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDisabled() {
		return !enabled;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * Returns a new list of the enabled tickets in the map, so the main ticket is never included
	 * and the order follows the HashMap, not position.
	 */
	public List<Ticket> getVisibleTickets() {
		List <Ticket> visibleTickets = new ArrayList<Ticket>();

		for ( Ticket t : tickets.values() )
			if ( t.isEnabled() )
				visibleTickets.add(t);

		return visibleTickets;
	}

	public List<Ticket> getTickets() {
		return new ArrayList<Ticket>(tickets.values());
	}

	public Ticket getMainTicket() {
		return mainTicket;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
