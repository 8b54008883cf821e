/*
 * Covers the flows that can stop or redirect HomeActivity: the terms screen, which it starts for a
 * result, the update dialogs driven by the catalog's config, the device-date and shutdown checks
 * that finish it with a negative result code, and the result it returns to a calling app. Tests
 * build each catalog by editing the bundled JSON and serve it through a CatalogServer held in the
 * shared server field, which tearDown stops before dropping the TicketCache singleton. Version
 * checks need TransportContainerActivity to run before home. The result tests chain SplashActivity
 * into HomeActivity through a forwarded-result intent.
 */
package it.vodafone.wallet.mobileticketing.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.TermsActivity;
import it.vodafone.wallet.mobileticketing.container.TransportContainerActivity;
import it.vodafone.wallet.mobileticketing.model.AppConfig;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import servers.CatalogServer;

/**
 * Terms, the version check, the device date and shutdown checks, and the result for the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndChecksTest {

	private CatalogServer server;

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		TestSupport.resetCache();
	}

	/**
	 * Reads the same preference key that TestSupport.acceptTerms writes, with false when it is
	 * absent.
	 */
	private boolean termsAccepted() {
		return TransportApp.getPreferences(RuntimeEnvironment.getApplication()).getBoolean("terms accepted", false);
	}

	/**
	 * Answers the terms screen that home started, with the button the user taps.
	 */
	private void answerTerms(HomeActivity home, int buttonId) {
		// Home started the terms for a result with request code 0; the screen is built from that
		// intent, finishes on the tap, and its result code goes back to home with null data.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(TermsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		Activity terms = Robolectric.buildActivity(TermsActivity.class, started.intent).setup().get();
		terms.findViewById(buttonId).performClick();
		assertTrue(terms.isFinishing());
		shadowOf(home).receiveResult(started.intent, shadowOf(terms).getResultCode(), null);
	}

	@Test
	public void acceptingTheTermsShowsTheCities() throws Exception {
		// The terms were never accepted, so home starts the terms screen.
		HomeActivity home = TestSupport.startHome(new Intent()).get();

		answerTerms(home, MobileTicketingResources.IdResources.btnAccept_termsActivity);

		// Accepting stores the flag and leaves home open with both cities shown.
		assertTrue(termsAccepted());
		assertFalse(home.isFinishing());
		assertEquals(Arrays.asList("Milano", "Roma"), TestSupport.gridCityNames(home));
	}

	@Test
	public void decliningTheTermsClosesHome() throws Exception {
		HomeActivity home = TestSupport.startHome(new Intent()).get();

		answerTerms(home, MobileTicketingResources.IdResources.btnDecline_termsActivity);

		// Declining leaves the flag false and home finishing.
		assertFalse(termsAccepted());
		assertTrue(home.isFinishing());
	}

	@Test
	public void acceptedTermsStayAfterASameCatalogReloadAndAreAskedAgainWhenChanged() throws Exception {
		// a catalog whose terms have no first-launch text
		JSONObject same = TestSupport.bundledCatalog();
		// The first-launch text is made empty, and the cache gets the same config that the server
		// will return, so this load brings no change to the terms.
		same.getJSONObject("config").put("firstLaunch", "");
		TicketCache.getInstance(RuntimeEnvironment.getApplication()).setTerms(new AppConfig(same.getJSONObject("config")));
		server = TestSupport.serve(same.toString());
		TestSupport.acceptTerms();

		ActivityController<HomeActivity> controller = TestSupport.startHome(new Intent());
		// The accepted flag survives the reload, and no terms screen is started.
		assertTrue(termsAccepted());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// Stopped before a new server is started on the changed catalog.
		server.stop();

		JSONObject changed = TestSupport.bundledCatalog();
		changed.getJSONObject("config").put("firstLaunch", "Nuove condizioni");
		server = TestSupport.serve(changed.toString());
		// The stop and restart cycle makes home load the catalog again; waitFor then idles until
		// loader 0 has finished.
		controller.pause().stop().restart().resume();
		TestSupport.waitFor(() -> controller.get().getSupportLoaderManager().getLoader(0) == null);

		// A changed first-launch text clears the accepted flag and starts the terms screen again.
		assertFalse(termsAccepted());
		assertEquals(TermsActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	private HomeActivity homeAfterLoading(JSONObject catalog) throws Exception {
		server = TestSupport.serve(catalog.toString());
		TestSupport.acceptTerms();
		// the version check is on when the launcher starts the transport section
		Robolectric.buildActivity(TransportContainerActivity.class).setup();
		// Advances the main looper clock by two seconds, as StartApp does, so work that the
		// container posts within that time runs before home starts.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return TestSupport.startHome(new Intent()).get();
	}

	@Test
	public void optionalUpdateOffersDownloadOrSkip() throws Exception {
		JSONObject catalog = TestSupport.bundledCatalog();
		// A newer appVersion with no mandatory version offers an optional update: the dialog
		// shows, the grid stays opaque, and the right button opens the config's updateurl with
		// ACTION_VIEW.
		catalog.getJSONObject("config").put("appVersion", "2");
		HomeActivity home = homeAfterLoading(catalog);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1f, TestSupport.citiesGrid(home).getAlpha(), 0f);
		dialog.findViewById(MobileTicketingResources.IdResources.btnRight_twoButtonsDialog).performClick();

		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(catalog.getJSONObject("config").getString("updateurl"), download.getDataString());
	}

	@Test
	public void mandatoryUpdateCannotBeSkippedAndFadesTheGrid() throws Exception {
		JSONObject catalog = TestSupport.bundledCatalog();
		// A mandatory version of 2 makes the dialog non-cancelable with no left button, and the
		// grid's alpha drops to 0.
		catalog.getJSONObject("config").put("appVersion", "2").put("mandatoryAppVersion", "2");
		HomeActivity home = homeAfterLoading(catalog);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(dialog.findViewById(MobileTicketingResources.IdResources.btnLeft_twoButtonsDialog) == null);
		assertEquals(0f, TestSupport.citiesGrid(home).getAlpha(), 0f);
	}

	@Test
	public void wrongDeviceDateEndsWithMinus150() throws Exception {
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// Sets lastUpdateTime one day ahead (86400000 ms is 24 hours), so the device clock reads
		// earlier than the app's last update, and home finishes with -150.
		shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.lastUpdateTime = System.currentTimeMillis() + 86400000L;
		TestSupport.acceptTerms();

		HomeActivity home = TestSupport.startHome(new Intent()).get();

		assertEquals(-150, shadowOf(home).getResultCode());
		assertTrue(home.isFinishing());
	}

	@Test
	public void shutDownCatalogEndsWithMinus104() throws Exception {
		JSONObject catalog = TestSupport.bundledCatalog();
		// The shutdown flag is the string "true", and home finishes with -104.
		catalog.getJSONObject("config").put("shutdown", "true");
		server = TestSupport.serve(catalog.toString());
		TestSupport.acceptTerms();

		HomeActivity home = TestSupport.startHome(new Intent()).get();

		assertEquals(-104, shadowOf(home).getResultCode());
		assertTrue(home.isFinishing());
	}

	/**
	 * The wallet starts the splash for a result; home, started with the result forwarded, answers
	 * the wallet on back.
	 */
	private Intent backFromHome(String action) throws Exception {
		ComponentName wallet = new ComponentName("it.vodafone.wallet", "it.vodafone.wallet.CardsActivity");
		TestSupport.acceptTerms();
		// The calling activity is set before setup, so the splash knows its caller when it
		// forwards the intent with the same action and FLAG_ACTIVITY_FORWARD_RESULT.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(action));
		shadowOf(splash.get()).setCallingActivity(wallet);
		Intent forwarded = shadowOf(splash.setup().get()).getNextStartedActivity();
		assertEquals(action, forwarded.getAction());
		assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, forwarded);
		// Home gets the same caller because the forwarded result makes home the one that answers
		// it.
		shadowOf(controller.get()).setCallingActivity(wallet);
		HomeActivity home = controller.setup().get();
		TestSupport.waitFor(() -> home.getSupportLoaderManager().getLoader(0) == null);
		// Back pressed after the load sets RESULT_OK, and the result intent is what the caller
		// would receive.
		home.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
		return shadowOf(home).getResultIntent();
	}

	@Test
	public void createCardLaunchReturnsCardZeroOnceThenCode10() throws Exception {
		// The create-card action is the package name followed by ".ACTION_CREATE_CARD".
		String createCard = RuntimeEnvironment.getApplication().getPackageName() + ".ACTION_CREATE_CARD";

		// The first create-card launch returns resultCode 0 with cardId "0".
		Intent first = backFromHome(createCard);
		assertEquals(0, first.getIntExtra("resultCode", -1));
		assertEquals("0", first.getStringExtra("cardId"));

		// The cache and the preferences are not reset between calls in one test, so a second
		// create-card launch returns code 10 with no cardId.
		Intent second = backFromHome(createCard);
		assertEquals(10, second.getIntExtra("resultCode", -1));
		assertFalse(second.hasExtra("cardId"));

		// A plain ACTION_MAIN launch returns resultCode 0 without a cardId.
		Intent other = backFromHome(Intent.ACTION_MAIN);
		assertEquals(0, other.getIntExtra("resultCode", -1));
		assertFalse(other.hasExtra("cardId"));
	}
}
