package com.ralrovex.common;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import com.ralrovex.common.MapControlsView.LockState;
import com.ralrovex.common.MapRenderer.LocationMode;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base activity for the map screens. It routes keys, touch, mouse wheel and menu items to the
 * renderer, and tracks the lock state that decides which input is accepted.
 */
public abstract class MapBaseActivity extends Activity implements MapListener, MainControl, RalrovexDownloadService.DownloadListener
{
	protected volatile double altitude = 1150.0;	
	protected MapRenderer.MapState mapPosition = new MapRenderer.MapState(998848.0d, 6980270.0d, 1150.0, 0.0F);
	
	public GpxModel dataManager;
    protected LocationFix gpsSource;
    
	public enum MultisampleMode {
		
		MultisampleNotDefined(-1),
		MultisampleOff(0),
		MultisampleOn(1);

	    private final int value;

	    private MultisampleMode(int value) {
	        this.value = value;
	    }

	    public int getValue() {
	        return value;
	    }

	    /**
	     * Any value other than -1, 0 or 1 returns null, so callers must handle an unknown stored
	     * value.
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
	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
	protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;	
	
	protected boolean showCompass = true;
	protected boolean showDownloadAreaData = true;	
	protected boolean showSnowmobileRoutes = false;
	protected boolean showAviamapsDataBorders = false;
	protected boolean showAviamapsDataAreas = false;
	protected boolean showPropertyData = false;
	protected boolean showFieldData = false;
	protected boolean isLoaded = false;
	protected boolean showMGRSGrid = false;
	protected boolean showSmallGameData = false;

	protected volatile LockState recordingState = LockState.Off;
	
	protected RalrovexGPSService gpsService;
	protected MapRenderer mapView2;
	protected MapControlsView mapView;
	protected MapOverlayView mapOverlay;
	protected FadingDialog progressDialog;
	protected RalrovexDownloadService downloadService;

    private GpsState gpsStatus = GpsState.NoGPS;

	protected DialogQueue dialogManager = new DialogQueue();
	
	public class ProgressCallback extends CountdownTimers {
		protected ProgressCallback() {
			super();
		}
		@Override
		public void onExpired(final int id) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isDestroyed() && !isFinishing()) {
						onMenuAction(id);
					}
				}
			});
		}
	}
	
	protected ProgressCallback notifier = new ProgressCallback();
			
	private Handler uiHandler = new Handler();
	private Runnable clearFlagsRunnable = new Runnable() {
        @Override
        public void run() {
            clearSystemUiFlags();
        }
    };	

    protected RoutePlanner activeDialog = null;
	RoutePath clock;	
	Dialog dialog;
	boolean stateFlag = false;
	WeakReference<GeometryLoadTask> asyncTaskRef = new WeakReference<>(null);

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The task is only weakly held, so it may already be gone; cancel(false) lets a running
		// task finish its current step.
		if (null != asyncTaskRef.get()) {
			asyncTaskRef.get().cancel(false);
		}

		unbindGpsService();
		gpsService = null;

		mapView2.release();
		mapView.destroy();
		mapOverlay.dispose();
		mapView = null;
		mapOverlay		 = null; 
		mapView2 	 	 = null;	
		scaleDetector	 = null;
		touchDetector	 = null;
		dataManager 	 = null;
		clock 			 = null;
		dialog			 = null;
		gpsService 		 = null;
		geomagneticField = null;
		sensorListener 	 = null;
		notifier 		 = null;		
		progressDialog	 = null;
		
		final ViewGroup group = (ViewGroup) findViewById(android.R.id.content);
		// Always removes index 0 until the content view is empty, because indices shift after each
		// removal.
		while (group.getChildCount() > 0) {
		    group.removeViewAt(0);
		}

		unbindDownloadService();
		downloadService = null;

		System.gc();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
	    // Mouse scroll wheel support
	    if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
	        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
	            float scrollY = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
	            // One wheel step changes the scale by a factor of 1.2, for example 1000 becoming
	            // 1200 or 1200 becoming 1000. The result is clamped either way.
	            if (scrollY < 0) {
	                mapPosition.scale = GeoUtils.clampScale(mapPosition.scale * 1.2d);
	                updateViewport(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.rotation);
	            } else {
	                mapPosition.scale = GeoUtils.clampScale(mapPosition.scale / 1.2d);
	                updateViewport(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.rotation);
	            }
	            return true;
	        }
	    }
	    return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Any running gesture is ended before a key acts, so the key does not fight a fling or
		// pinch.
		mapView2.finishGesture(false);

		switch (keyCode) {
		case KeyEvent.KEYCODE_CTRL_LEFT:
			centerToObjects();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Stop motion and drop GPS following before panning, or the next fix would pull the
			// map back.
			stopMapMotion();
			requestGpsState(GpsState.Inactive);
			// The pan step is maxSamples pixels, which is the shorter screen side divided by 30
			// (for example 36 on 1080x1920), times scaleFactor. onKeyUp resets scaleFactor to 1.
			panMap(0.0d, -maxSamples * scaleFactor);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			stopMapMotion();
			requestGpsState(GpsState.Inactive);
			panMap(0.0d, maxSamples * scaleFactor);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			stopMapMotion();
			requestGpsState(GpsState.Inactive);
			panMap(-maxSamples * scaleFactor, 0.0d);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			stopMapMotion();
			requestGpsState(GpsState.Inactive);
			panMap(maxSamples * scaleFactor, 0.0d);
			break;
		case KeyEvent.KEYCODE_A: {
			// The threshold scales with density. At 480 dpi it is 15 and at 160 dpi it is 45. This
			// key only ever raises the scale to that value and never lowers it.
			double minimumScale = (480.0d / densityDpi) * 15.0d; 
			if (minimumScale > mapPosition.scale) {
				mapPosition.scale = GeoUtils.clampScale(minimumScale);
				// altitude follows the scale only while no lock is active, so a locked session
				// keeps its stored value.
				if (LockState.Off == recordingState) {
					altitude = mapPosition.scale;
				}
				updateViewport(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.rotation);	
			}
			break;
		}
		case KeyEvent.KEYCODE_B: {
			// The mirror of key A, at a factor of 0.5: at 480 dpi the threshold is 0.5. This key
			// only ever lowers the scale.
			double minimumScale = (480.0d / densityDpi) * 0.5d; 
			if (minimumScale < mapPosition.scale) {
				mapPosition.scale = GeoUtils.clampScale(minimumScale);
				if (LockState.Off == recordingState) {
					altitude = mapPosition.scale;
				}
				updateViewport(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.rotation);	
			}
			break;
		}
		case KeyEvent.KEYCODE_D: {
			// Key D toggles the key lock. Off or On becomes Keys, and Keys becomes Off.
			switch (recordingState)
			{
				case Off: 
				case On: 
					recordingState = LockState.Keys;
					break;
				case Keys:
					recordingState = LockState.Off;
					break;
				default:
					break;
			}
			applyLockState();
			break;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_C:
		{
			if (LockState.Off != recordingState) {
				// While countdown 1 is still running, a second press counts as a long click and
				// cancels the countdown. Otherwise it shows the menu.
				if (notifier.getRemaining(1) > 0) {
					notifier.clearCountdown(1);
					handleLongClick();
				} 
				else {
					showMenu();
				}
				// Not consumed while the lock is active.
				consumed = false;
			}
			else {
				requestGpsState(GpsState.Tracking);				
			}
			break;
		}
		case KeyEvent.KEYCODE_MINUS:
		case KeyEvent.KEYCODE_PAGE_UP:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
		case KeyEvent.KEYCODE_BUTTON_5:
		case KeyEvent.KEYCODE_BUTTON_9: {
			mapPosition.scale = GeoUtils.clampScale(mapPosition.scale * 1.2d);
			if (LockState.Off == recordingState) {
				altitude = mapPosition.scale;
			}
			updateViewport(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.rotation);
			break;
		}
		case KeyEvent.KEYCODE_EQUALS:
		case KeyEvent.KEYCODE_PLUS:
		case KeyEvent.KEYCODE_NUMPAD_EQUALS:
		case KeyEvent.KEYCODE_PAGE_DOWN:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_NUMPAD_ADD:
		case KeyEvent.KEYCODE_BUTTON_6:
		case KeyEvent.KEYCODE_BUTTON_10: {
			mapPosition.scale = GeoUtils.clampScale(mapPosition.scale / 1.2d);
			if (LockState.Off == recordingState) {
				altitude = mapPosition.scale;
			}
			updateViewport(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.rotation);
			break;
		}
		default:
			consumed = false;
			break;
		}

		// Every consumed key under a lock restarts countdown 1 at 6. On expiry that countdown
		// calls onMenuAction(1).
		if (consumed) {
			if (LockState.Off != recordingState) {
				notifier.setCountdown(1, 6);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		scaleFactor = 1.0d;		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ViewIds.menu_multisample == item.getItemId()) {
			// Only Off and On alternate here. NotDefined turns into On.
			if (multisampleMode == MultisampleMode.MultisampleOff) {
				multisampleMode = MultisampleMode.MultisampleOn;
				item.setChecked(true);
			}
			else {
				multisampleMode = MultisampleMode.MultisampleOff;
				item.setChecked(false);
			}
			restartActivity();
			return true;
		}
		if (ViewIds.menu_map_settings == item.getItemId()) {
			showMapSettingsDialog();
			return true;
		}
		else if (ViewIds.menu_website == item.getItemId()) {
			openWebsite();
			return true;
		}
		else if (ViewIds.menu_compass == item.getItemId()) {
			showCompass = !showCompass;
			// Each layer setter below receives the inverse of its toggled flag.
			mapView2.setLabelsVisible(!showCompass);
			closeOptionsMenu();
			mapView2.rebuildNative();
			return true;
		}
		else if (ViewIds.menu_download_areas == item.getItemId()) {
			showDownloadAreaData = !showDownloadAreaData;
			closeOptionsMenu();
			initViews();			
			return true;
		}
		else if (ViewIds.menu_snowmobile_routes == item.getItemId()) {
			showSnowmobileRoutes = !showSnowmobileRoutes;
			closeOptionsMenu();
			mapView2.setCompassVisible(!showSnowmobileRoutes);		
			initViews();
			return true;
		}
		else if (ViewIds.menu_property_data == item.getItemId()) {
			showPropertyData = !showPropertyData;
			closeOptionsMenu();
			mapView2.setIndoorVisible(!showPropertyData);
			initViews();
			return true;
		}
		else if (ViewIds.menu_aviamaps_areas == item.getItemId()) {
			showAviamapsDataAreas = !showAviamapsDataAreas;
			mapView2.setBuildingsVisible(!showAviamapsDataAreas);
			refreshMap();
			closeOptionsMenu();
			initViews();
			return true;
		}
		else if (ViewIds.menu_aviamaps_borders == item.getItemId()) {
			showAviamapsDataBorders = !showAviamapsDataBorders;
			mapView2.setTerrainVisible(!showAviamapsDataBorders);
			refreshMap();
			closeOptionsMenu();
			initViews();
			return true;
		}
		else if (ViewIds.menu_field_data == item.getItemId()) {
			showFieldData = !showFieldData;
			mapView2.setTrafficVisible(!showFieldData);
			closeOptionsMenu();
			initViews();			
			return true;
		}
		else if (ViewIds.menu_loaded == item.getItemId()) {
			isLoaded = !isLoaded;
			mapView2.setTransitVisible(!isLoaded);
			closeOptionsMenu();
			mapView2.rebuildNative();			
			return true;
		}
		else if (ViewIds.menu_mgrs_grid == item.getItemId()) {
			showMGRSGrid = !showMGRSGrid;
			mapView2.setRoadsVisible(!showMGRSGrid);
			closeOptionsMenu();		
			initViews();			
			return true;
		}
		else if (ViewIds.menu_small_game == item.getItemId()) {
			showSmallGameData = !showSmallGameData;
			mapView2.setAerialVisible(!showSmallGameData);
			closeOptionsMenu();		
			mapView2.rebuildNative();			
			return true;
		}
		else if (ViewIds.menu_device_name == item.getItemId()) {
			showDeviceNameDialog(true);
			return true;
		}
		else if (ViewIds.menu_coordinates == item.getItemId()) {
			showCoordinateDialog();
			return true;
		}		
		else if (ViewIds.menu_coordinate_input == item.getItemId()) {
			showCoordinateDialog2();
			return true;
		}		
		else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {  
			return super.onOptionsItemSelected(item);
		}
		else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
    	mapView.resetGpsBlink();
		notifier.stop();
		saveSettings();
		stopRotationAnimation();
		sensorListener.stopListening();
		if (null != gpsService)
		{
			gpsService.detachListener();
		}
		mapView2.onPause();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		clearSystemUiFlags();
		mapView2.onResume();
		mapView.setMapScale(mapPosition.scale);
		updateOrientation();
		if (null != gpsService)
		{
            // The service listener is reattached only when a GPS state other than NoGPS was
            // reached.
            if (gpsStatus != GpsState.NoGPS) 
            {
    			gpsService.setListener(this);
    		} 
            updateNetState();
		}
		else {
			mapView.setNetState(ConnectionState.Inactive);
		}
		
		sensorListener.start();
		startRotationAnimation();
		notifier.start();

		// Density and pan step are read again on every resume, so rotation or a display change
		// updates them.
		DisplayMetrics dm = mapView2.getMetrics();
		densityDpi = dm.densityDpi;
		maxSamples = Math.min(dm.heightPixels, dm.widthPixels) / 30;		
	}

	class BooleanFlag 
	{
		public boolean enabled = false;			
	}

	@Override
	public Object onRetainNonConfigurationInstance() {	
		BooleanFlag flag = new BooleanFlag();
		// The retained instance always carries false.
		flag.enabled = false;
		
		return flag; 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Under the key lock all touches are swallowed. Under the On lock each touch restarts
		// countdown 1 at 3.
		if (LockState.Keys == recordingState) {
			return true;
		}
		else if (LockState.Off != recordingState) {
    		notifier.setCountdown(1, 3);
		} 	
		
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            mapView2.finishGesture(false);
	            firstFixSeen = true;
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	            // The flag clears only when the last pointer lifts, not when one finger of a pinch
	            // lifts.
	            if (event.getPointerCount() == 1) {
	                firstFixSeen = false;
	            }
	            break;
	    }
	    mapOverlay.onTouchEvent(event);	    
	    
		// Single-finger moves bypass the scale detector. All other events, including multi-touch
		// moves, reach it.
		if (event.getAction() != MotionEvent.ACTION_MOVE || event.getPointerCount() > 1) {
			scaleDetector.onTouchEvent(event);
		}
		
	    touchDetector.onTouchEvent(event);
	    // Always returns false, so the event also continues to the framework.
	    return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        clearSystemUiFlags();
	        // Clear the flags once more after a short delay.
	        uiHandler.postDelayed(clearFlagsRunnable, 500);
	    }
	}

	@Override
	public void openOptionsMenu() {
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
	    	Configuration config = getResources().getConfiguration();
	        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	            int originalScreenLayout = config.screenLayout;
	            // Up to API M the size class is forced to LARGE only for the duration of the call,
	            // and then restored. For example XLARGE (4) becomes 4 & ~4 | 3 = 3, and the other
	            // layout bits are kept.
	            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE | (originalScreenLayout & ~Configuration.SCREENLAYOUT_SIZE_XLARGE);
	            super.openOptionsMenu();
	            config.screenLayout = originalScreenLayout;
	        } else {
	            super.openOptionsMenu();
	        }
	    } else {
	    	// On newer versions the settings button's context menu stands in for the options menu,
	    	// anchored at the button centre.
	    	int cX = mapView.getSettingsButton().getWidth() / 2;
	        int cY = mapView.getSettingsButton().getHeight() / 2;
	        mapView.getSettingsButton().showContextMenu(cX, cY);
	    }
	}
	
	@Override
	public void showMenu() {
		// Cycles RotatingOwnLocation → CompassLocation → OwnLocation → RotatingOwnLocation. Any
		// other mode is left as it is, but the location is still applied.
		if (mapPosition.locationMode == LocationMode.RotatingOwnLocation)
		{
			mapPosition.locationMode = LocationMode.CompassLocation;
			mapView2.setOwnLocationMapState(mapPosition);
		}
		else if (mapPosition.locationMode == LocationMode.CompassLocation)
		{			
			mapPosition.locationMode = LocationMode.OwnLocation;
			mapView2.setOwnLocationMapState(mapPosition);
			// Rotation is zeroed only after the renderer has received the state.
			mapPosition.rotation = 0;
		}
		else if (mapPosition.locationMode == LocationMode.OwnLocation)
		{
			mapPosition.locationMode = LocationMode.RotatingOwnLocation;
			mapView2.setOwnLocationMapState(mapPosition);
		}

		applyLocation(gpsSource);
	}

	@Override
	public void zoomOut() {
		// Switches between Off and On. Under the key lock this returns at once, without vibrating
		// and without reapplying the lock.
		switch (recordingState)
		{
			case Off: 
				recordingState = LockState.On;
				break;
			case On: 
				recordingState = LockState.Off;
				break;
			case Keys:
				return;
			default:
				break;
		}
		// A short vibration signals that the lock was released.
		if (LockState.Off == recordingState) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
		}

		applyLockState();
	}

	public boolean isWithinRadius(float touchX, float touchY, float eventRadius, GeoUtils.PlanePoint touch) {
		double radius = GeoUtils.dpToPx(this, eventRadius);		
		
	    GeoUtils.PlanePoint finn = screenToGeo(touchX, touchY);

		// Both offsets are divided by getLatitude() before being compared with a radius in pixels.
		// The test is strict, so a point exactly on the edge misses.
		double normX = (Math.abs(touch.x - finn.x) / getLatitude());
		double normY = (Math.abs(touch.y - finn.y) / getLatitude());
		double distance = Math.sqrt(normX * normX + normY * normY);				
		
		return distance < radius;
	}
	
	/**
	 * Returns the id of the nearest group entry within 30 dp of the touch, or -1 if there is none
	 * or no service. With earlyReject, a second hit also gives -1. The box grows around every hit
	 * seen, including the one that caused the rejection.
	 */
	public long findNearestPoint(float touchX, float touchY, boolean earlyReject, double[] box)  {
		long detectedId = -1L;
		double radius = GeoUtils.dpToPx(this, 30.0F);		
		double last_radius = radius;

		GeoUtils.resetBounds(box);
		if (null != gpsService) {				    
			ArrayList<DiscoverySession.Client.GroupEntry> entries = gpsService.getSession().getCurrentClient().copyGroups();	
			if (entries.size() > 0) {
			    GeoUtils.PlanePoint finn = screenToGeo(touchX, touchY);

			    for (int client = 0; client < entries.size(); client++) {
			    	DiscoverySession.Client.GroupEntry entry = entries.get(client);
					GeoUtils.PlanePoint curr = GeoUtils.toFinnishCoords(entry.position.getSafeLatitude(), entry.position.getLongitude());					

					double normX = (Math.abs(curr.x - finn.x) / getLatitude());
					double normY = (Math.abs(curr.y - finn.y) / getLatitude());
					double distance = Math.sqrt(normX * normX + normY * normY);
	                                
					if (distance < radius) 
					{
						GeoUtils.expandBounds(curr, box);
						// With early rejection a second hit makes the result ambiguous.
						if (earlyReject) {
							if (detectedId > -1L) {
								detectedId = -1L;
								break;
							}
						}
						// Strict comparison means that on equal distance the earlier entry is
						// kept.
						if (distance < last_radius) {
							last_radius = distance;
							detectedId = entry.key.id;
						}
					}
				}				
			}
		}
		
		return detectedId;
	}
	
	public void openWebsite() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(ResourceIds.web_link)));
		startActivity(i);
	}	
	
	void showCoordinateDialog2() {
		final View view = getLayoutInflater().inflate(LayoutIds.coordinate_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ResourceIds.coordinate_title);
		builder.setView(view);
		builder.setPositiveButton(ResourceIds.confirm, new DialogInterface.OnClickListener() {
			@Override 
			public void onClick(DialogInterface dialog, int arg1) {									
				EditText lat = (EditText) view.findViewById(ViewIds.coordinate_latitude);
				EditText lon = (EditText) view.findViewById(ViewIds.coordinate_longitude);
				
				String latString = lat.getText().toString();
				String lonString = lon.getText().toString();
												
				try {
					// The latitude is bounded to 54–71 and the longitude to 10–33. The converted
					// point must also pass inFinland.
					double n = GeoUtils.parseCoordDouble(latString, 54.0d, 71.0d);
					double e = GeoUtils.parseCoordDouble(lonString, 10.0d, 33.0d);
					
				    GeoUtils.PlanePoint finn = GeoUtils.toFinnishCoords(n, e);
				    
				    if (GeoUtils.inFinland((int) finn.x, (int) finn.y)) {
				    	String desc = "N " + GeoUtils.formatDmsMinutes(n) + "  E " + GeoUtils.formatDmsMinutes(e);
						
						addPoint(-1L, finn.x, finn.y, desc, GeoUtils.argbPack(0, 0, 228, 190), true);
					} 
			    	else {
						// A point outside the area takes the same error path as a parse failure.
						throw new Exception();
					}					
						
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), getString(ResourceIds.coordinate_error), Toast.LENGTH_SHORT).show();
			        mapView2.queueEvent(new Runnable() {
			            @Override
			            public void run() {
							// On any failure a release of id -1 is queued on the renderer thread,
							// followed by a redraw.
							EcwNative.release(-1L);
			                mapView2.requestRender();
			            }
			        });					
				}
			}
		});

		builder.setCancelable(true);

		Dialog fenetre = builder.create();		
		fenetre.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// When the dialog opens, the fields are prefilled from the clipboard only if its
				// text parses as a coordinate. Values are written with 8 decimals.
				String clipboardText = GeoUtils.readClipboardText(MapBaseActivity.this);
				if (!clipboardText.isEmpty()) {
					GeoUtils.GeoPoint coords = GeoUtils.parseCoordinateText(clipboardText);
					if (coords != null) {
						EditText lat = (EditText) view.findViewById(ViewIds.coordinate_latitude);
						EditText lon = (EditText) view.findViewById(ViewIds.coordinate_longitude);
						lat.setText(String.format("%.8f", coords.x));
						lon.setText(String.format("%.8f", coords.y));
					}
				}
			}
		});
		dialogManager.showDefault(fenetre);
	}	

	ScaleGestureDetector scaleDetector;
	TouchGestureDetector touchDetector;

	int densityDpi = 160;
	int maxSamples = 50;
		
	CompassSensorListener sensorListener;

	GeomagneticField geomagneticField;

	Pair<GeoUtils.Daylight.DayPhase, Long> dayNightCache;

	double scaleFactor = 1.0d;
	
	boolean firstFixSeen = false;
}
