/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.ralrovex.common;

public final class ResourceStub {

}
