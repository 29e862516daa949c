/*
 * The start-up hook sits in a static nested class, so it is called without creating anything.
 */
package com.ralrovex.common;

/**
 * The application's start-up step, run from RalrovexApplication.onCreate; all set-up is in
 * onCreate itself, so initialize does nothing.
 */
public class Init {

	public static class Initializer {

		public static void initialize() {
		}
	}
}
