/*
 * Tests the card route of a ticket purchase. Each test picks card payment on
 * PurchaseTicketActivity and opens the CreditCardPurchaseActivity that it starts. It then reads
 * the payment address loaded into that screen's WebView and makes the WebView navigate back to the
 * app's ok address. The tests that start a MerchantServer keep it in the shared field, and
 * tearDown stops it. Whether the server has the item marked paid decides whether the screen only
 * closes or also sends the purchase SMS. Without a server the screen shows an error and closes.
 */
package it.vodafone.wallet.mobileticketing.activities.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.TransportApp;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servers.MerchantServer;

/**
 * Buying a ticket by card through the merchant server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPurchaseTest {

	/**
	 * Gives access to the app's preferences, where the user token is stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null in the test that never starts a server, so tearDown checks for null before
	 * stopping it.
	 */
	private MerchantServer server;

	@Before
	public void forgetSentMessages() {
		// The SMS shadow is cleared before each test, so a later null or text check only sees what
		// this test sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		TestSupport.resetCache();
	}

	/**
	 * Chooses the card for the Milan 90-minute ticket and opens the card screen.
	 */
	private CreditCardPurchaseActivity openCardScreen() {
		// City id 1 with ticket id 101 is the Milan 90-minute ticket; the extra keys, spaces
		// included, are the ones the purchase screen reads.
		PurchaseTicketActivity purchase = Robolectric.buildActivity(PurchaseTicketActivity.class,
				new Intent().putExtra("city id", 1L).putExtra("ticket id", 101L)).setup().get();
		purchase.findViewById(MobileTicketingResources.IdResources.radioSmartPass_purchaseTicketActivity).performClick();
		purchase.findViewById(MobileTicketingResources.IdResources.btnPurchase_purchaseTicketActivity).performClick();
		// Takes the intent the purchase screen started; the next line fails the test unless it
		// targets the card screen.
		Intent card = shadowOf(purchase).getNextStartedActivity();
		assertEquals(CreditCardPurchaseActivity.class.getName(), card.getComponent().getClassName());
		// Building the card screen from the captured intent hands it the same extras the purchase
		// screen chose.
		return Robolectric.buildActivity(CreditCardPurchaseActivity.class, card).setup().get();
	}

	private static Uri paymentPage(CreditCardPurchaseActivity card) throws Exception {
		final WebView webView = (WebView) card.findViewById(MobileTicketingResources.IdResources.webview_creditCardPurchaseActivity);
		// The page is loaded only after the screen has a reply to its request, so this polls until
		// a URL has been loaded.
		TestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		return Uri.parse(shadowOf(webView).getLastLoadedUrl());
	}

	/**
	 * The page moves on inside the payment site, then returns to the app's ok address.
	 */
	private static void payAndReturn(CreditCardPurchaseActivity card) {
		// Drives the WebView's own client, so the screen's URL handling runs as it would for a
		// real navigation.
		WebView webView = (WebView) card.findViewById(MobileTicketingResources.IdResources.webview_creditCardPurchaseActivity);
		// A step inside the payment site that must not end the purchase by itself.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://pilot.example/CampServerWLWeb/app2web/confirm");
		// Advances the main looper clock by a second so work posted by the first navigation runs
		// before the return.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// This address matches the url_ok parameter the page was given, which is what makes the
		// screen ask about the payment.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mobileticketing://purchase_ok");
	}

	@Test
	public void thePaymentPageGetsTheItemAndAnUnpaidItemClosesTheScreen() throws Exception {
		server = new MerchantServer().start();
		CreditCardPurchaseActivity card = openCardScreen();

		Uri page = paymentPage(card);
		// Clearing the query leaves only the base address, so the parameters are checked one by
		// one below.
		assertEquals("http://pilot.example/CampServerWLWeb/app2web/pay", page.buildUpon().clearQuery().build().toString());
		assertTrue(page.getQueryParameter("qrcode").startsWith("QR"));
		assertTrue(page.getQueryParameter("userToken").startsWith("UT"));
		assertEquals("mobileticketing://purchase_ok", page.getQueryParameter("url_ok"));
		assertEquals("mobileticketing://purchase_cancel", page.getQueryParameter("url_back"));
		// Only the length is checked, 40 characters, because the value depends on the codes
		// generated for this run.
		assertEquals(40, page.getQueryParameter("hmac").length());

		payAndReturn(card);
		// The server never marked the item paid, so the screen closes without starting the
		// purchase.
		TestSupport.waitFor(() -> card.isFinishing());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aPaidItemStartsThePurchaseWithItsAuthorizationCode() throws Exception {
		server = new MerchantServer().start();
		CreditCardPurchaseActivity card = openCardScreen();
		String qrCode = paymentPage(card).getQueryParameter("qrcode");

		// The item must be marked paid before the return, because the screen asks the server at
		// that point.
		server.markPaid(qrCode);
		payAndReturn(card);
		TestSupport.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);

		// The SMS carries the authorization code made from the QR code without its first two
		// characters: for "QR123" the text would be "MI90 AC123".
		assertEquals("MI90 AC" + qrCode.substring(2), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(card.isFinishing());
	}

	@Test
	public void aStaleUserTokenIsReplacedByANewOne() throws Exception {
		server = new MerchantServer().start();
		// A token already stored before the screen opens, which the server does not accept.
		TransportApp.getPreferences(app).edit().putString("user_token", "UTSTALE").commit();

		Uri page = paymentPage(openCardScreen());

		// The new token is stored in place of the old one and also sent to the payment page.
		String token = TransportApp.getPreferences(app).getString("user_token", null);
		assertNotEquals("UTSTALE", token);
		assertEquals(token, page.getQueryParameter("userToken"));
	}

	@Test
	public void withoutTheMerchantServerTheScreenShowsTheErrorAndCloses() throws Exception {
		// No server is started, so the request fails and server stays null for tearDown.
		CreditCardPurchaseActivity card = openCardScreen();

		TestSupport.waitFor(() -> card.isFinishing());
		assertEquals(card.getString(MobileTicketingResources.StringResources.error_sending_request_to_hicredits),
				ShadowToast.getTextOfLatestToast());
	}
}
