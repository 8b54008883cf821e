/*
 * Extends Closeable with a method taking an int timeout, two boolean queries and an
 * IOException-throwing method.
 */
package org.apache.a;

import java.io.Closeable;
import java.io.IOException;

public interface j_2 extends Closeable {

    void b(int timeout);

	boolean c();

	@Override
	void close() throws IOException;

	boolean d();

	void e() throws IOException;
}
