package com.ralrovex.common;

import android.content.SharedPreferences;
import android.view.MotionEvent;

/**
 * The launcher: the map screen that BaseMapActivity builds, with the plainest bodies of its hooks.
 */
public class RalrovexActivity extends BaseMapActivity {

	/**
	 * The options menu is the toolbar; it is built again from the current settings.
	 */
	@Override
	public void refreshToolbar() {
		invalidateOptionsMenu();
	}

	/**
	 * The screen keeps no settings beyond those of BaseMapActivity.
	 */
	@Override
	protected void saveSettings(SharedPreferences.Editor edit) {
	}

	@Override
	protected void loadSettings(SharedPreferences sharedPref) {
	}

	@Override
	protected void updateLayout() {
		mapOverlay.updateLayout();
	}

	/**
	 * Called after a layer switch: the map engine draws its layers again.
	 */
	@Override
	protected void initViews() {
		mapView2.rebuildNative();
	}

	/**
	 * The callers use it as the highest group member icon, above which icon 0 stands: the map
	 * view loads the icon textures into slots 0 to 3.
	 */
	@Override
	protected int getMapLayoutResId() {
		return 3;
	}

	/**
	 * The style that the map view asks the engine for.
	 */
	@Override
	protected String getMapModeName(MapMode mode) {
		return mode.name();
	}

	/**
	 * Called after the device name is given. The compass shows with the GPS readings; the map's
	 * layers (MapView.setCompassVisible is the snowmobile routes layer) stay as the menu has them.
	 */
	@Override
	protected void setCompassVisible(boolean visible) {
	}

	/**
	 * onCreate calls it after loading the settings and before the views exist; the views take the
	 * settings when they are built.
	 */
	@Override
	protected void refreshMap2() {
	}

	/**
	 * A long press that nothing else took rings the point.
	 */
	@Override
	protected void handleTouch(MotionEvent evt) {
		GeoUtils.PlanePointF point = screenToPoint(evt);
		mapOverlay.selectAt(point.x, point.y);
	}

	@Override
	protected boolean isRecording() {
		return MapControlsView.RecordingState.On == getGpsMode();
	}
}
