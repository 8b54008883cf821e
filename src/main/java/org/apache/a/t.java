package org.apache.a;

import org.apache.a.m.e;

public interface t {

	/**
	 * Produces an s from an af message and e params.
	 */
	s a(af message, e params);
}
