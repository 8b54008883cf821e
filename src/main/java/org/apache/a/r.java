package org.apache.a;

import org.apache.a.m.e;

public interface r {

	void a(q message, e params) throws ab;

}
