/*
 * Pool factory that makes StringBuffers with an initial capacity of 64 and empties each one before
 * reuse.
 */
package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;

/**
 * Pool factory for reusable StringBuffers.
 *
 */
class StringBufferOPF implements ObjectPoolFactory {
	public Object makePooledObject() throws Exception {
		return new StringBuffer(64);
	}
	public void resetForReuse(Object o) {
		StringBuffer sb = (StringBuffer)o;
		sb.setLength(0);
	}
}
