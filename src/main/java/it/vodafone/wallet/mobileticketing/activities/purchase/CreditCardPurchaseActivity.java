/*
 * Runs the card payment for one ticket inside a WebView by chaining asynchronous merchant requests
 * whose callbacks this activity implements. onCreate sends a one-shot purchase request. onResult
 * keeps the returned QR code and then either checks a user token saved in shared preferences or
 * asks for a new one. onCheckResult or onTokenReceived then builds the signed payment page URL in
 * loadPaymentPage. The WebView client intercepts two custom-scheme URLs: cancel closes the
 * activity, and ok starts verifyTransaction, whose authorization code onCode passes to
 * PurchaseService; back and the home button also go through verifyTransaction.
 */
package it.vodafone.wallet.mobileticketing.activities.purchase;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources.IdResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.LayoutResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.StringResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.BaseActivity;
import it.vodafone.wallet.mobileticketing.activities.commons.SingleButtonDialog;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.network.request.merchant.AuthorizationCodeRequest;
import it.vodafone.wallet.mobileticketing.network.request.merchant.CheckTokenRequest;
import it.vodafone.wallet.mobileticketing.network.request.merchant.OneShotPurchaseRequest;
import it.vodafone.wallet.mobileticketing.network.request.merchant.UserTokenRequest;
import it.vodafone.wallet.mobileticketing.services.PurchaseService;

import java.security.MessageDigest;
import java.util.List;

public class CreditCardPurchaseActivity extends BaseActivity implements OneShotPurchaseRequest.ResultCallback, UserTokenRequest.TokenCallback, CheckTokenRequest.CheckCallback, AuthorizationCodeRequest.CodeCallback
{
	private WebView webView;
	private ProgressBar progressLoading, progressUrlLoad;
	/**
	 * Extra user field values from the launching intent, passed unchanged to PurchaseService in
	 * onCode; null when the intent carried no "user info" list.
	 */
	private List<String> userInfo;
	private Ticket ticket;
	/**
	 * Set by onResult before any token request, so it is in place when loadPaymentPage hashes it
	 * and puts it in the URL, and when verifyTransaction requests the authorization code.
	 */
	private String qrCode;
	/**
	 * Becomes true once the authorization-code request is sent, so later back, home or ok-URL
	 * events only show a toast instead of sending a second request; it is reset only in onCreate,
	 * since onCode finishes the activity either way.
	 */
	private boolean checkingTransaction;
	
	/**
	 * Builds the payment page URL from the base URL and the user token, then loads it; a null
	 * token or URL from a token callback ends the purchase with a toast.
	 */
	private void loadPaymentPage(String userToken, String hiCreditsUrl)
	{
		if(userToken == null || hiCreditsUrl == null)
		{
			Toast.makeText(CreditCardPurchaseActivity.this, StringResources.error_sending_request_to_hicredits, Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{				
			final String idCode = "YOUR_ID_CODE";
			final String secret = "YOUR_HMAC_SECRET";
			// The digest input joins labelled values in a fixed order with no separators and the
			// secret last; changing any label, value or the order changes the hmac parameter sent
			// below.
			final String hmac = ("idCode=" + idCode + "qrcode=" + qrCode + "userToken=" + userToken + secret);
			final String hmacString = hexHmacEncode(hmac);
			final String url = hiCreditsUrl;
			
			// url_ok and url_back carry the custom-scheme addresses that shouldOverrideUrlLoading
			// tests with contains, so these strings must stay identical to the ones there.
			Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("idCode", idCode).appendQueryParameter("userToken", userToken).
					appendQueryParameter("hmac", hmacString).appendQueryParameter("url_ok", "mobileticketing://purchase_ok").
					appendQueryParameter("url_back", "mobileticketing://purchase_cancel").appendQueryParameter("qrcode", qrCode).build();

			webView.loadUrl(uri.toString());
		}
	}
	
	/**
	 * Returns the SHA-1 digest of source as uppercase hex, two characters per byte, which gives 40
	 * characters for the 20-byte digest; any exception is printed and yields null.
	 */
	private String hexHmacEncode(String source)
	{
		final char[] hexChars = "0123456789ABCDEF".toCharArray();
		
		try
		{
		    MessageDigest mda = MessageDigest.getInstance("SHA-1");
		    mda.update(source.getBytes(), 0, source.length());
		    byte[] hexBytes = mda.digest();

	        char[] v = new char[hexBytes.length * 2];
	        
	        for(int j = 0; j < hexBytes.length; j++) 
	        {
	            // The mask turns the signed byte into 0..255 before it is split into nibbles: byte
	            // -81 becomes 175, whose high nibble 10 gives 'A' and low nibble 15 gives 'F'.
	            // Without the mask, a negative byte shifted right would index far past the
	            // 16-entry table.
	            int v2 = hexBytes[j] & 0xFF;
	            v[j * 2] = hexChars[v2 >>> 4];
	            v[j * 2 + 1] = hexChars[v2 & 0x0F];
	        }
	        
	        return (new String(v));
		}
		catch(Exception Err)
		{
			Err.printStackTrace();
			return (null);
		}
	}
	
	private void setUpControls()
	{
		progressLoading = (ProgressBar) findViewById(IdResources.progressLoading_creditCardPurchaseActivity);
		progressUrlLoad = (ProgressBar) findViewById(IdResources.progressUrlLoad_creditCardPurchaseActivity);
		webView = (WebView) findViewById(IdResources.webview_creditCardPurchaseActivity);
		
		WebViewClient webViewClient = new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Clears the WebView cache, disk files included, after every finished page.
				view.clearCache(true);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				// Any load error, including one on the first payment page, ends the purchase with
				// a toast.
				Toast.makeText(CreditCardPurchaseActivity.this, StringResources.error_sending_request_to_hicredits, Toast.LENGTH_LONG).show();
				finish();
			}

			// Returning true stops the WebView from loading the two custom-scheme return addresses
			// itself. Every other navigation fades in the URL progress bar and fades out the
			// initial loading spinner. verifyTransaction later reads that spinner's alpha to tell
			// whether the payment page was reached.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// this is for the back payment url
				if(url.contains("mobileticketing://purchase_cancel"))
				{
					finish();
					return (true);
				}
				// this is for the ok payment url
				else if(url.contains("mobileticketing://purchase_ok"))
				{
					verifyTransaction();
					return (true);
				}

				// animate the progress bar
				// fade in
				if(progressUrlLoad.getAlpha() == 0.0f)
					progressUrlLoad.animate().alpha(1.0f).setDuration(250);
				
				// hide the waiting progress bar
				if(progressLoading.getAlpha() == 1.0f)
					progressLoading.animate().alpha(0.0f).setDuration(250);
				
				return (super.shouldOverrideUrlLoading(view, url));
			}
		};		
		
		WebChromeClient wvcc = new WebChromeClient()
		{
			// Replaces the default JavaScript alert with the app dialog. Returning true marks the
			// alert as handled, and the page script waits until result.confirm() runs on the
			// button click.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				SingleButtonDialog b = new SingleButtonDialog();
				b.setTitle(getString(StringResources.warning));
				b.setMessage(message);
				b.setButtonText(getString(android.R.string.ok));
				b.addClickListener(new SingleButtonDialog.ClickListener()
				{
					@Override
					public void onClicked()
					{
						result.confirm();
					}
				});
				b.show(getFragmentManager(), null);
				return (true);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressUrlLoad.setProgress(newProgress);
				
				// At 100 percent the URL bar fades out and the WebView is faded to full opacity if
				// it is not there already.
				if(newProgress == 100)
				{
					progressUrlLoad.animate().alpha(0.0f).setDuration(250);
					
					if(webView.getAlpha() != 1.0f)
						webView.animate().alpha(1.0f).setDuration(250);
				}
			}
		};
		
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(wvcc);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * While a check runs, this only shows a toast. While the initial spinner is still visible
	 * (alpha not 0, also mid-fade), no navigation has happened yet, so it finishes. Otherwise it
	 * disables and dims the page, shows the spinner and requests the authorization code for
	 * qrCode, which is answered in onCode.
	 */
	private void verifyTransaction()
	{
		if(checkingTransaction == true)
			Toast.makeText(this, StringResources.checking_transaction, Toast.LENGTH_SHORT).show();
		else
		{
			if(progressLoading.getAlpha() != 0.0f)
				finish();
			else
			{
				checkingTransaction = true;		
				webView.setEnabled(false);
				webView.animate().alpha(0.25f).setDuration(250);
				progressLoading.animate().alpha(1.0f).setDuration(250);
				
				AuthorizationCodeRequest req = new AuthorizationCodeRequest(qrCode, this);
				req.execute(new Void[0]);
			}
		}
	}

	@Override
	public void onCode(String code)
	{
		// With a null code the activity finishes without starting PurchaseService. Otherwise the
		// service gets the ticket's short code and keyword, the code and userInfo before the
		// activity finishes.
		if(code != null)
		{
			PurchaseService pService = new PurchaseService(this, ticket.getShortCode(), ticket.getKeyword(), code, userInfo);
			pService.start();
			
			finish();
		}
		else
			finish();
	}

	@Override
	public void onTokenReceived(String token, String hiCreditsUrl)
	{
		// save the token
		SharedPreferences prefs = TransportApp.getPreferences(getApplicationContext());
		// Saved in the app preferences under user_token, where onResult looks for it on the next
		// purchase; apply writes asynchronously.
		prefs.edit().putString("user_token", token).apply();

		// load real payment page
		loadPaymentPage(token, hiCreditsUrl);
	}

	@Override
	public void onResult(String status, String statusMessage, String result, String qrcode)
	{
		// Only status "200" continues the flow and returns, keeping the activity open. A null
		// status or any other status shows a toast and falls through to finish.
		if(status == null)
			Toast.makeText(CreditCardPurchaseActivity.this, StringResources.error_sending_request_to_hicredits, Toast.LENGTH_LONG).show();
		else if(status.equals("200"))
		{
			qrCode = qrcode;
			SharedPreferences prefs = TransportApp.getPreferences(getApplicationContext());
			String userToken = prefs.getString("user_token", null);
			
			// userToken check
			if(userToken != null)
			{
				CheckTokenRequest req = new CheckTokenRequest("YOUR_ID_CODE", userToken, this);
				req.execute(new Void[0]);
			}
			// get user token
			else
			{
				UserTokenRequest req = new UserTokenRequest("YOUR_ID_CODE", this);
				req.execute(new Void[0]);
			}
			
			// avoid finishing the activity
			return;
		}
		else
			Toast.makeText(CreditCardPurchaseActivity.this, statusMessage, Toast.LENGTH_LONG).show();
		
		finish();
	}
	
	@Override
	public void onCheckResult(String userToken, String hiCreditsUrl)
	{
		// A null URL from the check means the saved token is not used, and a fresh token is
		// requested, arriving in onTokenReceived.
		if(hiCreditsUrl != null)
			loadPaymentPage(userToken, hiCreditsUrl);
		else
		{
			// get user token
			UserTokenRequest req = new UserTokenRequest("YOUR_ID_CODE", this);
			req.execute(new Void[0]);
		}		
	}
	
	@Override
	public void onBackPressed()
	{
		// After the payment page has loaded, back therefore starts the authorization check rather
		// than simply closing.
		verifyTransaction();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// create
		super.onCreate(savedInstanceState);
		
		// setup the layout
		setContentView(LayoutResources.activity_credit_card_purchase);
		
		// enable the actionbar
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		
		// hide the settings tab
		hideSettingsAction();

		// setup the ticket
		checkingTransaction = false;
		// PurchaseTicketActivity puts these extras under the same keys. The ids default to -1 when
		// absent, which is rejected below.
		userInfo = getIntent().getStringArrayListExtra("user info");
		long cityId = getIntent().getLongExtra("city id", -1);
		long ticketId = getIntent().getLongExtra("ticket id", -1);
		
		if(cityId == -1 || ticketId == -1)
			throw(new RuntimeException("Error passing city id (" + cityId + ") and/or ticket id (" + ticketId + ")"));
		
		TicketCache cache = TicketCache.getInstance(getApplicationContext());
		City city = cache.findCity(cityId);
		ticket = city.getTicket(ticketId);
		
		// setup the controls
		setUpControls();
		
		// make the credit card purchase request
		OneShotPurchaseRequest req = new OneShotPurchaseRequest(ticket.getTicketName(), ticket.getTicketShortDescription(), 
				ticket.getTicketDescription(), ticket.getPrice(), ticket.getCompanyLogoUrl());
		// The controls must already be set up here, because the callbacks this request starts use
		// the WebView and progress bars.
		req.send(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				verifyTransaction();
				return (true);
		}

		return (super.onOptionsItemSelected(item));
	}
}
