package com.ralrovex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MapBaseActivity extends Activity implements MapListener, MainControl, RalrovexDownloadService.DownloadListener {

	protected MapControlsView mapView;
	protected MapView mapView2; 
	protected MapOverlayView mapOverlay;
	
	// GPS
	protected RalrovexGPSService gpsService;
	public GpxModel dataManager;
	protected LocationFix gpsSource;

	private long currentTrackId = -1;
	
	protected int pendingCount = 0;
	
	TouchGestureDetector touchDetector;
	
	CompassSensorListener sensorListener;
	
	GeomagneticField geomagneticField;
	
	protected FadingDialog progressDialog;
	
	/**
	 * Starts equal to the initial scale of mapPosition.
	 */
	protected volatile double altitude = 1150;
	
	protected MapView.MapState mapPosition = new MapView.MapState(998848, 6980270, 1150, 0);
	
	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal; 

	protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;

	protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal; 

	protected MapMode mapMode = MapMode.MapModeNormal, mapMode2 = MapMode.MapModeNormal;

	protected boolean automaticNightMode = false;

	protected CogTimeOption orientationMode = CogTimeOption.Zero;

	protected boolean showDownloadAreaData = true;

	protected boolean showSnowmobileRoutes = false;

	protected boolean showAviamapsDataBorders = false;

	protected boolean showPropertyData = false;

	protected boolean isLoaded = false;

	protected String feedbackName = "", feedbackEmail = "", feedbackPhone = "";

	protected boolean trackingSnowOnlyActive = false;
	
	protected long trackingStartedTimestamp = 0;
	
	public int mapsSupported = 0;
	
	boolean helpShown = false;
	
	public static class RecordListener extends AreaRequest.MapDownloadTask {
		@Override
		public void onResult( List<AreaCatalog.Area> result) {
			// A null result inserts nothing; otherwise every area is inserted.
			if ( result != null ) {
				MapDownloadDatabase dbm = RalrovexApplication.getComponents();
				for ( AreaCatalog.Area value : result ) {
					dbm.insertMapInfo( value );
				}
			}
		}
	}
	
	protected volatile MapControlsView.LockState recordingState = MapControlsView.LockState.Off;
	
	protected boolean followLocation = false;
	
	protected void clearEmergencyState() {
		mapView.showInfo( null, null, false );
		if ( activeDialog != null ) {
			activeDialog.clear();
			activeDialog = null;
		}
	}

	EmeSubmitTask dialogRequest = null;
	protected DialogQueue dialogManager = new DialogQueue();
	public class ProgressCallback extends CountdownTimers {
		protected ProgressCallback() {}
		
		@Override
		public void onExpired(final int menuItem) {
			// onExpired may come off the UI thread. The activity can be finishing or destroyed by
			// the time the runnable runs, so the menu action is skipped then.
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if ( !isDestroyed() && !isFinishing() ) {
						onMenuAction(menuItem);
					}
				}
			});
		}
	}
	
	private long lastLocationUpdate = 0;
	
	protected ProgressCallback notifier = new ProgressCallback();
	
	float filterBuffer[] = {0.f, 0.f};
	int filterIndex = 0;
	private void resetFilter() { filterBuffer[0] = filterBuffer[1] = 0; }
	private void addFilteredValue(final float value) {
		// The first value after a reset goes into both slots, so the pair never mixes a real value
		// with the reset zeros. A real value of exactly 0 also looks like an empty buffer. The
		// index only cycles between 0 and 1.
		if ( filterBuffer[0] == 0 && filterBuffer[1] == 0 )
			filterBuffer[filterIndex] = value;
		filterBuffer[filterIndex = (filterIndex + 1) % 2] = value;
	}
	
	// Bounds of all tracked devices inside Finland
	double[] deviceBounds = {1E08, 1E08, -1E08, -1E08};
	/**
	 * Counts every in-country device drawn into deviceBounds, not only the ones in view.
	 */
	int renderRequests = 0;
	boolean deviceBoundsShown = false;
	
	private void refreshDeviceMarkers() {
		// Each refresh stamps the time and rebuilds the bounds and count from scratch.
		lastLocationUpdate = System.currentTimeMillis();
		
		GeoUtils.resetBounds(deviceBounds); 
		renderRequests = 0;
		
		ArrayList<TrackingProtocol.GroupList.GroupEntry> groupList = new ArrayList<TrackingProtocol.GroupList.GroupEntry>();

		if ( gpsService != null )
			groupList = (ArrayList<TrackingProtocol.GroupList.GroupEntry>) gpsService.getSession().getCurrentClient().copyGroups();
		
		ArrayList<TrackingProtocol.GroupList.GroupEntry> visibleEntries = new ArrayList<TrackingProtocol.GroupList.GroupEntry>();

		double[] mapArea = getMapView().getBoundingBox();

		for (TrackingProtocol.GroupList.GroupEntry e : groupList ) {
			
			// Skip logged out devices, stale ones when only active are shown, and invalid positions
			if ( ( e.eventType == TrackingProtocol.GroupEventType.LoggedOut ||
					( e.lastSeen > (trackingStartedTimestamp - (1000*60*10) ) ) == false &&
					trackingSnowOnlyActive ) ||
				e.position.isValid() == false )
				continue;
			
			GeoUtils.PlanePoint pos = GeoUtils.toFinnishCoords( e.position.getSafeLatitude(), e.position.getLongitude() );
			
			// Devices outside Finland are skipped before the bounds and renderRequests are
			// updated. So both cover in-country devices only.
			if ( ! GeoUtils.inFinland( (int)pos.x, (int)pos.y ) )
				continue;
			
			GeoUtils.expandBounds(pos, deviceBounds);

			++renderRequests;
			
			boolean inView = GeoUtils.boundsContain(pos, mapArea);
		
			// The followed device is kept even when it is off screen, so its name, info and
			// centering still work.
			if ( inView || currentTrackId == e.key.deviceId ) {
				visibleEntries.add( e );
			}
		}
		
		// With nothing visible, only the in-country device count is handed on.
		if ( visibleEntries.size() == 0 ) {
			requestRenderFrame( renderRequests );
			return;
		}
		
		// Draw alert icons on top
		Collections.sort( visibleEntries, new Comparator<TrackingProtocol.GroupList.GroupEntry>() {
			@Override
	        public int compare(TrackingProtocol.GroupList.GroupEntry a, TrackingProtocol.GroupList.GroupEntry b) {
	            		            
	            // The XOR is true only when exactly one of the two entries is an alert.
	            if ( ( a.eventType == TrackingProtocol.GroupEventType.Alert ) ^ ( b.eventType == TrackingProtocol.GroupEventType.Alert ) ) {
	            	return a.eventType == TrackingProtocol.GroupEventType.Alert ? 1 : -1; 
	            }

	            final long h3 = a.lastSeen, h4 = b.lastSeen; 
	            return h3 < h4 ? -1 : h3 > h4 ? 1 : 0;
	        }
		});
		
		float coords[] = new float[ visibleEntries.size() * 2 ];
		float angles[] = new float[ visibleEntries.size() ];
		float alphas[] = new float[ visibleEntries.size() ];
		int   iconIds[] = new int[ visibleEntries.size() ];
		int   labels[] = new int[ visibleEntries.size() ];
		
		StringBuffer labelText = new StringBuffer();
		
		GeoUtils.PlanePoint currentPoint = null;
		String timestampStr = "", trackingName = "";

		long gpsTime, lastSmsTime;
		
		int z = 0;
		for ( TrackingProtocol.GroupList.GroupEntry e : visibleEntries ) {
			GeoUtils.PlanePoint pos = GeoUtils.toFinnishCoords( e.position.getSafeLatitude(), e.position.getLongitude() );
			
			gpsTime = ( System.currentTimeMillis() - e.position.getGpsTime() ) / 1000;
			lastSmsTime = ( System.currentTimeMillis() - e.lastSeen ) / 1000;
			
			// A fix older than 20 seconds counts as expired.
			boolean gpsExpired = gpsTime > 20;
			if ( currentTrackId == e.key.deviceId ) {
				trackingName = e.description;
				
				if ( false == gpsExpired ) {
					// Converts m/s to km/h: 5 m/s gives "18.0km/h". From 10 to 20 seconds of age,
					// the age is appended.
					Double spd = 3.6 * e.position.getSpeed();
					timestampStr = String.format("%.1fkm/h", spd);
					if ( gpsTime >= 10 )
						timestampStr += " (" + GeoUtils.formatDuration( gpsTime ) + ")";
				} else {
					if (GeoUtils.isDueForRefresh(gpsTime - lastSmsTime, gpsTime) )
						timestampStr = GeoUtils.formatDuration( lastSmsTime ) +
							" (GPS:" + GeoUtils.formatDuration( gpsTime ) + ")";
					else
						timestampStr = GeoUtils.formatDuration( gpsTime );
				}

				// labels holds, for each entry, its char count within labelText so the text can be
				// split again. The followed device gets 0 because its name goes through
				// trackingText. The counts line up with the encoded bytes only while the encoding
				// writes one byte per char.
				labels[z] = 0;
				currentPoint = pos;
			} else {
				labelText.append(e.info);
				labels[z] = e.info.length();
			}

			coords[2*z] = (float) pos.x;
			coords[2*z+1] = (float) pos.y;
			// A stale fix or an altitude value below -360 gets the fixed value 2. Otherwise the
			// angle is the negated value in radians, for example 90 gives about -1.571.
			if ( gpsExpired || -360 > e.position.getAltitude() )
				angles[z] = 2.f;
			else
				angles[z] = - (float) Math.toRadians( e.position.getAltitude() );

			// Digita devices fade out by GPS age, others by the age of the last report
			if ( getSettings() == TrackingProtocol.Platform.Digita ) {
				// Integer division makes the fade step by whole hours. For example, 3h30 of GPS
				// age gives alpha 1 and 4h gives 0.
				alphas[z] = (float) Math.max(0, 1.d - Math.min(1.d, (gpsTime - 3*60*60)/(60*60) ) );
			} else {
				// Integer division makes this a step: 299 s since the last report gives 1, and 300
				// s gives 0.
				alphas[z] = (float) Math.max(0, 1.d - lastSmsTime/(5 * 60) );
			}
			// Alerts, and sortIndex values outside 0..getMapLayoutResId(), use icon 0.
			if ( TrackingProtocol.GroupEventType.Alert == e.eventType ||
					e.sortIndex > getMapLayoutResId() || e.sortIndex < 0 ) {
				iconIds[z] = 0;
			} else {
				iconIds[z] = e.sortIndex;
			}
			++z;
		}

		// Anonymous classes can capture only final locals.
		final float coords_[] = coords; 
		final float angles_[] = angles; 
		final float alphas_[] = alphas; 
		final int iconIds_[] = iconIds; 
		final int chars_[] = labels;

		final byte[] textBytes = GeoUtils.encodeCp1252( labelText.toString() );
		final byte[] infoText = GeoUtils.encodeCp1252( timestampStr );
		final byte[] trackingText = GeoUtils.encodeCp1252( trackingName );

		// With no followed device in view, the center passed is 0,0.
		final float centerX = currentPoint != null ? (float) currentPoint.x : 0;
		final float centerY = currentPoint != null ? (float) currentPoint.y : 0;
		
		if ( mapView2.isReady() ) {
			// The native call and requestRender run inside the queued event, not on the caller's
			// thread.
			mapView2.queueEvent( new Runnable() {
				@Override
				public void run() {
					EcwNative.renderFrame(coords_, angles_, alphas_, iconIds_, 
							chars_, textBytes,
							centerX, centerY,
							trackingText, infoText);
					
					mapView2.requestRender();
				}
			});
		}
		
		// The map follows the tracked device only while recordingState is Off.
		if ( currentPoint != null && MapControlsView.LockState.Off == recordingState) {
			setMapState( currentPoint.x, currentPoint.y, mapPosition.scale, mapPosition.rotation );
			clearRoute();
		}
		
		if ( hasActiveSession() ) {
			notifier.setCountdown(3, 1);
		}
	}
	
	class BooleanFlag {	public boolean enabled = false; }
	
	public enum RouteType {
		Drawn(0), Shortest(1), Fastest(2), Saved(3),
		Sea(4),
		Snowmobile(5);
		
		private final int value;
		
		RouteType(int value) { this.value = value; }
	}
	
	public enum MapMode {
		MapModeNotDefined(-1), 
		MapModeNormal(0), 
		MapModeNight(1), 
		MapModeCity(2),
		MapModeSea(3), 
		MapModeTerrain(4); 
		
		private final int value;
		
		MapMode(int value) { this.value = value; }
		
		public int getValue() { return value; }
		
		/**
		 * Values outside -1..4 return null, so callers must handle null.
		 */
		public static MapMode fromValue(int ordinal) {
			switch(ordinal) {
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
			}

			return null;
		}
	}
	
	// Locks the screen to the orientation the display currently has
	private void applyScreenOrientation( boolean on ) {
		// The raw values are ActivityInfo orientations: 0 landscape, 1 portrait, 8 reverse
		// landscape, 9 reverse portrait. For example, ROTATION_180 on a screen taller than wide
		// locks to 9.
		if ( on ) {
			Display display = getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			Point point = new Point();
			display.getSize(point);
			
			int newRotation = 0;
			
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
				if ( point.x <= point.y ) {
					newRotation = rotation == Surface.ROTATION_0 ? 1 : 9;
				} else if ( rotation != Surface.ROTATION_0 ) {
					newRotation = 8;
				}
			} else {
				if ( point.x <= point.y ) {
					newRotation = rotation == Surface.ROTATION_90 ? 9 : 1;
				} else if ( rotation != Surface.ROTATION_90 ) {
					newRotation = 8;
				}
			}
			
			setRequestedOrientation(newRotation);
		} else {
			// Unlocking hands the orientation back to the user's setting.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
	
	private Handler uiHandler = new Handler();
	
	/**
	 * This also resets downloadPending on every call, including the delayed and listener calls.
	 */
	private void clearSystemUiFlags() {
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		downloadPending = false;
	}
	
	private Runnable clearFlagsRunnable = new Runnable() {
		@Override
		public void run() {
			clearSystemUiFlags();
		}
	};

	int densityDpi = 160;

	private void enableImmersiveMode() {
		final View decor = getWindow().getDecorView();

		clearSystemUiFlags();
		
		// Fullscreen is cleared again after 500 ms, and again on every system UI visibility
		// change.
		uiHandler.postDelayed( clearFlagsRunnable, 500);
		
		decor.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
	        @Override
	        public void onSystemUiVisibilityChange(int visibility) {
	        	clearSystemUiFlags();
	        }
		});
	}
	
	private void confirmPhoneCall( String text, final String phone ) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
 
		alertDialogBuilder.setTitle(Strings.call_confirm_title);
 
		alertDialogBuilder.setMessage( getString( Strings.call_confirm_message, text ));
		alertDialogBuilder.setCancelable(true).setPositiveButton( Strings.call, 
		  new DialogInterface.OnClickListener() {
		    @SuppressLint("NewApi")
			@Override
		    public void onClick(DialogInterface dialog, int id) {
		    	// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		    	String phoneUrl = "tel:" + phone.trim();
		        Intent phoneIntent = new Intent( Intent.ACTION_CALL );
				phoneIntent.setData( Uri.parse( phoneUrl ));
		        startActivity(phoneIntent);
		    	dialog.cancel();
		    }
		}).setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
		@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    }
		});

		// Create an alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		dialogManager.showDefault( alertDialog );
	}
	
	public static void showLocationSettingsDialog(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
		dialog.setTitle( activity.getString( Strings.location_disabled_title ) );
		dialog.setMessage( activity.getString( Strings.location_disabled_message ) );
		dialog.setPositiveButton( activity.getString( Strings.open_location_settings ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface,int i) {
				// Open the location system settings
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
			}
		}); 
		dialog.setNegativeButton( activity.getString( Strings.cancel ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		});
		dialog.show();
	}
	
	private void dialEmergency() {
		Intent intent = new Intent( Intent.ACTION_DIAL );
		// ACTION_DIAL only opens the dialer with the number filled in. The sending dialog is
		// cancelled only if it is the one currently shown.
		intent.setData( Uri.parse("tel:112") );
		startActivity(intent);

		if ( dialogManager.getCurrentType() == DialogQueue.DialogType.EmergencySending )
			dialogManager.getCurrent().cancel();

	}

	private void sendEmergencyPosition(final GeoUtils.LocationReport eme) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder( this );
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		
		final View dialogView = inflater.inflate( Layouts.emergency_alert, null );
		
		dialogView.findViewById( Ids.emergency_progress ).setVisibility( View.GONE );

		alertDialog.setView( dialogView );
		
		alertDialog.setTitle( Strings.emergency_sending_title );
		alertDialog.setCancelable(false);
		
		final AlertDialog dialog = alertDialog.create();
		
		// Only one submit task may be live, so an older result cannot update this dialog.
		if ( dialogRequest != null ) { 
			dialogRequest.cancel(true);
			dialogRequest = null;
		}
		dialogRequest = new EmeSubmitTask(this) {
			@Override
			public void showResult( final GeoUtils.LocationReport result) {
		
				// A verified result dials only while the sending dialog is current. dialogRequest
				// is cleared only on success.
				if ( result.verified == true ) {
					if ( dialogManager.getCurrentType() == DialogQueue.DialogType.EmergencySending ) 
						dialEmergency();
					dialogRequest = null;
				}
		
				// The status label is touched only if the sending dialog is still current, since
				// it may have been dismissed meanwhile.
				if ( dialogManager.getCurrentType() == DialogQueue.DialogType.EmergencySending ) {
					TextView statusLabel = (TextView) dialogManager.getCurrent().findViewById( Ids.emergency_status );
					if ( result.verified == true ) {
						statusLabel.setBackgroundResource( Drawables.ok_background );
						statusLabel.setText( "OK!" );
					} else {
						// Send dialog failed!
						statusLabel.setBackgroundResource( Drawables.error_background );
						statusLabel.setText( Strings.emergency_send_failed );
					}
				}
			}
		};
		
		dialog.setButton( DialogInterface.BUTTON_POSITIVE, getString( Strings.dial_emergency ), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialEmergency();
			}
		});

		// The task starts before the dialog is queued. The dialog cannot be cancelled by the user;
		// it closes only through its button or dialEmergency.
		dialogRequest.execute( eme );
		dialogManager.showDialog(dialog, DialogQueue.DialogType.EmergencySending);
	}
	
	// Asks the user to exempt the app from battery optimizations
	public static void showBatteryOptimizationDialog(final Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
		dialogBuilder.setTitle( Strings.battery_optimization_title );
		dialogBuilder.setMessage( Strings.battery_optimization_message );
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// This settings action exists from API 23 on and requires the
				// REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission.
				intent.setAction( Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS );
				intent.setData( Uri.parse( "package:" + context.getPackageName() ) );
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	
	// Lets the user choose the account role from the given names
	protected void showSourceChooser( boolean emergency, final String[] items ) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, Layouts.select_dialog_item, items);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle( getString( Strings.select_role_title ) );
		dialogBuilder.setCancelable(false);
		dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override public void onClick( final DialogInterface dialog, final int which) {
				RalrovexGPSService.AccountInfo info = gpsService.getAccountInfo();
				// The role is the tapped index. Anything above getMapLayoutResId() falls back to
				// 0.
				info.role =  (short) which;
				if ( info.role > getMapLayoutResId() )
					info.role = 0;
				gpsService.setAccountInfo(info);
			}
		});
		
		AlertDialog dialog = dialogBuilder.create();
		dialogManager.enqueue(dialog);
	}
	
	private void setShowAllTracks( boolean showAll ) { 
		// Both setters persist the change at once through saveSettings.
		trackingSnowOnlyActive = showAll;
		saveSettings();
	}

	private void setTrackingOpenedAt( long time ) { 
		trackingStartedTimestamp = time;
		saveSettings();
	}
	
	private boolean gpsRunning = false;
	
	LocationFix pendingSource = null;
	
	public boolean autoCenter = false;
	
	protected RoutePlanner activeDialog = null;
	public boolean downloadPending = false;

	@Override
	public void drawRoute(final double x, final double y, final double scale, final float rotation) {
		// Load current state back from renderer
		mapView2.copyStateTo( mapPosition );
		
		if ( MapControlsView.LockState.Off == recordingState ) {
			altitude = mapPosition.scale;
		}
		
		// View updates are posted to the UI thread and skipped until mapView exists.
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if ( null != mapView ) { 
					mapView.setMapScale( scale );
					mapOverlay.refresh();
				}
			}
		} );
	}
	
	protected void showTrackingDialog() {
		progressDialog = new FadingDialog(this, followLocation );
		progressDialog.show();
	}

	void showGpsMenu() {

		// Each item pairs a menu id with its label. The tapped index maps back to the id through
		// this list.
		final ArrayList< Pair<Integer, String> > items = new ArrayList< Pair<Integer, String> >();
		
		// Menu items depend on the state of the tracking session
		if ( gpsService != null ) {
			// Without gpsService the list stays empty.
			if ( hasActiveSession() ) { 
				items.add( new Pair<Integer, String>( MenuItem2.MENU_CLOSE_GPS.value, getString( Strings.close_gps ) ) );
				items.add( new Pair<Integer, String>( MenuItem2.MENU_CLOSE_TRACKING.value, getString( Strings.close_tracking ) ) );
				if ( isTrackingActive() ) { 
					items.add( new Pair<Integer, String>( MenuItem2.MENU_END_EMERGENCY.value, getString( Strings.end_emergency ) ) );
				} else {
					items.add( new Pair<Integer, String>( MenuItem2.MENU_SEND_EMERGENCY.value, getString( Strings.send_emergency ) ) );
				}
				if ( trackingSnowOnlyActive ) {
					items.add( new Pair<Integer, String>( MenuItem2.MENU_TRACKING_SHOW_ALL.value, getString( Strings.tracking_show_all ) ) );
				} else {
					items.add( new Pair<Integer, String>( MenuItem2.MENU_TRACKING_SHOW_ACTIVE_ONLY.value, getString( Strings.tracking_show_active_only ) ) );
				}
				if ( isRescueOrganisation() ) {
					if ( gpsService.hasPendingEmergency() ) { 
						items.add( new Pair<Integer, String>( MenuItem2.MENU_HIDE_LASA.value, "Piilota LaSa" ) );
					} else {
						items.add( new Pair<Integer, String>( MenuItem2.MENU_SHOW_LASA.value, "N\u00e4yt\u00e4 LaSa" ) );
					}
				}
				if ( this.isRecording() ) { 
					items.add( new Pair<Integer, String>( MenuItem2.MENU_SEARCH_FROM_GROUP.value, getString( Strings.search_from_group ) ) );
				}
			} else {
				items.add( new Pair<Integer, String>( MenuItem2.MENU_CLOSE_GPS.value, getString( Strings.close_gps ) ) );
				items.add( new Pair<Integer, String>( MenuItem2.MENU_OPEN_TRACKING.value, getString( Strings.open_tracking ) ) );
			}
		}
		
		String[] selectionList = new String[items.size()];
		int z = 0;
		for ( Pair<Integer, String> item : items ) {
			selectionList[z++] = item.second;
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, Layouts.select_dialog_item, selectionList);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle( "GPS" );
		dialogBuilder.setAdapter(adapter, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						MenuItem2 selectedCategory = MenuItem2.fromValue( items.get(which).first );
						
						switch ( selectedCategory ) {
							case MENU_SHOW_LASA:
								gpsService.stopSos();
								break;
							case MENU_HIDE_LASA:
								gpsService.startSos();
								break;
							case MENU_OPEN_TRACKING: {
								// Tracking opens only when both checks pass. The open time is
								// saved before pairing, and it is the base of the 10-minute window
								// used when filtering devices.
								if ( isTrackingAllowed() && checkExactAlarmPermission() ) {
									setTrackingOpenedAt( System.currentTimeMillis() );
									gpsService.pairDevice( GeoUtils.readStringResource(MapBaseActivity.this),
											GeoUtils.readIntResource(MapBaseActivity.this));
								}
							}
							break;
							case MENU_CLOSE_TRACKING: {
								stopRecording();
								break;
							}
							case MENU_CLOSE_GPS: {
								// Closing GPS is refused, with a toast, while a session is active
								// or the GPS mode is On.
								if ( hasActiveSession() ) {
									Context context = MapBaseActivity.this;
									Toast.makeText(context, context.getString( Strings.tracking_active_warning ), Toast.LENGTH_SHORT).show();
									break;
								}
								if ( getGpsMode() == MapControlsView.GpsMode.On ) {
									Context context = MapBaseActivity.this;
									Toast.makeText(context, context.getString( Strings.gps_in_use_warning ), Toast.LENGTH_SHORT).show();
									break;
								}
								setGpsState( MainControl.GpsState.NoGPS );
								break;
							}
							case MENU_TRACKING_SHOW_ACTIVE_ONLY: {
								setShowAllTracks( true );
								break;
							}
								
							case MENU_TRACKING_SHOW_ALL: {
								setShowAllTracks( false );
								break;
							}
							// Start or stop event
							case MENU_SEND_EMERGENCY: {
								// Does nothing while an emergency is already active.
								if ( isTrackingActive() )
									break;
								
								showGpsHelpDialog();
								
								break;
							}
							case MENU_END_EMERGENCY: {
								if ( isTrackingActive() ) {
									// autoCenter is switched off and the tools are shown again.
									if ( autoCenter ) {
										autoCenter = false;
										mapView.setToolsVisible( true );
									}
									mapView.setEmergencyText("");
									gpsService.endEmergency();
									// Also clear info
									if ( dialogRequest != null ) {
										 dialogRequest.cancel( true );
										 dialogRequest = null;
									}
								}
								break;
							}
							case MENU_SEARCH_FROM_GROUP: {
								PoiSearchDialog dialog2 = new PoiSearchDialog(MapBaseActivity.this);
					    		mapView.showDialog(dialog2);
								break;
							}
							default: {
								break;
							}
						}
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		dialogManager.showDefault( alertDialog );
	}

}
