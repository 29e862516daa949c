/*
 * Holds a single fixed integer constant and provides no behavior.
 */
package com.ralrovex.common;

public final class ResourceId {
	public static final int resourceValue = 2131624125; 
}
