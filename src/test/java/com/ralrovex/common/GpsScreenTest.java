/*
 * Plays a user through the map screen's own-position features on a Robolectric main looper. start
 * launches the app and answers its first-run dialogs, host.fix feeds positions, and shadows of the
 * location, sensor, notification and clipboard services stand in for the device. map takes a
 * snapshot of the map view's state, and assertAt compares a latitude and longitude with it in
 * Finnish grid metres. Where the app talks to servers, WebStandIn and GroupServer run locally, and
 * await lets the looper and those threads progress until a condition holds. Each test starts its
 * own Host, and tearDown stops it only if start ran.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.group.GroupServer;
import stubs.host.Host;
import stubs.web.WebStandIn;

/**
 * The map screen's own position as the user works it: the GPS button, fixes from the device's
 * location manager, the compass, the walk and fly simulation, track recording and the emergency.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsScreenTest {

	/**
	 * Null until start runs; tests that start servers first still create the Host inside start.
	 */
	private Host host;
	private RalrovexActivity activity;
	private LocationManager locations;

	/** The app starts for the first time. */
	private void start() throws Exception {
		host = new Host();
		activity = (RalrovexActivity) host.launch();
		locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// the first start asks for location use, then for running in the background
		host.play("tap:Agree");
		host.play("tap:OK");
	}

	@After
	public void tearDown() {
		if (host != null)
			host.stop();
	}

	/**
	 * The state is copied, so the result is a snapshot: call map() again after each change. ownX
	 * and ownY are the own marker, x and y the map centre.
	 */
	private MapView.MapState map() {
		MapView.MapState state = new MapView.MapState();
		activity.mapView2.copyStateTo(state);
		return state;
	}

	private static void assertAt(double latitude, double longitude, double x, double y) {
		GeoUtils.PlanePoint p = GeoUtils.toFinnishCoords(latitude, longitude);
		// Both axes are compared in grid metres, to within 1 m.
		assertEquals(p.x, x, 1);
		assertEquals(p.y, y, 1);
	}

	/** Whether the GPS button's icon goes blank in the next second, as it does while blinking. */
	private boolean gpsButtonBlinks() {
		ImageView button = (ImageView) host.find(host.top(), "gpsButton");
		boolean blank = false;
		for (int i = 0; i < 2; i++) {
			// Two half-second steps of the main looper cover a full second; OR-ing the samples
			// catches the blank phase in either half, while a steady icon is expected to carry no
			// colour filter.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			blank |= button.getDrawable().getColorFilter() != null;
		}
		return blank;
	}

	/**
	 * An item of the GPS button's menu. While the map shows another place than the own position,
	 * the first tap brings it back and the second opens the menu.
	 */
	static void gpsMenu(Host host, String item) {
		host.play("tap:gpsButton");
		// If the first tap only brought the map back to the own position, no dialog opened and a
		// second tap is needed.
		if (host.topDialog() == null)
			host.play("tap:gpsButton");
		host.play("tap:" + item);
	}

	@Test
	public void gpsButtonFixesFollowingLossAndCompass() throws Exception {
		start();
		// agreeing to location use started the GPS; a fix moves the own-position marker there
		assertEquals(MainControl.GpsState.Tracking, activity.getGpsStatus());
		host.fix(61.4978, 23.7610);
		assertAt(61.4978, 23.7610, map().ownX, map().ownY);
		assertFalse(gpsButtonBlinks());

		// while the lock follows the own position, the map moves with the next fix
		host.play("tap:lockButton");
		// With the lock on, this fix must move the map centre as well as the marker.
		host.fix(61.5078, 23.7810);
		Thread.sleep(900); // the map's 800 ms move, in the renderer's time
		host.settle();
		assertAt(61.5078, 23.7810, map().ownX, map().ownY);
		assertAt(61.5078, 23.7810, map().x, map().y);

		// the lock is released; the satellites are lost: the GPS button blinks
		host.play("hold:lockButton");
		// A status built with no satellites makes the GPS count as lost.
		shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder().build());
		assertTrue(gpsButtonBlinks());

		// the compass turns to 90 degrees: the own heading turns with it, magnetic declination added
		float heading = map().compassAngle;
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The event gives the orientation sensor an azimuth of 90 with accuracy 3; settle lets the
		// map apply it.
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(compass, 3, 0, new float[] { 90, 0, 0 }));
		host.settle();
		// Declination is taken at the last fix, at altitude 0 and the current time; measuring the
		// change from heading removes whatever angle the map showed before.
		float declination = new GeomagneticField(61.5078f, 23.7810f, 0, System.currentTimeMillis()).getDeclination();
		assertEquals(90 + declination, map().compassAngle - heading, 0.5);

		// the GPS button's menu closes the GPS: fixes no longer move the marker
		gpsMenu(host, "Close GPS");
		assertEquals(MainControl.GpsState.NoGPS, activity.getGpsStatus());
		host.fix(61.4988, 23.7620);
		// The marker stays at the last fix taken before closing, even though a new one arrived.
		assertAt(61.5078, 23.7810, map().ownX, map().ownY);

		// the GPS button starts it again, waiting for a fix from the last known position
		host.play("tap:gpsButton");
		assertEquals(MainControl.GpsState.Tracking, activity.getGpsStatus());
		assertEquals(activity.getString(R.string.waiting_for_gps_fix), ShadowToast.getTextOfLatestToast());
		// The fix sent while the GPS was closed is the last known position, so the restart puts
		// the marker there before any new fix.
		assertAt(61.4988, 23.7620, map().ownX, map().ownY);
	}

	@Test
	public void recordPauseResumeStopSaveAndDeleteTrack() throws Exception {
		start();
		// This first fix comes before recording and is left out of the track, as is the fix sent
		// while paused; only the two fixes sent while recording was on are kept.
		host.fix(61.4978, 23.7610);
		host.play("tap:recordButton");
		assertEquals(MapControlsView.RecordingState.On, activity.getGpsMode());
		host.fix(61.4988, 23.7620);
		host.play("tap:recordButton");
		assertEquals(MapControlsView.RecordingState.Pause, activity.getGpsMode());
		host.fix(61.4998, 23.7630); // not in the track
		host.play("tap:recordButton");
		assertEquals(MapControlsView.RecordingState.On, activity.getGpsMode());
		host.fix(61.5008, 23.7640);

		// a long press stops: the save dialog stores the track under the name given
		host.play("hold:recordButton");
		// The long press stopped recording and opened the save dialog, whose EditText takes the
		// name.
		host.play("type:EditText=Morning walk");
		host.play("tap:Save");
		assertEquals(MapControlsView.RecordingState.Off, activity.getGpsMode());
		GpxModel.Geometry track = activity.getMap().getPois(false).get(0);
		assertEquals("Morning walk", track.name);
		assertEquals(GpxModel.GeometryType.Track, track.type);
		// latlon holds latitude and longitude alternately, so indexes 0 and 1 are the first point
		// and 2 and 3 the second.
		GpxModel.PointsBlob points = activity.getMap().getPoints(track.id).get(0);
		assertEquals(2, points.pointCount);
		assertEquals(61.4988, points.latlon.get(0), 1e-6);
		assertEquals(23.7620, points.latlon.get(1), 1e-6);
		assertEquals(61.5008, points.latlon.get(2), 1e-6);
		assertEquals(23.7640, points.latlon.get(3), 1e-6);

		// the saved places list shows it; its menu deletes it
		host.play("tap:layersButton");
		// Between the two points, 0.002° of latitude is about 222.6 m and 0.002° of longitude at
		// 61.5°N about 106.2 m, so sqrt(222.6² + 106.2²) ≈ 247 m.
		assertEquals("Track 247 m", ((TextView) host.find(host.top(), "subtitle")).getText().toString());
		host.play("hold:Morning walk");
		host.play("tap:Delete");
		assertTrue(activity.getMap().getPois(false).isEmpty());
		// The deleted row is gone from the list before the list is closed.
		assertNull(host.find(host.top(), "Morning walk"));
		host.play("tap:Close");
	}

	/** The notification that the GPS service shows, as the user reads it. */
	private String notification() {
		// Only the first notification is read; the test expects the GPS service's notification in
		// that place.
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		return shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** The next activity that the app starts: its action and data. */
	private String awaitStarted() throws InterruptedException {
		// Waits until some activity start is queued, then pops it; a start left over from earlier
		// would be read instead, which is why the emergency test clears the queue first.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started.getAction() + " " + started.getDataString();
	}

	/** Lets the app and the stand-ins talk, ten seconds at most, until the condition holds. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		host.settle();
	}

	@Test
	public void emergencyFromGpsPositionAndMapPoint() throws Exception {
		WebStandIn web = WebStandIn.start();
		GroupServer server = GroupServer.start();
		try {
			server.acceptLogins(true);
			start();
			ShadowAlarmManager.setCanScheduleExactAlarms(true);
			host.fix(61.4978, 23.7610);
			gpsMenu(host, "Open tracking");
			await(activity::hasActiveSession);
			// the group stand-in has let the device in: what it sends now carries its user id
			await(() -> activity.getGpsService().getSession().isFullyConnected());

			// send emergency with the GPS position: the report goes out, the call is offered
			shadowOf(activity).clearNextStartedActivities();
			// Started activities were cleared just before, so awaitStarted sees the dial request
			// for this emergency, not an earlier start.
			gpsMenu(host, "Send emergency");
			host.play("tap:Send GPS location");
			// The sending dialog's title is checked right after the tap, before the report has
			// gone out.
			assertEquals(activity.getString(R.string.emergency_sending_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
			await(() -> web.emergencyReports().size() == 1);
			// the group stand-in gives it its id
			await(() -> activity.getGpsService().getEmergency().event.startTime > 0);
			// 23.7610 appears as 23.761 because the double prints without trailing zeros; the
			// accuracy field is 5.
			assertTrue(web.emergencyReports().get(0).contains("\"latitude\":61.4978,\"longitude\":23.761,\"accuracy\":5"));
			assertEquals(Intent.ACTION_DIAL + " tel:112", awaitStarted());
			// The notification title shows the position with five decimals and two spaces between
			// its halves; the text says the emergency is active.
			assertEquals("N 61.49780  E 23.76100 / " + activity.getString(R.string.emergency_active), notification());
			// its coordinates are on the clipboard
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("N 61.49780  E 23.76100\n"));

			// ending it: the GPS menu offers a new one and the notification shows the group session
			gpsMenu(host, "End emergency");
			// After the end, the title is the app name again and the text is the tracker message.
			assertEquals(activity.getString(R.string.app_name) + " / " + activity.getString(R.string.tracker_active), notification());
			// the group stand-in passes the end back: the app holds no emergency
			await(() -> activity.getGpsService().getEmergency() == null);

			// a point chosen on the map
			gpsMenu(host, "Send emergency");
			host.play("tap:Select on map");
			// Choosing the map shows a hint in emergencyText until a point is held.
			assertEquals(activity.getString(R.string.help_select_on_map_hint), ((TextView) host.find(host.top(), "emergencyText")).getText().toString());
			// the point a quarter of the map's height above its centre, north of the own position
			MapView map = activity.getMapView();
			// fromFinnishCoords gives a PlanePoint whose x is latitude and y longitude, as the
			// later comparisons read it; the pixel is half the width across and a quarter of the
			// height down.
			GeoUtils.PlanePoint point = GeoUtils.fromFinnishCoords(map.screenToMap(map.getWidth() / 2, map.getHeight() / 4).x,
					map.screenToMap(map.getWidth() / 2, map.getHeight() / 4).y);
			// The chosen point lies more than 0.001° north of the GPS fix, so the second report
			// can't be mistaken for one sent from the own position.
			assertTrue(point.x > 61.4978 + 1e-3);
			host.play("hold:" + map.getWidth() / 2 + "," + map.getHeight() / 4);
			// once the group stand-in has given it its id, the in-progress text goes
			await(() -> activity.getGpsService().getEmergency().event.startTime > 0);
			assertNull(host.find(host.top(), "emergencyText"));
			await(() -> web.emergencyReports().size() == 2);
			String report = web.emergencyReports().get(1);
			// The pattern takes the unsigned digits after "latitude": and "longitude": in the
			// report; each must match the chosen point within 1e-4 degrees.
			assertEquals(point.x, Double.parseDouble(report.replaceAll(".*\"latitude\":([0-9.]+).*", "$1")), 1e-4);
			assertEquals(point.y, Double.parseDouble(report.replaceAll(".*\"longitude\":([0-9.]+).*", "$1")), 1e-4);
			assertEquals(Intent.ACTION_DIAL + " tel:112", awaitStarted());
		} finally {
			server.stop();
			web.stop();
		}
	}

	/** Distance in metres per second and bearing between the fixes behind the own marker. */
	private static float[] speedAndBearing(LocationFix from, LocationFix to) {
		// distanceBetween fills index 0 with metres and index 1 with the initial bearing in
		// degrees.
		float[] distanceAndBearing = new float[2];
		Location.distanceBetween(from.source.getLatitude(), from.source.getLongitude(),
				to.source.getLatitude(), to.source.getLongitude(), distanceAndBearing);
		// Timestamps are milliseconds, so dividing by their difference over 1000 gives metres per
		// second; 7 km/h comes out as 1.944.
		distanceAndBearing[0] /= (to.source.getTimestamp() - from.source.getTimestamp()) / 1000f;
		return distanceAndBearing;
	}

	/** The simulation runs a second and a half: how the own marker moved meanwhile. */
	private float[] simulatedMove() throws InterruptedException {
		LocationFix from = activity.getLastLocation();
		// The sleep runs in real time; settle then brings the screen up to date before the marker
		// is read.
		Thread.sleep(1500);
		host.settle();
		// The marker must sit exactly at the last simulated fix, so the move measured between
		// fixes is the marker's move.
		assertEquals(activity.getLastLocation().position.x, map().ownX, 1e-6);
		return speedAndBearing(from, activity.getLastLocation());
	}

	@Test
	public void walkAndFlySimulationFromTheMapSettings() throws Exception {
		// the account's features include the simulation: the subscription check at the start says so
		GroupServer server = GroupServer.start();
		try {
			server.acceptLogins(true);
			server.grantFeatures(16);
			start();
			// Waits for the subscription check's answer before the map settings are opened.
			await(() -> activity.subscription != null);

			// walking: the GPS starts again from the map's centre; east at 7 km/h
			host.play("menu:menu_map_settings");
			host.play("choose:gpsSourceSpinner=Walking simulation");
			host.play("tap:OK");
			// Choosing a simulation closes the GPS until the button starts it again.
			assertEquals(MainControl.GpsState.NoGPS, activity.getGpsStatus());
			MapView.MapState centre = map();
			host.play("tap:gpsButton");
			host.play("tap:OK");
			// The simulated start is the map centre, to within 1 m.
			assertEquals(centre.x, map().ownX, 1);
			assertEquals(centre.y, map().ownY, 1);
			host.play("tap:eastButton@0.5,0.5");
			for (int i = 0; i < 3; i++)
				host.play("tap:zoomInButton@0.5,0.5");
			// Heading east with three speed steps shows 7 in the distance text, read as km/h.
			assertEquals("7", ((TextView) host.find(host.top(), "distanceText")).getText().toString());
			float[] walked = simulatedMove();
			// 7 / 3.6 = 1.944 m/s, at a bearing of 90 degrees, which is east.
			assertEquals(7 / 3.6, walked[0], 0.01);
			assertEquals(90, walked[1], 0.5);

			// flying: north at 30 knots, the first step of its speed
			host.play("menu:menu_map_settings");
			host.play("choose:gpsSourceSpinner=Flying simulation");
			host.play("tap:OK");
			host.play("tap:gpsButton");
			host.play("tap:OK");
			host.play("tap:zoomInButton@0.5,0.5");
			float[] flown = simulatedMove();
			// 30 knots is 30 × 1852 / 3600 ≈ 15.43 m/s; a bearing of 0 is north.
			assertEquals(30 * 1852 / 3600.0, flown[0], 0.05);
			assertEquals(0, flown[1], 0.5);
			// banked 10 degrees right, it turns right some 6 degrees a second
			for (int i = 0; i < 5; i++)
				host.play("tap:tiltUpButton@0.5,0.5");
			// Turning some 6 degrees a second for 1.5 s changes heading by about 9 degrees, and
			// the bearing of the straight line between the fixes falls between the start and end
			// headings, hence the loose 2 to 10 degree bounds and the wider speed tolerance.
			float[] turned = simulatedMove();
			assertEquals(30 * 1852 / 3600.0, turned[0], 0.1);
			assertTrue(turned[1] > 2 && turned[1] < 10);
		} finally {
			server.stop();
		}
	}
}
