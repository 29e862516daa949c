package com.ralrovex.common;

/**
 * The application's start-up step (RalrovexApplication.onCreate). Nothing in the app names a
 * setup that must run there beyond what onCreate already does, so initialize has no step of its
 * own.
 */
public class Init {

	public static class Initializer {

		public static void initialize() {
		}
	}
}
