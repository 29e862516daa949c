/*
 * Declares an empty final class that has no fields or methods.
 */
package com.ralrovex.common;

public final class ReservedHolder {
}
