/*
 * Tests RemoteService, the service the wallet app binds. bindAsTheWallet() gives the app the same
 * signature as the wallet package and sets the calling uid to the wallet's. It then creates the
 * service, registers its binder for bindService and keeps the proxy from onServiceConnected in the
 * shared field. Each test calls that proxy and reads the result code of the Bundle it gets back. A
 * caller signed differently, a shut-down config or an unknown card id each give a refusal instead
 * of data.
 */
package it.vodafone.wallet.mobileticketing.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.exception.AppNotAllowedException;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.model.NamedValue;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import ticketing.remote.service.api.RemoteServiceInterface;

/**
 * The service that the wallet app binds.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	/**
	 * Uids that setNameForUid links to the two installed packages, so the service can find the
	 * caller's package.
	 */
	private static final int WALLET_UID = 10100;
	private static final int OTHER_UID = 10200;

	private final Application app = RuntimeEnvironment.getApplication();
	private RemoteServiceInterface service;

	/**
	 * Installs a package whose only signature is the one given.
	 */
	private void install(String packageName, String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Before
	public void bindAsTheWallet() {
		// The app's own signature matches the wallet's, while the other package has a different
		// one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
		install("it.example.wallet", "0a0b0c");
		install("it.example.other", "0d0e0f");
		shadowOf(app.getPackageManager()).setNameForUid(WALLET_UID, "it.example.wallet");
		shadowOf(app.getPackageManager()).setNameForUid(OTHER_UID, "it.example.other");
		// Calls through the proxy are seen as coming from this uid until a test changes it.
		ShadowBinder.setCallingUid(WALLET_UID);

		// The action is the interface's name and the package is the app's own, so binding resolves
		// to this service.
		Intent intent = new Intent(RemoteServiceInterface.class.getName()).setPackage(app.getPackageName());
		IBinder binder = Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
		// Without this, bindService has no binder to hand to the connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), binder);
		app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder bound) {
				service = RemoteServiceInterface.Stub.asInterface(bound);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback runs only when the main looper runs, so service is null until
		// this idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetCache();
	}

	@Test
	public void anAllowedCallerIsAnsweredAndAnotherIsRefused() throws Exception {
		// 0 is the success code, for the service status and for card "0".
		assertEquals(0, service.getStatus().getInt("resultCode"));
		assertEquals(0, service.getTicketStatus("0").getInt("resultCode"));

		// From here calls come from the package with the other signature, so the service throws
		// instead of answering.
		ShadowBinder.setCallingUid(OTHER_UID);
		try {
			service.getStatus();
			fail("A caller signed by someone else was answered");
		} catch (AppNotAllowedException expected) {
		}
	}

	@Test
	public void theTicketImageIsAPngOfTheCardAndOnlyCardZeroExists() throws Exception {
		// true asks for the full-size image and false for the small one; both come back as image
		// bytes the test decodes.
		Bundle full = service.getTicketImage("0", true);
		assertEquals(0, full.getInt("resultCode"));
		byte[] fullData = full.getByteArray("imageData");
		Bitmap fullImage = BitmapFactory.decodeByteArray(fullData, 0, fullData.length);
		byte[] smallData = service.getTicketImage("0", false).getByteArray("imageData");
		Bitmap smallImage = BitmapFactory.decodeByteArray(smallData, 0, smallData.length);
		assertTrue(fullImage.getWidth() > smallImage.getWidth());

		Bundle unknown = service.getTicketImage("1", true);
		// Card "1" does not exist: the reply has code -102 and no image.
		assertEquals(-102, unknown.getInt("resultCode"));
		assertFalse(unknown.containsKey("imageData"));
	}

	@Test
	public void aShutDownConfigAnswersMinus104() throws Exception {
		JSONObject config = TestSupport.bundledCatalog().getJSONObject("config").put("shutdown", "true");
		// The model's AppConfig is named in full because the import AppConfig is another class.
		TicketCache.getInstance(app).setTerms(new it.vodafone.wallet.mobileticketing.model.AppConfig(config));

		assertEquals(-104, service.getStatus().getInt("resultCode"));
		// The shut-down check comes before the card check, since card "1" would otherwise give
		// -102.
		assertEquals(-104, service.getTicketImage("1", true).getInt("resultCode"));
		assertEquals(-104, service.clearData("0").getInt("resultCode"));
	}

	@Test
	public void clearDataEmptiesThePurchasesAndTheCachedFiles() throws Exception {
		TicketCache cache = TicketCache.getInstance(app);
		// A purchase with id 7 for ticket 101, so the test can look it up after the clear.
		cache.addLegacyTicket(new LastCity(7L, cache.findCity(1).getTicket(101), Calendar.getInstance(), null,
				new ArrayList<NamedValue>(), "Biglietto", "48444", System.currentTimeMillis()));
		// A preferences file written now, whose file on disk must be gone after the clear.
		app.getSharedPreferences("state", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit();
		File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/state.xml");
		assertTrue(prefs.exists());
		File image = new File(AppConfig.getImagesDirPath(app), "logo.png");
		image.createNewFile();

		// Card "1" is refused with -102 and nothing is deleted.
		assertEquals(-102, service.clearData("1").getInt("resultCode"));
		assertTrue(image.exists());

		// Clearing card "0" removes the stored purchases, the preferences files and the cached
		// images.
		assertEquals(0, service.clearData("0").getInt("resultCode"));
		assertNull(cache.getLegacyTicket(7L));
		assertFalse(prefs.exists());
		assertFalse(image.exists());
	}
}
