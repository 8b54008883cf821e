package it.vodafone.wallet.mobileticketing.container;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;

import it.vodafone.wallet.mobileticketing.R;
import it.vodafone.wallet.mobileticketing.TransportApp;

/**
 * Splash activity: shows activity_splash, then opens the transport section
 * after a short delay.
 */
public class TransportContainerActivity extends FragmentActivity {
	/**
	 * Timer tick interval in milliseconds; the splash lasts twice as long
	 */
	private final long splashDelayMillis = 1000;
	/**
	 * Total duration is twice the tick interval, 2 x 1000 = 2000 ms; ticks are ignored.
	 */
	private CountDownTimer splashTimer = new CountDownTimer(splashDelayMillis * 2, splashDelayMillis) {
		@Override
		public void onTick(long millisUntilFinished) {
            // not needed
		}

		@Override
		public void onFinish() {
			// Runs once when the countdown ends.
			openTransportSection();
		}
	};

	private void openTransportSection() {
		TransportApp.startTransportSection(this);
		// Finishing the splash removes it from the back stack, so Back does not return to it.
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// hide the action bar on older versions
		if (Build.VERSION.SDK_INT < 19) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
		splashTimer.start();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early cancels the pending start of the transport section.
		splashTimer.cancel();
		super.onDestroy();
	}
}
