package it.vodafone.wallet.mobileticketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.vodafone.wallet.mobileticketing.activities.commons.TermsActivity;
import it.vodafone.wallet.mobileticketing.activities.home.HomeActivity;
import it.vodafone.wallet.mobileticketing.container.TransportContainerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import servers.CatalogServer;

/**
 * Starts the app in its host, Robolectric, as a user would: the launcher's splash runs into the
 * home screen; on a first start the terms screen comes first and is accepted, then home loads the
 * catalog from the catalog stand-in (serving the bundled catalog). Each screen reached is saved as
 * target/screens/*.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Serves the bundled catalog file; the finally block stops it and drops the cache even
		// when a step fails.
		CatalogServer server = new CatalogServer(TestSupport.BUNDLED_CATALOG).start();
		try {
			Activity splash = Robolectric.buildActivity(TransportContainerActivity.class).setup().get();
			// Taken before idling, while the splash is still the screen shown.
			TestSupport.savePng(splash.getWindow().getDecorView(), "1-splash");
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

			Intent homeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ActivityController<HomeActivity> home = TestSupport.startHome(homeIntent);

			// on a first start home asks for the terms: the user accepts them
			ShadowActivity.IntentForResult terms = shadowOf(home.get()).getNextStartedActivityForResult();
			// Null when the terms were already accepted, so no terms screen is drawn.
			if (terms != null) {
				Activity termsActivity = Robolectric.buildActivity(TermsActivity.class, terms.intent).setup().get();
				TestSupport.savePng(termsActivity.getWindow().getDecorView(), "2-terms");
				termsActivity.findViewById(MobileTicketingResources.IdResources.btnAccept_termsActivity).performClick();
				// Home goes through stop and restart as it would behind the terms screen, so the
				// result arrives before resume.
				home.pause().stop().restart();
				shadowOf(home.get()).receiveResult(terms.intent, shadowOf(termsActivity).getResultCode(), null);
				home.resume();
				// Accepting starts a catalog load; loader 0 is gone once it ends.
				TestSupport.waitFor(() -> home.get().getSupportLoaderManager().getLoader(0) == null);
			}
			// Lets posted UI work finish so the home screenshot shows the loaded grid.
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			TestSupport.savePng(home.get().getWindow().getDecorView(), "3-home");
		} finally {
			server.stop();
			TestSupport.resetCache();
		}
	}
}
