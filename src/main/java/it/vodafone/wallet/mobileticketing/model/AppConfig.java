/*
 * Holds the server configuration parsed from the "config" JSON object, plus four banner values
 * that start null and are filled in afterwards through setters. TicketListLoader fills them from
 * the city at position 0, using its image url, its name as the link, and its coordinates. Every
 * server value is read as a string and converted in the constructor, and differsFrom compares the
 * about text and first launch value against values supplied by the caller.
 */
package it.vodafone.wallet.mobileticketing.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class AppConfig {
	// from the server config
	/**
	 * Permission key
	 */
	private String permissionKey;
	/**
	 * Shutdown flag
	 */
	private boolean shutdown;
	/**
	 * Application version
	 */
	private int appVersion;
	/**
	 * Mandatory application version
	 */
	private int mandatoryAppVersion;
	/**
	 * Update message
	 */
	private String updateMessage;
	/**
	 * Mandatory update message
	 */
	private String mandatoryUpdateMessage;
	/**
	 * First launch value, null when empty
	 */
	private String firstLaunch;
	/**
	 * About us text
	 */
	private String aboutText;
	/**
	 * Update url
	 */
	private String updateUrl;

	// set afterwards
	private String bannerImageUrl;
	private String bannerLink;
	private Double bannerLongitude;
	private Double bannerLatitude;

	/**
	 * Any missing key makes getString throw JSONException, while a non-numeric version string
	 * makes Integer.valueOf throw NumberFormatException, which is not a JSONException.
	 */
	public AppConfig(JSONObject config) throws JSONException {
		this.permissionKey = config.getString("permissionkey");
		// Boolean.valueOf yields true only for "true" in any letter case; any other text gives
		// false.
		this.shutdown = Boolean.valueOf(config.getString("shutdown"));
		this.appVersion = Integer.valueOf(config.getString("appVersion"));
		this.mandatoryAppVersion = Integer.valueOf(config.getString("mandatoryAppVersion"));
		this.updateMessage = config.getString("updateMessage");
		this.mandatoryUpdateMessage = config.getString("mandatoryUpdateMessage");
		this.firstLaunch = config.getString("firstLaunch");

		// An empty first launch value becomes null, so callers see null rather than an empty
		// string.
		if (firstLaunch != null && firstLaunch.equals("")) {
			firstLaunch = null;
		}

		this.aboutText = config.getString("aboutText");
		this.updateUrl = config.getString("updateurl");
	}

	public String getPermissionKey() {
		return permissionKey;
	}

	public void setBannerLatitude(Double lat) {
		this.bannerLatitude = lat;
	}

	public void setBannerImageUrl(String url) {
		this.bannerImageUrl = url;
	}

	/**
	 * A null firstLaunch (an empty server value) equals only a null one.
	 */
	public boolean differsFrom(String otherAboutText, String otherFirstLaunch) {
		// True when either value changes. For example, a stored null first launch, a null argument
		// and the same about text give false, while a null otherAboutText always gives true.
		return !Objects.equals(this.firstLaunch, otherFirstLaunch) || !this.aboutText.equals(otherAboutText);
	}

	public void setBannerLongitude(Double lon) {
		this.bannerLongitude = lon;
	}

	public void setBannerLink(String link) {
		this.bannerLink = link;
	}

	public boolean isShutdown() {
		return shutdown;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public int getMandatoryAppVersion() {
		return mandatoryAppVersion;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public String getMandatoryUpdateMessage() {
		return mandatoryUpdateMessage;
	}

	public String getFirstLaunch() {
		return firstLaunch;
	}

	public String getAboutText() {
		return aboutText;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getBannerImageUrl() {
		return bannerImageUrl;
	}

	public String getBannerLink() {
		return bannerLink;
	}

	public Double getBannerLatitude() {
		return bannerLatitude;
	}

	public Double getBannerLongitude() {
		return bannerLongitude;
	}
}
