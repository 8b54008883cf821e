package org.apache.a;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Single method taking an HttpResponse message and HttpContext params, returning a boolean.
 */
public interface b_2 {

	boolean a(HttpResponse message, HttpContext params);

}
