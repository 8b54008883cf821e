package org.apache.a;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public interface r {

	void a(HttpRequest message, HttpContext params) throws HttpException;

}
