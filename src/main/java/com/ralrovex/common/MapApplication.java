/*
 * Both hooks are left empty, so this class adds nothing to what RalrovexApplication does at
 * start-up.
 */
package com.ralrovex.common;

import android.content.SharedPreferences;

/**
 * The application named in the manifest. The app settings file holds only the stored version,
 * which RalrovexApplication reads and writes itself.
 */
public class MapApplication extends RalrovexApplication {

	@Override
	protected void readSettings(SharedPreferences settings) {
	}

	@Override
	protected void onVersionChanged(int oldVersion, int appVersion) {
	}
}
