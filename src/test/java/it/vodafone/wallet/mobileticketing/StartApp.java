package it.vodafone.wallet.mobileticketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.vodafone.wallet.mobileticketing.activities.home.HomeActivity;
import it.vodafone.wallet.mobileticketing.container.TransportContainerActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servers.CatalogServer;

/**
 * Starts the app in its host, Robolectric, as a user would: the launcher's splash runs into the
 * home screen, which loads the catalog from the catalog stand-in (serving the bundled catalog),
 * then the terms screen on a first start. Each screen reached is saved as target/screens/*.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CatalogServer server = new CatalogServer(TestSupport.BUNDLED_CATALOG).start();
		try {
			Activity splash = Robolectric.buildActivity(TransportContainerActivity.class).setup().get();
			TestSupport.savePng(splash.getWindow().getDecorView(), "1-splash");
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

			Intent homeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
			TestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return home.getSupportLoaderManager().getLoader(0) == null;
				}
			});
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			TestSupport.savePng(home.getWindow().getDecorView(), "2-home");

			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null) {
				Activity terms = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				TestSupport.savePng(terms.getWindow().getDecorView(), "3-" + terms.getClass().getSimpleName());
			}
		} finally {
			server.stop();
		}
	}
}
