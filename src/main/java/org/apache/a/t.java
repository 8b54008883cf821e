package org.apache.a;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;

public interface t {

	/**
	 * Produces an HttpResponse from a StatusLine message and HttpContext params.
	 */
	HttpResponse a(StatusLine message, HttpContext params);
}
