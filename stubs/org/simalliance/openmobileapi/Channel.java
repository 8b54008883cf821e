/*
 * Stand-in for the Open Mobile API's logical channel (see SEService): hands each command APDU to
 * the applet and returns its response, status word last.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

	private final Session session;
	private final MifareApplet applet;
	private boolean closed;

	Channel(Session session, MifareApplet applet) {
		this.session = session;
		this.applet = applet;
	}

	public byte[] transmit(byte[] command) throws IOException {
		if (closed || session.isClosed()) {
			throw new IllegalStateException("Channel is closed");
		}
		// Unlike the Open Mobile API, this passes SELECT and MANAGE CHANNEL commands on instead of
		// refusing them.
		return applet.process(command);
	}

	public void close() {
		closed = true;
	}
}
