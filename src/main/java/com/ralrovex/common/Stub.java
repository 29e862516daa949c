/*
 * Declares an empty final class that has no members at all.
 */
package com.ralrovex.common;

public final class Stub {
}
