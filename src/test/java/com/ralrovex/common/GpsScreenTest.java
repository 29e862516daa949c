package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.host.Host;

/**
 * The map screen's own position as the user works it: the GPS button, fixes from the device's
 * location manager, the compass, the walk and fly simulation, track recording and the emergency.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsScreenTest {

	private Host host;
	private RalrovexActivity activity;
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		activity = (RalrovexActivity) host.launch();
		locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// the first start asks for location use, then for running in the background
		host.play("tap:Agree");
		host.play("tap:OK");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private MapView.MapState map() {
		MapView.MapState state = new MapView.MapState();
		activity.mapView2.copyStateTo(state);
		return state;
	}

	/** The device's GPS reports a position. */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		host.settle();
	}

	private static void assertAt(double latitude, double longitude, double x, double y) {
		GeoUtils.PlanePoint p = GeoUtils.toFinnishCoords(latitude, longitude);
		assertEquals(p.x, x, 1);
		assertEquals(p.y, y, 1);
	}

	/** Whether the GPS button's icon goes blank in the next second, as it does while blinking. */
	private boolean gpsButtonBlinks() {
		ImageView button = (ImageView) host.find(host.top(), "gpsButton");
		boolean blank = false;
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			blank |= button.getDrawable().getColorFilter() != null;
		}
		return blank;
	}

	@Test
	public void gpsButtonFixesFollowingLossAndCompass() throws Exception {
		// agreeing to location use started the GPS; a fix moves the own-position marker there
		assertEquals(MainControl.GpsState.Tracking, activity.getGpsStatus());
		fix(61.4978, 23.7610);
		assertAt(61.4978, 23.7610, map().ownX, map().ownY);
		assertFalse(gpsButtonBlinks());

		// while the lock follows the own position, the map moves with the next fix
		host.play("tap:lockButton");
		fix(61.5078, 23.7810);
		Thread.sleep(900); // the map's 800 ms move, in the renderer's time
		host.settle();
		assertAt(61.5078, 23.7810, map().ownX, map().ownY);
		assertAt(61.5078, 23.7810, map().x, map().y);

		// the lock is released; the satellites are lost: the GPS button blinks
		host.play("hold:lockButton");
		shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder().build());
		assertTrue(gpsButtonBlinks());

		// the compass turns to 90 degrees: the own heading turns with it, magnetic declination added
		float heading = map().compassAngle;
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(compass, 3, 0, new float[] { 90, 0, 0 }));
		host.settle();
		float declination = new GeomagneticField(61.5078f, 23.7810f, 0, System.currentTimeMillis()).getDeclination();
		assertEquals(90 + declination, map().compassAngle - heading, 0.5);

		// the GPS button's menu closes the GPS: fixes no longer move the marker
		host.play("tap:gpsButton");
		host.play("tap:Close GPS");
		assertEquals(MainControl.GpsState.NoGPS, activity.getGpsStatus());
		fix(61.4988, 23.7620);
		assertAt(61.5078, 23.7810, map().ownX, map().ownY);

		// the GPS button starts it again, waiting for a fix from the last known position
		host.play("tap:gpsButton");
		assertEquals(MainControl.GpsState.Tracking, activity.getGpsStatus());
		assertEquals(activity.getString(R.string.waiting_for_gps_fix), ShadowToast.getTextOfLatestToast());
		assertAt(61.4988, 23.7620, map().ownX, map().ownY);
	}
}
