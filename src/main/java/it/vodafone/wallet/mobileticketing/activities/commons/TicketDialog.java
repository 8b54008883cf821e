/*
 * Shows a stored purchased ticket in a dialog with two faces, the detail list and the SMS the
 * ticket arrived as, which animated buttons swap. newInstance puts the ticket id in the arguments,
 * and onCreate loads the purchase record from TicketCache. onCreateDialog then reads that record
 * together with its city and ticket definition to fill the layout. Details are built as two
 * parallel columns of labels and values, alongside a collapsible validity description, a company
 * link and an ad section filled only when online. The optional dismiss listener is told after the
 * dismissal.
 */
package it.vodafone.wallet.mobileticketing.activities.commons;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.model.NamedValue;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketType;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

public class TicketDialog extends DialogFragment {


	/**
	 * Callback run after the dialog has been dismissed. SingleButtonDialog uses the same type.
	 */
	public interface DismissListener {
		void onDismissed();
	}

	/**
	 * The id travels in the fragment arguments so it survives the fragment being recreated.
	 * onCreate reads it back under the same key.
	 */
	public static TicketDialog newInstance(long ticketId) {
		TicketDialog dialog = new TicketDialog();
		Bundle args = new Bundle();
		args.putLong("arg_ticket_id", ticketId);
		dialog.setArguments(args);
		return dialog;
	}

	private DismissListener dismissListener;

	/**
	 * Loaded in onCreate and read throughout onCreateDialog, which therefore has to run
	 * afterwards.
	 */
	private LastCity ticket;
	
	private ViewGroup infoLayout, smsLayout;
	private ImageButton smsButton, infoButton;
	/**
	 * Set in onAttach and used as the context for the alert builder and for inflation.
	 */
	private Context activity;

	/**
	 * Label rows go into the left column in plain black on one line, cut with an ellipsis when too
	 * long.
	 */
	private void addLabel(int resId, LinearLayout lytInfoLabels) {
		String text = getString(resId);
		addLabelText(text, lytInfoLabels);
	}

	private void addLabelText(String text, LinearLayout lytInfoLabels) {
		TextView tv = new TextView(getActivity());
		tv.setTextColor(getResources().getColor(MobileTicketingResources.ColorResources.black));
		tv.setSingleLine(true);
	    tv.setMaxLines(1);
	    tv.setEllipsize(TextUtils.TruncateAt.END);
	    tv.setText(text);
	    lytInfoLabels.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
	}
	
	/**
	 * Each value call is paired with a label call so that the two columns keep the same number of
	 * rows and stay aligned.
	 */
	private void addValueLine(String text, LinearLayout lytInfoValues) {
		addValueText(text, lytInfoValues, 1);
	}
	
	/**
	 * Values are bold dark red. Only a numLines of 1 forces single-line mode; otherwise the text
	 * wraps up to numLines lines before ellipsizing.
	 */
	private void addValueText(String text, LinearLayout lytInfoValues, int numLines) {
		TextView tv = new TextView(getActivity());
		tv.setTextColor(getResources().getColor(MobileTicketingResources.ColorResources.darkRed));
		tv.setTypeface(null, Typeface.BOLD);
		if (numLines ==1)
			tv.setSingleLine(true);
	    tv.setMaxLines(numLines);
	    tv.setEllipsize(TextUtils.TruncateAt.END);
	    tv.setText(text);
	    lytInfoValues.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
	}

	
	public TicketDialog setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing argument yields id 0, which is then looked up like any other id.
		long ticketId = getArguments().getLong("arg_ticket_id", 0);
		ticket = TicketCache.getInstance(getActivity().getApplicationContext())
				.getLegacyTicket(ticketId);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View view = View.inflate(activity,MobileTicketingResources.LayoutResources.dialog_ticket, null);
		
		Button okButton = (Button) view.findViewById(MobileTicketingResources.IdResources.btn_ticketDialog);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// infoLayout and smsLayout are the two faces, and after each toggle animation one face is
		// shown and the other is gone.
		infoLayout = (ViewGroup) view.findViewById(MobileTicketingResources.IdResources.lytInfo_ticketDialog);
		smsLayout = (ViewGroup) view.findViewById(MobileTicketingResources.IdResources.lytSms_ticketDialog);
		
		smsButton = (ImageButton) view.findViewById(MobileTicketingResources.IdResources.btnSwitchToSms_ticketDialog);
		infoButton = (ImageButton) view.findViewById(MobileTicketingResources.IdResources.btnSwitchToInfo_ticketDialog);
		// Switches to the SMS face: the detail face fades out, then the SMS face fades in.
		// Meanwhile the SMS button shrinks horizontally to nothing and the info button grows back
		// in its place.
		smsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnimatorSet animatorSet = new AnimatorSet();

				// The SMS face becomes visible only when its fade-in begins, and the detail face
				// is removed once that fade-in ends, so the detail face leaves only after it is
				// fully transparent.
				ObjectAnimator fadeInSmsLayout = ObjectAnimator.ofFloat(smsLayout, "alpha",  0f, 1f);
				fadeInSmsLayout.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						smsLayout.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						infoLayout.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
				ObjectAnimator fadeOutInfoLayout = ObjectAnimator.ofFloat(infoLayout, "alpha", 1f, 0f);
                ObjectAnimator hideSmsButton = ObjectAnimator.ofFloat(smsButton, "scaleX", 1f, 0f);
                ObjectAnimator showInfoButton = ObjectAnimator.ofFloat(infoButton, "scaleX", 0f, 1f);

                AnimatorSet content = new AnimatorSet();
                content.playSequentially(fadeOutInfoLayout, fadeInSmsLayout);

                AnimatorSet button = new AnimatorSet();
                button.playSequentially(hideSmsButton, showInfoButton);

                // The 250 ms applies to each child animation, so each sequential pair takes 500 ms
                // and the content pair and the button pair finish together.
                animatorSet.setDuration(250);
                animatorSet.playTogether(content, button);
				animatorSet.start();
			}
		});
		// Mirrors the SMS button handler, swapping the two faces and the two buttons in the other
		// direction.
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				AnimatorSet animatorSet = new AnimatorSet();

				// Visibility changes again wait for this fade-in's start and end, as in the SMS
				// direction.
				ObjectAnimator fadeInInfoLayout = ObjectAnimator.ofFloat(infoLayout, "alpha", 0f, 1f);
				fadeInInfoLayout.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						infoLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {}

					@Override
					public void onAnimationEnd(Animator animation) {
						smsLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {}
				});
                ObjectAnimator fadeOutSmsLayout = ObjectAnimator.ofFloat(smsLayout, "alpha", 1f, 0f);

                ObjectAnimator hideInfoButton = ObjectAnimator.ofFloat(infoButton, "scaleX", 1f, 0f);
                ObjectAnimator showSmsButton = ObjectAnimator.ofFloat(smsButton, "scaleX", 0f, 1f);

                AnimatorSet content = new AnimatorSet();
				content.playSequentially(fadeOutSmsLayout, fadeInInfoLayout);

                AnimatorSet button = new AnimatorSet();
				button.playSequentially(hideInfoButton, showSmsButton);

				animatorSet.setDuration(250);
				animatorSet.playTogether(content, button);
				animatorSet.start();
			}
		});

		// The city and its ticket entry are read without null checks, so both have to exist in the
		// cache for the purchase record.
		City city = TicketCache.getInstance(getActivity()
				.getApplicationContext()).findCity(ticket.getCityId());
		// cityTicket is the catalogue definition giving type, company, logo, validity text and
		// fallback ad data. ticket holds this purchase's own values.
		final Ticket cityTicket = city.getTicket(ticket.getTicketId());

		TextView cityName = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvTitle_ticketDialog);
		// Without a matching ticket type, the title keeps whatever text the layout gives it.
		TicketType ticketType = TicketCache.getInstance(getActivity())
				.getTicketType(cityTicket.getTicketType());
		if (ticketType != null) {
			cityName.setText(getString(MobileTicketingResources.StringResources.ticket_generic_title, ticketType.getName()));
		}
		
		ImageView img = (ImageView) view.findViewById(MobileTicketingResources.IdResources.imgCompany_ticketDialog);
		// The company logo is cached in memory and on disc, and the city icon shows while loading
		// and when the download fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageOnFail(MobileTicketingResources.DrawableResources.ic_city)
				.showImageOnLoading(MobileTicketingResources.DrawableResources.ic_city).build();
		ImageLoader.getInstance().displayImage(cityTicket.getCompanyLogoUrl(), img, options);

		TextView tvCompanyService = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvCompany_ticketDialog);
		// Company and city name share one text view, separated by a blank line.
		tvCompanyService.setText(cityTicket.getTransportCompany() + "\n\n" + city.getName());

		final TextView descriptionShortTv = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvName_ticketDialog);


		descriptionShortTv.setText(ticket.getName());



		TextView tvSmsText = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvText_ticketDialog);
		tvSmsText.setText(ticket.getSmsText());
		TextView tvSmsSender = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvSmsSender_ticketDialog);
		// The sender label and value form one string, and only the label part is bold. For a
		// 7-character label, chars 0 to 7 are bold, and the sender after the space is not.
		String text = getText(MobileTicketingResources.StringResources.sender) + " " + ticket.getSmsSender();
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(text);
        spanTxt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, getText(MobileTicketingResources.StringResources.sender).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvSmsSender.setText(spanTxt);
		
		TextView tvSmsDate = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvSmsDate_ticketDialog);
		// Same pattern as the sender line, bolding only the date label.
		text = getText(MobileTicketingResources.StringResources.date) + " " + ticket.getSmsDate();
		spanTxt = new SpannableStringBuilder(text);
		spanTxt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, getText(MobileTicketingResources.StringResources.date).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tvSmsDate.setText(spanTxt);		
		LinearLayout lytInfoLabels = (LinearLayout) view.findViewById(MobileTicketingResources.IdResources.lytInfoLabels_ticketDialog);
		LinearLayout lytInfoValues = (LinearLayout) view.findViewById(MobileTicketingResources.IdResources.lytInfoValues_ticketDialog);

		// Each optional detail row is added only when its text is non-null and non-empty.
		if (ticket.getPrice() != null
				&& !ticket.getPrice().equals(""))
		{
			addLabel(MobileTicketingResources.StringResources.price, lytInfoLabels);
			addValueLine(ticket.getPrice(), lytInfoValues);
		}
		if (ticket.getPurchaseDay() != null
				&& !ticket.getPurchaseDay().equals(""))
		{
			addLabel(MobileTicketingResources.StringResources.emitted, lytInfoLabels);
			// Purchase day and time are joined with a space. Only the day is checked, so the time
			// is printed as it is.
			addValueLine(ticket.getPurchaseDay() + " " + ticket.getPurchaseTime(), lytInfoValues);
		}

		// Duration, and under it the expiry, appear only when a validity unit exists. For example,
		// length 90 with unit min gives the value "90 min".
		if (ticket.getValidityUnit() != null
				&& !ticket.getValidityUnit().equals(""))
		{
			addLabel(MobileTicketingResources.StringResources.duration, lytInfoLabels);
			addValueLine(ticket.getValidityLength() + " " + ticket.getValidityUnit(), lytInfoValues);
			if (ticket.getExpiryDay() != null
					&& !ticket.getExpiryDay().equals(""))
			{
				addLabel(MobileTicketingResources.StringResources.expired, lytInfoLabels);
				addValueLine(ticket.getExpiryDay() + " " + ticket.getExpiryTime(), lytInfoValues);

			}
		}
		
		// Named extra fields are preceded by a small spacer in both columns so they form a
		// separate block at matching heights.
		if (ticket.getFieldValues().size()>0)
		{
			lytInfoLabels.addView(new Space(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(MobileTicketingResources.DimenResources.padding_veryVerySmall));
			lytInfoValues.addView(new Space(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(MobileTicketingResources.DimenResources.padding_veryVerySmall));			
	        for (NamedValue item : ticket.getFieldValues()) {
				addLabelText(item.getName(), lytInfoLabels);
				addValueLine(item.getValue(), lytInfoValues);				
			}
		}
		// A closing spacer in both columns separates the rows above from the sender and code rows,
		// keeping the two columns in step.
		lytInfoLabels.addView(new Space(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(MobileTicketingResources.DimenResources.padding_veryVerySmall));
		lytInfoValues.addView(new Space(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(MobileTicketingResources.DimenResources.padding_veryVerySmall));		
		
		if (ticket.getSmsSender() != null
				&& !ticket.getSmsSender().equals(""))
		{
			addLabel(MobileTicketingResources.StringResources.sender, lytInfoLabels);
			addValueLine(ticket.getSmsSender(), lytInfoValues);
		}
		
		if (ticket.getCode() != null
				&& !ticket.getCode().equals(""))
		{
			addLabel(MobileTicketingResources.StringResources.code, lytInfoLabels);
			// The code is the only value allowed to wrap onto a second line.
			addValueText(ticket.getCode(), lytInfoValues, 2);
		}
		
		final TextView descriptionShort = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvDescriptionShort_ticketDialog);

		descriptionShort.setText(cityTicket.getValidityPeriodDescription());
		// Line count is only known after layout, so the check waits for the first pre-draw. The
		// listener removes itself at once so the check runs a single time.
		descriptionShort.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				descriptionShort.getViewTreeObserver().removeOnPreDrawListener(this);

				// Up to two lines, the full text simply stays. Beyond that it is clipped to two
				// lines, and a read-more toggle between the short and long layouts is wired.
				if (descriptionShort.getLineCount() > 2) {
					descriptionShort.setMaxLines(2);

					ViewGroup shortLayout = (ViewGroup) view.findViewById(MobileTicketingResources.IdResources.lytDescriptionShort_ticketDialog);
					final ViewGroup longLayout = (ViewGroup) view.findViewById(MobileTicketingResources.IdResources.lytDescriptionLong_ticketDialog);
					TextView readMore = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvReadMore_ticketDialog);
					readMore.setVisibility(View.VISIBLE);

					TextView descriptionLong = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvDescriptionLong_ticketDialog);
					descriptionLong.setText(cityTicket.getValidityPeriodDescription());

					// Each layout's tag points at the other, so each click handler finds its
					// counterpart from the clicked view alone.
					shortLayout.setTag(longLayout);
					longLayout.setTag(shortLayout);
					
					// Expanding first makes the long layout visible and grows it vertically. The
					// long layout then fades in while the short one fades out, and finally the
					// short layout collapses vertically.
					shortLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							Log.w("anim", "short clikked");
							final ViewGroup longLayout = (ViewGroup) v.getTag();
			
							AnimatorSet animatorSet = new AnimatorSet();

	                        ObjectAnimator showLong = ObjectAnimator.ofFloat(longLayout, "scaleY", 0f, 1f);
                            ObjectAnimator hideShort = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
                            ObjectAnimator inLong = ObjectAnimator.ofFloat(longLayout, "alpha", 0f, 1f);
                            ObjectAnimator outShort = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);

                            AnimatorSet inOut = new AnimatorSet();
                            inOut.playTogether(inLong, outShort);
                            animatorSet.setDuration(250);
                            animatorSet.playSequentially(showLong, inOut, hideShort);
	                        animatorSet.start();

	                        // The long layout is made visible as the animation starts so that its
	                        // growth can be seen.
	                        longLayout.setVisibility(View.VISIBLE);
						}
					});
					
					// Collapsing mirrors expansion: the short layout grows back, then fades in
					// while the long one fades out, and then the long layout shrinks.
					longLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							Log.w("anim", "long clikked");
							final ViewGroup shortLayout = (ViewGroup) v.getTag();

							AnimatorSet animatorSet = new AnimatorSet();
							
	                        ObjectAnimator showShort = ObjectAnimator.ofFloat(shortLayout, "scaleY", 0f, 1f);
							ObjectAnimator hideLong = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
                            ObjectAnimator inShort = ObjectAnimator.ofFloat(shortLayout, "alpha", 0f, 1f);
                            ObjectAnimator outLong = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);

                            AnimatorSet inOut = new AnimatorSet();
                            inOut.playTogether(inShort, outLong);
                            animatorSet.setDuration(250);
                            animatorSet.playSequentially(showShort, inOut, hideLong);
                            animatorSet.start();

                            animatorSet.addListener(new Animator.AnimatorListener() {

	                        	@Override
								public void onAnimationStart(Animator animation) {}

								@Override
								public void onAnimationRepeat(Animator animation) {}

								@Override
								public void onAnimationEnd(Animator animation) {
									// Once the whole sequence ends, the long layout is set to gone
									// so it no longer takes space.
									longLayout.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}

							});

                            v.setVisibility(View.VISIBLE);

						}
					});
				}
				// Returning false cancels this draw pass, so the next pass uses the two-line limit
				// just applied.
				return false;
			}
		});
		
		TextView tvCompanyUrl = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvCompanyUrl_ticketDialog);
		tvCompanyUrl.setPaintFlags(tvCompanyUrl.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		tvCompanyUrl.setText(cityTicket.getCompanyUrl().replaceAll("http(s)?://", ""));
		
		ViewGroup tvLytCompanyService = (ViewGroup) view.findViewById(MobileTicketingResources.IdResources.lytCompany_ticketDialog);
		tvLytCompanyService.setTag(cityTicket.getCompanyUrl());
		tvLytCompanyService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked again at click time with true as the second argument,
				// and the link opens only when online.
				if(TransportApp.isOnline(getActivity(), true)) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String)v.getTag()));
					startActivity(i);
				}
			}
		});

		// The ad section is filled only when online at build time. Offline, it keeps the layout's
		// defaults.
		boolean online = TransportApp.isOnline(getActivity(), false);
		if(online) {
			ViewGroup tvLytAd = (ViewGroup) view.findViewById(MobileTicketingResources.IdResources.lytAd_ticketDialog);
			// The purchase's own ad URL wins, and an empty one falls back to the definition's
			// secondary URL. With neither, the ad area gets no click handler.
			String adUrl = ticket.getAdUrl();
			if(adUrl == null || adUrl.equals(""))
				adUrl = cityTicket.getTicketSecondaryUrl();
			if(adUrl != null && !adUrl.equals("")) {
				tvLytAd.setTag(adUrl);
				tvLytAd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fragment may be detached by click time, so getActivity is checked
						// first. resolveActivity avoids starting an intent that no installed app
						// can handle.
						if(getActivity() != null && TransportApp.isOnline(getActivity(), true)) {
							PackageManager packageManager = getActivity().getPackageManager();
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
							if (i.resolveActivity(packageManager) != null) {
								startActivity(i);
							}
						}
					}
				});
			}


			ImageView imgAd = (ImageView) view.findViewById(MobileTicketingResources.IdResources.imgAd_ticketDialog);
			// Ad images are cached neither in memory nor on disc, so they are fetched again each
			// time the dialog is built.
			DisplayImageOptions adOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
					.cacheOnDisc(false).build();

			// Same fallback order as the ad URL: the purchase's value first, then the definition's
			// secondary image.
			String adImageUrl = ticket.getAdImageUrl();
			if(adImageUrl == null || adImageUrl.equals(""))
				adImageUrl = cityTicket.getTicketSecondaryImageUrl();

			ImageLoader.getInstance().displayImage(adImageUrl, imgAd, adOptions);


			TextView tvText = (TextView) view.findViewById(MobileTicketingResources.IdResources.tvAd_ticketDialog);
			String ticketSecondaryLabel = ticket.getAdLabel();
			if(ticketSecondaryLabel == null || ticketSecondaryLabel.equals(""))
				ticketSecondaryLabel = cityTicket.getTicketSecondaryLabel();

			// With no label from either source, the text view is hidden.
			if(ticketSecondaryLabel == null || ticketSecondaryLabel.equals(""))
				tvText.setVisibility(View.GONE);
			else {
				tvText.setText(ticketSecondaryLabel);
			}
		}
		dialogBuilder.setView(view);

		Dialog dialog = dialogBuilder.create();
		// A transparent window background lets only the inflated layout's own shape show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		return dialog;

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener runs after the fragment's own dismiss handling.
		super.onDismiss(dialog);
		if(dismissListener != null)
			dismissListener.onDismissed();
	}
}
