package org.apache.a;

import org.apache.a.n.d;

/**
 * Extends e_2 with two getters: a returns d, b returns int.
 */
public interface d_2 extends e_2 {

	d a();

    int b();

}
