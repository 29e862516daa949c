/*
 * Declares an empty final class with no members or behavior.
 */
package com.ralrovex.common;

public final class Reserved
{
}
