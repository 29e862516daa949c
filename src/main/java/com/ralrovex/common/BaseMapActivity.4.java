package com.ralrovex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ralrovex.common.GeoUtils.GeoPoint;
import com.ralrovex.common.GeoUtils.PlanePoint;
import com.ralrovex.common.GeoUtils.SolarCalculator;
import com.ralrovex.common.MapControlsView.RecordingState;
import com.ralrovex.common.MapControlsView.upLock;
import com.ralrovex.common.MapRenderer.MapState;
import com.ralrovex.common.TrackRecorder.RouteStep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMapActivity extends Activity implements
		MapListener, MapHost, RalrovexDownloadService.DownloadListener {
	public static PlanePoint defaultLocation = new PlanePoint(0.0, 0.0);
	/**
	 * Holds the day phase paired with its expiry time in elapsedRealtime milliseconds.
	 */
	Pair<SolarCalculator.DayPhase, Long> dayNightCache;
	private long currentTrackId = -1;
	protected MapControlsView mapView;
	protected int pendingCount = 0;
	protected MapOverlayView mapOverlay;
	protected MapRenderer mapView2;
	protected MapState mapPosition = new MapState(998848.0, 6980270.0, 1150.0,0.0f);
	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
	protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;
	protected MapMode mapMode; // Viewmode
	protected boolean automaticNightMode = false;
	protected CogTimeOption orientationMode = CogTimeOption.Zero; 
	protected boolean showCompass = true;
	protected boolean showSnowmobileRoutes = false;
	protected boolean showAviamapsDataBorders = false;
	protected boolean showAviamapsDataAreas = false;
	protected boolean showPropertyData = false;
	protected boolean showFieldData = false;
	protected boolean isLoaded = false;
	protected boolean showMGRSGrid = false;
	protected boolean showSmallGameData = false;
	/**
	 * Volatile because it is read from gesture callbacks and key dispatch as well as written here.
	 */
	protected volatile upLock recordingState = upLock.Off;
	RoutePath clock;
	boolean gpsReady = false;
	private GpsState gpsStatus = GpsState.NoGPS;
	Dialog dialog;
	protected LocationFix gpsSource;
	GeomagneticField geomagneticField;
	private long lastLocationUpdate = 0;
	CompassSensorListener sensorListener;
	protected ProgressCallback notifier = new ProgressCallback();
	double[] boundingBox = new double[]{1e8,1e8,-1e8,-1e8};
	protected RoutePlanner activeDialog = null;
	protected RalrovexGPSService gpsService;
	TouchGestureDetector touchDetector;
	protected long lastEventTime = -1;
	int dialogCount = 0;
	boolean firstFixSeen = false;
	WeakReference<GeometryLoadTask> asyncTaskRef = new WeakReference<GeometryLoadTask>(null);

	double scaleFactor = 1.0;
	private VolumeKeyHandler gestureHandler = new VolumeKeyHandler();
	private boolean awaitingPermission = false;
	public boolean autoCenter = false;
	public enum MapMode {
		MapModeNotDefined(-1),
		MapModeNormal(0),
		MapModeNight(1),
		MapModeCity(2),
		MapModeSea(3),
		MapModeTerrain(4);

		private final int value;
		private MapMode(int value) {
			this.value = value;
		}
		/**
		 * Unknown values return null rather than MapModeNotDefined, so callers must check for it.
		 */
		public static MapMode fromValue(int val) {
			MapMode ret;
			switch (val) {
				case -1:
					ret = MapModeNotDefined;
					break;
				case 0:
					ret = MapModeNormal;
					break;
				case 1:
					ret = MapModeNight;
					break;
				case 2:
					ret = MapModeCity;
					break;
				case 3:
					ret = MapModeSea;
					break;
				case 4:
					ret = MapModeTerrain;
					break;
				default:
					ret = null;
					break;
			}
			return ret;
		}
		public int getValue() {
			return value;
		}
	};
	public enum MultisampleMode {
		MultisampleNotDefined(-1),
		MultisampleOff(0),
		MultisampleOn(1);

		private final int value;
		private MultisampleMode(int value) {
			this.value = value;
		}
		/**
		 * Unknown values return null rather than MultisampleNotDefined.
		 */
		public static MultisampleMode fromValue(int val) {
			MultisampleMode ret;
			switch (val) {
				case -1:
					ret = MultisampleNotDefined;
					break;
				case 0:
					ret = MultisampleOff;
					break;
				case 1:
					ret = MultisampleOn;
					break;
				default:
					ret = null;
					break;
			}
			return ret;
		}
		public int getValue() {
			return value;
		}
	};
	public enum RouteType {
		Drawn(0),
		Shortest(1),
		Fastest(2),
		Saved(3),
		Sea(4),
		Snowmobile(5);
		private final int value;
		RouteType(int value) {
			this.value = value;
		}
	};
	/**
	 * Opens the POI database off the UI thread. The progress dialog is hidden on both success and
	 * cancel, and the update check runs only when opening succeeded.
	 */
	private class InitTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			try {
				dataManager = new UserPoiDatabase(BaseMapActivity.this);
				return true;
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		protected void onPostExecute(Boolean res) {
			hideProgress();
			if(res) {
				checkPoiDatabaseUpdate();
			}
		}
		protected void onCancelled(Boolean res) {
			hideProgress();
		}
		@Override
		protected void onPreExecute() {
			showProgress();
		}
	}
	class MapGestureListener2 extends MapScrollListener {
		@Override public void onLongPress(MotionEvent e) {
			onMapTouch(e,recordingState);
		}
		@Override public void onUp(MotionEvent e) {
			onSelectionTouch(e,recordingState);
		}
		/**
		 * Without a down event the scroll is consumed and no fling is attempted.
		 */
		@Override public boolean onScrollInLongPress(MotionEvent downEvent,MotionEvent current,float distanceX,float distanceY) {
			if(downEvent != null)
				return onFlingGesture(downEvent,current,distanceX,distanceY);
			else
				return true;
		}
	};
	/**
	 * The point is first snapped to the nearest point, then converted through GeoUtils.
	 */
	protected PlanePoint normalizeLatLng(double lat,double lng) {
		PlanePoint res = getNearestPoint(lat,lng);
		GeoPoint tes = GeoUtils.fromFinnishCoords(res.x,res.y);
		PlanePoint ret = GeoUtils.toUtm27(tes.x, tes.y);
		return new PlanePoint(ret.x,ret.y);
	}
	void checkLocationTimeout() {
		long cur = System.currentTimeMillis();
		// After more than 1000 ms without a location update the markers are redrawn. Otherwise an
		// active session gets a countdown.
		if(cur - lastLocationUpdate > 1000) {
			refreshDeviceMarkers();
		} else {
			if(hasActiveSession())
			    notifier.setCountdown(3,1);
		}
	}
	void panMapBy(double x,double y) {
		float dx;
		float dy;
		MapState curPos = mapPosition;
		// The screen offset is rotated by the map rotation. At 90 degrees, x = 1, y = 0 gives dx ≈
		// 0 and dy = getLatitude().
		double cf = Math.cos(Math.toRadians(curPos.rotation));
		double sf = Math.sin(Math.toRadians(curPos.rotation));
		dx = (float)((x * cf - y * sf) * getLatitude()); 
		dy = (float)((y * cf + x * sf) * getLatitude());
		double x2 = GeoUtils.clampEasting(curPos.x + dx);
		// dy is subtracted from the northing, while dx is added to the easting.
		double y2 = GeoUtils.clampNorthing(curPos.y - dy);
		updateViewport(x2, y2, curPos.scale, curPos.rotation);
	}

	public void updateViewport(double x,double y,double scale,double rot) {
		setMapState(x, y, scale, rot);
		clearRoute();
	}
	@Override
	public void start() {
		if(gpsReady) {
			gpsReady = false;
			if(clock.points.size() == 1) {
				// The copy is converted in place, so clock itself keeps its original coordinates.
				double[] p = new double[] { clock.points.get(0).x, clock.points.get(0).y };
				GeoUtils.inverseFinnishInPlace(p,0);
				showSavePointDialog(p[0], p[1]);
			} else if(clock.points.size() > 1) {
				if(clock.isClosed())
					showPolygon(clock);
				else
					showRoute(clock);
				// A fresh RoutePath replaces clock before the reset below, so the path just passed
				// to showPolygon or showRoute keeps its points. With one point the same object is
				// reset, and with zero points only the reset happens.
				clock = new RoutePath(0);
			}
			clock.reset();
			mapView.setStateDrawing(false);
			touchDetector = new TouchGestureDetector(this,new MapGestureListener2());
			touchDetector.setOnDoubleTapListener(new MapTouchListener());
		} else {
			gpsReady = true;
			clock.reset();
			mapView.setStateDrawing(true);
			touchDetector = new TouchGestureDetector(this, new MapGestureListener());
		}
	}
	@Override
	public boolean isReady() {
		long now = new Long(SystemClock.elapsedRealtime());
		if(mapMode == MapMode.MapModeNight)
			return true;
		if(automaticNightMode && gpsSource != null) {
			// The day phase is cached for 30 s of elapsedRealtime. A phase computed at now =
			// 100000 ms is reused until 130000 ms.
			if(dayNightCache == null || dayNightCache.second < now) {
				SolarCalculator.DayPhase ph = SolarCalculator.dayPhase(gpsSource.source.getLatitude(), gpsSource.source.getLongitude());
				dayNightCache = new Pair<SolarCalculator.DayPhase, Long>(ph, now + 30 * 1000);
			}
			// Any phase other than Day counts as night, not only full darkness.
			if(SolarCalculator.DayPhase.Day != dayNightCache.first) {
				return true;
			}
		}
		return false;
	}
	protected void setMapState(double x,double y,double scale,double rotation) {
		// Scale is clamped once, and that same value is stored and passed to the controls view, so
		// both always agree.
		final double clamped = GeoUtils.clampScale(scale);
		mapPosition.x = x;
		mapPosition.y = y;
		mapPosition.scale = clamped;
		mapPosition.rotation = (float)rotation;
		mapView2.setMapState(mapPosition);
		// Overlay and controls are touched only on the UI thread, so this method may be called
		// from other threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mapOverlay.refresh();
				mapView.setMapScale(clamped);
			}
		});
	}

	public int readAppVersion() {
		// loadSettings runs as a side effect. A missing key yields version 0.
		SharedPreferences settings = getSharedPreferences("ralrovex_settings", 0);
		loadSettings(settings);
		return settings.getInt("appversion", 0);
	}
	protected void applyLocation(LocationFix locFix) {
		if(locFix != null) {
			if(gpsStatus == GpsState.Tracking) {
				double centerX = defaultLocation.x;
				double centerY = defaultLocation.y;
				Rect r = new Rect();
				mapView2.getLocalVisibleRect(r);
				if(upLock.Off != recordingState || firstFixSeen || getCurrentTrackId() > -1) {
					int offsetY = r.height() / 4;
					double cf = getLatitude();
					double rr = Math.toRadians(mapPosition.rotation);
					double sf = Math.sin(rr);
					double cr = Math.cos(rr);
				} else {
					// Auto-centring only happens before the first fix, with no track and no
					// recording, and it also forces rotation back to 0.
					mapPosition.rotation = 0;
					double dx = Math.abs(mapPosition.x - defaultLocation.x) / mapPosition.scale;
					double dy = Math.abs(mapPosition.y - defaultLocation.y) / mapPosition.scale;
					// Integer division truncates before widening to float: a width of 1085 px
					// gives a limit of 108.
					float limitX = r.width() / 10;
					float limitY = r.height() / 10;
					if(dx > limitX || dy > limitX) {
						double newX = defaultLocation.x - mapPosition.x;
						double newY = defaultLocation.y - mapPosition.y;
						if(Math.abs(newX) / mapPosition.scale > limitX) {
							newX = newX * (limitX / Math.abs(newX / mapPosition.scale));
							newY = newY * (limitX / Math.abs(newX / mapPosition.scale));
						}
						if(Math.abs(newY) / mapPosition.scale > limitY) {
							newY = newY * (limitY / Math.abs(newY / mapPosition.scale));
							newX = newX * (limitY / Math.abs(newY / mapPosition.scale));
						}
						centerX = GeoUtils.clampEasting(defaultLocation.x + newX / 2);
						centerY = GeoUtils.clampNorthing(defaultLocation.y + newY / 2);
					} else {
						centerX = defaultLocation.x;
						centerY = defaultLocation.y;
					}
					centerX = centerX + 0;
					centerY = centerY + 0;
					setMapState(centerX, centerY, mapPosition.scale,mapPosition.rotation);
				}
			}
			updateOwnLocation(locFix);
			clearRoute();
		}
	}
	// Pushes night mode, font scale and the layer switches to CApiBridge
	protected void applyMapSettings() {
		CApiBridge.setEnabled(isReady());
		CApiBridge.setZoom(getFontScale());
		// Every layer switch below follows the same pairing: setRegion when set, setTimeout when
		// cleared.
		if(showSmallGameData)
			CApiBridge.setRegion(CApiBridge.iconSize);
		else
			CApiBridge.setTimeout(CApiBridge.iconSize);
		if(isLoaded)
			CApiBridge.setRegion(CApiBridge.colorIndex);
		else
			CApiBridge.setTimeout(CApiBridge.colorIndex);
		if(showSnowmobileRoutes)
			CApiBridge.setRegion(CApiBridge.typeLimit);
		else
			CApiBridge.setTimeout(CApiBridge.typeLimit);
		if(showMGRSGrid)
			CApiBridge.setRegion(CApiBridge.typeCount);
		else
			CApiBridge.setTimeout(CApiBridge.typeCount);
		if(showPropertyData)
			CApiBridge.setRegion(CApiBridge.fillAlpha);
		else
			CApiBridge.setTimeout(CApiBridge.fillAlpha);
		if(showAviamapsDataAreas)
			CApiBridge.setRegion(CApiBridge.priorityHigh);
		else
			CApiBridge.setTimeout(CApiBridge.priorityHigh);
		if(showAviamapsDataBorders)
			CApiBridge.setRegion(CApiBridge.priorityMid);
		else
			CApiBridge.setTimeout(CApiBridge.priorityMid);
		if(showFieldData)
			CApiBridge.setRegion(CApiBridge.lineWidth);
		else
			CApiBridge.setTimeout(CApiBridge.lineWidth);
		if(showCompass)
			CApiBridge.setRegion(CApiBridge.modeDefault);
		else
			CApiBridge.setTimeout(CApiBridge.modeDefault);
		// priorityLow is always switched with setTimeout, whatever the settings are.
		CApiBridge.setTimeout(CApiBridge.priorityLow);
	}

	@Override
	public void stop() {
		// An AsyncTask instance can execute only once, so every call builds a new task. The field
		// holds it weakly and may read null once the task is no longer referenced elsewhere.
		asyncTaskRef = new WeakReference<GeometryLoadTask>(new GeometryLoadTask(this));
		asyncTaskRef.get().execute();
	}
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Volume keys toggle the lock only while recording is not Off. The event is still passed
		// to super in every case.
		if (upLock.Off != recordingState && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
				keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			boolean value = gestureHandler.handleVolumeKey(keyCode,action);
			if(value) {
				// Only On and Keys swap with each other; any other state is left as it is.
				switch(recordingState) {
					case On:
						recordingState = upLock.Keys;
						break;
					case Keys:
						recordingState = upLock.On;
						break;
				}
				applyLockState();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public ArrayList<RouteStep> getRouteSteps() {
		ArrayList<RouteStep> res = new ArrayList<RouteStep>();
		// Returns an empty list, never null, when the service is not bound.
		if(gpsService != null)
			res = gpsService.getSession().getRecorder().getRouteSteps();
		return res;
	}
	@Override
	public void toggleRecording(boolean stop) {
		switch(getGpsMode()) {
		case On:
			if(gpsService != null) {
				// stop = true opens the save dialog from both On and Pause. In Off it is ignored
				// and recording starts instead.
				if(stop) {
    		        showSaveTrackDialog(gpsService.getTrackPoints());
    			} else {
    				gpsService.pauseRecording();
    				mapView.setStateRecording(RecordingState.Pause);
    			}
			}
			break;
		case Pause:
			if(gpsService != null) {
				if(stop) {
					showSaveTrackDialog(gpsService.getTrackPoints());
				} else {
					// Resuming or starting requires GPS to be enabled. Tracking is requested
					// before the service resumes.
					if(gpsService.checkGpsEnabled()) {
						requestGpsState(GpsState.Tracking);
		    			gpsService.resumeRecording();
		    			mapView.setStateRecording(RecordingState.On);
    				}
    			}
			}
			break;
		case Off:
			if(gpsService != null) {
				if(gpsService.checkGpsEnabled()) {
					requestGpsState(GpsState.Tracking);
	    			gpsService.startRecording();
	    			mapView.setStateRecording(RecordingState.On);
	    		}
			}
			break;
		}
	}

	protected void handleIntent(Intent intent) {
		String action = intent.getAction();
		if(android.content.Intent.ACTION_VIEW.equals(action)) {
			Uri data = intent.getData();
			if(data != null) {
				String scheme = data.getScheme();
				if("geo".equals(scheme)) {
					String schemeSpecificPart = data.getSchemeSpecificPart();
					if (schemeSpecificPart.length() > 0) {
						Double lat = null;
						Double lng = null;
						String query = null;
						// Only the first two comma-separated fields are parsed as latitude and
						// longitude.
						String[] datas = schemeSpecificPart.split(",");
						try {
							lat = Double.parseDouble(datas[0]);
							lng = Double.parseDouble(datas[1]);
						} catch (NumberFormatException e) {
							// could be "geo:0,0?q=Pykala"
							int qItem = schemeSpecificPart.indexOf("q=");
							if (qItem != -1) {
								query = schemeSpecificPart.substring(qItem + 2);
							} else {
								Log.d("", "Could not parse \"" + data + "\"-Uri");
							}
						}
					}
				} else if((scheme.equals("http") || scheme.equals("https")) && data.getHost().equals("maps.google.com")) {
					String path = data.getPath();
					if(!path.equals("/maps")) {
						path.equals("");
					}
				} else {
					boolean wtf = "http".equalsIgnoreCase(scheme);
					String name = null;
					if(wtf || "https".equalsIgnoreCase(scheme)) {
						List<String> segments = data.getPathSegments();
						// A URL with no path segments leaves the name null.
						if(segments.size() > 0)
							name = segments.get(segments.size() - 1);
						new GpxLoadTask(this,name, data.toString()).execute();
					} else if ("content".equals(scheme)) {
						InputStream stream2 = null;
						boolean handedOver = false;
						int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
						getContext().checkCallingOrSelfUriPermission(data, flag);
						try {
							try {
								stream2 = getContext().getContentResolver().openInputStream(data);
								if(stream2 != null) {
									new GpxLoadTask(this,GeoUtils.localFileStamp()).execute(stream2);
									handedOver = true;
								}
							} catch (Exception e) {
								Log.d("GPX","open failed");
								Toast.makeText(this,getString(ResourceIds.openFileFailed),Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
						finally {
							// The load task reads the stream in the background; close it only if it was not handed over
							if (!handedOver && stream2 != null) {
								try {
									stream2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else if ("file".equals(scheme)) {
						// Only a .gpx extension, in any letter case, is opened. The name shown is
						// the file name without its extension.
						if(GeoUtils.extensionOf(data.toString()).equalsIgnoreCase(".gpx")) {
							File f = new File(data.getPath());
							name = f.getName();
							name = GeoUtils.stripExtension(name);
							FileInputStream stream2 = null;
							boolean handedOver = false;
							try {
								try {
									stream2 = new FileInputStream(data.getPath());
									new GpxLoadTask(this,name).execute(stream2);
									handedOver = true;
								} catch (FileNotFoundException fe) {
									Toast.makeText(this,getString(ResourceIds.openFileFailed),Toast.LENGTH_SHORT).show();
								    fe.printStackTrace();
								}
							}
							finally {
								// The load task reads the stream in the background; close it only if it was not handed over
								if (!handedOver && stream2 != null) {
									try {
										stream2.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	@Override
	public void openRoute(PlanePoint dest, String name, RouteType type) {
		// The planner is created once from defaultLocation and reused for later routes.
		if(activeDialog == null) {
			activeDialog = new RoutePlanner(1L, defaultLocation, dest);
		}
		// A drawn route shows its info before setRoute with an empty subtitle; other types show it
		// afterwards with the route subtitle.
		if(RouteType.Drawn == type)
			mapView.showInfo(name, "", false);
		activeDialog.setRoute(defaultLocation, dest, -600.0f, type);
		if(RouteType.Drawn != type) {
			mapView.showInfo(name,getString(ResourceIds.routeSubtitle),false);
		}
	}
	protected void updateDownloadMenu() {
		// -1 is also the field's initial value.
		lastEventTime = -1;
		mapView.updateOrthoDownloadStatus(DownloadAction.Download,getString(ResourceIds.downloadTitle),getString(ResourceIds.downloadSubtitle));
		mapView.updateOrthoDownloadStatus(DownloadAction.Update,getString(ResourceIds.updateTitle),getString(ResourceIds.downloadSubtitle));
		mapView.updateOrthoDownloadStatus(DownloadAction.Delete,getString(ResourceIds.deleteTitle),getString(ResourceIds.downloadSubtitle));
	}
	protected void setLastGpsTime(long time) {
		currentTrackId = time;
		refreshDeviceMarkers();
	}
	public boolean isGpsRecording() {
		boolean ret;
		if(gpsService != null)
			ret = gpsService.getSession().isActive();
		else
			ret = false;
		return ret;
	}
	@Override
	public void showProgress() {
		// Nothing is shown or counted once the activity is finishing.
		if(!isFinishing()) {
			resetProgress();
			if(dialog != null)
				if(!dialog.isShowing()) {
					dialog.show();
				}
			// Counted even when the dialog is already showing, so each call is tracked separately.
			dialogCount++;
		}
	}
}
