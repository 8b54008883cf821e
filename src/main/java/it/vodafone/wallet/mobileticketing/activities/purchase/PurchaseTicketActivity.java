/*
 * Shows one ticket's details, collects the extra user fields the ticket asks for and starts its
 * purchase by one of two payment methods. onCreate resolves the ticket from the intent's city and
 * ticket ids. setUpControls fills the views, builds one input row per valid TicketInfo prefilled
 * from the activity's preferences, and presets the payment radio buttons. The purchase button runs
 * onClick's steps in order: availability, payment method, field rules, saving the values, then the
 * ticket limit. Smart pass opens CreditCardPurchaseActivity; mobile pay compares price with credit
 * and shows a dialog whose right button reaches proceedPurchase.
 */
package it.vodafone.wallet.mobileticketing.activities.purchase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.ColorResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.DrawableResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.IdResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.LayoutResources;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources.StringResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.BaseActivity;
import it.vodafone.wallet.mobileticketing.activities.commons.SingleButtonDialog;
import it.vodafone.wallet.mobileticketing.activities.commons.TwoButtonsDialogFragment;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketInfo;
import it.vodafone.wallet.mobileticketing.services.PurchaseService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PurchaseTicketActivity extends BaseActivity implements View.OnClickListener, TwoButtonsDialogFragment.TwoButtonsListener{
	private Ticket ticket;
	private RadioButton mobilePayRadio, smartPassRadio;
    /**
     * Fields for the ticket's valid TicketInfo entries in list order, skipping invalid ones; null
     * when the ticket has no additional info, and empty when every entry is invalid.
     */
    private List<EditText> userInfoFields;
	/**
	 * onClick sets this to false after the insufficient-credit dialog, so that dialog's right
	 * button only shows a toast in proceedPurchase. Either confirmation dialog sets it back to
	 * true.
	 */
	private boolean canRecharge = true;
	private ImageView ticketImage;
	
	/**
	 * proceedPurchase passes null as ncard; onBackPressed is called once the service has been
	 * started.
	 */
	private void startPurchase(String ticketcode, String nicknameUser, String ncard, List<String> additionalInfo) {
		PurchaseService pService = new PurchaseService(this, ticketcode, nicknameUser, ncard, additionalInfo);
		
		pService.start();
		
		onBackPressed();
	}
	
	private void setUpControls()
	{
		// setup buttons
		findViewById(IdResources.btnBack_purchaseTicketActivity).setOnClickListener(this);
		findViewById(IdResources.btnPurchase_purchaseTicketActivity).setOnClickListener(this);

		// setup ticket image
		ticketImage = (ImageView) findViewById(IdResources.imgCompany_purchaseTicketActivity);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(DrawableResources.ic_city).
				showImageOnFail(DrawableResources.ic_city).cacheInMemory(true).cacheOnDisc(true).build();
		// The city icon shows while the logo loads and if loading fails. ImageRefreshTask later
		// drops the cached copies so the logo is fetched again.
		ImageLoader.getInstance().displayImage(ticket.getCompanyLogoUrl(), ticketImage, options);
		
		// company name & city
		TicketCache cache = TicketCache.getInstance(getApplicationContext());
		City city = cache.findCity(ticket.getCityId());
		TextView tvCompany = (TextView) findViewById(IdResources.tvCompany_purchaseTicketActivity);
		tvCompany.setText(ticket.getTransportCompany() + "\n\n" + city.getName());
		
		// ticket name
		final TextView tvName = (TextView) findViewById(IdResources.tvTicketName_purchaseTicketActivity);
		tvName.setText(ticket.getTicketName());
		
		// ticket description
		final TextView tvDescription = (TextView) findViewById(IdResources.tvTicketDescription_purchaseTicketActivity);
		tvDescription.setText(ticket.getTicketDescription());
		
		// setup scroll
		tvName.setMovementMethod(new ScrollingMovementMethod());
		
		// check if the description is too long
		tvDescription.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			// Runs once, before the first draw, when the description's line count is known, and
			// removes itself first. Text longer than three lines is cut to three, the read-more
			// label appears, and tapping the description area opens the full text in a dialog.
			// Returning false cancels this frame, so the next frame draws with the new limit.
			@Override
			public boolean onPreDraw()
			{
				tvDescription.getViewTreeObserver().removeOnPreDrawListener(this);
				
				if(tvDescription.getLineCount() > 3)
				{
				    tvDescription.setMaxLines(3);
				    findViewById(IdResources.tvReadMore_purchaseTicketActivity).setVisibility(View.VISIBLE);
				    
					findViewById(IdResources.lytDescription_purchaseTicketActivity).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SingleButtonDialog singleBtnDialog = new SingleButtonDialog();
							singleBtnDialog.setTitle(ticket.getTicketName());
							singleBtnDialog.setMessage(ticket.getTicketDescription());
							singleBtnDialog.setButtonText(getString(StringResources.close));
							singleBtnDialog.show(getFragmentManager(), null);
						}
					});
				}
				
				return (false);
			}
		});
		
		// ticket price
		if(ticket.getPrice() != null && !ticket.getPrice().isEmpty())
		{
			TextView tvPrice = (TextView) findViewById(IdResources.tvTicketPrice_purchaseTicketActivity);
			String price = String.format(getString(StringResources.price_euro), ticket.getPrice());
			SpannableStringBuilder ssb = new SpannableStringBuilder(price);
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(ColorResources.darkRed));
			StyleSpan bss = new StyleSpan(Typeface.BOLD);
			// Colour and bold cover the text from index 7 to the end, a fixed offset into the
			// formatted price_euro text. That text must be at least 7 characters long, since
			// setSpan rejects a start past the end.
			ssb.setSpan(fcs, 7, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(bss, 7, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			tvPrice.setText(ssb);
		}
		
		// ticket duration
		if(ticket.getValidityPeriodLength() != null && !ticket.getValidityPeriodLength().isEmpty() && ticket.getValidityPeriodUnit() != null && !ticket.getValidityPeriodUnit().isEmpty())
		{
			TextView tvDuration = (TextView) findViewById(IdResources.tvTicketDuration_purchaseTicketActivity);
			String duration = ticket.getValidityPeriodLength() + " " + ticket.getValidityPeriodUnit();
			String additional = getString(StringResources.ticket_duration_minutes);
			String durationFormatted = String.format(additional, duration);
			SpannableStringBuilder ssb = new SpannableStringBuilder(durationFormatted);
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(ColorResources.darkRed));
			StyleSpan bss = new StyleSpan(Typeface.BOLD);
			// As with the price, the styled part starts at a fixed offset, here 8 characters into
			// the formatted text.
			ssb.setSpan(fcs, 8, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(bss, 8, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			tvDuration.setText(ssb);
		}
		
		// ticket smsPrice
		TextView tvSmsPrice = (TextView) findViewById(IdResources.tvRequestPrice_purchaseTicketActivity);
		if(ticket.getSmsPrice() != null)
		{
			String smsPrice = ticket.getSmsPrice();
			tvSmsPrice.setText(smsPrice);
		}
		else
		{
			// Without an SMS price, the line is removed from the layout rather than left empty.
			tvSmsPrice.setVisibility(View.GONE);
		}
		// fill the user info container
		ViewGroup userInfoContainer = (ViewGroup)findViewById(IdResources.lytUserInfoList__purchaseTicketActivity);
		
		// getAdditionalInfo() must not return null here. With an empty list, userInfoFields stays
		// null and the container stays hidden.
		if(ticket.getAdditionalInfo().size() > 0)
		{
			userInfoFields = new ArrayList<EditText>(ticket.getAdditionalInfo().size());

			// add a row for each valid field
			for(TicketInfo info : ticket.getAdditionalInfo())
			{
				// Invalid entries get no row, so field indices drop behind info indices; onClick
				// maps between them with a separate counter. Saved values are read from the
				// activity-private preferences, keyed by info code.
				if(info.isValid())
				{
					// read the saved value
					String fieldValue = getPreferences(MODE_PRIVATE).getString(info.getCode(), null);
					
					// instantiate the row
					ViewGroup rowUserInfo = (ViewGroup)getLayoutInflater().inflate(LayoutResources.row_user_info, userInfoContainer, false);
					// The row was inflated without being attached, so it gets full width and
					// content height before addView adds it to the container.
					rowUserInfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					// label
					TextView label = (TextView)rowUserInfo.findViewById(IdResources.tvLabel_userInfoRow);
					label.setText(info.getCode());

					// edit text field
					final EditText userInfo = (EditText)rowUserInfo.findViewById(IdResources.etUserInfo_userInfoRow);
					userInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					// Forces upper case with Italian rules: when the text differs from its
					// upper-case form, it is replaced and the cursor is put back at the original
					// length. For example, typed "ab" becomes "AB". The replacement fires this
					// watcher again, but the text then matches and nothing more happens. Because
					// this watcher is registered before the saved value is set, restored values
					// are upper-cased too.
					userInfo.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}
						
						@Override
						public void afterTextChanged(Editable s)
						{
							String str = s.toString();
							String upper = str.toUpperCase(Locale.ITALY);
							
							if(!str.equals(upper))
							{
								userInfo.setText(upper);
								userInfo.setSelection(str.length());
							}
						}
					});

					if(fieldValue != null)
					{
						userInfo.setText(fieldValue);
						userInfo.setSelection(fieldValue.length());
					}
					else
						userInfo.setHint(info.getLabel());
						
					// Clears the selected state that onClick sets on a field that fails
					// validation, so the marking goes away as soon as the field is edited.
					userInfo.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
							if(userInfo.isSelected() == true)
								userInfo.setSelected(false);
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}
						
						@Override
						public void afterTextChanged(Editable s)
						{
						}
					});
					
					// Fields and rows are added in the same order as the valid infos, which the
					// index mapping in onClick and the save loop rely on.
					userInfoFields.add(userInfo);
					userInfoContainer.addView(rowUserInfo);
				}
			}

			// show the container
			userInfoContainer.setVisibility(View.VISIBLE);
		}
		
		// payment options
		mobilePayRadio = (RadioButton) findViewById(IdResources.radioMobilePay_purchaseTicketActivity);
		smartPassRadio = (RadioButton) findViewById(IdResources.radioSmartPass_purchaseTicketActivity);
		
		// mobilePay
		switch(ticket.getMobilePayVisibility())
		{
			// disabled
			case DISABLED:
				// A disabled or hidden mobile pay option preselects smart pass.
				mobilePayRadio.setEnabled(false);
				smartPassRadio.setChecked(true);
				break;
			// invisible
			case INVISIBLE:
				mobilePayRadio.setVisibility(View.GONE);
				smartPassRadio.setChecked(true);
				break;
			// enabled
			default:
				break;
		}
		
		// smartPass
		switch(ticket.getOtherVisibility())
		{
			// disabled
			case DISABLED:
				// A disabled or hidden smart pass breaks out, and mobile pay is checked after the
				// switch. An enabled smart pass returns first, so with both methods enabled
				// nothing is preselected and onClick asks for a choice.
				smartPassRadio.setEnabled(false);
				break;
			// invisible
			case INVISIBLE:
				smartPassRadio.setVisibility(View.GONE);
				break;
			// enabled
			default:
				return;
		}
		
		mobilePayRadio.setChecked(true);
	}

	/**
	 * Starts the purchase only when canRecharge is true. It passes the ticket's short code and
	 * keyword, no card value, and the field texts (null when there are no fields). It then
	 * refreshes the logo in the background when online. When canRecharge is false, it only shows a
	 * toast.
	 */
	private void proceedPurchase()
	{
		if(canRecharge)
		{
			// create the user information list
			List<String> additionalInfo = null;
		
			// check if more user info are to be stored
			if(userInfoFields != null && userInfoFields.size() > 0)
			{
				additionalInfo = new ArrayList<String>(userInfoFields.size());
				
				
				for(EditText field : userInfoFields)
					additionalInfo.add(field.getText().toString());
			}
			startPurchase(ticket.getShortCode(), ticket.getKeyword(), null, additionalInfo);
			
			// refresh the company image
			if(TransportApp.isOnline(PurchaseTicketActivity.this, false))
				new ImageRefreshTask(ticketImage).execute(ticket.getCompanyLogoUrl());
		}
		else{
			
			Toast.makeText(getApplicationContext(), "Vai alla sezione ricarica", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	@Override
	public void onLeftClick()
	{
		// user hit no in the dialog
	}

	/**
	 * Both mobile pay dialogs send their right button here, and canRecharge tells the confirmation
	 * apart from the insufficient-credit case.
	 */
	@Override
	public void onRightClick()
	{
		proceedPurchase();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		if(id == IdResources.btnBack_purchaseTicketActivity)
		{
			finish();
		}
		else if(id == IdResources.btnPurchase_purchaseTicketActivity)
		{
			/**
			 * Check if both the ticket and its city are disabled
			 */
			if(ticket.isDisabled() && TicketCache.getInstance(getApplicationContext()).findCity(ticket.getCityId()).isDisabled())
			{
				// The ticket is refused only when both it and its city are disabled; a disabled
				// ticket in an enabled city passes this check.
				Toast.makeText(getApplicationContext(), StringResources.this_ticket_is_not_available, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			/**
			 * Check that a payment method has been selected
			 */
			boolean validInformation = mobilePayRadio.isChecked() == true || smartPassRadio.isChecked() == true;
			
			// Neither radio is checked when both methods are enabled, because setUpControls then
			// preselects none.
			if(validInformation == false)
			{
				Toast.makeText(getApplicationContext(), StringResources.select_payment_method, Toast.LENGTH_SHORT).show();
				return;
			}
			
			/**
			 * Check field values
			 */
			if(userInfoFields != null)
			{
				// i walks all infos while realIndex advances only on valid ones. For infos [A
				// valid, B invalid, C valid], i = 2 reads field 1. Every failing field is marked
				// and gets its own toast before the method returns.
				for(int i = 0, realIndex = 0; i < ticket.getAdditionalInfo().size(); i++)
				{
					// check each field
					if(ticket.getAdditionalInfo().get(i).isValid())
					{
						EditText field = userInfoFields.get(realIndex++);
						String value = field.getText().toString();
						TicketInfo fieldRules = ticket.getAdditionalInfo().get(i);
						
						// validate the value
						if(value.length() < fieldRules.getCount() || value.length() > fieldRules.getTotal() || !value.matches("[a-zA-Z0-9 ]+"))
						{
							// A value fails when its length is outside getCount()..getTotal()
							// inclusive, or when it holds anything other than ASCII letters,
							// digits and spaces. The regex needs at least one character, so an
							// empty field always fails.
							field.setSelected(true);
							
							Toast.makeText(getApplicationContext(), getText(StringResources.check_field) + " " + fieldRules.getCode().toLowerCase(Locale.ITALY), Toast.LENGTH_SHORT).show();
							
							validInformation = false;
						}
					}
				}
			}
			
			if(validInformation == false)
				return;
			
			/**
			 * Save the user info fields
			 */				
			List<TicketInfo> ticketInfo = ticket.getAdditionalInfo();
			
			// userInfoFields is non-null here, because a non-empty info list created it in
			// setUpControls. Values are stored under their info codes, so fields with the same
			// code on different tickets share one stored value.
			if(ticketInfo.size() > 0)
			{
				SharedPreferences.Editor prefs = getPreferences(MODE_PRIVATE).edit();
				
				for(int i = 0, realIndex = 0; i < ticketInfo.size(); i++)
				{
					// check if the field is valid
					if(ticketInfo.get(i).isValid())
					{
						prefs.putString(ticketInfo.get(i).getCode(), userInfoFields.get(realIndex++).getText().toString());
					}
				}

				prefs.apply();
			}
			// The ticket limit applies only when the SIM is NFC compatible. A stored count at or
			// above AppConfig.getMaxTickets() shows a dialog and stops the purchase, after the
			// field values have already been saved.
			if(TransportApp.isSimNfcCompatible()){
				
				int ticketsCount = TicketCache.getInstance(getApplicationContext()).getCounter();
                if(ticketsCount >= AppConfig.getMaxTickets())
                {
                	SingleButtonDialog b = new SingleButtonDialog();
					b.setTitle(getString(StringResources.too_many_tickets));
					b.setMessage(String.format(getString(StringResources.delete_ticket_before_buy_new_one), String.valueOf(ticketsCount)));
					b.setButtonText(getString(android.R.string.ok));
					b.show(getFragmentManager(), null);
                    return;
                }
			}
			
			
			/**
			 * Now proceed using the correct payment method
			 */
			// case 1: smartpass
			if(smartPassRadio.isChecked() == true)
			{
				// check for the network connectivity
				if(!TransportApp.isOnline(this, true))
					return;
				
				// CreditCardPurchaseActivity reads these extras under the same keys. User info is
				// added only when fields exist, so the receiving side gets null otherwise.
				Intent i = new Intent(this, CreditCardPurchaseActivity.class);
				
				// pass the ticket id
				i.putExtra("ticket id", ticket.getId());
				i.putExtra("city id", ticket.getCityId());
				
				// pass additional user info
				if(userInfoFields != null && userInfoFields.size() > 0)
				{
					ArrayList<String> info = new ArrayList<String>(userInfoFields.size());
					
					for(EditText field : userInfoFields)
						info.add(field.getText().toString());
					
					i.putExtra("user info", info);
				}
				
				startActivity(i);
			}
			// case 2: mobilepay
			else
			{
				// Turns the displayed price into a number: "1,50 Eur" becomes "1.50 Eur",
				// splitting on " Eur" keeps "1.50", and parsing gives 1.5. A missing or malformed
				// price throws NumberFormatException, which is ignored and leaves NaN.
				String priceString = ticket.getPrice() != null ? ticket.getPrice() : "";
				String cleanPrice = priceString.replace(",", ".");
				String priceFormatted =  cleanPrice.split(" Eur")[0];
				double price = Double.NaN;
				
				// parse the price
				try{price = Double.valueOf(priceFormatted);}catch(NumberFormatException E){}
				
				// get the credit
				double credit = TransportApp.getMyCredit();
				
				// dialog
				if(Double.isNaN(price) || Double.isNaN(credit))
				{
					// If either price or credit is NaN, the plain confirmation dialog is shown
					// without a credit comparison.
					TwoButtonsDialogFragment d = new TwoButtonsDialogFragment();
					d.addListener(this);
					d.setTitle(getString(StringResources.purchase_confirm));
					d.setImageUrl(ticket.getCompanyLogoUrl());
					d.setMessage(getString(StringResources.do_you_want_to_confirm_the_purchase));
					d.setLeftButtonText(getString(StringResources.undo));
					d.setRightButtonText(getString(StringResources.confirm));
					d.show(getFragmentManager(), null);
					canRecharge = true;
				}
				else
				{
					// A price equal to the credit still counts as enough: 1.5 against 1.5
					// confirms.
					if(price <= credit)
					{
						TwoButtonsDialogFragment t = new TwoButtonsDialogFragment();
						t.addListener(this);
						t.setTitle(getString(StringResources.purchase_confirm));
						t.setImageUrl(ticket.getCompanyLogoUrl());
						t.setMessage(getString(StringResources.do_you_want_to_confirm_the_purchase));
						t.setLeftButtonText(getString(StringResources.undo));
						t.setRightButtonText(getString(StringResources.confirm));
						t.show(getFragmentManager(), null);
						canRecharge = true;
					}
					else
					{
						// inform the user he hasn't enought credit
						TwoButtonsDialogFragment t = new TwoButtonsDialogFragment();
						t.addListener(this);
						t.setTitle(getString(StringResources.purchase_insufficient_credit));
						t.setMessage(getString(StringResources.do_you_want_to_recharge));
						t.setLeftButtonText(getString(StringResources.undo));
						t.setRightButtonText(getString(StringResources.proceed));
						t.show(getFragmentManager(), null);
											
						canRecharge = false;
					}
				}
			}
		}
	}

	/**
	 * ticket must be resolved before setUpControls, which reads it throughout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_purchase_ticket);
		
		if(getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		hideSettingsAction();

		// load the ticket id
		long cityId = getIntent().getLongExtra("city id", -1);
		long ticketId = getIntent().getLongExtra("ticket id", -1);
		
		if(cityId == -1 || ticketId == -1)
			throw(new RuntimeException("Error passing city id (" + cityId + ") and/or ticket id (" + ticketId + ")"));
		
		TicketCache cache = TicketCache.getInstance(getApplicationContext());
		City city = cache.findCity(cityId);
		ticket = city.getTicket(ticketId);
		
		// setup the controls
		setUpControls();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Handles only a single READ_SMS result. If it is granted, proceedPurchase runs directly,
		// without going through onClick's checks and dialogs; otherwise a generic error is shown.
		if(permissions.length == 1 && permissions[0].equals(android.Manifest.permission.READ_SMS))
		{
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
				proceedPurchase();
			else
				Toast.makeText(PurchaseTicketActivity.this, getString(StringResources.error_generic), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Fetches the company logo again in the background and swaps it into the view. The view is
	 * held through a weak reference, so the task does not keep it alive.
	 */
	private class ImageRefreshTask extends AsyncTask<String, Void, Bitmap>
	{
		private WeakReference<ImageView> imageRef;
		
		public ImageRefreshTask(ImageView companyImage)
		{
			imageRef = new WeakReference<ImageView>(companyImage);
		}
		
		protected Bitmap loadImage(String... urls)
		{
			String imageUrl = urls[0];
			// Deleting the disk file and the memory-cache entry for the URL makes loadImageSync
			// download the image again, and the options cache the new copy in both places.
			File imageFile = ImageLoader.getInstance().getDiscCache().get(imageUrl);
			
			if(imageFile.exists())
				imageFile.delete();
			
		    MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
			return (ImageLoader.getInstance().loadImageSync(imageUrl, options));
		}
		
		protected void applyBitmap(Bitmap bitmap)
		{
			// Called on the main thread from onPostExecute. A null bitmap, or a view that has
			// already been collected, leaves the current image unchanged.
			if(bitmap != null && imageRef.get() != null)
				imageRef.get().setImageBitmap(bitmap);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			return (loadImage(params));
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			applyBitmap(result);
		}
	};
}
