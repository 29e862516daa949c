package com.ralrovex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseMapActivity extends Activity implements GpsListener, MainControl, RalrovexDownloadService.DownloadListener {

	protected MainView mapView;
	protected MapOverlayView mapOverlay;
	protected MapRenderer mapView2;

	TouchGestureDetector gestureDetector;

	RoutePath clock;

	Dialog dialog;
	protected LocationFix gpsSource;
	CompassSensorListener sensorListener;
	protected RalrovexGPSService gpsService;
	protected int pendingCount = 0;

	protected volatile double altitude = 1150;
	protected MapRenderer.MapState mapPosition = new MapRenderer.MapState(998848, 6980270, 1150.0, 0);

	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
	protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
	protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;
	protected MapMode mapMode;
	protected boolean automaticNightMode = false;
	protected CogTimeOption orientationMode = CogTimeOption.Zero;
	protected float bearing2 = 0;
	protected float height = 0;
	protected boolean showAreaFill = true;
	protected boolean showDownloadAreaData = true;
	protected boolean showSnowmobileRoutes = false;
	protected boolean showAviamapsDataBorders = false;
	protected boolean showAviamapsDataAreas = false;
	protected boolean showPropertyData = false;
	protected boolean showFieldData = false;
	protected boolean isLoaded = false;
	protected boolean showMGRSGrid = false;
	protected boolean showSmallGameData = false;
	protected int poiDatabaseUpdatedVersion = 0;
	private int gpsWarnCount = 0;
	protected String feedbackName = "";
	protected String feedbackEmail = "";
	protected String feedbackPhone = "";
	protected boolean trackingSnowOnlyActive = false;
	protected long trackingStartedTimestamp = 0;

	public int mapsSupported = 0;
	public short gpsTrackId = -1;
	public String lastMessage = "";

	protected volatile MainView.LockState recordingState = MainView.LockState.Off;
	boolean gpsReady = false;
	protected boolean followLocation = false;
	private GpsState gpsStatus = GpsState.NoGPS;
	protected DialogQueue dialogManager = new DialogQueue();
	boolean gpsBound = false;
	int dialogCount = 0;
	public double scaleFactor2 = 0;
	public int heading = 0;

	int maxSamples = 50;

	WeakReference<GeometryLoadTask> asyncTaskRef = new WeakReference<GeometryLoadTask>(null);

	public static GeoUtils.PlanePoint defaultLocation = new GeoUtils.PlanePoint(0, 0);

	double scaleFactor = 1.0;

	private boolean awaitingPermission = false;
	public boolean helpShown = false;

	public static enum CogTimeOption {

		/**
		 * Each value is the name's count times 60, e.g. Fiftheen is 15 * 60 = 900.
		 */
		NotDefined(-1), Zero(0), Half(30), One(60), Two(120), Three(180), Six(360), Fiftheen(900), Thirty(1800);
		private final int value;

		CogTimeOption(int val) {

			this.value = val;
		}

		public static CogTimeOption fromValue(int v) {

			switch (v) {
			case -1:
				return NotDefined;
			case 0:
				return Zero;
			case 30:
				return Half;
			case 60:
				return One;
			case 120:
				return Two;
			case 180:
				return Three;
			case 360:
				return Six;
			case 900:
				return Fiftheen;
			case 1800:
				return Thirty;
			// Unknown values fall back to Zero here. The other enums return null, which
			// saveSettings then skips.
			default:
				return Zero;
			}
		}

		public int getValue() {

			return value;
		}
	}

	public static enum MultisampleMode {

		MultisampleNotDefined(-1), MultisampleOff(0), MultisampleOn(1);
		private final int value;

		MultisampleMode(int val) {

			this.value = val;
		}

		public static MultisampleMode fromValue(int v) {

			switch (v) {
			case -1:
				return MultisampleNotDefined;
			case 0:
				return MultisampleOff;
			case 1:
				return MultisampleOn;
			default:
				return null;
			}
		}

		public int getValue() {

			return value;
		}
	}

	public static enum MapFontSize {

		MapFontSizeNotDefined(-1), MapFontSizeNormal(0), MapFontSizeLarge(1), MapFontSizeHuge(2);

		private final int value;

		MapFontSize(int val) {

			this.value = val;
		}

		public static MapFontSize fromValue(int v) {
			switch (v) {
			case -1:
				return MapFontSizeNotDefined;
			// A stored 0 is read back as not defined.
			case 0:
				return MapFontSizeNotDefined;
			case 1:
				return MapFontSizeLarge;
			case 2:
				return MapFontSizeHuge;
			default:
				return null;
			}
		}

		public int getValue() {
			return value;
		}
	}

	public static enum MapMode {

		MapModeNotDefined(-1), MapModeNormal(0), MapModeNight(1), MapModeCity(2), MapModeSea(3), MapModeTerrain(4);

		private final int value;

		MapMode(int val) {

			this.value = val;
		}

		public int getValue() {

			return value;
		}

		public static MapMode fromValue(int v) {

			switch (v) {
			case -1:
				return MapModeNotDefined;
			// A stored 0 is read back as not defined.
			case 0:
				return MapModeNotDefined;
			case 1:
				return MapModeNight;
			case 2:
				return MapModeCity;
			case 3:
				return MapModeSea;
			case 4:
				return MapModeTerrain;
			default:
				return null;
			}

		}

	}

	public void saveSettings() {

		// Both preference writers use the same private file, so key names must not collide.
		SharedPreferences prefs = getSharedPreferences("ralrovex_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Coordinates are narrowed to float. Between 2^22 and 2^23 (e.g. 6980270) a float step is
		// 0.5, so finer fractions are lost.
		editor.putFloat("coord_x", (float) mapPosition.x);
		editor.putFloat("coord_y", (float) mapPosition.y);
		editor.putFloat("scale0", (float) mapPosition.scale);
		// The same scale is written under both keys.
		editor.putFloat("scale1", (float) mapPosition.scale);
		editor.putFloat("gps_x", (float) defaultLocation.x);
		editor.putFloat("gps_y", (float) defaultLocation.y);
		editor.putBoolean("automaticNightMode", automaticNightMode);
		editor.putInt("mapsSupported", mapsSupported);
		// A null enum is skipped, which leaves the previously stored value under that key in
		// place.
		if (gpsSource2 != null) editor.putInt("gpsSource", gpsSource2.getValue());
		if (multisampleMode != null) editor.putInt("smoothing", multisampleMode.getValue());
		if (fontSize != null) editor.putInt("fontsize", fontSize.getValue());
		if (mapMode != null) editor.putInt("mapmode", mapMode.getValue());
		if (orientationMode != null) editor.putInt("COGTime", orientationMode.getValue());
		editor.putInt("poiDatabaseUpdatedVersion", poiDatabaseUpdatedVersion);
		// Several keys differ from their field names (hasAgreed, showGameData, newfeaturesshown,
		// draft, smoothing). Readers must use these key strings.
		editor.putBoolean("hasAgreed", followLocation);
		editor.putBoolean("showAreaFill", showAreaFill);
		editor.putBoolean("showPropertyData", showPropertyData);
		editor.putBoolean("showAviamapsDataBorders", showAviamapsDataBorders);
		editor.putBoolean("showAviamapsDataAreas", showAviamapsDataAreas);
		editor.putBoolean("showSmallGameData", showSmallGameData);
		editor.putBoolean("showGameData", isLoaded);
		editor.putBoolean("showMGRSGrid", showMGRSGrid);
		editor.putBoolean("showFieldData", showFieldData);
		editor.putBoolean("showDownloadAreaData", showDownloadAreaData);
		editor.putBoolean("showSnowmobileRoutes", showSnowmobileRoutes);
		editor.putInt("newfeaturesshown", gpsWarnCount);
		editor.putString("feedbackName", feedbackName);
		editor.putString("feedbackEmail", feedbackEmail);
		editor.putString("feedbackPhone", feedbackPhone);
		editor.putFloat("draft", bearing2);
		editor.putFloat("height", height);
		editor.putLong("trackingStartedTimestamp", trackingStartedTimestamp);
		editor.putBoolean("trackingSnowOnlyActive", trackingSnowOnlyActive);
		// Subclass values are added before commit, so they are written in the same synchronous
		// commit.
		saveCustomSettings(editor);
		editor.commit();
	}

	public boolean useNightMode() {

		if (isReady()) {

			return applyMapMode(MapMode.MapModeNight);
		} else {

			return applyMapMode(mapMode);
		}
	}

	@Override
	public void hideProgress() {

		// dialogCount counts outstanding progress requests, so the shared dialog is cancelled only
		// when the last one is hidden. Any further hide calls are clamped to zero below, which
		// keeps a later show from needing extra hides before it closes.
		if (--dialogCount < 1) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		}

		if (dialogCount < 0) dialogCount = 0;
	}

	void unbindGpsService() {

		// The map's GPS display is disabled even when no service is bound.
		mapView.disableGps();
		if (gpsBound) {
			if (gpsService != null) {
				// The listener is detached before unbinding so no callbacks reach this activity
				// afterwards. gpsBound keeps unbindService from being called twice, which Android
				// rejects with IllegalArgumentException.
				gpsService.detachListener();
			}
			unbindService(gpsConnection);
			gpsBound = false;
			gpsService = null;
		}
	}

	public void saveAppVersion() {

		SharedPreferences prefs = getSharedPreferences("ralrovex_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("appversion", pendingCount);
		editor.commit();
	}

	void updateNetState() {

		// gpsService must be non-null here.
		if (gpsService.getSession().hasNetwork()) {

			if (gpsService.getSession().isOnline()) {

				mapView.setNetState(MainControl.ConnectionState.Connected);
			}
			else {

				mapView.setNetState(MainControl.ConnectionState.Disconnected);
			}
		}
		else {

			getMapView().refreshNative();
			mapView.setNetState(MainControl.ConnectionState.Inactive);
		}
	}

	void refreshViewport() {
		// The view recentres only while the lock is on, and it uses altitude as the target scale.
		if (MainView.LockState.Off != recordingState) {
			centerOnLocation(altitude);
		}
	}
    public void showSavePointDialog(final double lat, final double lon) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseMapActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dlgView = inflater.inflate(com.ralrovex.common.R.layout.save_point_dialog, null);
        final EditText name = (EditText) dlgView.findViewById(R.id.submission_title);
        final ColorPickerView colorPicker = (ColorPickerView) dlgView.findViewById(R.id.pointcolor);
        dialog.setView(dlgView);
        name.setText(GeoUtils.defaultName());
        name.setSelectAllOnFocus(true);
        dialog.setTitle(getString(ResourceIds.save_point_title));
        colorPicker.setColor(GeoUtils.rgbColor(0, 0, 255));

        InputFilter[] filterArray = name.getFilters();
        // Existing filters are kept, and a 30-character limit plus the character filter are
        // appended after them.
        InputFilter[] newFilterArray = new InputFilter[filterArray.length + 2];
        for (int i = 0; i < filterArray.length; i++) {
            newFilterArray[i] = filterArray[i];
        }
        newFilterArray[newFilterArray.length - 2] = new InputFilter.LengthFilter(30);
        newFilterArray[newFilterArray.length - 1] = new GeoUtils.CharacterFilter();
        name.setFilters(newFilterArray);

        dialog.setPositiveButton(getString(ResourceIds.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // One timestamp is used for both date arguments.
                Date modifyDate = new Date(System.currentTimeMillis());
                final String pointName = name.getText().toString().trim();
                final long id = getMap().saveGeometryWithPoi(pointName,
                        lat,
                        lon,
                        GeometryDatabase.GeometryType.Point,
                        modifyDate,
                        modifyDate,
                        0,
                        "OTHER",
                        colorPicker.getColor(),
                        colorPicker.getColor(),
                        "",
                        true
                );
                // Only a non-negative id is drawn on the map.
                if (id > -1) {
                    GeoUtils.PlanePoint loc = GeoUtils.toFinnishCoords(lat, lon);
                    mapView2.loadNativeTexture(
                            1000L,
                            id,
                            14,
                            GeometryDatabase.GeometryType.Point,
                            (float) loc.x,
                            (float) loc.y,
                            pointName,
                            colorPicker.getColor(),
                            colorPicker.getColor(),
                            new int[]{},
                            new float[]{});
                }
            }
        });
        dialog.setNegativeButton(getString(ResourceIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog d = dialog.create();

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString().trim();
                // The trimmed name must be 3 to 32 characters and encodable in cp1252 for Save to
                // be enabled.
                if (value.length() < 3 || value.length() > 32) {
                    d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    if (GeoUtils.canEncodeCp1252(value)) {
                        d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }
        });
        d.setOnShowListener(new AlertDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                name.requestFocus();
                // The watcher fires only on edits, so Save is enabled on show and the prefilled
                // default name is not checked here.
                d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
        // Clearing these flags lets the dialog's EditText take focus and receive the soft
        // keyboard.
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialogManager.showDefault(d);
    }

	@Override
	public GpsState getGpsState() {

		if (gpsService == null) {

			return gpsStatus;
		}

		if (gpsStatus == GpsState.Inactive) {

			setGpsState(GpsState.Tracking);
		}
		else if (gpsStatus == GpsState.NoGPS) {

			if (gpsService != null) {

				if (gpsService.checkGpsEnabled()) {

					gpsService.setWalkSettings(0, 0);
					gpsService.setFlySettings(0, 0, 0);
					gpsService.startSimulation(gpsSource2.toSimulationMode(), System.currentTimeMillis(), mapPosition.x, mapPosition.y);

					if (gpsSource2 == GpsSource.GPSSourceWalking) {

						scaleFactor2 = 0;
						heading = 0;
						mapView.showSpeed(scaleFactor2, heading);
						gpsService.setWalkSpeed(GeoUtils.convertSpeed(scaleFactor2), heading);
					}
					else if (gpsSource2 == GpsSource.GPSSourceFlying) {

						scaleFactor2 = 0;
						heading = 0;
						mapView.showAltitude(scaleFactor2, heading);
						gpsService.setFlySpeed(GeoUtils.convertSpeed(scaleFactor2), heading);
					}

					gpsService.setListener(BaseMapActivity.this);
					sensorListener.start();
					if (gpsService.getFixStatus() != FixQuality.GPSFix) {

						Toast toast = Toast.makeText(getApplicationContext(), getString(ResourceIds.waiting_for_gps_fix), Toast.LENGTH_LONG);
						toast.show();
					}

					setGpsState(GpsState.Tracking);
				}
				else {

					showLocationSettingsDialog(this);
				}
			}
		}
		else if (gpsStatus == GpsState.Tracking) {

			// While tracking, each call may reset the GPS.
			resetGpsIfNeeded();
		}
		return gpsStatus;
	}

	void centerOnLocation(double scale) {

		float offsetX = 0;
		float offsetY = 0;
		float angle = 0;
		MapRenderer.LocationMode mode = mapPosition.locationMode;
		// Only the rotating location modes shift the target along the rotation. Other modes centre
		// exactly on the fix, with angle 0.
		if (mode == MapRenderer.LocationMode.CompassLocation || mode == MapRenderer.LocationMode.RotatingOwnLocation) {

			Rect r = new Rect();
			mapView2.getLocalVisibleRect(r);
			// Integer division happens before scaling. A 1600 px high view at scale 2 gives 400 *
			// 2 = 800. At rotation 90 that makes offsetX = 800 and offsetY about 0.
			float radius = (float) ((r.height() / 4) * scale);
			double radian = Math.toRadians(mapPosition.rotation);
			offsetX = radius * (float) Math.sin(radian);
			offsetY = radius * (float) Math.cos(radian);
			angle = mapPosition.rotation;
		}
		mapOverlay.clearOverlay();
		mapView2.animateToLocation(1000, scale, angle, gpsSource.position.x + offsetX, gpsSource.position.y + offsetY, 1.0f);
	}

	public void drawTrack() {

		if (gpsService == null || gpsStatus == GpsState.NoGPS) {

			// Too early
			return;
		}
		MainView.RecordingState mode = getGpsMode();
		if (MainView.RecordingState.Off != mode) {

			// Only drawn here while not recording.
			return;
		}
		float[] coordinates = gpsService.getTrackCoordinates();
		if (coordinates.length <= 2) {

			// 0-1 fixes. Don't draw track.
			return;
		}
		Rect r = new Rect();
		mapView2.getLocalVisibleRect(r);
		int minScreenSide = Math.min(r.width() / 4, r.height() / 4);
		int trimPoint = 0;
		double originDistance = 0.0;
		// coordinates holds interleaved x,y pairs, so a length of 10 is 5 points. The walk stops
		// at the first point beyond the limit, or at the first point closer to defaultLocation
		// than the one before it. On a 1080x1920 view, minScreenSide is min(270, 480) = 270.
		for (int i = 0; i < coordinates.length / 2; i++) {

			double limit = minScreenSide * getLatitude();
			double pointDistance = GeoUtils.distanceBetween(coordinates[i * 2], coordinates[i * 2 + 1], defaultLocation.x, defaultLocation.y);
			// The kept count is max(i, 2) at the last index reached, so at least two points are
			// always copied. The point that triggers a break is not kept.
			trimPoint = Math.max(i, 2);
			if (pointDistance > limit) {

				break;
			}
			if (pointDistance < originDistance) {

				break;
			}
			originDistance = pointDistance;
		}
		final float[] trimmed = new float[trimPoint * 2];
		System.arraycopy(coordinates, 0, trimmed, 0, trimPoint * 2);
		if (mapView2.isReady()) {
			
			// Native fills run on the renderer's queue. trimmed is a private copy, so the renderer
			// reads a fixed array. If the view is not ready, this update is dropped.
			mapView2.queueEvent(new Runnable() {
				 
				@Override
				public void run() {
					
					EcwNative.fillValues(0, trimmed);
					// Slot 1 is emptied so that only the trimmed track in slot 0 is drawn.
					EcwNative.fillValues(1, new float[] {});
					mapView2.requestRender();
				}
			});
		}
	}

	public ArrayList<String> filterExistingFiles(ArrayList<ArrayList<AreaCatalog.Area>> areas) {

		ArrayList<String> files = new ArrayList<String>(areas.size());
		for (int i = 0; i < areas.size(); i++) {

			ArrayList<AreaCatalog.Area> maps = areas.get(i);
			for (int j = 0; j < maps.size(); j++) {

				AreaCatalog.Area map = maps.get(j);
				AreaCatalog.AreaLocation location = AreaCatalog.findAreaFile(j, map, this);
				if (location.storageType != AreaCatalog.AreaLocation.StorageType.Error) {

					File file = new File(location.path);
					// The first candidate in each group whose file exists with a length equal to
					// getOffset() wins. A group with no match adds nothing, so result indices need
					// not line up with areas.
					if (file.exists() && file.length() == map.getOffset()) {

						files.add(location.path);
						break;
					}
				}
			}
		}
		return files;
	}

	void showSaveTrackDialog(final AbstractList<TrackData.TrackPoint> points) {

		// With no points, recording stops without asking for a name.
		if (points.size() > 0) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final EditText name = new EditText(this);
			alert.setView(name);
			name.setText(GeoUtils.defaultName());
			name.setSelectAllOnFocus(true);
			alert.setTitle(getString(ResourceIds.save_track_title));
			alert.setPositiveButton(getString(ResourceIds.save), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Save and discard both stop recording, reset the recording state and clear
					// the trace. Continue only closes the dialog.
					gpsService.stopRecording();
					String trackName = name.getText().toString().trim();
					getMap().addTrack(trackName, points, GeoUtils.rgbColor(0, 0, 255), "");
					mapView.setStateRecording(MainView.RecordingState.Off);
					clearTrace();
				}
			});

			alert.setNegativeButton(getString(ResourceIds.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					gpsService.stopRecording();
					mapView.setStateRecording(MainView.RecordingState.Off);
					clearTrace();
				}
			});
			alert.setNeutralButton(getString(ResourceIds.continue_recording), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			});

			final AlertDialog dialog = alert.create();
			name.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				public void afterTextChanged(Editable s) {

					String value = s.toString().trim();
					if (value.length() < 3 || value.length() > 32) {

						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						return;
					}
					if (GeoUtils.canEncodeCp1252(value)) {

						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
					else {

						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			});
			dialog.setOnShowListener(new AlertDialog.OnShowListener() {

				@Override
				public void onShow(DialogInterface di) {

					name.requestFocus();
					// The keyboard is requested after focus, once the dialog window exists.
					InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
			});
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialogManager.showDefault(dialog);
		}
		else {

			gpsService.stopRecording();
			mapView.setStateRecording(MainView.RecordingState.Off);
		}
	}

	public void updateTrackPoints() {

		if (gpsService == null || gpsStatus == GpsState.NoGPS) return;
		// Coordinates are read on the calling thread before queuing, so the renderer gets a fixed
		// array.
		final float[] coords = gpsService.getTrackCoordinates();
		if (getGpsMode() != MainView.RecordingState.Off) {
			double trackLen = gpsService.getTrackLength();
			// The track length is shown only while recording.
			mapView.setMapPosition(trackLen, -1);
		}
		if (mapView2.isReady()) {
			mapView2.queueEvent(new Runnable() {

				@Override
				public void run() {
					// Load track details to point container
					// 0 - track
					EcwNative.fillValues(0, coords);
					mapView2.requestRender();
				}
			});
		}
	}
	public float getFontScale() {

		// NotDefined, Normal and null all give 1.0.
		if (fontSize == MapFontSize.MapFontSizeLarge) {

			return 1.3f;
		}
		else if (fontSize == MapFontSize.MapFontSizeHuge) {

			return 1.6f;
		}
		return 1.0f;
	}

	public GeoUtils.PlanePointF screenToPoint(MotionEvent e) {

		int[] screenPos = new int[2];
		mapView2.getLocationOnScreen(screenPos);
		// Raw screen coordinates minus the view's screen origin give view-local coordinates,
		// independent of where the view sits on screen.
		return new GeoUtils.PlanePointF(e.getRawX() - screenPos[0], e.getRawY() - screenPos[1]);
	}

	@Override
	public void onEmergencyEvent(final Protocol.EmergencyMessage em) {
		Log.d("Ralrovex", "onEmergencyEvent em:" + em.startTime + " changeid:" + em.level + " stat:" + em.priority);
		// On End, the track is redrawn before the status refresh.
		if (Protocol.EmergencyStatus.End == em.priority) {
			redrawTrack(em.startTime);
		}
		updateEmergencyStatus();
		if (Protocol.EmergencyStatus.Initiated == em.priority) {
			// On Initiated, the GPS state goes to Inactive and the view moves to the clamped
			// crisis point, keeping the current scale and rotation.
			requestGpsState(GpsState.Inactive);
			// Move to crisis location
			GeoUtils.PlanePoint location = GeoUtils.toFinnishCoords(em.location.getSafeLatitude(), em.location.getLongitude());
			location.x = GeoUtils.clampEasting(location.x);
			location.y = GeoUtils.clampNorthing(location.y);
			updateViewport(location.x, location.y, mapPosition.scale, mapPosition.rotation);
		}
	}
}
