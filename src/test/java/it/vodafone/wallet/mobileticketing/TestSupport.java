package it.vodafone.wallet.mobileticketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import it.vodafone.wallet.mobileticketing.activities.home.HomeActivity;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import servers.CatalogServer;

/**
 * Helpers shared by the tests and the start run.
 */
public final class TestSupport {

	/**
	 * Relative to the working directory, which must be the module root, as in a Maven run.
	 */
	public static final File BUNDLED_CATALOG = new File("src/main/res/raw/defaulttickets.json");

	private TestSupport() {
	}

	/**
	 * Drops the cache singleton, which would otherwise outlive the test's application.
	 */
	public static void resetCache() throws Exception {
		// Must match the singleton's field name; a rename fails here with NoSuchFieldException.
		Field instance = TicketCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Runs the main looper until the condition holds, for work that other threads post to it.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of wall-clock time, not looper time, since other threads do the work.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			// The condition is tested first, so one that already holds returns without waiting.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the background threads time to post before the looper is drained again.
			Thread.sleep(20);
		}
		// Runs what was posted together with the change that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the view (an activity's or a dialog's decor view) into target/screens/name.png.
	 */
	public static File savePng(View view, String name) throws IOException {
		// The view must be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	public static void acceptTerms() {
		// commit writes at once, so the flag is set before the next activity reads it.
		TransportApp.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("terms accepted", true).commit();
	}

	/**
	 * Starts the home screen with the intent and waits until its catalog load has ended.
	 */
	public static ActivityController<HomeActivity> startHome(Intent intent) throws Exception {
		final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// If the load never starts, loader 0 is already absent and the wait ends at once.
				return controller.get().getSupportLoaderManager().getLoader(0) == null;
			}
		});
		return controller;
	}

	public static GridView citiesGrid(HomeActivity home) {
		return (GridView) home.findViewById(MobileTicketingResources.IdResources.gridCities_citiesFragment);
	}

	/**
	 * The names the home grid shows, in order.
	 */
	public static List<String> gridCityNames(HomeActivity home) {
		GridView grid = citiesGrid(home);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every adapter item must be a City, or this cast throws.
			names.add(((City) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	public static JSONObject bundledCatalog() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(BUNDLED_CATALOG.toPath()), "UTF-8"));
	}

	/**
	 * Writes the body into a new file and starts the catalog stand-in on it.
	 */
	public static CatalogServer serve(String body) throws Exception {
		File catalog = File.createTempFile("catalog", ".json");
		// The temp file is removed when the JVM exits.
		catalog.deleteOnExit();
		Files.write(catalog.toPath(), body.getBytes("UTF-8"));
		return new CatalogServer(catalog).start();
	}

	/**
	 * The activity's options menu, as its onCreateOptionsMenu makes it now.
	 */
	public static Menu optionsMenu(Activity activity) {
		// A fresh menu on each call, so it shows the activity's state at this moment.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}
}
