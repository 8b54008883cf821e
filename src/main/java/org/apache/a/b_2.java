package org.apache.a;

import org.apache.a.m.e;

/**
 * Single method taking an s message and e params, returning a boolean.
 */
public interface b_2 {

	boolean a(s message, e params);

}
