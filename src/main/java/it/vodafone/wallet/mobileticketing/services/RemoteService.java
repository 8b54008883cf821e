/*
 * Exposes a bound Android service whose binder answers remote calls with Bundles carrying an int
 * under "resultCode", plus PNG bytes under "imageData" for image requests. Every binder method
 * first checks the calling app through isCallerAllowed and throws AppNotAllowedException when that
 * check fails. Each then reads the shared TicketCache singleton and reports -104 when its terms
 * report shutdown. getTicketImage and clearData act only for the value "0" and report -102 for
 * anything else.
 */
package it.vodafone.wallet.mobileticketing.services;

import ticketing.remote.service.api.RemoteServiceInterface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.exception.AppNotAllowedException;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;
import it.vodafone.wallet.mobileticketing.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class RemoteService extends Service
{
	private final RemoteServiceInterface.Stub binder = new RemoteServiceInterface.Stub()
	{
		private boolean isCallerAllowed()
		{
			boolean allowed = false;

			// The package name is taken from the binder caller's uid, so the check judges the
			// remote app, not this process; getCallingUid only identifies a remote caller while a
			// binder call is being served.
			String packageName = getApplicationContext().getPackageManager().getNameForUid(getCallingUid());

			if (DateUtils.isAllowedPackage(getApplicationContext(), packageName))
			{
				allowed = true;
			}

			return allowed;
		}

		@Override
		public Bundle getStatus()
		{
			if (!isCallerAllowed())
			{
				throw new AppNotAllowedException();
			}

			Bundle returnBundle = new Bundle();
			TicketCache ticketCache = TicketCache.getInstance(getApplicationContext());
			boolean isTCExpired = ticketCache.getTerms().isShutdown();

			int resultCode = 0;

			if (isTCExpired)
			{
				resultCode = -104;
			}

			returnBundle.putInt("resultCode", resultCode);
			return returnBundle;
		}

		@Override
		public Bundle getTicketStatus(String externalTicketId)
		{
			if (!isCallerAllowed())
			{
				throw new AppNotAllowedException();
			}

			Bundle returnBundle = new Bundle();
			TicketCache ticketCache = TicketCache.getInstance(getApplicationContext());
			boolean isTCExpired = ticketCache.getTerms().isShutdown();

			int resultCode = 0;

			if (isTCExpired)
			{
				resultCode = -104;
			}

			returnBundle.putInt("resultCode", resultCode);
			return returnBundle;
		}

		@Override
		public Bundle getTicketImage(String externalTicketId, boolean fullImage)
		{
			int resultCode = 0;

			if (!isCallerAllowed())
			{
				throw new AppNotAllowedException();
			}

			Bundle returnBundle = new Bundle();

			// Check if Terms & Conditions are expired
			TicketCache ticketCache = TicketCache.getInstance(getApplicationContext());
			boolean isTCExpired = ticketCache.getTerms().isShutdown();
			if (isTCExpired)
			{
				resultCode = -104;
				returnBundle.putInt("resultCode", resultCode);
				return returnBundle;
			}

			// Check if there is a ticket with the expected Id
			boolean isTicketIdCorrect = false;
			// Only the literal id "0" is accepted, and externalTicketId must be non-null because
			// equals is called on it.
			if (externalTicketId.equals("0"))
			{
				isTicketIdCorrect = true;
			}

			if (!isTicketIdCorrect)
			{
				resultCode = -102;
				returnBundle.putInt("resultCode", resultCode);
				return returnBundle;
			}
			else
			{
				// Return Image Bitmap
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				Bitmap bitmap = null;

				// fullImage picks the big card drawable; otherwise the normal one is decoded.
				if (fullImage)
				{

					bitmap = BitmapFactory.decodeResource(getResources(), MobileTicketingResources.DrawableResources.ic_card_big);
				}
				else
				{
					bitmap = BitmapFactory.decodeResource(getResources(), MobileTicketingResources.DrawableResources.ic_card_normal);
				}

				if (bitmap == null)
				{
					// If decoding yields null, the bundle is returned with no "resultCode" key at
					// all.
					return returnBundle;
				}

				try
				{
					// PNG is lossless, so the quality argument of 100 does not change the bytes
					// produced.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
					byte[] imageData = byteStream.toByteArray();

					byteStream.flush();
					byteStream.close();

					returnBundle.putByteArray("imageData", imageData);
					returnBundle.putInt("resultCode", 0);

				}
				catch (IOException e)
				{
					resultCode = -150;
				}

			}

			// This is reached after success or after the IOException catch, so the key ends up as
			// 0 or -150; on success it only rewrites the 0 already stored.
			returnBundle.putInt("resultCode", resultCode);
			return returnBundle;
		}

		@Override
		public Bundle clearData(String params)
		{
			if (!isCallerAllowed())
			{
				throw new AppNotAllowedException();
			}

			Bundle returnBundle = new Bundle();
			TicketCache ticketCache = TicketCache.getInstance(getApplicationContext());
			boolean isTCExpired = ticketCache.getTerms().isShutdown();

			int resultCode = 0;

			if (isTCExpired)
			{
				resultCode = -104;
			}
			else if (params.equals("0"))
			{
				// Clear the stored data
				TicketCache.getInstance(getApplicationContext()).clearTickets();
				// delete all files in the shared_prefs folder under the app data directory
				File folder = new File(getApplicationInfo().dataDir + File.separator + "shared_prefs" + File.separator);
				// Only direct entries are deleted; File.delete fails on a non-empty subdirectory,
				// which then stays.
				if (folder.exists() && folder.isDirectory())
				{
					String[] files = folder.list();

					for (int i = 0; i < files.length; i++)
					{
						new File(folder, files[i]).delete();
					}
				}

				// delete all files in the folder containing cached images
				File imgFolder = new File(AppConfig.getImagesDirPath(getApplicationContext()));
				if (imgFolder.exists() && imgFolder.isDirectory())
				{
					String[] files = imgFolder.list();

					for (int i = 0; i < files.length; i++)
					{
						new File(imgFolder, files[i]).delete();
					}
				}

			}
			else
			{
				// Any params other than "0" leaves all data untouched.
				resultCode = -102;
			}

			returnBundle.putInt("resultCode", resultCode);
			return returnBundle;
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every client gets the same binder instance; calls from other processes run on binder
		// threads, not the main thread.
		return binder;
	}

}
