/*
 * Stand-in for the Open Mobile API's session (see SEService): opens a logical channel to the
 * applet that the AID selects.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;

public class Session {

	private final MifareApplet applet;
	private boolean closed;

	Session(MifareApplet applet) {
		this.applet = applet;
	}

	public Channel openLogicalChannel(byte[] aid) throws IOException {
		if (closed) {
			throw new IllegalStateException("Session is closed");
		}
		if (!Arrays.equals(aid, MifareApplet.AID)) {
			throw new NoSuchElementException("No applet with this AID");
		}
		return new Channel(this, applet);
	}

	boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
