package com.ralrovex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Calendar;

/**
 * Base class for the main map Activity.
 */
public abstract class BaseMapActivity extends Activity implements GpsListener, MainControl, RalrovexDownloadService.DownloadListener
{

  /**
   * This is static, so every instance of the activity shares the one value set in onCreate.
   */
  private static int instanceCount = 0;

  public String deviceModel;

  protected int pendingCount = 0;

  protected MapView mapView2;

  /**
   * Default map location when no GPS data is available.
   */
  public static MapUtils.PlanePoint defaultLocation = new MapUtils.PlanePoint(0.0, 0.0);
  /**
   * Current altitude for viewport calculation.
   */
  protected volatile double altitude = 1150.0;
  /**
   * Initial map location for the default minimum zoom level.
   */
  protected MapView.MapState mapPosition = new MapView.MapState(998848.0, 6.98027E06, 1150.0, 0.0F);

  protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
  protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
  protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;
  protected MapMode mapMode;
  /**
   * The chained assignment starts both mapMode fields as MapModeNormal.
   */
  protected MapMode mapMode2 = mapMode = MapMode.MapModeNormal;
  protected boolean automaticNightMode = false;
  protected CogTimeOption orientationMode = CogTimeOption.Zero;
  protected float bearing2 = 0.0f;
  protected float height = 0;

  protected boolean showPropertyData = false;

  protected String feedbackEmail = "";

  /**
   * Map options supported.
   */
  public int mapsSupported=0;

  boolean helpShown = false;

  /**
   * Lock state used to control control panel functions.
   */
  protected volatile MapControlsView.LockState recordingState = MapControlsView.LockState.Off;

  private GpsState gpsStatus = GpsState.NoGPS;

  protected DialogQueue dialogManager = new DialogQueue();

  protected ProgressCallback notifier = new ProgressCallback();

  boolean gpsBound = false;

  protected long lastEventTime = -1;

  public boolean downloadPending = false;

  int maxSamples = 50;

  Pair<MapUtils.SolarCalculator.DayPhase, Long> dayNightCache;
  double scaleFactor = 1.0;

  public boolean autoCenter = false;

  RoutePath clock;

  private GestureHandler gestureHandler = new GestureHandler();

  protected MapControlsView mapView;

  protected MapOverlayView mapOverlay;

  private boolean awaitingPermission = false;

  protected LocationFix gpsSource;
  LocationFix pendingSource = null;

  /**
   * Orientation sensor.
   */
  CompassSensorListener sensorListener;

  /**
   * Magnetic variation for orientation.
   */
  GeomagneticField geomagneticField;

  protected RalrovexGPSService gpsService;

  public UserPoiDatabase dataManager;

  TouchGestureDetector touchDetector;

  ScaleGestureDetector scaleDetector;

  /**
   * Instance retained across configuration changes.
   */
  class BooleanFlag {
    public boolean enabled = false;
  }

  private class InitTask extends AsyncTask<Void,Void,Boolean> {


    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        dataManager = new UserPoiDatabase(BaseMapActivity.this);
      }
      catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      hideProgress();
      if (result) {
        checkPoiDatabaseUpdate();
      }
    }

    @Override
    protected void onCancelled(Boolean result) {
      hideProgress();
    }

    @Override
    protected void onPreExecute() {
      showProgress();
    }
  }

  public enum MapFontSize {
    MapFontSizeNotDefined(-1),
    MapFontSizeNormal(0),
    MapFontSizeLarge(1),
    MapFontSizeHuge(2),;

    private final int value;

    private MapFontSize(int value) {
      this.value = value;
    }

    public int getValue() { return value; }

    public static MapFontSize fromValue(int value) {
      switch (value){
        case -1: return MapFontSizeNotDefined;

        case 0: return MapFontSizeNotDefined;
        case 1: return MapFontSizeLarge;
        case 2: return MapFontSizeHuge;
      }
      return null;
    }
  };
  public enum MapMode {
    MapModeNotDefined(-1),
    MapModeNormal(0),
    MapModeNight(1),
    MapModeCity(2),
    MapModeSea(3),
    MapModeTerrain(4),;

    private final int value;

    private MapMode(int value) {
      this.value = value;
    }

    public int getValue() { return value; }

    public static MapMode fromValue(int value) {
      switch (value){
        case -1: return MapModeNotDefined;
        case 0: return MapModeNotDefined;
        case 1: return MapModeNight;
        case 2: return MapModeCity;
        case 3: return MapModeSea;
        case 4: return MapModeTerrain;
      }
      return null;
    }
  };
  /**
   * Time options in seconds; unknown values map to Zero.
   */
  public enum CogTimeOption
  {
    NotDefined(-1),
    Zero(0),
    Half(30),
    One(60),
    Two(120),
    Three(180),
    Six(360),
    Fiftheen(900),
    Thirty(1800),;

    private final int value;

    private CogTimeOption(int value) {
      this.value = value;
    }

    public int getValue() { return value; }

    public static CogTimeOption fromValue(int value) {
      switch (value){
        case -1: return NotDefined;
        case 0: return Zero;
        case 30: return Half;
        case 60: return One;
        case 120: return Two;
        case 180: return Three;
        case 360: return Six;
        case 900: return Fiftheen;
        case 1800: return Thirty;
      }
      // Any unlisted number becomes Zero, while -1 maps to NotDefined.
      return Zero;
    }
  };

  /**
   * Set the GPS button state.
   * @param state The new GpsState.
   * @return Always true.
   */
  protected boolean setGpsState(GpsState state) {
    // Requesting the current state does nothing, and the method returns true whatever happens.
    if (gpsStatus != state) {
      switch (state) {
        case NoGPS: {
          mapView.hideSpeedPanels();
          mapView.hideCompass();
          sensorListener.stop();
          mapView.setGPSButtonState(GpsState.NoGPS);
          gpsStatus = state;
          stopLocationUpdates();
          mapPosition.locationMode = MapView.LocationMode.Normal;
          mapView2.setOwnLocationMapState(mapPosition);
          clearRoute();
          mapView.hideCompass();
          break;
        }
        case Inactive: {
          mapView.setGPSButtonState(GpsState.Inactive);
          gpsStatus = state;
          break;
        }
        case Tracking: {
          // The service listener and compass sensor start only when leaving NoGPS. Going from
          // Inactive to Tracking keeps those already running.
          if (gpsStatus == GpsState.NoGPS) {
            gpsService.setListener(this);
            sensorListener.start();
            onFixChanged(gpsService.getFixStatus());
            requestBatteryExemption(this);
          }
          setLastEventTime(-1L);

          mapView.setGPSButtonState(GpsState.Tracking);
          gpsStatus = state;

          // The viewport moves to the default location only once the service reports a fix.
          if (gpsService.getFixStatus() != FixQuality.NoFix) {
            updateViewport(MapUtils.clampEasting(defaultLocation.x), MapUtils.clampNorthing(defaultLocation.y),  mapPosition.scale, mapPosition.rotation);
          }
          break;
        }
        default:
          break;
      }
    }
    return true;
  }

  /**
   * Assess if a GPS session is active.
   * @return True if there is a GPS service and it has a running session, false otherwise.
   */
  public boolean hasActiveSession() {
    return gpsService != null && gpsService.getSession().isActive();
  }

  /**
   * Make the GPS change the map state.
   * @param state Requested state.
   */
  protected boolean requestGpsState(GpsState state) {
    boolean result = false;
    switch (state) {
      case NoGPS: {
        // GPS is not dropped while recording is on or a session is active.
        if (getGpsMode() != MapControlsView.RecordingState.On && !hasActiveSession()) {
          result = setGpsState(state);
        }
        break;
      }
      case Inactive: {
        // Inactive can only be entered from a state that already has GPS.
        if (this.gpsStatus != GpsState.NoGPS) {
          result = setGpsState(state);
        }
        break;
      }
      case Tracking: {
        if (this.gpsStatus != GpsState.Tracking) {
          if (gpsService != null) {
            gpsService.setListener(this);
            sensorListener.start();
            onFixChanged(gpsService.getFixStatus());
          }
        }
        result = setGpsState(state);
        break;
      }
    }
    return result;
  }
  /**
   * Assess if the GPS service holds a flagged event that is neither ended nor uninitialised.
   *
   * @return True if there is such an event, false otherwise.
   */
  protected boolean hasLocationFix() {
    if (gpsService != null) {
      RalrovexGPSService.EmergencyEvent emergency = gpsService.getEmergency();
      // The event must be flagged as an alert and be neither ended nor uninitialised.
      return emergency != null && emergency.event.stage != Protocol.Stage.End && emergency.event.stage != Protocol.Stage.Uninitialised && emergency.alert;
    }
    else {
      return false;
    }
  }

  /**
   * Queue an event for display.
   * <p>
   * Utility method used to queue event POIs.
   * @param id Event identifier.
   * @param x Easting.
   * @param y Northing.
   * @param data The data to be displayed as a string.
   * @param type The type of object to overlay.
   */
  protected void queueMapEvent(long id, double x, double y, final String data, int type) {
    final double easting = MapUtils.clampEasting(x);
    final double northing = MapUtils.clampNorthing(y);

    // Clamping and encoding happen on the calling thread. Only the point insertion runs on the map
    // view's queue.
    final byte[] bytes = MapUtils.encodeCp1252(data);

    mapView2.queueEvent(new Runnable() {
      @Override
      public void run() {
        // If the view is not ready when the queued work runs, the point is dropped, not retried.
        if(mapView2.isReady()) {
          FunctionBridge.checkedPoints(id, (float)easting, (float)northing, bytes, type, FunctionBridge.poiType, null);
          mapView2.requestRender();
        }
      }
    });

  }

  /**
   * Determine if tracking is active.
   *
   * @return True if auto centre is on or the GPS service has an event that has not ended.
   */
  protected boolean isTrackingActive() {
    boolean runningAction = false;
    if (gpsService != null) {
      RalrovexGPSService.EmergencyEvent emergency = gpsService.getEmergency();
      // Unlike hasLocationFix, an uninitialised event counts as running here, and the alert flag
      // is ignored.
      runningAction = emergency != null && emergency.event.stage != Protocol.Stage.End;
    }
    return autoCenter || runningAction;
  }

  /**
   * Show the settings dialog that control MainActivity operation.
   */
  public void showMapSettingsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = getActivity().getLayoutInflater().inflate(LayoutIds.mapSettingsDialog, null);
    TextView timeLabel = view.findViewById(ViewIds.gpsSourceLabel);
    Spinner gpsSourceSpinner = view.findViewById(ViewIds.gpsSourceSpinner);
    if (isSimulation()) {
      timeLabel.setVisibility(View.VISIBLE);
      gpsSourceSpinner.setVisibility(View.VISIBLE);
      gpsSourceSpinner.setSelection(gpsSource2.getValue());
    }
    else {
      gpsSourceSpinner.setSelection(0);
      gpsSourceSpinner.setVisibility(View.GONE);
      timeLabel.setVisibility(View.GONE);
    }

    Spinner fontSpinner = view.findViewById(ViewIds.fontSizeSpinner);
    // The spinner position equals getValue(), so the spinner entries must stay in enum value
    // order.
    fontSpinner.setSelection(fontSize.getValue());

    Spinner modeSpinner = view.findViewById(ViewIds.mapModeSpinner);
    modeSpinner.setSelection(mapMode.getValue());

    EditText bearingEdit = view.findViewById(ViewIds.bearingEdit);
    EditText heightEdit = view.findViewById(ViewIds.heightEdit);
    Spinner cogSpinner = view.findViewById(ViewIds.cogTimeSpinner);
    Switch nightModeSwitch = view.findViewById(ViewIds.nightModeSwitch);
    nightModeSwitch.setChecked(automaticNightMode);


    // Tracking settings are filled in only while tracking, and are hidden otherwise. Bearing and
    // height are shown only when positive, so a field for zero is left empty.
    if (isTracking()) {
      if (bearing2 > 0) {
        bearingEdit.setText("" + bearing2);
      }
      if (height > 0) {
        heightEdit.setText("" + height);
      }
      // This index order must match the reverse mapping in the OK handler. NotDefined falls to
      // index 0.
      int index = 0;
      switch (orientationMode) {
        case Zero: {
          index = 0;
          break;
        }
        case Half: {
          index= 1;
          break;
        }
        case One: {
          index = 2;
          break;
        }
        case Two: {
          index = 3;
          break;
        }
        case Three: {
          index = 4;
          break;
        }
        case Six: {
          index = 5;
          break;
        }
        case Fiftheen: {
          index = 6;
          break;
        }
        case Thirty: {
          index = 7;
          break;
        }
      }
      cogSpinner.setSelection(index);
    }
    else {
      LinearLayout layout = view.findViewById(ViewIds.trackingSettings);
      layout.setVisibility(View.GONE);
    }
    builder.setView(view);
    builder.setTitle(StringIds.mapSettingsTitle);
    builder.setCancelable(true);
    builder.setPositiveButton(StringIds.mapSettingsOk, new DialogInterface.OnClickListener() {

      @Override
      @SuppressLint("NewApi")
      public void onClick(DialogInterface dialogInterface, int id) {
        Dialog dv = (Dialog) dialogInterface;

        EditText bearing = dv.findViewById(ViewIds.bearingEdit);
        // Empty or unparsable input leaves the previous value. This also covers the hidden, empty
        // fields when not tracking.
        try {
          bearing2 = (float) Double.parseDouble(bearing.getText().toString());
        }
        catch (Exception e) {
        }

        EditText height_1 = dv.findViewById(ViewIds.heightEdit);
        try {
          height = (float) Double.parseDouble(height_1.getText().toString());
        }
        catch (Exception e) {
        }

        Switch nightMode = dv.findViewById(ViewIds.nightModeSwitch);
        automaticNightMode = nightMode.isChecked();

        Spinner fontSpinner = dv.findViewById(ViewIds.fontSizeSpinner);
        MapFontSize fontSize1 = MapFontSize.fromValue(fontSpinner.getSelectedItemPosition());
        // Text scale is pushed to the map only when the font size actually changes.
        if (fontSize1 != fontSize) {
          fontSize = fontSize1;
          mapView2.setTextScale(getFontScale());
        }

        if (isSimulation()) {
          Spinner gpsSpinner = dv.findViewById(ViewIds.gpsSourceSpinner);
          GpsSource gpsMode = GpsSource.fromValue(gpsSpinner.getSelectedItemPosition());
          if (gpsMode != gpsSource2) {
            gpsSource2 = gpsMode;
            if (gpsService != null) {
              // With an active session, recording stops first and GPS is dropped 5 seconds later
              // behind a progress indicator. Otherwise GPS is dropped at once.
              if (hasActiveSession()) {
                stopRecording();
                showProgress();
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    hideProgress();
                    setGpsState(GpsState.NoGPS);
                  }
                }, 5000);
              }
              else {
                setGpsState(GpsState.NoGPS);
              }
              RalrovexGPSService.GpsSettings.SourceType sourceType = RalrovexGPSService.GpsSettings.SourceType.RealGPS;
              gpsSource2.ordinal();
            }
          }
        }

        Spinner spinner = dv.findViewById(ViewIds.cogTimeSpinner);
        CogTimeOption newMode = CogTimeOption.NotDefined;
        // Any position outside 0 to 7 is treated as Zero.
        switch (spinner.getSelectedItemPosition()) {
          case 0:
          default: {
            newMode = CogTimeOption.Zero;
            break;
          }
          case 1: {
            newMode = CogTimeOption.Half;
            break;
          }
          case 2: {
            newMode = CogTimeOption.One;
            break;
          }
          case 3: {
            newMode = CogTimeOption.Two;
            break;
          }
          case 4: {
            newMode = CogTimeOption.Three;
            break;
          }
          case 5: {
            newMode = CogTimeOption.Six;
            break;
          }
          case 6: {
            newMode = CogTimeOption.Fiftheen;
            break;
          }
          case 7: {
            newMode = CogTimeOption.Thirty;
            break;
          }
        }
        if (newMode != orientationMode) {
          orientationMode = newMode;

        }
        Spinner modeSpinner = dv.findViewById(ViewIds.mapModeSpinner);
        mapMode = MapMode.fromValue(modeSpinner.getSelectedItemPosition());

        // Night mode is applied and settings saved before the dialog closes.
        useNightMode();
        saveSettings();
        dialogInterface.cancel();
      }
    });
    Dialog dialog = builder.create();
    // This dialog closes only through its button or the back key.
    dialog.setCanceledOnTouchOutside(false);
    dialogManager.showDefault(dialog);
  }

  @Override
  public boolean isSessionRecording() {
    if (gpsService != null) {
      return gpsService.getSession().isRecording();
    }
    return false;
  }

  public MapControlsView.RecordingState getGpsMode() {
    return gpsService != null ? gpsService.getRecordingState() : MapControlsView.RecordingState.Off;
  }

  public void showExactAlarmDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(StringIds.exactAlarmTitle);
    builder.setMessage(StringIds.exactAlarmMessage);
    builder.setCancelable(false);
    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

      @Override
      @SuppressLint("NewApi")
      public void onClick(DialogInterface dialogInterface, int id) {
        // The package URI points the exact-alarm settings page at this app.
        Uri packageUri = Uri.fromParts("package",
          getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        intent.setData(packageUri);
        startActivity(intent);
        dialogInterface.dismiss();
      }
    });
    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

      @Override
      @SuppressLint("NewApi")
      public void onClick(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
      }
    });
    AlertDialog dialog = builder.create();
    dialogManager.showDefault(dialog);
  }

  void resetGpsIfNeeded() {
    pendingSource = gpsSource;
    // On these three platforms the GPS menu is shown instead of dropping GPS. pendingSource
    // remembers the source in use either way.
    if (getSettings() != Protocol.Platform.Safari
        && getSettings() != Protocol.Platform.Digita
          && getSettings() != Protocol.Platform.FinnHems){
      // GPS stays on while recording.
      if (getGpsMode() != MapControlsView.RecordingState.On) {
        setGpsState(GpsState.NoGPS);
      }
    }
    else {
      showGpsMenu();
    }
  }

  @Override
  public void onBackPressed() {
    // While keys are locked, back is ignored silently. Any other lock shows a message and keeps
    // the activity.
    if (MapControlsView.LockState.Keys == recordingState) {
      return;
    }

    if (MapControlsView.LockState.Off != recordingState) {
      Toast.makeText(this, getString(StringIds.lockActiveMessage), Toast.LENGTH_SHORT).show();
    }
    else {
      // Settings are saved and GPS is released before the activity finishes.
      saveSettings();

      requestGpsState(GpsState.NoGPS);
      super.onBackPressed();

      // The service is stopped only when nothing is recording and no session is active. These are
      // the same conditions under which the GPS request above succeeds.
      if (gpsService != null
        && getGpsMode() != MapControlsView.RecordingState.On
        && !hasActiveSession()) {
         gpsService.stopSelf();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (mapOverlay != null){
      mapOverlay.updateLayout();
    }
    updateOrientation();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item){
    /* Call the same handler since both callbacks take the same arguments. */
    if(!onOptionsItemSelected(item))

      return super.onContextItemSelected(item);

    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
    // This keeps only the text before the first semicolon. "Maker Model;extra" becomes "Maker
    // Model", and a string with no semicolon is kept whole.
    deviceModel = deviceModel.split(";", -1)[0];
    try {
      // The version code stays 0 if the package lookup fails.
      pendingCount  = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode ;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    loadSettings();
    refreshMap2();
    clock = new RoutePath(0L);
    Calendar calendar = Calendar.getInstance();
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    // Seconds since local midnight, in the range 0 to 86399. For example, 14:05:30 gives
    // (60*14+5)*60+30 = 50730.
    instanceCount  = (60 * hour + minute) * 60 + second;

    sensorListener = new CompassSensorListener();
    bindGpsService();
    bindDownloadService();
    // A window feature must be requested before setContentView below, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    // Tablets keep the status bar. Other screens go fullscreen and set downloadPending.
    if (MapUtils.isTabletScreen(this)) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      downloadPending = false;
    }
    else {
      downloadPending = true;
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // The non-configuration instance is non-null only when the activity is recreated after a
    // configuration change. So the tracking dialog appears only on a fresh launch.
    if ((BooleanFlag) getLastNonConfigurationInstance() == null) {
      showTrackingDialog();
    }

    // Multisampling is fixed when the view is built, so loadSettings must already have run above.
    mapView2 = new MapView(this, multisampleMode == MultisampleMode.MultisampleOn);
    setContentView(mapView2);
    mapView2.setMapState(mapPosition);

    mapOverlay = new MapOverlayView(this);
    addContentView(mapOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mapView = new MapControlsView(this);
    addContentView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    mapView.disableGps();

    // The settings button gets a context menu only above API level 23.
    if (Build.VERSION.SDK_INT > 23) {
      registerForContextMenu(mapView.getSettingsButton());
    }

    scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
      MapUtils.PlanePoint anchorPoint = new MapUtils.PlanePoint();
      Rect visibleRect = new Rect();
      double startScale;
      float focusX;
      float focusY;

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();

        // The new scale is always worked out from the scale at the start of the gesture, not
        // stepped per event. A pinch-out factor above 1 lowers the scale, which zooms in. For
        // example, startScale 1000 with factor 2 gives 500 before clamping.
        mapPosition.scale = MapUtils.clampScale(startScale / detector.getScaleFactor());
        if (recordingState == MapControlsView.LockState.Off) {
          // Altitude follows the pinch only while no lock is active. Otherwise just the displayed
          // scale changes.
          altitude = mapPosition.scale;
        }

        // offset of the focus from the view centre, in map units
        double scale1 = focusX - visibleRect.width() / 2;
        // The pixel offset is multiplied by the new scale, so the map point under the fingers
        // stays put while zooming. For example, a focus 100 px right of centre at scale 2 is 200
        // map units east of the centre.
        scale1 *= mapPosition.scale;
        double scale2 = focusY - visibleRect.height() / 2;
        scale2 *= mapPosition.scale;

        double mapX = Math.toRadians(mapPosition.rotation);

        // This rotates the offset by the map rotation. At rotation 0 it reduces to easting =
        // offset x and northing = offset y.
        double easting = (scale1 * Math.cos(mapX)) - (scale2 * Math.sin(mapX));
        double northing = (scale2 * Math.cos(mapX)) + (scale1 * Math.sin(mapX));

        // Easting is subtracted and northing added because screen y grows downward while northing
        // grows upward. The anchor is fixed at gesture start.
        easting = MapUtils.clampEasting(anchorPoint.x - easting);
        northing = MapUtils.clampNorthing(anchorPoint.y + northing);

        updateViewport(easting, northing, mapPosition.scale, mapPosition.rotation);

        // Returning false leaves the detector's reference span unchanged, so getScaleFactor()
        // keeps measuring against the span at gesture start. That matches the startScale / factor
        // formula above.
        return false;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        helpShown = true;
        startScale = mapPosition.scale;

        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        // The anchor and visible rect are captured once per gesture. Every later onScale works
        // relative to them.
        anchorPoint = toMapPoint(focusX, focusY);

        mapView2.getLocalVisibleRect(visibleRect);

        return true;
      }

      public MapUtils.PlanePoint toMapPoint(double x, double y) {
        return getNearestPoint(x, y);
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        helpShown = false;
      }

    });

    noOp();

    touchDetector = new TouchGestureDetector(this, new MapGestureListener2());
    touchDetector.setOnDoubleTapListener(new MapTouchListener());
    // The POI database opens off the main thread. Progress is shown before and hidden on success,
    // failure or cancel. dataManager is assigned only if construction succeeds, and the update
    // check runs only then.
    InitTask t = new BaseMapActivity.InitTask();
    t.execute();
    Intent intent = getIntent();
    // An intent is handled only when the relaunch flag is not set.
    if (intent != null && !hasRelaunchFlag()) {
      handleIntent(intent);
    }
    notifier.start();
    enableImmersiveMode();
    refreshMap();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo ) {
    super.onCreateContextMenu(menu, view, menuInfo);
    getMenuInflater().inflate(ResourceIds.secondaryResId, menu);
    updateMenuChecks(menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(ResourceIds.secondaryResId, menu);
    updateMenuChecks(menu);
    return true;
  }

}
