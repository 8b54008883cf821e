/*
 * Runs HomeActivity under Robolectric against a CatalogServer that each test starts on a body of
 * its own, then checks the cities grid, the catalog file the app saved, the no-city text and the
 * latest toast. Each test sets up the server, the network state and the accepted-terms flag before
 * TestSupport.startHome, because that call returns only after loader 0 has finished. Tests share
 * the server field, which tearDown stops, and the TicketCache singleton, which tearDown drops so
 * that the next test starts from the bundled data.
 */
package it.vodafone.wallet.mobileticketing.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.activities.ticketlist.TicketListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import servers.CatalogServer;

/**
 * The home screen with the catalog: loads through the catalog stand-in, failed loads, offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCatalogTest {

	/**
	 * Stays null in tests that start no server, so tearDown stops it only when it was set.
	 */
	private CatalogServer server;

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		TestSupport.resetCache();
	}

	/**
	 * Reads the catalog file at the path AppConfig gives for this application, so a test can
	 * compare it with the served body or with its own content before a load.
	 */
	private String savedCatalog() throws Exception {
		return new String(Files.readAllBytes(new File(AppConfig.getTicketsFilePath(RuntimeEnvironment.getApplication())).toPath()), "UTF-8");
	}

	/**
	 * Offline means the shadow ConnectivityManager reports a null active network; online means a
	 * connected Wi-Fi network.
	 */
	private void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void loadThroughTheStandInChangesTheGrid() throws Exception {
		JSONObject catalog = TestSupport.bundledCatalog();
		// The toString round trip copies the city at index 2 of the bundled list, so the edits
		// with id 4, position 4 and the name Torino do not change that entry.
		JSONObject torino = new JSONObject(catalog.getJSONArray("cities").getJSONObject(2).toString())
				.put("id", 4).put("position", 4).put("name", "Torino");
		catalog.getJSONArray("cities").put(torino);
		String body = catalog.toString();
		server = TestSupport.serve(body);
		TestSupport.acceptTerms();

		HomeActivity home = TestSupport.startHome(new Intent()).get();

		// The grid shows the two bundled cities and then Torino, the saved file is the served body
		// exactly, and no toast appears after a good load.
		assertEquals(Arrays.asList("Milano", "Roma", "Torino"), TestSupport.gridCityNames(home));
		assertEquals(body, savedCatalog());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bodyThatIsNotACatalogKeepsTheSavedFileAndTheCities() throws Exception {
		// Taken before any load, so the asserts below can show that the failed load left the file
		// unchanged.
		String saved = savedCatalog();
		// An HTML page rather than catalog JSON, so the load must fail.
		server = TestSupport.serve("<html>maintenance</html>");
		TestSupport.acceptTerms();

		HomeActivity home = TestSupport.startHome(new Intent()).get();

		// The failure shows the cannot-check-updates toast, while the grid and the saved file keep
		// what was cached.
		assertEquals(home.getString(MobileTicketingResources.StringResources.cannot_check_updates_try_again_later),
				ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Milano", "Roma"), TestSupport.gridCityNames(home));
		assertEquals(saved, savedCatalog());
	}

	@Test
	public void offlineWithNothingCachedShowsTheNoCityText() throws Exception {
		// neither cities nor terms, as on a first start whose bundled catalog could not be read
		TestSupport.resetCache();
		// No server is started, so server stays null and tearDown skips it.
		setOnline(false);
		TestSupport.acceptTerms();

		HomeActivity home = TestSupport.startHome(new Intent()).get();

		// With no cities the no-city text shows, and being offline does not raise the out-of-date
		// toast here.
		assertEquals(View.VISIBLE, home.findViewById(MobileTicketingResources.IdResources.tvNoCity_citiesFragment).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineWithCitiesCachedWarnsAndReloadsOnceTheNetworkIsBack() throws Exception {
		// The cache is not reset first, so the bundled cities remain available while offline.
		setOnline(false);
		TestSupport.acceptTerms();

		ActivityController<HomeActivity> controller = TestSupport.startHome(new Intent());
		// The pause and resume cycle lets the next assert check that the connectivity receiver is
		// still registered exactly once afterwards.
		HomeActivity home = controller.pause().resume().get();

		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count());
		assertEquals(home.getString(MobileTicketingResources.StringResources.data_may_be_out_of_date),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(MobileTicketingResources.IdResources.tvNoCity_citiesFragment).getVisibility());
		assertEquals(Arrays.asList("Milano", "Roma"), TestSupport.gridCityNames(home));

		// back online the catalog is loaded again: the stand-in is down, so that load fails
		setOnline(true);
		// This broadcast is what makes home load again; the server is null in this test, so the
		// load fails.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final String failed = home.getString(MobileTicketingResources.StringResources.cannot_check_updates_try_again_later);
		// The failed load ends off the main thread, so waitFor keeps idling the main looper until
		// the failure toast appears or 15 seconds pass.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void tapOnACityOpensItsTicketList() throws Exception {
		TestSupport.acceptTerms();
		HomeActivity home = TestSupport.startHome(new Intent()).get();
		GridView grid = TestSupport.citiesGrid(home);

		// Position 0 is the first city in the default order, so the started ticket list should
		// carry city id 1.
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(TicketListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1L, started.getLongExtra("city id", -1));
		// Besides the city id, the intent must carry both the left and the width extras.
		assertTrue(started.hasExtra("left") && started.hasExtra("width"));
	}
}
