/*
 * Declares an empty final class that has no members.
 */
package com.ralrovex.common;

public final class Constants {
}
