package org.apache.a;

import org.apache.a.m.e;

public interface u {

	/**
	 * Takes an s reply and e params, with no return value and no checked exception.
	 */
	void a(s reply, e params);
}
