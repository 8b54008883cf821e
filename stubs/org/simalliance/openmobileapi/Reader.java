/*
 * Stand-in for the Open Mobile API's reader (see SEService): a secure element slot holding one
 * applet.
 */
package org.simalliance.openmobileapi;

import java.util.ArrayList;
import java.util.List;

public class Reader {

	private final String name;
	private final MifareApplet applet;
	private final List<Session> sessions = new ArrayList<Session>();

	Reader(String name, MifareApplet applet) {
		this.name = name;
		this.applet = applet;
	}

	public String getName() {
		return name;
	}

	public Session openSession() {
		Session session = new Session(applet);
		sessions.add(session);
		return session;
	}

	void closeSessions() {
		for (Session session : sessions) {
			session.close();
		}
		sessions.clear();
	}
}
