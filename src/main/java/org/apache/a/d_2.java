package org.apache.a;

import org.apache.http.Header;
import org.apache.http.util.CharArrayBuffer;

/**
 * Extends Header with two getters: a returns CharArrayBuffer, b returns int.
 */
public interface d_2 extends Header {

	CharArrayBuffer a();

    int b();

}
