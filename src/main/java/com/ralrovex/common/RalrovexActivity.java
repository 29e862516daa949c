/*
 * Fills BaseMapActivity's hooks for the map screen; most are empty or forward to mapOverlay or
 * mapView2. The long press is where this screen adds behaviour. handleTouch rings the pressed
 * point and builds a menu whose entries depend on whether a GPS source exists. It then dispatches
 * the chosen entry by its MenuItem2 value.
 */
package com.ralrovex.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the map screen that BaseMapActivity builds.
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
		// Passes the configuration change on to the overlay, which lays itself out again and
		// redraws.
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
		// The enum constant's name is used as is, so renaming a MapMode constant changes the style
		// asked for.
		return mode.name();
	}

	/**
	 * Called after the device name is given. The compass shows with the GPS readings; the map's
	 * layers stay as the menu has them.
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
	 * A long press that nothing else took rings the point and opens its menu: feedback on the
	 * point, the last GPS fix saved as a place (when there is one), or the point saved.
	 */
	@Override
	protected void handleTouch(MotionEvent evt) {
		// The same view pixels feed the overlay ring and the plane conversion, so the ring marks
		// the point the menu acts on.
		GeoUtils.PlanePointF point = screenToPoint(evt);
		mapOverlay.selectAt(point.x, point.y);
		final GeoUtils.PlanePoint pressed = screenToGeo(point.x, point.y);
		// Each label travels with its MenuItem2 value, so the clicked index maps back to the right
		// action whether or not the GPS entry is present. Without a GPS source the list is
		// feedback then save location, and index 1 is MENU_SAVE_LOCATION.
		final List<Pair<Integer, String>> items = new ArrayList<Pair<Integer, String>>();
		items.add(new Pair<Integer, String>(MenuItem2.MENU_SEND_FEEDBACK.value, getString(R.string.menuSendFeedback)));
		if (gpsSource != null)
			items.add(new Pair<Integer, String>(MenuItem2.MENU_SAVE_GPS_LOCATION.value, getString(R.string.menuSaveGpsLocation)));
		items.add(new Pair<Integer, String>(MenuItem2.MENU_SAVE_LOCATION.value, getString(R.string.menuSaveLocation)));
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = items.get(i).second;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(new ArrayAdapter<String>(this, R.layout.menu_list_item, labels), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (MenuItem2.fromValue(items.get(which).first)) {
					case MENU_SEND_FEEDBACK:
						showFeedbackDialog(pressed);
						break;
					case MENU_SAVE_GPS_LOCATION:
						showSavePointDialog(gpsSource.source.getLatitude(), gpsSource.source.getLongitude());
						break;
					case MENU_SAVE_LOCATION:
						// pressed is in plane coordinates; fromFinnishCoords gives latitude in x
						// and longitude in y, the order the GPS entry also passes.
						GeoUtils.PlanePoint latLon = GeoUtils.fromFinnishCoords(pressed.x, pressed.y);
						showSavePointDialog(latLon.x, latLon.y);
						break;
					default:
						break;
				}
			}
		});
		dialogManager.showDefault(builder.create());
	}

	@Override
	protected boolean isRecording() {
		return MapControlsView.RecordingState.On == getGpsMode();
	}
}
