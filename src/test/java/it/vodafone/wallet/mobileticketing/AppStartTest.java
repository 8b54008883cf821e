/*
 * Starts the launcher activity, lets the main looper run, and checks that it hands over to
 * HomeActivity. That home screen, started from the same intent, must list the cities Milano and
 * Roma in its grid.
 */
package it.vodafone.wallet.mobileticketing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import it.vodafone.wallet.mobileticketing.activities.home.HomeActivity;
import it.vodafone.wallet.mobileticketing.container.TransportContainerActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * TestSupport.resetCache runs after each test, so state kept by one test does not reach the
	 * next.
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.resetCache();
	}

	@Test
	public void launcherReachesHome() throws Exception {
		Robolectric.buildActivity(TransportContainerActivity.class).setup();
		// This advances the main looper by two seconds, so that work posted with a delay on it can
		// run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// HomeActivity is started from the exact intent that the launcher produced, so any extras
		// it carries reach the home screen.
		HomeActivity home = TestSupport.startHome(next).get();
		assertEquals(Arrays.asList("Milano", "Roma"), TestSupport.gridCityNames(home));
	}
}
