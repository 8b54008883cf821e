/*
 * Acts as a pass-through launch screen. onCreate immediately starts HomeActivity with the same
 * intent action and FLAG_ACTIVITY_FORWARD_RESULT, so the result HomeActivity sets reaches whoever
 * started this activity, and then this activity finishes.
 */
package it.vodafone.wallet.mobileticketing.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.util.Logger;

public class SplashActivity extends Activity {
	private final static String TAG = SplashActivity.class.getCanonicalName();
	private final long delayMillis = 1000;
	private CountDownTimer splashTimer = new CountDownTimer(AppConfig.getDelayMillis(), delayMillis) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			Logger.log(TAG, "countDownSplash onFinish");
			startHomeActivity();
		}
	};

	private void startHomeActivity() {
		String action = getIntent().getAction();
		Logger.log(TAG, "startHomeActivity action " + action);
		// Copying the action keeps HomeActivity's create-card check working. Finishing right after
		// the start leaves HomeActivity as the only reply target for the forwarded result.
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		intent.setAction(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String callingPackage = getCallingPackage();
		Logger.log(TAG, "onCreate callingPackage " + callingPackage);
		startHomeActivity();
	}
}
