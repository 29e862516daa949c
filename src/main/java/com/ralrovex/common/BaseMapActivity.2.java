package com.ralrovex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import app.safari.CommsClient;
import app.safari.EmergencyMessage;
import app.safari.LoadOption;
import comms.MessagePriority;
import app.safari.Platform;
import comms.PointKind;
import app.safari.ResourceType;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseMapActivity extends Activity implements ServiceListener, MapListener, RalrovexDownloadService.DownloadListener {

    public enum MapMode {

        MapModeNotDefined(-1), MapModeNormal(0), MapModeNight(1), MapModeCity(2), MapModeSea(3), MapModeTerrain(4);
        private final int value;

        MapMode(int value) {
            this.value = value;
        }

        /**
         * Values from -1 to 4 map to a mode; any other value returns null.
         */
        public static MapMode fromValue(int version) {
            switch (version) {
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
                case -1:
                    return MapModeNotDefined;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    private static int instanceCount = 0;
    GeomagneticField geomagneticField;
    private long currentTrackId = -1L;
    protected ProgressDialog2 progressDialog;
    protected int pendingCount = 0;
    protected volatile double altitude = 1150.0;
    protected MapView.MapState mapPosition = new MapView.MapState(998848.0, 6.98027E06, 1150.0, 0.0F);
    protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
    protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
    protected FontSizeMode fontSize = FontSizeMode.MapFontSizeNormal;
    protected MapMode mapMode = initialMapMode = MapMode.MapModeNormal;
    protected boolean automaticNightMode = false;
    protected CogTimeOption orientationMode = CogTimeOption.Zero;
    protected float bearing = 0.0F;
    protected boolean showCompass = true;
    protected boolean showSlopes = true;
    protected boolean showSnowmobileRoutes = false;
    protected boolean showAviamapsDataBorders = false;
    protected boolean showPropertyData = false;
    protected boolean isLoaded = false;
    protected MapView mapView2;
    protected String feedbackName = "";
    protected boolean trackingSnowOnlyActive = false;
    protected long trackingStartedTimestamp = 0L;
    public int mapsSupported = 0;
    public String lastMessage = "";
    boolean helpShown = false;
    protected volatile MapControlsView.LockState recordingState = MapControlsView.LockState.Off;
    protected MapControlsView mapView;
    protected MapOverlayView mapOverlay;
    boolean gpsReady = false;
    protected boolean followLocation = false;
    private MapListener.GpsState gpsStatus = MapListener.GpsState.NoGPS;
    protected DialogQueue dialogManager = new DialogQueue();
    protected LocationFix gpsSource;
    String mapLabel = "";
    RoutePath clock;
    int renderRequests = 0;
    boolean gpsBound = false;
    Pair<MapUtils.SolarCalculator.DayPhase, Long> dayNightCache;
    protected Tool activeDialog = null;
    boolean downloadBound = false;
    protected RalrovexGPSService gpsService;
    protected RalrovexDownloadService downloadService;
    WeakReference<GeometryLoadTask> asyncTaskRef = new WeakReference<>(null);
    double scaleFactor = 1.0;
    ScaleGestureDetector scaleDetector;
    TouchGestureDetector touchDetector;
    private GestureHandler gestureHandler = new GestureHandler();
    private boolean awaitingPermission = false;
    LocationFix pendingSource = null;
    public boolean autoCenter = false;
    PendingAction pendingAction = null;

    class MapTouchListener extends MapGestureListener {
        MapTouchListener() {
            super();
        }

        @Override
        public void onSingleTap(MotionEvent event) {
            BaseMapActivity.this.onMapTouch(event, recordingState);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            BaseMapActivity.this.onMapLongPress(event, recordingState);
        }

        @Override
        public boolean onFling(MotionEvent first, MotionEvent last, float distanceX, float distanceY) {
            // A fling without a start event is reported as consumed, so the handler never receives
            // a null first event.
            if (first == null) {
                return true;
            }
            return BaseMapActivity.this.onFlingGesture(first, last, distanceX, distanceY);
        }
    }

    @Override
    public ArrayList<CommsClient.GroupEntry> getMarkers() {
        ArrayList<CommsClient.GroupEntry> result = new ArrayList<CommsClient.GroupEntry>();
        if (gpsService != null) {
            // With no GPS service bound, an empty list is returned instead of the session's
            // groups.
            return gpsService.getSession().getCurrentClient().copyGroups();
        } else
            return result;
    }

    /**
     * Returns false without restyling when the mode is already active, so callers can tell whether
     * anything changed.
     */
    public boolean applyMapMode(MapMode mode) {
        if (mode == mapMode) return false;
        mapMode = mode;
        mapOverlay.setNightMode(MapMode.MapModeNight == mode);
        mapView2.setNightMode(MapMode.MapModeNight == mapMode);
        String style = getMapModeLabel(mapMode);
        mapView2.setStyleUrl(style);
        return true;
    }

    public void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rate_title))
                .setMessage(getString(R.string.rate_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Opens the store app first; when no activity handles the market
                            // scheme, the store web page is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.setCancelable(true);
        dialogManager.enqueue(builder.create());
    }

    public void onMapTouch(MotionEvent hit, MapControlsView.LockState recordingState) {
        MapUtils.PlanePointF point = this.screenToPoint(hit);
        // Help-location pick mode, set from the GPS help dialog, takes the tap ahead of everything
        // else: the tapped point becomes the help point and the tools come back.
        if (autoCenter) {
            mapView.setToolsVisible(true);
            autoCenter = false;

            this.addHelpPoint(this.screenToGeo(point.x, point.y), PointKind.HelpMap);
            return;
        }
        // Markers are hit-tested only when renderRequests is positive and only on these platforms.
        // A marker hit opens the call confirmation and ends the tap.
        if (renderRequests > 0) {
            if ((getPlatform() == Platform.Safari || getPlatform() == Platform.Digita || getPlatform() == Platform.FinnHems)) {
                double[] nearest = MapUtils.newBounds();
                long hitId = this.findNearestPoint(point.x, point.y, false, nearest);
                if (hitId > -1) {
                    currentTrackId = hitId;
                    CommsClient.GroupEntry hitItem = gpsService.getSession().getCurrentClient().findGroup(new MapUtils.SegmentCellId(hitId));
                    if (hitItem != null) {
                        confirmPhoneCall(hitItem.description, hitItem.name);
                        return;
                    }
                }
            }
        }
        if (gpsService != null && gpsService.getSession().isFullyConnected()) {
            for (ResourceRecord resource : gpsService.getSession().getCurrentClient().getResources()) {
                MapUtils.PlanePoint translated = MapUtils.toFinnishCoords(resource.lat, resource.lon);
                // Resources are checked in list order and the first one within radius 30 of the
                // tap wins.
                if (this.isWithinRadius(point.x, point.y, 30.0F, translated)) {
                    this.showResourceInfo(resource);
                    return;
                }
            }
        }
        // Plain map touch handling runs only when the lock is off and nothing above consumed the
        // tap.
        if (MapControlsView.LockState.Off == recordingState) {
            handleTouch(hit);
        }
    }

    public void showGpsHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help_title);
        builder.setMessage(R.string.help_message);
        builder.setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNeutralButton(R.string.help_select_on_map, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                mapView.setToolsVisible(false);
                mapView.setGPSButtonVisible(true);
                autoCenter = true;
                mapView.setEmergencyText(getString(R.string.help_select_on_map_hint));

            }
        });
        builder.setPositiveButton(R.string.help_send_gps, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int id) {
                addPositionPoint(pendingSource, PointKind.HelpGPS);
            }
        });

        AlertDialog alert = builder.create();
        dialogManager.enqueue(alert);
    }

    public void checkFixTimeout() {
        if (gpsSource != null) {
            refreshLocationState();
            // A speed reading older than five seconds is treated as standing still
            if (gpsSource.speed > 0.0F && System.currentTimeMillis() - gpsSource.getTime() > 5000L) {
                gpsSource.speed = 0.0F;
                resetFilter();
                updateMapCenter();
            }
        }
        startRotationAnimation();
    }

    void clearTrace() {
        // Empty arrays on the GL thread clear native slots 0 and 1 before the redraw.
        final float[] values = new float[]{};
        if (mapView2.isReady()) {
            mapView2.queueEvent(new Runnable() {
                public void run() {
                    CApiBridge.fillValues(0L, values);
                    CApiBridge.fillValues(1L, values);
                    mapView2.requestRender();

                }
            });
        }
    }

    public boolean flyToPoint(long trackId) {
        CommsClient.GroupEntry hitItem = gpsService.getSession().getCurrentClient().findGroup(new MapUtils.SegmentCellId(trackId));
        if (hitItem != null) {
            MapUtils.PlanePoint translated = MapUtils.toFinnishCoords(hitItem.position.getSafeLatitude(), hitItem.position.getLongitude());
            // Returns false, leaving the view unchanged, when the group is unknown or its position
            // lies outside the supported area.
            if (MapUtils.inFinland(translated.x, translated.y)) {
                currentTrackId = trackId;
                requestGpsState(MapListener.GpsState.Inactive);
                // Below scale 3.1 the view zooms in fourfold (2.0 becomes 0.5); at 3.1 or above it
                // jumps straight to 3. The result is then clamped.
                double newScale = mapPosition.scale < 3.1 ? mapPosition.scale / 4 : 3;
                double scale = MapUtils.clampScale(newScale);
                mapView2.animateToLocation(1000L, scale, mapPosition.rotation, translated.x, translated.y, 1.0f);

                return true;
            }
        }
        return false;
    }

    /**
     * Only actions 0, 1, 3 and 4 do anything; any other value is ignored.
     */
    public void onMenuAction(int action) {
        if (action == 0) {
            checkFixTimeout();
        } else if (action == 1) {
            refreshViewport();
        } else if (action == 3) {
            checkLocationTimeout();
        } else if (action == 4) {
            refreshMap();
        }
    }

    @Override
    public void setConnectionState(ServiceListener.ConnectionState connectionState) {
        // Network indicator
        switch (connectionState) {
            case ICConnected:
            case ISiteCanceled:
            case ISiteValidationPassed:
            case ICWaitingGPS:
            case ICWaitingPair:
                mapView.setNetState(MapListener.NetState.Connected);
                break;
            case ICConnectionRefused:
                showRatingDialog();
            case ICConnecting:
            case IDeConnectedUnregistered:
            case ICConnectionLost:
            case IDeConnectedRegistered:
            case ICConnectionAuthFailed:
                mapView.setNetState(MapListener.NetState.Disconnected);
                break;
            default:
                mapView.setNetState(MapListener.NetState.Inactive);
                getMapView().refreshNative();
                break;
        }
        // State-specific cleanup
        switch (connectionState) {
            case ISiteCanceled:
            case ISiteValidationPassed:
                mapLabel = "";
                break;
            case IDeConnectedUnregistered:
                resetView2();
                break;
            case IDeConnectedRegistered:
                resetView2();
                gpsService.getSession().start();
                break;
            case EDeConnectedActivated:
                resetView2();
                break;
            default:
                break;
        }
    }

    void stopLocationUpdates() {
        if (gpsService != null) gpsService.detachListener();
    }

    @Override
    public void centerMap(double easting, double northing) {
        // Coordinates are clamped first; if the map view is not ready the request is dropped and
        // GPS following is left as it was.
        double nLon = MapUtils.clampEasting(easting);
        double nLat = MapUtils.clampNorthing(northing);
        if (mapView2.isReady()) {
            requestGpsState(MapListener.GpsState.Inactive);
            updateViewport(nLon, nLat, mapPosition.scale, mapPosition.rotation);
        }

    }

    void stopRecording() {
        setTrackingOpenedAt(0L);
        gpsService.unpairDevice();
        resetView2();
        getMapView().refreshNative();
    }

    @Override
    public void clearRoute() {
        if (mapView2 != null && mapView2.isReady()) {
            mapView2.requestRender();
        }

    }

    protected void showCoordinates(double nLat, double nLon) {
        String ret = "";
        // If CoordinateInput cannot represent the position, its extra line is simply left out.
        try {
            CoordinateInput location = new CoordinateInput(nLon, nLat);
            ret = location.toString() + "\n";
        } catch (Exception e) {

        }
        String str = "N " + MapUtils.formatDegreesDecimal(nLat) + "  E " + MapUtils.formatDegreesDecimal(nLon) + "\n"
                + " N " + MapUtils.formatDmsMinutes(nLat) + "  E " + MapUtils.formatDmsMinutes(nLon) + "\n"
                + " N " + MapUtils.formatDms(nLat) + "  E " + MapUtils.formatDms(nLon) + "\n" + ret;
        openLink(str);
    }


    protected void restartActivity() {
        // Settings are saved before recreate() so the new instance starts from the current values.
        saveSettings();
        recreate();
    }

    @Override
    public void dispatchEvent(ServiceListener.GpsEvent gpsEvent) {
        switch (gpsEvent) {
            case EGPSTrackUpdated:
                updateTrackPoints();
                break;
            case EGPSLocationFixStatusChanged:
                onFixChanged(gpsService.getFixStatus());
                break;
            case EGPSTraceCleared:
                clearTrace();
                break;
            case EGPSTraceUpdated:
                drawTrack();
                break;
            case EGPSLocationChanged:
                onLocationUpdate(gpsService.getLastFix());
                break;
            case EGPSShowSettingsAlert:
                showLocationSettingsDialog(this);
                break;
            default:
                break;
        }

    }


    @Override
    public void connect(final ResourceType type, final MapUtils.PointCellId key, LoadOption option) {
        if (option == LoadOption.Remove) {
            // Removal releases the native object by key id on the GL thread, then redraws.
            mapView2.queueEvent(new Runnable() {
                @Override
                public void run() {
                    CApiBridge.release(key.id);
                    mapView2.requestRender();
                }
            });
        } else {
            if (option == LoadOption.Create) {
                if (type == ResourceType.GroupRoute || type == ResourceType.GroupArea || type == ResourceType.GroupPOI) {
                    final ResourceRecord record = gpsService.getSession().getCurrentClient().getResource(key);
                    if (record == null) return;
                    int styleType = CApiBridge.poiType;
                    float[] coords = null;
                    final int kind;
                    if (type == ResourceType.GroupRoute) {
                        styleType = CApiBridge.routeType;
                        coords = gpsService.getSession().getCurrentClient().getPositions(record.groupDataId);
                        // Routes with fewer than 2 floats have no complete x,y pair and are
                        // skipped.
                        if (coords.length < 2) {
                            return;
                        }
                    } else {
                        if (type == ResourceType.GroupArea) {
                            styleType = CApiBridge.areaType;
                            coords = gpsService.getSession().getCurrentClient().getPositions(record.groupDataId);
                            // An area needs at least three x,y pairs (6 floats) to form a polygon;
                            // shorter areas are skipped without drawing.
                            if (coords.length < 6) {
                                return;
                            }
                            // Close the polygon ring if it is open
                            if (coords[coords.length - 2] != coords[0] || coords[coords.length - 1] != coords[1]) {
                                coords = Arrays.copyOf(coords, coords.length + 2);
                                coords[coords.length - 2] = coords[0];
                                coords[coords.length - 1] = coords[1];
                            }
                            if (MapUtils.signedAreaFromArray(coords) < 0) {
                                MapUtils.reverseFloatArray(coords);
                            }
                        }
                    }
                    // The style and coordinates are copied into finals because the queued Runnable
                    // can only capture final or effectively final locals.
                    kind = styleType;
                    final float[] finalcoords = coords;
                    // If the map view is not ready, nothing is queued for this resource.
                    if (mapView2.isReady()) {
                        final int color = record.color;
                        // Values are read from the record on this thread, before queueing, so the
                        // GL-thread Runnable never reads the record itself. The name is passed as
                        // CP1252 bytes.
                        final byte[] nameBytes = MapUtils.encodeCp1252(record.name);
                        final long geoId = record.geoId.id;
                        final MapUtils.PlanePoint point = MapUtils.toFinnishCoords(record.lat, record.lon);
                        mapView2.queueEvent(new Runnable() {
                            public void run() {
                                CApiBridge.checkedPoints(geoId, (float) point.x, (float) point.y, nameBytes, color, kind, finalcoords);
                                mapView2.requestRender();
                            }
                        });
                    }
                }
            }
        }
    }

    void bindDownloadService() {
        Intent intent = new Intent(this, RalrovexDownloadService.class);
        // The service is started only if not already running, then bound. The bind result is kept
        // so unbinding happens only after a successful bind.
        if (!RalrovexDownloadService.isServiceRunning(this))
            startService(intent);
        downloadBound = bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    protected void refreshState() {
        if (clock != null && gpsReady) {
            clock.updateRenderer();
        }
        if (activeDialog != null) {
            activeDialog.reset();
        }

        updateEmergencyStatus();
        restoreTracks();
        // The track is rebuilt from track points while recording or paused, otherwise redrawn from
        // the stored trace.
        if (isGpsRecording()) {
            refreshDeviceMarkers();
        }
        if (getGpsMode() == MapControlsView.RecordingState.On || getGpsMode() == MapControlsView.RecordingState.Pause) {
            updateTrackPoints();
        } else {
            drawTrack();
        }
        // A new load task is created on every refresh.
        GeometryLoadTask task = new GeometryLoadTask(this);
        task.execute();
    }

    @Override
    public void addPoint(long id, double easting, double northing, final String label, int color, boolean safeCoords) {
        final double nLon = MapUtils.clampEasting(easting);
        final double nLat = MapUtils.clampNorthing(northing);
        if (mapView2.isReady()) {
            requestGpsState(MapListener.GpsState.Inactive);
            // Added points are drawn with alpha 190, which makes them partly transparent.
            queueMapEvent(id, nLon, nLat, label, MapUtils.withAlpha(color, 190));
            updateViewport(nLon, nLat, mapPosition.scale, mapPosition.rotation);
        }
        // The route clock receives the unclamped coordinates, and only for points not flagged
        // safeCoords while GPS is ready.
        if (!safeCoords) {
            if (gpsReady) {
                clock.addPoint(easting, northing);
            }
        }


    }

    protected void bindGpsService() {
        Intent intent = new Intent(this, RalrovexGPSService.class);
        // Starting before binding keeps the service alive after this activity unbinds;
        // BIND_ABOVE_CLIENT ranks the service above this activity in importance.
        startService(intent);
        gpsBound = bindService(intent, gpsConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    }

    protected void dismissProgressDialog(boolean active) {
        Dialog dialog = progressDialog;
        // With no progress dialog open, the call does nothing, including the busy-state update.
        if (dialog != null) {
            dialog.dismiss();
            setDialogBusy(active);
            progressDialog = null;
        }
    }

    public void addHelpPoint(MapUtils.PlanePoint xy, PointKind pointKind) {
        MapUtils.GeoPoint coord = MapUtils.fromFinnishCoords(xy.x, xy.y);
        MapUtils.LocationReport location = new MapUtils.LocationReport();
        location.location = coord;
        // A point picked on the map has no measured accuracy, so accuracy is fixed at 1 and the
        // timestamp is the current time.
        location.accuracy = 1;
        location.timestamp = MapUtils.formatIsoUtc(new Date());
        startEmergency(location, pointKind);
    }

    void showSaveRouteDialog(RoutePath route, GeometryType types) {
        // An empty route opens no dialog.
        if (route.points.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_route_dialog_v2, null);
            final EditText nameInput = (EditText) view.findViewById(R.id.nameInput);
            final ColorPickerView colorView = (ColorPickerView) view.findViewById(R.id.dialogPicker);
            builder.setView(view);
            nameInput.setText(MapUtils.localFileStamp());
            nameInput.setSelectAllOnFocus(true);
            builder.setTitle(getString(R.string.save_route_title));
            colorView.setColor(MapUtils.rgbColor(0, 0, 255));
            builder.setPositiveButton(getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The saved position is the route's first point, converted back from
                            // map coordinates in place.
                            double mapX = route.points.get(0).x;
                            double mapY = route.points.get(0).y;
                            double[] result = new double[]{mapX, mapY};
                            MapUtils.inverseFinnishInPlace(result, 0);
                            AddItemTask saving = new AddItemTask(nameInput.getText().toString(), new Date(), route, colorView.getColor(), types, result[0], result[1]);
                            saving.execute();
                        }
                    });
            builder.setNegativeButton(getString(R.string.dismiss),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            nameInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    String input = editable.toString().trim();
                    // A name must be 3 to 32 characters after trimming and encodable in CP1252,
                    // matching how names are sent to the native layer.
                    if (input.length() < 3 || input.length() > 32) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        return;
                    }
                    if (MapUtils.canEncodeCp1252(input)) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    nameInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            });
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialogManager.enqueue(dialog);
        }
    }

    protected boolean updateEmergencyStatus() {
        boolean hasHelp = false;

        if (gpsService != null) {
            if (hasLocationFix()) {
                Log.d("Ralrovex", "updateEmergencySitutation dialogid:" + dialogManager.getCurrentType());
                if (dialogManager.getCurrentType() == DialogQueue.UIType.EmergencySending) {
                    View view = dialogManager.getCurrent().findViewById(R.id.eme_status);
                    TextView status = (TextView) view;
                    status.setBackgroundResource(R.drawable.emergency_ok);
                    status.setText("OK!");
                }
            }
            RalrovexGPSService.EmergencyEvent emergencyEvent = gpsService.getEmergency();
            // The emergency hint is kept while picking a help location; otherwise it is cleared
            // when there is no emergency event or the event has started.
            if (!autoCenter && (emergencyEvent == null || emergencyEvent.event.startTime > 0))
                mapView.setEmergencyText("");
            if (emergencyEvent != null) {
                hasHelp = true;
            }
            for (EmergencyMessage msg : gpsService.getSession().getEmergencies()) {
                // Ended emergencies only trigger a track redraw and do not count as active help.
                if (MessagePriority.End == msg.priority) {
                    redrawTrack(msg.startTime);
                    continue;
                }
                MapUtils.PlanePoint center = MapUtils.toFinnishCoords(msg.location.getSafeLatitude(), msg.location.getLongitude());
                // Emergency markers are keyed by their start time and drawn in red with alpha 190.
                queueMapEvent(msg.startTime, center.x, center.y, msg.text, MapUtils.argbPack(0xE4, 0, 0, 190));
                hasHelp = true;
            }
        }
        if (hasHelp) {
            getMapView().sendNativeTouch(MapUtils.argbPack(255, 0, 0, 0xFA),
                    MapUtils.argbPack(255, 0, 0, 0));
        } else {
            getMapView().refreshNative();
        }

        return hasHelp;


    }

    protected void addPositionPoint(LocationFix event, PointKind pointKind) {
        MapUtils.LocationReport currentLocation = new MapUtils.LocationReport();
        currentLocation.location = new MapUtils.GeoPoint(event.source.getLatitude(), event.source.getLongitude());
        // Accuracy is truncated to whole metres.
        currentLocation.accuracy = (int) event.source.getAccuracy();
        currentLocation.timestamp = MapUtils.formatIsoUtc(new Date(event.source.getTime()));
        if (event.source.hasHeading()) {
            currentLocation.heading = new Double(event.source.getHeading());
        }
        startEmergency(currentLocation, pointKind);
    }


    protected void applyLockState() {
        mapView.setStateLock(recordingState);
        // Any active lock fixes the screen orientation and switches to tracking; unlocking returns
        // to compass mode and frees orientation.
        if (MapControlsView.LockState.Off != recordingState) {
            applyScreenOrientation(true);
            requestGpsState(MapListener.GpsState.Tracking);
        } else {
            mapPosition.locationMode = MapView.LocationMode.CompassLocation;
            showMenu();
            mapView2.setOwnLocationMapState(mapPosition);
            applyScreenOrientation(false);
        }
        clearRoute();
    }

    @Override
    public void runOnUi(Runnable task) {
        // Without a map view the task is dropped rather than run.
        GLSurfaceView view = mapView2;
        if (view != null)
            view.queueEvent(task);
    }

    void unbindDownloadService() {
        // The bound flag ensures the service is unbound only once. The listener is removed before
        // unbinding while the service reference is still set.
        if (downloadBound) {
            if (downloadService != null)
                downloadService.removeListener(this);
            unbindService(downloadConnection);
            downloadBound = false;
            downloadService = null;
        }
    }
}
