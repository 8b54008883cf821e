package it.vodafone.wallet.mobileticketing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the catalog's "tickettypes": the id that tickets name in their ticketType, the name
 * shown as a tab title and the image shown beside each ticket of the type.
 */
public class TicketType {
	private String id;
	private String name;
	private String imageUrl;

	/**
	 * All three keys are required. A missing one throws JSONException and no type is built.
	 */
	public TicketType(JSONObject type) throws JSONException {
		id = type.getString("id");
		name = type.getString("name");
		imageUrl = type.getString("imageUrl");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
