/*
 * Stand-in for the SIM Alliance Open Mobile API, which the device supplies and no registry serves.
 * It offers one reader, the SIM, whose secure element holds an in-memory MIFARE card (see
 * MifareApplet); the connection is reported on the main thread, as a device reports its binding.
 */
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SEService {

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private final Reader[] readers;

	public SEService(Context context, final CallBack listener) {
		readers = new Reader[] { new Reader("SIM1", MifareApplet.of(context)) };
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.serviceConnected(SEService.this);
			}
		});
	}

	public Reader[] getReaders() {
		return readers;
	}

	public void shutdown() {
		for (Reader reader : readers) {
			reader.closeSessions();
		}
	}
}
