/*
 * Shows the active transit cities from the ticket cache in a grid and moves those near the device
 * to the top, marking them as located or approximate. onResume reads the geolocation preference,
 * asks once for coarse location permission, subscribes for a network fix, and fills the adapter
 * from the cache. setCities sorts the list, then refreshByLocation reorders it by distance and
 * sets the two counts that getView uses to choose each card's style. The host activity calls
 * showLoading, showNoCities, showCities and fadeGrid, and a tap opens the ticket list with the
 * tapped logo's screen bounds.
 */
package it.vodafone.wallet.mobileticketing.activities.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.AnimationResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.ArrayResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.DrawableResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.IdResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.LayoutResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.StringResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.BaseActivity;
import it.vodafone.wallet.mobileticketing.activities.ticketlist.TicketListActivity;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitiesFragment extends Fragment implements LocationListener, AdapterView.OnItemClickListener
{
	/**
	 * Set once the permission dialog has been launched, so requestLocation asks at most once until
	 * onCreate resets it.
	 */
	private boolean locationRequested;
	private LocationManager locationManager;
	/**
	 * Null when nothing is pending; true when fadeGrid ran before onCreateView built the grid, so
	 * onResume can apply the zero alpha and clear it.
	 */
	private Boolean pendingAlpha;
	private GridView citiesGrid;
	private TextView noCityText;
	private ViewGroup loadingLayout;
	private ImageView bannerImage;
	private CityAdapter adapter;
	/**
	 * Number of leading grid positions drawn as located (red card) or approximate (dark grey
	 * card); refreshByLocation recomputes both, incrementing only for nearby cities whose name
	 * equals the nearest city's name.
	 */
	private int accurateCount, approximateCount;

	/**
	 * Shows the banner only if the cached terms have an image URL and the device is online; when
	 * banner coordinates and a location exist, it also must lie within getMaxBannerDistanceMeters,
	 * otherwise the distance check is skipped.
	 */
	private void updateBanner(Location lastLocation)
	{
		if (getActivity() != null && isAdded())
		{
			boolean showBanner = true;
			it.vodafone.wallet.mobileticketing.model.AppConfig appConfig = TicketCache.getInstance(getActivity().getApplicationContext()).getTerms();
			if (appConfig.getBannerImageUrl() == null || !TransportApp.isOnline(getActivity(), false))
				showBanner = false;
			if (showBanner && appConfig.getBannerLongitude() != null && appConfig.getBannerLatitude() != null && lastLocation != null)
			{
				float[] distance = new float[1];
				// Writes the distance in metres into distance[0].
				Location.distanceBetween(appConfig.getBannerLatitude(), appConfig.getBannerLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), distance);
				if (distance[0] > AppConfig.getMaxBannerDistanceMeters())
					showBanner = false;
			}
			if (showBanner)
			{
				bannerImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(TicketCache.getInstance(getActivity().getApplicationContext()).getTerms().getBannerImageUrl(), bannerImage);

				if (TicketCache.getInstance(getActivity().getApplicationContext()).getTerms().getBannerLink() != null)
				{
					// The link travels as the view's tag so the listener reads it back from the
					// clicked view.
					bannerImage.setTag(TicketCache.getInstance(getActivity().getApplicationContext())
							.getTerms().getBannerLink());
					bannerImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The link opens only when the online check passes.
							if (TransportApp.isOnline(getActivity(), true))
							{
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
								startActivity(intent);
							}
						}
					});
				}
			}
			else
				bannerImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs locationManager to be set, which onResume does first; a granted permission subscribes
	 * to the network provider (1 ms, 1 m), otherwise the dialog result comes back through
	 * onRequestPermissionsResult, which calls this again.
	 */
	private void requestLocation()
	{
		if (getActivity() != null && isAdded())
		{
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				// onLocationChanged removes this listener on the first fix, so in practice one
				// update is taken.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1f, this);
				((BaseActivity) getActivity()).hideLocateAction();
			}
			else if (!locationRequested)
			{
				locationRequested = true;
				ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The adapter already exists from onCreate, so the grid can be bound straight away.
		View view = inflater.inflate(LayoutResources.fragment_cities, container, false);
		loadingLayout = (ViewGroup) view.findViewById(IdResources.lytLoading_citiesFragment);
		bannerImage = (ImageView) view.findViewById(IdResources.imgBanner_citiesFragment);
		citiesGrid = (GridView) view.findViewById(IdResources.gridCities_citiesFragment);
		noCityText = (TextView) view.findViewById(IdResources.tvNoCity_citiesFragment);
		citiesGrid.setAdapter(adapter);
		citiesGrid.setOnItemClickListener(this);
		citiesGrid.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Stores the last visible position when scrolling starts; getView uses it to
				// shorten the start delay for rows revealed by scrolling.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					adapter.setFirstVisible(citiesGrid.getLastVisiblePosition());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only a single-permission result for coarse location triggers a retry; the request code
		// is not checked.
		if (permissions.length == 1 &&
			permissions[0].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION) &&
			grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			requestLocation();
		}
	}

	/**
	 * Re-sorts the cities already held by the latest location without re-reading the cache.
	 */
	public void reloadAdapter()
	{
		adapter.refreshByLocation();
	}

	public void showLoading()
	{
		// The loading view only replaces the empty state; with active cities cached the grid stays
		// as it is.
		if (getActivity() != null && isAdded() && TicketCache.getInstance(getActivity()).countActive() == 0)
		{
			noCityText.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showNoCities()
	{
		if (getActivity() != null && TicketCache.getInstance(getActivity().getApplicationContext()).countActive() == 0 && isAdded())
		{
			noCityText.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	public void showCities()
	{
		if (isAdded() && getActivity() != null)
		{
			List<City> cities = TicketCache.getInstance(getActivity().getApplicationContext()).getActiveCities();
			// An empty cache leaves the adapter's previous cities in place and only shows the
			// no-city text.
			if (cities.size() > 0)
			{
				adapter.setCities(cities);
				noCityText.setVisibility(View.GONE);
			}
			else
				noCityText.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Nothing here restores the alpha; the grid stays invisible until other code changes it.
	 */
	public void fadeGrid()
	{
		if (citiesGrid != null)
		{
			citiesGrid.setAlpha(0f);
		}
		else
			pendingAlpha = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created once per fragment instance, so it outlives view recreation and keeps its
		// animation state.
		adapter = new CityAdapter();
		locationRequested = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Disabled so repeated taps cannot start several ticket lists; onResume() enables it again.
		citiesGrid.setEnabled(false);
		Intent intent = new Intent(getActivity(), TicketListActivity.class);
		// The tapped city's id is passed under the key "city id".
		intent.putExtra("city id", ((City) adapter.getItem(position)).getId());
		// Data per animare il logo della città
		CityViewHolder holder = (CityViewHolder) view.getTag();
		// Receives the logo's x and y in screen coordinates.
		int[] location = new int[2];
		holder.brandImage.getLocationOnScreen(location);
		intent.putExtra("left", location[0]);
		intent.putExtra("top", location[1]);
		intent.putExtra("width", holder.brandImage.getWidth());
		intent.putExtra("height", holder.brandImage.getHeight());

		startActivity(intent);
		// Zero for both animations suppresses the default activity transition.
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (getActivity() != null && isAdded())
		{
			// Removing updates needs the same permission check as requesting them.
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationManager.removeUpdates(this);
			// An empty adapter is left alone; onResume() or showCities fills it, and setCities applies
			// the new location then.
			if (adapter.getCount() > 0)
			{
				// setCities goes through refreshByLocation, which reads getLastKnownLocation
				// rather than the location passed in here.
				List<City> cities = TicketCache.getInstance(getActivity().getApplicationContext()).getActiveCities();
				adapter.setCities(cities);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-enables the grid that onItemClick disabled.
		citiesGrid.setEnabled(true);

		if (pendingAlpha != null && pendingAlpha)
		{
			citiesGrid.setAlpha(0f);
			pendingAlpha = null;
		}

		String[] geoValues = getResources().getStringArray(ArrayResources.pref_geolocation_entry_values);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String prefKey = getString(StringResources.prefs_geolocation_key);

		// The first entry of the value array is also the default when nothing is stored, and only
		// that value turns location use on.
		if (prefs.getString(prefKey, geoValues[0]).equals(geoValues[0]))
		{
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			// With the network provider off, the activity shows its locate action instead of
			// requesting updates.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				requestLocation();
			else
				((BaseActivity) getActivity()).showLocateAction();
		}
		else
		{
			((BaseActivity) getActivity()).hideLocateAction();
			// Cleared so refreshByLocation and onPause() skip location calls while geolocation is turned
			// off.
			locationManager = null;
		}

		// With no cached cities the grid stays empty: loading is shown when online, the no-city
		// text when offline, and showCities fills it later.
		if (TicketCache.getInstance(getActivity().getApplicationContext()).countActive() == 0)
		{
			if (TransportApp.isOnline(getActivity(), false))
				loadingLayout.setVisibility(View.VISIBLE);
			else
				noCityText.setVisibility(View.VISIBLE);
		}
		else
		{
			List<City> cities = TicketCache.getInstance(getActivity().getApplicationContext()).getActiveCities();
			adapter.setCities(cities);
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// locationManager is null when geolocation is off, so there is nothing to unsubscribe.
		if (getActivity() != null && locationManager != null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			locationManager.removeUpdates(this);
	}

	/**
	 * Caches the row's child views in the view tag; onItemClick reads the same tag to find the
	 * logo.
	 */
	private class CityViewHolder
	{
		public TextView cityName;
		public ImageView locationIcon, historyIcon, brandImage;
		public Space rightSpace;
		public ViewGroup itemLayout;
	}

	private class CityAdapter extends BaseAdapter
	{
		/**
		 * The list passed to setCities is kept and then sorted and reordered in place, not copied.
		 */
		private List<City> cities;
		/**
		 * lastAnimated is the highest index animated so far and is never reset, so each index
		 * animates once per adapter; -1 lets index 0 animate.
		 */
		private int lastAnimated, firstVisible;

		public CityAdapter()
		{
			cities = new ArrayList<>();
			lastAnimated = -1;
		}

		public void refreshByLocation()
		{
			if (getActivity() != null)
			{
				// Reset first so a pass without a location leaves no highlighted cards.
				accurateCount = approximateCount = 0;
				Location location = null;
				if (locationManager != null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Without a network fix, the city of the first legacy ticket supplies coordinates;
				// PASSIVE_PROVIDER marks such a location so the loop below counts it as
				// approximate.
				if (location == null)
				{
					LastCity lastCity = TicketCache.getInstance(getActivity().getApplicationContext()).getFirstLegacyTicket();
					if (lastCity != null)
					{
						// Fall back to the coordinates of the last used city
						location = new Location(LocationManager.PASSIVE_PROVIDER);
						City city = TicketCache.getInstance(getActivity().getApplicationContext()).findCity(lastCity.getCityId());
						location.setLatitude(city.getLatitude());
						location.setLongitude(city.getLongitude());
					}
				}

				// Neither the banner nor the reordering runs without a location or with an empty
				// list, but the views are still hidden and the grid refreshed.
				if (location != null && cities.size() > 0)
				{
					updateBanner(location);
					// The loop reads the distance order from sorted but moves entries within
					// cities, taking sorted.get(0) as the nearest.
					List<City> sorted = DateUtils.sortByDistance(cities, location);
					City first = sorted.get(0);
					// Move the nearby cities to the top of the list
					for (int i = 0; i < sorted.size(); i++)
					{
						City city = sorted.get(i);
						float[] distance = new float[1];
						Location.distanceBetween(city.getLatitude(), city.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
						// The first city beyond getMaxDistanceMeters ends the loop.
						if (distance[0] <= AppConfig.getMaxDistanceMeters())
						{
							if (city.getName().equals(first.getName()))
							{
								// A passive location counts as approximate; a network fix counts
								// as accurate only within getMaxLocatedDistanceMeters, so a city
								// between that and getMaxDistanceMeters is moved up without a
								// highlight.
								if (location.getProvider().equals(LocationManager.PASSIVE_PROVIDER))
									approximateCount++;
								else if (distance[0] <= AppConfig.getMaxLocatedDistanceMeters())
									accurateCount++;
							}
							// Remove then insert at i, e.g. cities [A,B,C] with sorted [C,A,B] and
							// C, A nearby: i=0 gives [C,A,B], i=1 keeps A at position 1.
							cities.remove(city);
							cities.add(i, city);
							// Caps how many nearby cities are pulled to the top at the
							// AppConfig.getMaxNearbyCities() value.
							if (i + 1 == AppConfig.getMaxNearbyCities())
								break;
						}
						else
							break;
					}
				}
				// The views are null before onCreateView, so this pass can run without touching
				// them.
				if (noCityText != null && loadingLayout != null)
				{
					noCityText.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}
				this.notifyDataSetChanged();
			}
		}

		public void setFirstVisible(int position)
		{
			firstVisible = position;
		}

		public void setCities(List<City> cities)
		{
			// Uses City's natural ordering and sorts the caller's list in place.
			Collections.sort(cities);
			this.cities = cities;
			this.refreshByLocation();
		}

		@Override
		public int getCount()
		{
			return cities.size();
		}

		@Override
		public Object getItem(int i)
		{
			return cities.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// Every item returns the same id, so rows have no stable ids.
			return -1;
		}

		@Override
		public View getView(int index, View vw, ViewGroup parent)
		{

			CityViewHolder holder;
			View view = vw;

			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// holder stored in their tag.
			if (vw == null)
			{
				holder = new CityViewHolder();

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(LayoutResources.item_city, parent, false);
				holder.itemLayout = (ViewGroup) view.findViewById(IdResources.lytBend_cityItem);
				holder.brandImage = (ImageView) view.findViewById(IdResources.imgBrand_cityItem);
				holder.locationIcon = (ImageView) view.findViewById(IdResources.imgLocation_cityItem);
				holder.historyIcon = (ImageView) view.findViewById(IdResources.imgHistory_cityItem);
				holder.cityName = (TextView) view.findViewById(IdResources.tvCity_cityItem);
				holder.rightSpace = (Space) view.findViewById(IdResources.spaceRight_homeActivity);
				view.setTag(holder);
			}
			else
			{
				holder = (CityViewHolder) vw.getTag();
			}

			City city = cities.get(index);

			// Options are rebuilt on every call; the city icon shows while loading and on failure,
			// with memory and disk caching enabled.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(DrawableResources.ic_city)
					.showImageOnFail(DrawableResources.ic_city)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			ImageLoader.getInstance().displayImage(city.getImageUrl(), holder.brandImage, options);

			holder.cityName.setText(city.getName());

			int resource;
			// The first accurateCount positions get the red card and location icon, and lower
			// positions below approximateCount the dark grey card and history icon, e.g.
			// accurateCount 1 and approximateCount 0 style only index 0.
			if (index < accurateCount && accurateCount != -1)
			{
				holder.locationIcon.setVisibility(View.VISIBLE);
				holder.historyIcon.setVisibility(View.GONE);
				holder.rightSpace.setVisibility(View.VISIBLE);
				resource = DrawableResources.bkg_card_bend_red;
			}
			else if (index < approximateCount && approximateCount != -1)
			{
				holder.historyIcon.setVisibility(View.VISIBLE);
				holder.locationIcon.setVisibility(View.GONE);
				holder.rightSpace.setVisibility(View.VISIBLE);
				resource = DrawableResources.bkg_card_bend_dark_grey;
			}
			else
			{
				holder.locationIcon.setVisibility(View.GONE);
				holder.historyIcon.setVisibility(View.GONE);
				holder.rightSpace.setVisibility(View.GONE);
				resource = DrawableResources.bkg_card_bend_grey;
			}
			holder.itemLayout.setBackgroundResource(resource);

			// Only an index beyond every one already animated slides in, so scrolling back does
			// not replay animations.
			if (lastAnimated < index)
			{
				lastAnimated = index;
				Animation animation;
				// Even positions slide up to the right and odd ones to the left.
				if (index % 2 == 0)
					animation = AnimationUtils.loadAnimation(getActivity(), AnimationResources.slide_up_right);
				else
					animation = AnimationUtils.loadAnimation(getActivity(), AnimationResources.slide_up_left);
				// lastAnimated already equals index here, so the delay is (2·index −
				// 2·firstVisible)·100 ms; with firstVisible 0, index 2 waits 400 ms, and with
				// firstVisible 3, index 5 waits 400 ms.
				animation.setStartOffset((index + lastAnimated - firstVisible * 2) * 100);
				view.startAnimation(animation);
			}

			return view;
		}
	}
}
