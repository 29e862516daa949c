/*
 * Declares UtilityHolder as a final class with no members or behavior.
 */
package com.ralrovex.common;

public final class UtilityHolder {
}
