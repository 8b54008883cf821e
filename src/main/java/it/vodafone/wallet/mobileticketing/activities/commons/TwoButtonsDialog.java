/*
 * Shows a plain AlertDialog with a custom two-button layout, a message, an optional title and an
 * optional picture. All content comes from fields read when onCreate runs, so they have to hold
 * their values before the dialog is first shown. Either button runs its matching callback on every
 * registered listener in order and then dismisses.
 */
package it.vodafone.wallet.mobileticketing.activities.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;

import java.util.ArrayList;
import java.util.List;

public class TwoButtonsDialog extends AlertDialog {


	private String leftButtonText, rightButtonText, imageUrl, title, message;
	private int imageResId;
	/**
	 * Unlike in SingleButtonDialog, listeners stay registered after a click, so they are notified
	 * again if the dialog is shown and pressed again.
	 */
	private List<TwoButtonsDialogFragment.TwoButtonsListener> buttonListeners = new ArrayList<TwoButtonsDialogFragment.TwoButtonsListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MobileTicketingResources.LayoutResources.dialog_two_buttons);

		Button leftButton = (Button) findViewById(MobileTicketingResources.IdResources.btnLeft_twoButtonsDialog);
		leftButton.setText(leftButtonText);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(buttonListeners.size() > 0) {
					for (TwoButtonsDialogFragment.TwoButtonsListener listener : buttonListeners) {
						listener.onLeftClick();
					}
				}
				dismiss();
			}
		});

		Button rightButton = (Button) findViewById(MobileTicketingResources.IdResources.btnRight_twoButtonsDialog);
		rightButton.setText(rightButtonText);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListeners.size() > 0) {
					for (TwoButtonsDialogFragment.TwoButtonsListener listener : buttonListeners) {
						listener.onRightClick();
					}
				}
				dismiss();
			}
		});

		ImageView img = (ImageView) findViewById(MobileTicketingResources.IdResources.imgPic_twoButtonsDialog);
		// The picture source is chosen in order. A URL is loaded through the image loader, with
		// the city icon as placeholder and failure image. Otherwise a positive resource id is
		// shown directly, and with neither the image view is hidden.
		if (imageUrl != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(MobileTicketingResources.DrawableResources.ic_city)
					.showImageOnFail(MobileTicketingResources.DrawableResources.ic_city)
					.cacheInMemory(true)
					.cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(imageUrl, img, options);
		} else if (imageResId > 0) {
			img.setImageResource(imageResId);
		}
		else {
			img.setVisibility(View.GONE);
		}


		TextView text = (TextView) findViewById(MobileTicketingResources.IdResources.tvMessage_twoButtonsDialog);
		text.setText(message);

		TextView titleView = (TextView) findViewById(MobileTicketingResources.IdResources.tvTitle_twoButtonsDialog);
		// A null title hides the title view, while any other value, even an empty one, is shown.
		if(title == null) {
			titleView.setVisibility(View.GONE);
		}else {
			titleView.setText(title);
		}
	}


	/**
	 * The constructor is protected, so instances come from subclasses or from this package.
	 */
	protected TwoButtonsDialog(Context context) {
		super(context);
	}
}
