package it.vodafone.wallet.mobileticketing.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.model.City;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Checks on the device (its date, the installed version, the caller of the remote service) and the
 * ordering of cities by distance.
 */
public class DateUtils {

	private static final String TAG = DateUtils.class.getSimpleName();

	/**
	 * A caller may use the remote service only when it is signed with the same certificate as this
	 * app.
	 */
	public static boolean isAllowedPackage(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		// Only SIGNATURE_MATCH counts. An unknown or unsigned package gets any other answer and is
		// refused.
		return packageManager.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * The device date is valid when it is not earlier than the default date, the day that ticket
	 * expiries are counted from, nor than the last install or update of this app or of the calling
	 * app: a clock before any of those is wrong.
	 */
	public static boolean isDeviceDateValid(Activity activity, ComponentName callingActivity) {
		try {
			// Parsed in the device's time zone. A default date that does not parse makes the
			// device date invalid.
			long notBefore = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ITALY).parse(AppConfig.getDefaultDate()).getTime();
			PackageManager packageManager = activity.getPackageManager();
			notBefore = Math.max(notBefore, packageManager.getPackageInfo(activity.getPackageName(), 0).lastUpdateTime);
			if (callingActivity != null) {
				try {
					// A calling package that cannot be found is skipped. Only a lookup failure for
					// this app makes the date invalid.
					notBefore = Math.max(notBefore, packageManager.getPackageInfo(callingActivity.getPackageName(), 0).lastUpdateTime);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.warn(TAG, "Calling package not found: " + callingActivity.getPackageName());
				}
			}
			return System.currentTimeMillis() >= notBefore;
		} catch (ParseException e) {
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The versionCode of the installed app, or 0 when it cannot be read.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * A new list of the cities, nearest to the location first; cities without coordinates last.
	 */
	public static List<City> sortByDistance(List<City> cities, final Location location) {
		// Sorts a copy, so the caller's list keeps its order.
		List<City> sorted = new ArrayList<City>(cities);
		Collections.sort(sorted, new Comparator<City>() {
			@Override
			public int compare(City first, City second) {
				// Collections.sort is stable, so cities at equal distance, including all those
				// without coordinates, keep their input order.
				return Float.compare(distance(first, location), distance(second, location));
			}
		});
		return sorted;
	}

	private static float distance(City city, Location location) {
		if (city.getLatitude() == null || city.getLongitude() == null) {
			// Float.MAX_VALUE places a city without coordinates after every measured one.
			return Float.MAX_VALUE;
		}
		float[] distance = new float[1];
		// The distance in meters is written into the first element of the array.
		Location.distanceBetween(city.getLatitude(), city.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
		return distance[0];
	}
}
