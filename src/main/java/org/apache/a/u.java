package org.apache.a;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public interface u {

	/**
	 * Takes an HttpResponse reply and HttpContext params, with no return value and no checked exception.
	 */
	void a(HttpResponse reply, HttpContext params);
}
