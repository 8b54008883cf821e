/*
 * Declares a message contract over headers, with members taking a Header, a Header array, a name
 * or a name-value pair and returning Headers, HeaderIterators or a ProtocolVersion, plus two
 * deprecated HttpParams members.
 */
package org.apache.a;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.ProtocolVersion;
import org.apache.http.params.HttpParams;

public interface p {

    void a(Header header);

    Header[] b(String name);

    Header c(String name);

    void d(String name);

    ProtocolVersion c();

	void a(String name, String value);

	boolean a(String name);

	void b(String name, String value);

	void a(Header[] headers);

	HeaderIterator e();

	HeaderIterator e(String name);

    Header[] d();

	/**
	 * The deprecated members use HttpParams, not HttpContext.
	 */
	@Deprecated
    HttpParams f();

	@Deprecated
	void a(HttpParams params);

}
