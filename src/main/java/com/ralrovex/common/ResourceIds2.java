/*
 * Holds one integer resource id assigned in a static initializer.
 */
package com.ralrovex.common;

public final class ResourceIds2 {
	public static final int resourceId;

	static {
		resourceId = 2131492864;
	}
}
