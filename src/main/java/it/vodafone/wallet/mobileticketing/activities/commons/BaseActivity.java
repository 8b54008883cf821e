package it.vodafone.wallet.mobileticketing.activities.commons;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.activities.settings.SettingsActivity;
import it.vodafone.wallet.mobileticketing.model.AppConfig;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.util.DateUtils;

/**
 * Base of the app's screens: the action bar with the settings, locate and refresh actions, and the
 * prompt for a newer version of the app.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Told how the version check ended.
	 */
	public interface UpdateListener {
		void onUpdateResult(boolean isNewVersionAvailable, boolean isUpdatedDataAvailable);
	}

	/**
	 * The update dialog while it shows; a mandatory one is never dismissed.
	 */
	protected DialogFragment updateDialog;

	/**
	 * Null until onCreateOptionsMenu runs. Until then the show and hide methods only record their
	 * flag.
	 */
	private Menu menu;
	/**
	 * All three actions start hidden. Each screen turns on the ones it wants.
	 */
	private boolean settingsVisible, locateVisible, refreshVisible;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MobileTicketingResources.MenuResources.actionbar, menu);
		this.menu = menu;
		// Applies any flags set before the menu existed, such as a show call made in onCreate.
		updateMenuItems();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == MobileTicketingResources.IdResources.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		} else if (itemId == MobileTicketingResources.IdResources.action_locate) {
			// Opens the system location settings, outside this app.
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			return true;
		}
		// Refresh is not handled here, so a screen that shows the refresh action handles it in its
		// own override.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the actions that are currently turned on.
	 */
	public void updateMenuItems() {
		if (menu != null) {
			menu.findItem(MobileTicketingResources.IdResources.action_settings).setVisible(settingsVisible);
			menu.findItem(MobileTicketingResources.IdResources.action_locate).setVisible(locateVisible);
			menu.findItem(MobileTicketingResources.IdResources.action_refresh).setVisible(refreshVisible);
		}
	}

	public void showSettingsAction() {
		settingsVisible = true;
		updateMenuItems();
	}

	public void hideSettingsAction() {
		settingsVisible = false;
		updateMenuItems();
	}

	public void showLocateAction() {
		locateVisible = true;
		updateMenuItems();
	}

	public void hideLocateAction() {
		locateVisible = false;
		updateMenuItems();
	}

	public void showRefreshAction() {
		refreshVisible = true;
		updateMenuItems();
	}

	public void hideRefreshAction() {
		refreshVisible = false;
		updateMenuItems();
	}

	/**
	 * Compares the catalog's app versions with the installed one. A mandatory version newer than
	 * the installed one gets a dialog that only offers the download; a newer optional version
	 * offers the download or skipping it. The listener hears whether the user goes for the new
	 * version, with isUpdatedDataAvailable passed through; with no newer version it hears at once.
	 */
	public void showUpdatePrompt(final UpdateListener listener, final boolean isUpdatedDataAvailable) {
		// The config must already be set in TicketCache. It is read here without a null check.
		final AppConfig config = TicketCache.getInstance(getApplicationContext()).getTerms();
		// This is 0 when the version cannot be read, so any positive catalog version then counts
		// as newer.
		int installedVersion = DateUtils.getAppVersionCode(getApplicationContext());

		if (config.getMandatoryAppVersion() > installedVersion) {
			SingleButtonDialog dialog = new SingleButtonDialog();
			dialog.setTitle(getString(MobileTicketingResources.StringResources.update_title))
					.setMessage(config.getMandatoryUpdateMessage())
					.setButtonText(getString(MobileTicketingResources.StringResources.download_update))
					.addClickListener(new SingleButtonDialog.ClickListener() {
						@Override
						public void onClicked() {
							openUpdate(config);
							listener.onUpdateResult(true, isUpdatedDataAvailable);
						}
					});
			// Back and outside taps cannot close it, so the download button is the only way out.
			dialog.setCancelable(false);
			updateDialog = dialog;
			dialog.show(getFragmentManager(), null);
		} else if (config.getAppVersion() > installedVersion) {
			final TwoButtonsDialogFragment dialog = new TwoButtonsDialogFragment();
			dialog.setTitle(getString(MobileTicketingResources.StringResources.update_title))
					.setMessage(config.getUpdateMessage())
					.setLeftButtonText(getString(MobileTicketingResources.StringResources.wallet_skip_button))
					.setRightButtonText(getString(MobileTicketingResources.StringResources.download_update))
					.addListener(new TwoButtonsDialogFragment.TwoButtonsListener() {
						@Override
						public void onLeftClick() {
							// Cleared before the listener runs, so the listener never sees this
							// dialog as still showing.
							updateDialog = null;
							listener.onUpdateResult(false, isUpdatedDataAvailable);
						}

						@Override
						public void onRightClick() {
							updateDialog = null;
							openUpdate(config);
							listener.onUpdateResult(true, isUpdatedDataAvailable);
						}
					});
			// The user must pick a button, so the listener always hears once.
			dialog.setCancelable(false);
			updateDialog = dialog;
			dialog.show(getFragmentManager(), null);
		} else {
			// With no dialog, the listener hears before this method returns.
			listener.onUpdateResult(false, isUpdatedDataAvailable);
		}
	}

	private void openUpdate(AppConfig config) {
		// Whatever app handles ACTION_VIEW for this URL opens it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getUpdateUrl())));
	}
}
