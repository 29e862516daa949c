package com.ralrovex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import java.util.Date;

public abstract class MapBaseActivity extends Activity implements MapListener, MapHost, RalrovexDownloadService.DownloadListener {
	private static int instanceCount = 0;
	public enum MapFontSize {
		MapFontSizeNotDefined(-1),
		MapFontSizeNormal(0),
		MapFontSizeLarge(1),
		MapFontSizeHuge(2);

		private final int value;

		MapFontSize(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values outside -1..2 give null. loadSettings replaces null with Normal.
		 */
		public static MapFontSize fromValue(int value) {
			switch (value) {
			case -1:
				return MapFontSizeNotDefined;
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
	}

	public enum MapMode {
		MapModeNotDefined(-1),
		MapModeNormal(0),
		MapModeNight(1),
		MapModeCity(2),
		MapModeSea(3),
		MapModeTerrain(4);

		private final int value;

		MapMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values outside -1..4 give null. loadSettings replaces null with Normal.
		 */
		public static MapMode fromValue(int value) {
			switch (value) {
			case -1:
				return MapModeNotDefined;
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

	/**
	 * Values are seconds. Values below 30 read from settings are first scaled by 60 in
	 * loadSettings.
	 */
	public enum CogTimeOption {
		NotDefined(-1),
		Zero(0),
		Half(30),
		One(60),
		Two(120),
		Three(180),
		Six(360),
		Fiftheen(15 * 60),
		Thirty(30 * 60);

		private final int value;

		CogTimeOption(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unknown values fall back to Zero, so this never returns null.
		 */
		public static CogTimeOption fromValue(int value) {
			switch (value) {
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
			case 15 * 60:
				return Fiftheen;
			case 30 * 60:
				return Thirty;
			default:
				return Zero;
			}
		}
	}

	public enum MultisampleMode {
		MultisampleNotDefined(-1),
		MultisampleOff(0),
		MultisampleOn(1);

		private final int value;

		MultisampleMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values outside -1..1 give null. loadSettings replaces null with Off.
		 */
		public static MultisampleMode fromValue(int value) {
			switch (value) {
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
	}

	/**
	 * Asks for coordinates and adds a point at them
	 */
	void showCoordinateDialog() {
		final View dialogView = getLayoutInflater().inflate(LayoutIds.coordinateDialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ResourceIds.coordinateDialogTitle);

		builder.setView(dialogView);

		builder.setPositiveButton(ResourceIds.coordinateDialogShow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				String location = ((EditText) dialogView.findViewById(ViewIds.coordinateInput)).getText().toString();
				try {
					CoordinateParser.CoordinateInput parser = new CoordinateParser.CoordinateInput(location);
					CoordinateParser.ParsedCoordinate c = parser.parse();
					GeoUtils.PlanePoint point = GeoUtils.latLonToPlane(c.getLatitude(), c.getLongitude());
					if (GeoUtils.isValidCoordinates((int) point.x, (int) point.y)) {
						addPoint(-1L, point.x, point.y, parser.getLabel(), GeoUtils.toColor(0, 0, 228, 190), true);
					} else {
						Log.d("Ralrovex", "isValidCoordinates failed :" + point.x + " " + point.y);
						// Out-of-range coordinates reuse the parse-failure path: a toast and a
						// release of native id -1 queued on the renderer.
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(ResourceIds.invalidCoordinates), Toast.LENGTH_SHORT).show();
					// Native release and render request go through the renderer queue, not the UI
					// thread that runs this click.
					mapView2.queueEvent(new Runnable() {
						@Override
						public void run() {
							EcwNative.release(-1l);
							mapView2.requestRender();
						}
					});
				}

			}
		});
		builder.setCancelable(true);
		dialogManager.showDefault(builder.create());

	}

	public abstract void refreshToolbar();

	@Override
	public void recenter() {
		updateLayout();
		// Only updateLayout runs on the calling thread. The rest is posted to the UI thread, and
		// refreshDeviceMarkers below may run before it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (clock != null && gpsReady) {
					clock.updateRenderer();
				}

				if (activeDialog != null)
					activeDialog.refreshRoute();

				MapControlsView.RecordingState mode = getGpsMode();
				// While recording is On or paused, only the points are updated. Otherwise the
				// whole track is redrawn.
				if (mode != MapControlsView.RecordingState.On && getGpsMode() != MapControlsView.RecordingState.Pause)
					drawTrack();
				else
					updateTrackPoints();

				updateEmergencyStatus();
				restoreTracks();
				// The progress dialog is closed only once recording is on or a session is active.
				if (getGpsMode() == MapControlsView.RecordingState.On || hasActiveSession()) {
					dismissProgressDialog(false);
				}
			}
		});
		refreshDeviceMarkers();
	}

	void loadSettings() {
		SharedPreferences prefs = getSharedPreferences("ralrovex_settings", 0);
		mapsSupported = prefs.getInt("mapsSupported", mapsSupported);
		// Stored position and scale are clamped, so a bad saved value cannot put the map out of
		// range. Missing keys keep the current field values.
		mapPosition.x = GeoUtils.clampEasting(prefs.getFloat("coord_x", (float) mapPosition.x));
		mapPosition.y = GeoUtils.clampNorthing(prefs.getFloat("coord_y", (float) mapPosition.y));
		mapPosition.scale = GeoUtils.clampScale(prefs.getFloat("scale0", (float) mapPosition.scale));
		// Must follow the scale read so that altitude starts from the clamped scale.
		altitude = getScale();
		gpsSource2 = GpsSource.fromValue(prefs.getInt("gpsSource", gpsSource2.getValue()));
		// Each fromValue can return null for an unknown stored number, so every enum setting falls
		// back to a fixed default.
		if (gpsSource2 == null) {
			gpsSource2 = GpsSource.GPSSourceReal;
		}
		multisampleMode = MultisampleMode.fromValue(prefs.getInt("smoothing", multisampleMode.getValue()));
		if (null == multisampleMode) {
			multisampleMode = MultisampleMode.MultisampleOff;
		}
		automaticNightMode = prefs.getBoolean("automaticNightMode", automaticNightMode);
		fontSize = MapFontSize.fromValue(prefs.getInt("fontsize", fontSize.getValue()));
		if (null == fontSize) {
			fontSize = MapFontSize.MapFontSizeNormal;
		}
		mapMode = MapMode.fromValue(prefs.getInt("mapmode", mapMode.getValue()));
		if (null == mapMode) {
			mapMode = MapMode.MapModeNormal;
		}
		int COGTime = prefs.getInt("COGTime", orientationMode.getValue());
		// Values below 30 are taken as minutes
		orientationMode = CogTimeOption.fromValue(COGTime < 30 ? COGTime * 60 : COGTime);
		if (null == orientationMode) {
			orientationMode = CogTimeOption.Zero;
		}
		// Agreement defaults to false when absent, whatever the field held before.
		hasAgreed = prefs.getBoolean("hasAgreed", false);
		showAreaFill = prefs.getBoolean("showAreaFill", showAreaFill);
		showPropertyData = prefs.getBoolean("showPropertyData", showPropertyData);
		showAviamapsDataBorders = prefs.getBoolean("showAviamapsDataBorders", showAviamapsDataBorders);
		showAviamapsDataAreas = prefs.getBoolean("showAviamapsDataAreas", showAviamapsDataAreas);
		showDownloadAreaData = prefs.getBoolean("showDownloadAreaData", showDownloadAreaData);
		showSnowmobileRoutes = prefs.getBoolean("showSnowmobileRoutes", showSnowmobileRoutes);
		showGameData = prefs.getBoolean("showGameData", showGameData);
		showMGRSGrid = prefs.getBoolean("showMGRSGrid", showMGRSGrid);
		showSmallGameData = prefs.getBoolean("showSmallGameData", showSmallGameData);
		poiDatabaseUpdatedVersion = prefs.getInt("poiDatabaseUpdatedVersion", poiDatabaseUpdatedVersion);
		showFieldData = prefs.getBoolean("showFieldData", showFieldData);
		newFeaturesShown = prefs.getInt("newfeaturesshown", 0);
		feedbackName = prefs.getString("feedbackName", "");
		feedbackEmail = prefs.getString("feedbackEmail", "");
		feedbackPhone = prefs.getString("feedbackPhone", "");
		draft = prefs.getFloat("draft", 0.0f);
		height = prefs.getFloat("height", 0.0f);
		trackingStartedTimestamp = prefs.getLong("trackingStartedTimestamp", 0);
		trackingSnowOnlyActive = prefs.getBoolean("trackingSnowOnlyActive", false);
		loadCustomSettings(prefs);
	}

	protected abstract void saveSettings(SharedPreferences.Editor edit);

	/**
	 * Collects feedback for a map position and sends it through the GPS service.
	 */
	public void showFeedbackDialog(final GeoUtils.PlanePoint position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.feedbackDialog, null);

		final EditText feedbackName_edit = (EditText) dialogView.findViewById(ViewIds.feedbackName);
		if (!feedbackName.isEmpty())
			feedbackName_edit.setText(feedbackName);
		final EditText feedbackEmail_edit = (EditText) dialogView.findViewById(ViewIds.feedbackEmail);
		if (!feedbackEmail.isEmpty())
			feedbackEmail_edit.setText(feedbackEmail);
		final EditText feedbackPhone_edit = (EditText) dialogView.findViewById(ViewIds.feedbackPhone);
		if (!feedbackPhone.isEmpty())
			feedbackPhone_edit.setText(feedbackPhone);
		final EditText nameFreeText = (EditText) dialogView.findViewById(ViewIds.feedbackOtherSubject);
		nameFreeText.setVisibility(View.GONE);

		final Spinner typeTxt = (Spinner) dialogView.findViewById(ViewIds.feedbackSubject);
		typeTxt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The last entry lets the user type the subject
				if (adapterView.getAdapter().getCount() - 1 == i)
					nameFreeText.setVisibility(View.VISIBLE);
				else
					nameFreeText.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		builder.setView(dialogView);

		builder.setTitle(ResourceIds.feedbackTitle);

		builder.setCancelable(true).setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton(ResourceIds.send, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				Dialog d = (Dialog) dialog;

				EditText nameEdit = (EditText) d.findViewById(ViewIds.feedbackName);
				EditText emailEdit = (EditText) d.findViewById(ViewIds.feedbackEmail);
				EditText phoneEdit = (EditText) d.findViewById(ViewIds.feedbackPhone);

				// Contact details are kept in the fields so the next feedback dialog is prefilled
				// with them.
				feedbackName = nameEdit.getText().toString();
				feedbackEmail = emailEdit.getText().toString();
				feedbackPhone = phoneEdit.getText().toString();

				GeoUtils.FeedbackReport model = new GeoUtils.FeedbackReport();
				model.sentTime = new Date();
				Spinner spinner = (Spinner) d.findViewById(ViewIds.feedbackSubject);
				// The last spinner entry means the subject comes from the free-text field instead
				// of the item label.
				if (spinner.getAdapter().getCount() - 1 == spinner.getSelectedItemPosition()) {
					model.name = ((EditText) d.findViewById(ViewIds.feedbackOtherSubject)).getText().toString();
				} else {
					EditText freeText = (EditText) d.findViewById(ViewIds.feedbackOtherSubject);
					model.name = spinner.getSelectedItem().toString();
				}
				model.description = ((EditText) d.findViewById(ViewIds.feedbackDescription)).getText().toString();
				model.symbol = ((Spinner) d.findViewById(ViewIds.feedbackCategory)).getSelectedItem().toString();
				// A new point is built, so later changes to the caller's point do not alter the
				// report.
				model.position = new GeoUtils.PlanePoint(position.x, position.y);
				model.contactName = feedbackName;
				model.contactEmail = feedbackEmail;
				model.contactPhone = feedbackPhone;

				gpsService.sendFeedback(model);
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		dialogManager.enqueue(alert);
	}

	/**
	 * @param x
	 * @param y
	 * @return Convert screen position to plane.
	 */
	@Override
	public GeoUtils.PlanePoint getNearestPoint(double x, double y) {
		// Turns a view pixel into plane coordinates: offset from the view centre, rotated by the
		// map rotation, then scaled. With a 1000x800 view, rotation 0, scale 2, a tap at (600,
		// 400) gives x + 200 and an unchanged y.
		float w = mapView2.getWidth();
		float h = mapView2.getHeight();
		double rot = Math.toRadians(mapPosition.rotation);
		double xx = x - (w / 2.0f);
		double yy = y - (h / 2.0f);
		double xp = mapPosition.x + (xx * Math.cos(rot) - yy * Math.sin(rot)) * getScale();
		// Plane y grows the other way from screen y, so the rotated offset is subtracted from the
		// northing.
		double yp = mapPosition.y - (yy * Math.cos(rot) + xx * Math.sin(rot)) * getScale();
		return new GeoUtils.PlanePoint(xp, yp);
	}

	@Override
	public void setToolsVisible(boolean visible) {
		mapView.setToolsVisible(visible);
	}

	Dialog dialog;

	void showDeviceNameDialog(final boolean showCompassOnOkay) {
		// Asks for the account nickname and writes it back through the GPS service on OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(ResourceIds.deviceNameTitle);

		final RalrovexGPSService.AccountInfo user = gpsService.getAccountInfo();
		final EditText nameInput = new EditText(this);
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		nameInput.setText(user.nickname);
		nameInput.setSelectAllOnFocus(true);
		InputFilter[] filters = nameInput.getFilters();
		// Keeps the view's existing filters and appends a 30-character limit and the character
		// filter at the end.
		InputFilter[] newFilters = new InputFilter[filters.length + 2];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 2] = new InputFilter.LengthFilter(30);
		newFilters[newFilters.length - 1] = new GeoUtils.CharacterFilter();
		nameInput.setFilters(newFilters);
		builder.setView(nameInput);

		// Not cancelable, so the dialog closes only through OK.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				RalrovexGPSService.AccountInfo userInfo = gpsService.getAccountInfo();
				// Stored trimmed, matching the length check in the watcher.
				userInfo.nickname = nameInput.getText().toString().trim();
				gpsService.setAccountInfo(userInfo);
				setCompassVisible(showCompassOnOkay);
			}
		});
		final AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}


			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString().trim();
				// OK is enabled only for a trimmed name of 3 to 32 characters that also passes
				// isValidName.
				if (name.length() < 3 || name.length() > 32) {
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else if (GeoUtils.isValidName(name)) {
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

				} else {
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
			}
		});
		dialogManager.enqueue(alert);
	}

	void showPolygon(RoutePath pathPromise) {
		showSaveRouteDialog(pathPromise, GpxModel.GeometryType.Polygon);
	}

	void showRoute(RoutePath routePromise) {
		showSaveRouteDialog(routePromise, GpxModel.GeometryType.Route);
	}

	protected abstract void updateLayout();

	protected void showExitDialog(final boolean shouldLogout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(ResourceIds.exitTitle);
		if (shouldLogout)
			builder.setMessage(ResourceIds.exitMessage);
		else
			builder.setMessage(ResourceIds.exitMessage);
		builder.setCancelable(false).setPositiveButton(getString(ResourceIds.exitButton), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				// With logout the press is treated as Back; otherwise the dialog just closes.
				if (shouldLogout)
					onBackPressed();
				else
					dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		dialogManager.enqueue(alert);
	}

	protected void showNewFeaturesDialog() {
		// Shown at most once per activity instance, even if the user only pressed OK.
		if (newFeaturesDialogShown)
			return;

		newFeaturesDialogShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(ResourceIds.newFeaturesTitle);
		builder.setMessage(ResourceIds.newFeaturesMessage);
		builder.setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNegativeButton(ResourceIds.doNotShowAgain, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				// Recording the current featuresVersion is what getNewFeaturesShownVersion later
				// reports.
				newFeaturesShown = featuresVersion;
				dialog.cancel();
			}
		});

		dialogManager.enqueue(builder.create());
	}

	@Override
	public double getMapX() {
		return mapPosition.x;
	}

	@Override
	public double getScale() {
		// Scale is clamped on every read, whatever was stored in mapPosition.
		return GeoUtils.clampScale(mapPosition.scale);
	}

	@Override
	public double getRotation() {
		return mapPosition.rotation;
	}

	@Override
	public double getHeading() {
		// Returns -1 when no compass listener exists.
		if (sensorListener != null)
			return sensorListener.getHeading();
		return -1.0d;
	}

	public MapRenderer getMapView() {
		return mapView2;
	}

	@Override
	public GpxModel getMap() {
		return dataManager;
	}

	@Override
	public void stopTracking() {
		// Releases native id -1 on the renderer queue, then asks for a new frame.
		mapView2.queueEvent(new Runnable() {
			@Override
			public void run() {
				EcwNative.release(-1l);
				mapView2.requestRender();
			}
		});
	}

	public void openLink(String link) {
		copyToClipboard(this, link);
	}

	@Override
	public void showMenu() {
		this.openOptionsMenu();
	}

	/**
	 * Asks before deleting a track from the current session.
	 */
	protected void showDeleteTrackDialog(final TrackRegistry.TrackInfo track) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(ResourceIds.deleteTrackTitle));
		builder.setMessage(getString(ResourceIds.deleteTrackMessage, track.name));
		builder.setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				RalrovexGPSService service = gpsService;
				// Without a bound service nothing is deleted, but the dialog still closes.
				if (service != null)
					service.getSession().deleteTrack(track.geoId);
				dialog.cancel();
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		dialogManager.showDefault(alert);
	}

	public void checkPoiDatabaseUpdate() {
		// The import runs only while the recorded POI version is below 126 and the map already has
		// geometries.
		if (poiDatabaseUpdatedVersion < 126 && getMap().hasGeometries()) {
			new ImportTask(this).execute(new Void[0]);
		}
	}

	@Override
	public void requestUpdate() {
		performUpdate();
	}

	@Override
	public void resetView() {
		try {
			new GeometryLoadTask(this).execute(new Void[0]);
		} catch (Exception e) {
			// Nothing to do
		}
	}

	@Override
	public void onDeviceListChanged() {
		refreshDeviceMarkers();
	}

	/**
	 * @param x
	 * @param y
	 * @return Convert screen position to position in map plane.
	 */
	protected GeoUtils.PlanePoint screenToGeo(float x, float y) {
		return getNearestPoint(x, y);
	}

	public void resetControls() {
		mapView.reset();
	}

	public void startNotifier() {
		notifier.start(0, 5);
	}

	public void stopNotifier() {
		notifier.stop(0);
	}

	public boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	protected abstract void initViews();

	public void onSelectionTouch(MotionEvent e, MapControlsView.LockState state) {
	}

	protected abstract int getMapLayoutResId();

	protected abstract String getMapModeName(MapMode mode);

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public RalrovexGPSService getGpsService() {
		return this.gpsService;
	}

	public int getNewFeaturesShownVersion() {
		return newFeaturesShown;
	}

	protected boolean isLaunchedFromHistory() {
		// True only when the launch intent carries the launched-from-history flag.
		return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
	}

	TouchGestureDetector gestureDetector;
	protected MapControlsView mapView;
	protected MapOverlayView mapOverlay;

	protected MapRenderer mapView2;

	protected RalrovexGPSService gpsService;
	public GpxModel dataManager;

	protected int featuresVersion = 0;
	protected volatile double altitude = 1150;
	protected MapRenderer.MapState mapPosition = new MapRenderer.MapState(998848, 6980270, 1150, 0);
	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
	protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
	protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;
	protected MapMode mapMode;
	protected boolean automaticNightMode = false;
	protected CogTimeOption orientationMode = CogTimeOption.Zero;
	protected float draft = 0f;
	protected float height = 0f;
	protected boolean showAreaFill = true;
	protected boolean showDownloadAreaData = true;
	protected boolean showSnowmobileRoutes = false;
	protected boolean showAviamapsDataBorders = false;
	protected boolean showAviamapsDataAreas = false;
	protected boolean showPropertyData = false;
	protected boolean showFieldData = false;
	protected boolean showGameData = false;
	protected boolean showMGRSGrid = false;
	protected boolean showSmallGameData = false;

	protected int poiDatabaseUpdatedVersion = 0;

	protected String feedbackName = "";
	protected String feedbackEmail = "";
	protected String feedbackPhone = "";
	protected boolean trackingSnowOnlyActive = false;
	protected long trackingStartedTimestamp = 0l;
	public int mapsSupported = 0;
	public short gpsTrackId = -1;
	public short downloadId = -1;
	RoutePath clock;

	boolean gpsReady = false;
	protected boolean hasAgreed = false;
	private MapHost.GpsState gpsStatus = MapHost.GpsState.NoGPS;
	CompassListener sensorListener;

	long lastUpdate = 0;
	protected DialogQueue dialogManager = new DialogQueue();

	protected ProgressCallback notifier = new ProgressCallback();

	/**
	 * Two samples that averageSensorValue averages.
	 */
	float[] filterBuffer = {0f, 0f};
	int filterIndex = 0;
	String mapLabel = "";

	protected RoutePlanner activeDialog = null;
	private Handler uiHandler = new Handler();

	boolean downloadBound = false;
	protected MapItem pendingSource;
	private int newFeaturesShown = 0;
	private boolean gpsRunning = false;
	double scaleFactor = 1.0;
	private GestureHandler gestureHandler = new GestureHandler();
	private boolean newFeaturesDialogShown = false;
	MapItem selectedMapItem = null;

	private void renderDefaultFrame() {
		requestRenderFrame(0);
	}

	private float averageSensorValue() {
		// Mean of the two buffered sensor samples.
		return (filterBuffer[0] + filterBuffer[1]) / 2f;
	}

	@SuppressLint("NewApi")
	private void noOp() {
	}

	private void redrawTrack(final long trackId) {
		mapView2.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Release and render happen only once the renderer reports ready; otherwise the
				// queued task does nothing.
				if (mapView2.isReady()) {
					EcwNative.release(trackId);
					mapView2.requestRender();
				}
			}
		});
	}
}
