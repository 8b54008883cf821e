/*
 * Shows a dialog built from a custom layout with an optional title, an optional image loaded from
 * a URL, a message and two labelled buttons. Callers configure it through the chained setters and
 * addListener before showing it. onAttach stores the host activity as the context that
 * onCreateDialog later uses to inflate the layout and build the dialog. A tap on either button
 * calls the matching method on every registered listener in insertion order, empties the listener
 * list and dismisses the dialog.
 */
package it.vodafone.wallet.mobileticketing.activities.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class TwoButtonsDialogFragment extends DialogFragment {
	private String message, imageUrl, title;
	private Context context;
	private String leftButtonText, rightButtonText;
	/**
	 * Listeners added through addListener are cleared after the first button tap, so each
	 * registration is notified at most once.
	 */
	private List<TwoButtonsListener> listeners;

	public TwoButtonsDialogFragment() {
		listeners = new ArrayList<TwoButtonsListener>();
	}

	public TwoButtonsDialogFragment addListener(TwoButtonsListener listener) {
		this.listeners.add(listener);
		return this;
	}

	public TwoButtonsDialogFragment setTitle(String title) {
		this.title = title;
		return this;
	}

	public TwoButtonsDialogFragment setMessage(String message) {
		this.message = message;
		return this;
	}

	public TwoButtonsDialogFragment setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public TwoButtonsDialogFragment setLeftButtonText(String leftButtonText) {
		this.leftButtonText = leftButtonText;
		return this;
	}

	public TwoButtonsDialogFragment setRightButtonText(String rightButtonText) {
		this.rightButtonText = rightButtonText;
		return this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for onCreateDialog, which the fragment lifecycle calls after attachment, so the
		// builder and the inflater have a context.
		context = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = View.inflate(context,
				MobileTicketingResources.LayoutResources.dialog_two_buttons,
				null);

		Button btnLeft = (Button) dialogView
				.findViewById(MobileTicketingResources.IdResources.btnLeft_twoButtonsDialog);
		btnLeft.setText(leftButtonText);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls onLeftClick on every listener, then clears the list before dismissing so
				// that a later tap cannot reach the same listeners again.
				if (listeners.size() > 0) {
					for (TwoButtonsListener callback : listeners) {
						callback.onLeftClick();
					}
				}
				listeners.clear();
				dismiss();
			}
		});

		Button btnRight = (Button) dialogView
				.findViewById(MobileTicketingResources.IdResources.btnRight_twoButtonsDialog);
		btnRight.setText(rightButtonText);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the same sequence as the left button, but calls onRightClick.
				if (listeners.size() > 0) {
					for (TwoButtonsListener callback : listeners) {
						callback.onRightClick();
					}
				}
				listeners.clear();
				dismiss();
			}
		});

		ImageView imgPic = (ImageView) dialogView
				.findViewById(MobileTicketingResources.IdResources.imgPic_twoButtonsDialog);
		// With a URL, the image view shows the city drawable while loading and if loading fails,
		// and the image is cached in memory and on disk. Without a URL, the view is removed from
		// the layout.
		if (imageUrl != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(
							MobileTicketingResources.DrawableResources.ic_city)
					.showImageOnFail(
							MobileTicketingResources.DrawableResources.ic_city)
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(imageUrl, imgPic, options);
		} else {
			imgPic.setVisibility(View.GONE);
		}

		TextView tvMessage = (TextView) dialogView
				.findViewById(MobileTicketingResources.IdResources.tvMessage_twoButtonsDialog);
		tvMessage.setText(message);

		TextView tvTitle = (TextView) dialogView
				.findViewById(MobileTicketingResources.IdResources.tvTitle_twoButtonsDialog);
		// A null title removes the title view instead of leaving an empty line. The message has no
		// such check and is set even when it is null.
		if (title == null) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		builder.setView(dialogView);

		Dialog dialog = builder.create();
		// Clears the default window background so that the inflated layout supplies the visible
		// background.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	/**
	 * Each tap reaches a listener through exactly one of these two methods, because the list is
	 * cleared after any tap.
	 */
	public interface TwoButtonsListener {
		public void onLeftClick();

		public void onRightClick();
	}
}
