/*
 * Hosts the home screen: a single-page pager showing the cities fragment, whose display state the
 * activity drives from a ticket-list loader, cached terms, connectivity changes and purchase
 * broadcasts. Each onResume either starts the terms screen, reloads through loader 0 when online,
 * or shows no cities and waits for connectivity to restart the loader. onLoadFinished checks the
 * device date and shutdown state, broadcasts that data changed, then chooses between showing
 * cities and requiring terms acceptance. Acceptance is tracked in the "terms accepted" preference
 * and the termsActivityLaunched flag. The terms screen uses request code 0, and back navigation
 * returns a result intent that depends on whether the activity was started with the create-card
 * action.
 */
package it.vodafone.wallet.mobileticketing.activities.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.BaseActivity;
import it.vodafone.wallet.mobileticketing.activities.commons.SingleButtonDialog;
import it.vodafone.wallet.mobileticketing.activities.commons.TermsActivity;
import it.vodafone.wallet.mobileticketing.activities.commons.TwoButtonsDialog;
import it.vodafone.wallet.mobileticketing.loader.TicketListLoader;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.AppConfig;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.util.DateUtils;
import it.vodafone.wallet.mobileticketing.util.Logger;
import it.vodafone.wallet.mobileticketing.views.ParallaxViewPager;

import java.util.List;

public class HomeActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<List<City>> {
	private static final String TAG = HomeActivity.class.getCanonicalName();
	/**
	 * Set when the terms screen is started. While it is true, onResume skips loading once and then
	 * clears it, and onLoadFinished shows cities instead of launching the terms screen again.
	 */
	private boolean termsActivityLaunched = false;
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Terms values are saved in onCreateLoader and compared in onLoadFinished to detect changed
	 * terms. Both are reset to null after each comparison.
	 */
	private String previousFirstLaunch, previousAboutText;
	/**
	 * True when the activity was launched with this package's create-card action; it changes what
	 * onBackPressed returns.
	 */
	private boolean createCardAction;
	private PurchaseReceiver purchaseReceiver;
	private UpdateListener versionCheckCallback;
	private SingleButtonDialog termsCallback = null;
	private TwoButtonsDialog pendingTermsCallback = null;
	private TabsPagerAdapter pagerAdapter;
	private ParallaxViewPager viewPager;

	private class TabsPagerAdapter extends FragmentPagerAdapter {
		final int pageCount = 1;

		private CitiesFragment citiesFragment;

		public TabsPagerAdapter() {
			super(HomeActivity.this.getSupportFragmentManager());
			citiesFragment = new CitiesFragment();
			// The grid starts faded when an update dialog exists and the mandatory app version in
			// the cached terms is above the installed version code. For example, mandatory 12
			// against installed 10 fades it, while 10 against 10 does not.
			if (updateDialog != null
					&& TicketCache
							.getInstance(getApplicationContext()).getTerms()
							.getMandatoryAppVersion() > DateUtils
								.getAppVersionCode(getApplicationContext())) {
				citiesFragment.fadeGrid();
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Only position 0 has a page, matching pageCount.
			if (position == 0) {
				return citiesFragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return HomeActivity.this.getText(MobileTicketingResources.StringResources.cities);
			} else {
				return "";
			}
		}

	}

	private void setUpControls() {
		pagerAdapter = new TabsPagerAdapter();
		viewPager = (ParallaxViewPager) findViewById(MobileTicketingResources.IdResources.pager_homeActivity);
		// The listener removes itself on the first scroll state change, so none of its callbacks
		// run after that.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {
				viewPager.setOnPageChangeListener(null);
			}
		});
		viewPager.setAdapter(pagerAdapter);

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(MobileTicketingResources.IdResources.tabStrip_homeActivity);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(
				MobileTicketingResources.ColorResources.red));
		versionCheckCallback = new UpdateListener() {

			@Override
			public void onUpdateResult(boolean isNewVersionAvailable,
					boolean isUpdatedDataAvailable) {

				// Starts the terms screen only when no newer app version is reported, updated data
				// is reported, the terms have not been accepted and the cached terms have a
				// first-launch value. The flag makes onLoadFinished show cities instead of
				// launching the terms screen again.
				if (!isNewVersionAvailable
						&& isUpdatedDataAvailable
						&& !TransportApp.getPreferences(
								getApplicationContext()).getBoolean(
								"terms accepted", false)
						&& TicketCache
								.getInstance(getApplicationContext())
								.getTerms().getFirstLaunch() != null) {
					startActivityForResult(new Intent(
							HomeActivity.this,
							TermsActivity.class),
							0);
					termsActivityLaunched = true;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MobileTicketingResources.LayoutResources.activity_home);
		showSettingsAction();
		String action = getIntent().getAction();
		// For example, with package name a.b the action must be exactly a.b.ACTION_CREATE_CARD. A
		// null action gives false.
		createCardAction = (getPackageName() + ".ACTION_CREATE_CARD")
				.equals(action);
		setUpControls();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The fragment list is null-checked, and then each fragment receives the same permission
		// result.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " mIsTermsActivityLaunched " + termsActivityLaunched);
		// Request code 0 is the terms screen. Cancelling it records the terms as not accepted and
		// closes the home screen, and any other result records acceptance and shows the cities.
		// Other request codes go to the base class.
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				TransportApp.getPreferences(getApplicationContext()).edit()
						.putBoolean("terms accepted", false)
						.apply();
				finish();
			} else {
				TransportApp.getPreferences(getApplicationContext()).edit()
						.putBoolean("terms accepted", true)
						.apply();
				pagerAdapter.citiesFragment.showCities();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Loader 0 is destroyed first so that no load result is delivered while the activity is
		// closing.
		getSupportLoaderManager().destroyLoader(0);
		Intent intent = new Intent();
		SharedPreferences sp = TransportApp.getPreferences(getApplicationContext());
		int resultCode = 0;

		// With the create-card action, the first back press returns resultCode extra 0 with cardId
		// "0" and stores "card returned". Any later back press returns resultCode 10 with no
		// cardId. Other launches always return extra 0.
		if (createCardAction) {
			if (!sp.getBoolean("card returned", false)) {
				// card returned with 0 code
				sp.edit().putBoolean("card returned", true)
						.apply();
				intent.putExtra("resultCode", 0);
				intent.putExtra("cardId", "0");
			} else {
				resultCode = 10;
				intent.putExtra("resultCode", resultCode);
			}
		} else {
			intent.putExtra("resultCode", resultCode);
		}

		// The activity result is always RESULT_OK; the outcome is carried in the resultCode extra.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * Handles the local new-purchased-ticket broadcast registered in onResume: it asks the pager
	 * for item 1 and reloads the cities adapter.
	 */
	private class PurchaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			pagerAdapter.citiesFragment.reloadAdapter();
		}
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		/**
		 * The flag limits unregister to receivers that were registered, so a repeated unregister
		 * call returns false without calling unregisterReceiver again.
		 */
		private boolean registered;

		public Intent register(Context context, IntentFilter filter) {
			registered = true;
			return context.registerReceiver(this, filter);
		}

		public boolean unregister(Context context) {
			if (registered) {
				try {
					context.unregisterReceiver(this);
				} catch (IllegalStateException e) {

				}
				registered = false;
				return true;
			}
			return false;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// On the first connectivity change that finds the device online, the receiver removes
			// itself through the activity field, restarts loader 0 and shows the loading view.
			// Changes that find the device offline are ignored.
			if (TransportApp.isOnline(context, false)) {
				if (connectivityReceiver != null) {
					connectivityReceiver
							.unregister(getApplicationContext());
					connectivityReceiver = null;
				}
				getSupportLoaderManager().restartLoader(
						0, null, HomeActivity.this);
				pagerAdapter.citiesFragment.showLoading();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<City>> loader) {

	}

	@Override
	public Loader<List<City>> onCreateLoader(int id, Bundle args) {
		// Only when active tickets are cached does this show the refresh action and save the
		// current terms' first-launch and about text for the comparison in onLoadFinished.
		// Otherwise the saved fields are left unchanged.
		if (TicketCache.getInstance(getApplicationContext()).countActive() > 0) {
			showRefreshAction();
			previousFirstLaunch = TicketCache
					.getInstance(getApplicationContext()).getTerms()
					.getFirstLaunch();
			previousAboutText = TicketCache
					.getInstance(getApplicationContext()).getTerms()
					.getAboutText();
		}
		return new TicketListLoader(HomeActivity.this);
	}

	@Override
	public void onLoadFinished(Loader<List<City>> loader,
			List<City> cities) {
		// Loader 0 is destroyed on delivery, so each load runs once and a new one needs
		// restartLoader from onResume or from the connectivity receiver.
		getSupportLoaderManager().destroyLoader(
				0);
		hideRefreshAction();

		// The early exits run in this order: an invalid device date finishes with result -150,
		// then missing or shut-down terms finish with -104. Both return before any broadcast is
		// sent.
		if (!DateUtils.isDeviceDateValid(HomeActivity.this, getCallingActivity())) {
			setResult(-150);
			finish();
			return;
		}

		AppConfig terms = TicketCache
				.getInstance(getApplicationContext()).getTerms();
		if (terms == null || terms.isShutdown()) {
			setResult(-104);
			finish();
			return;
		}

		// Local listeners are told that data was refreshed, even when the load returned no cities.
		LocalBroadcastManager mgr = LocalBroadcastManager
				.getInstance(getApplicationContext());
		Intent broadcast = new Intent(
				"it.vodafone.wallet.mobileticketing.DATA_UPDATED");
		mgr.sendBroadcast(broadcast);

		// A null list means the update check failed: the user sees a toast and the cities view is
		// shown anyway.
		if (cities == null) {
			Toast.makeText(
					getApplicationContext(),
					MobileTicketingResources.StringResources.cannot_check_updates_try_again_later,
					Toast.LENGTH_LONG).show();
			pagerAdapter.citiesFragment.showCities();
		} else {
			updateMenuItems();
			if (TransportApp.isVersionCheckEnabled()) {
				showUpdatePrompt(versionCheckCallback, false);
			}

			// see if mandatory update is available
			if (updateDialog != null
					&& TicketCache
							.getInstance(getApplicationContext()).getTerms()
							.getMandatoryAppVersion() > DateUtils
								.getAppVersionCode(getApplicationContext())) {
				pagerAdapter.citiesFragment.fadeGrid();
			}

			SharedPreferences sp = TransportApp
					.getPreferences(getApplicationContext());

			// reset 'terms' flag if new terms available
			if (TicketCache
					.getInstance(getApplicationContext()).getTerms()
					.differsFrom(previousAboutText, previousFirstLaunch)) {

				sp.edit()
						.putBoolean("terms accepted",
								false).apply();
			}
			// Clearing the saved values means the next comparison only uses values saved by the
			// next onCreateLoader.
			previousAboutText = null;
			previousFirstLaunch = null;
			// Cities are shown when the terms are accepted, an update dialog exists, or the terms
			// screen was already launched. Otherwise the flag is set and the terms screen starts
			// with request code 0.
			if (sp.getBoolean(
					"terms accepted", false)
					|| updateDialog != null
					|| termsActivityLaunched) {
				pagerAdapter.citiesFragment.showCities();
			} else {
				Logger.log(TAG, "onLoadFinished mIsTermsActivityLaunched " + termsActivityLaunched);
				termsActivityLaunched = true;
				startActivityForResult(new Intent(HomeActivity.this, TermsActivity.class), 0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.log(TAG, "onResume mIsTermsActivityLaunched " + termsActivityLaunched);
		// The terms screen starts again on every resume while the terms remain unaccepted, the
		// cached terms have a first-launch value and no update dialog exists.
		if (!TransportApp.getPreferences(getApplicationContext()).getBoolean("terms accepted", false)
				&& (TicketCache.getInstance(getApplicationContext()).getTerms() != null)
				&& (TicketCache.getInstance(getApplicationContext()).getTerms().getFirstLaunch() != null) && (updateDialog == null)) {
			Logger.log(TAG, "onResume startActivityForResult TermsActivity REQUEST_CODE_ACCEPT_TERMS");
			termsActivityLaunched = true;
			startActivityForResult(new Intent(HomeActivity.this, TermsActivity.class), 0);
		}
		// A true flag, set just above or by an earlier launch, skips loading for this resume and
		// is cleared in the else branch. The resume after the terms screen returns can then load.
		if (!termsActivityLaunched && pagerAdapter != null) {
			if (TransportApp
					.isOnline(getApplicationContext(), false)) {
				getSupportLoaderManager().restartLoader(
						0, null,
						HomeActivity.this);
				pagerAdapter.citiesFragment.showLoading();
			} else {
				// Without cached terms (a first start offline) there is no shutdown to honour.
				if (TicketCache.getInstance(getApplicationContext()).getTerms() != null
						&& TicketCache
						.getInstance(getApplicationContext()).getTerms()
						.isShutdown()) {
					setResult(-104);
					finish();
					return;
				}

				// Offline, the empty state is shown and a connectivity receiver is registered to
				// restart the load once the device is online. The out-of-date toast appears only
				// when some tickets are cached.
				pagerAdapter.citiesFragment.showNoCities();
				connectivityReceiver = new ConnectivityReceiver();
				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				connectivityReceiver.register(getApplicationContext(),
						filter);
				if (TicketCache.getInstance(getApplicationContext()).countAll() > 0) {
					Toast.makeText(
							getApplicationContext(),
							MobileTicketingResources.StringResources.data_may_be_out_of_date,
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			termsActivityLaunched = false;
		}

		// Registered on each resume and unregistered in onPause, so purchase broadcasts are
		// handled only between onResume and onPause.
		purchaseReceiver = new PurchaseReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver,
				new IntentFilter(
						"it.vodafone.wallet.mobileticketing.NEW_PURCHASED_TICKET"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// purchaseReceiver is set to null after unregistering, so a second onPause without an
		// onResume in between does nothing here.
		if (purchaseReceiver != null) {
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(purchaseReceiver);
			purchaseReceiver = null;
		}
		// The offline branch of onResume registers a new one.
		if (connectivityReceiver != null) {
			connectivityReceiver.unregister(getApplicationContext());
			connectivityReceiver = null;
		}
	}
}
