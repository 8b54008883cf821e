/*
 * Shows the terms text of the cached catalog with Accept and Decline buttons, and returns the
 * user's choice as the activity result before closing.
 */
package it.vodafone.wallet.mobileticketing.activities.commons;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

/**
 * Shows the catalog's terms; Accept answers RESULT_OK, Decline RESULT_CANCELED.
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MobileTicketingResources.LayoutResources.activity_terms);
		((TextView) findViewById(MobileTicketingResources.IdResources.tvTerms_termsActivity))
				.setText(TicketCache.getInstance(getApplicationContext()).getTerms().getFirstLaunch());
		// Both buttons share onClick, which tells them apart by view id, and the catalog's terms
		// must already be in TicketCache when this screen starts, because the result of getTerms()
		// is used without a null check.
		findViewById(MobileTicketingResources.IdResources.btnAccept_termsActivity).setOnClickListener(this);
		findViewById(MobileTicketingResources.IdResources.btnDecline_termsActivity).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not Accept, which here can only be Decline, answers RESULT_CANCELED;
		// finish() delivers the result to the caller.
		setResult(v.getId() == MobileTicketingResources.IdResources.btnAccept_termsActivity ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
