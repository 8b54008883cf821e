package org.apache.a;

import org.apache.a.k.e;

public interface p {

    void a(e_2 header);

    e_2[] b(String name);

    e_2 c(String name);

    void d(String name);

    ac c();

	void a(String name, String value);

	boolean a(String name);

	void b(String name, String value);

	void a(e_2[] headers);

	h_2 e();

	h_2 e(String name);

    e_2[] d();

	/**
	 * The deprecated members use e from org.apache.a.k, not org.apache.a.m.
	 */
	@Deprecated
    e f();

	@Deprecated
	void a(e params);

}
