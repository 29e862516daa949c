package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.safari.CommsClient;
import app.safari.EmergencyKind;
import app.safari.GroupEventType;
import app.safari.SafariProtocol;
import stubs.group.GroupServer;
import stubs.host.Host;

/**
 * Group tracking from the map screen's GPS menu, with the group server stand-in and a second
 * member of the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreenTest {
	private static final String BERT = "b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2";

	private GroupServer server;
	private Host host;
	private RalrovexActivity activity;
	private SafariProtocol bert;

	@Before
	public void setUp() throws Exception {
		server = GroupServer.start();
	}

	@After
	public void tearDown() {
		if (bert != null)
			bert.disconnect();
		if (host != null)
			host.stop();
		server.stop();
	}

	/** The app starts; the user agrees to location use and has let it use exact alarms. */
	private void start() throws Exception {
		host = new Host();
		activity = (RalrovexActivity) host.launch();
		host.play("tap:Agree");
		host.play("tap:OK");
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
	}

	/** Lets the app and the server talk until the condition holds, then lets the screen settle. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		GroupSessionTest.await(condition);
		host.settle();
	}

	/** Runs the main thread a message at a time until the GPS button shows the icon. */
	private void awaitIcon(String icon) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; !gpsIcon().equals(icon); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		}
	}

	private String gpsIcon() {
		ImageView button = (ImageView) host.find(activity.mapView, "gpsButton");
		return activity.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	/** The map's centre, as the screen shows it. */
	private MapView.MapState shown() {
		MapView.MapState state = new MapView.MapState();
		activity.mapView2.copyStateTo(state);
		return state;
	}

	@Test
	public void refusedLoginShowsTheFailure() throws Exception {
		start();
		GpsScreenTest.gpsMenu(host, "Open tracking");
		awaitIcon("gps_trackingdisconnected");
		await(() -> !activity.hasActiveSession());
		host.play("tap:gpsButton");
		assertTrue(host.find(host.top(), "Open tracking") != null);
	}

	@Test
	public void membersShowSearchAndEmergencyUntilTrackingCloses() throws Exception {
		server.acceptLogins(true);
		server.putAccount(BERT, "Bert Berg", "+358401234567");
		start();
		GpsScreenTest.gpsMenu(host, "Open tracking");
		CommsClient session = activity.getGpsService().getSession();
		await(session::isFullyConnected);
		assertEquals("gps_trackingconnected", gpsIcon());
		// no own fix yet: the GPS location can't be sent
		GpsScreenTest.gpsMenu(host, "Send emergency");
		host.play("tap:Send GPS location");
		assertEquals(activity.getString(R.string.waiting_for_gps_fix), ShadowToast.getTextOfLatestToast());

		// Bert joins; his last position is from half an hour ago
		bert = GroupSessionTest.member(activity, BERT, "Bert");
		Location location = new Location("gps");
		location.setLatitude(61.4978);
		location.setLongitude(23.761);
		location.setTime(System.currentTimeMillis() - 30 * 60000);
				await(() -> bert.isFullyConnected() && session.copyGroups().size() == 1);
		LocationFix old = LocationFix.fromLocation(location);
		old.time = location.getTime();
		bert.sendLocationFix(old);
		await(() -> activity.shownDeviceCount == 1);

		// active only hides him, show all shows him again
		GpsScreenTest.gpsMenu(host, "Show active only");
		await(() -> activity.shownDeviceCount == 0);
		GpsScreenTest.gpsMenu(host, "Show all");
		await(() -> activity.shownDeviceCount == 1);

		// while recording, search in group finds him by name and flies the map to him
		host.play("tap:recordButton");
		GpsScreenTest.gpsMenu(host, "Search in group");
		host.play("type:search_box=bert");
		host.play("tap:Bert Berg");
		GeoUtils.PlanePoint tampere = GeoUtils.toFinnishCoords(61.4978, 23.761);
		await(() -> Math.abs(shown().x - tampere.x) < 1 && Math.abs(shown().y - tampere.y) < 1);

		// his emergency takes the map to him
		bert.buildEmergencyFromLocation("Help", new GeoLocation(60.1699, 24.9384), EmergencyKind.HelpGPS);
		GeoUtils.PlanePoint helsinki = GeoUtils.toFinnishCoords(60.1699, 24.9384);
		await(() -> Math.abs(shown().x - helsinki.x) < 1 && Math.abs(shown().y - helsinki.y) < 1);
		assertTrue(activity.updateEmergencyStatus());
		// a double tap away from the markers, with no own fix, frames the emergency
		host.play("doubletap:160,120");
		Thread.sleep(1100);
		host.settle();
		assertTrue(Math.abs(shown().x - helsinki.x) < 1 && Math.abs(shown().y - helsinki.y) < 1);

		// closing tracking logs out: Bert sees it and the marker goes
		GpsScreenTest.gpsMenu(host, "Close tracking");
		await(() -> !activity.hasActiveSession() && activity.shownDeviceCount == 0);
		GroupSessionTest.await(() -> bert.copyGroups().get(0).eventType == GroupEventType.LoggedOut);
	}

	/** Whether the row menu of an own place in the layers dialog offers "Set as overlay". */
	private boolean overlayOffered() {
		host.play("tap:layersButton");
		host.play("hold:Camp");
		boolean offered = false;
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		for (int i = 0; i < menu.size(); i++)
			offered |= menu.getItem(i).getTitle().equals(activity.getString(R.string.set_as_overlay));
		ShadowPopupMenu.getLatestPopupMenu().dismiss();
		host.play("back");
		return offered;
	}

	@Test
	public void setAsOverlayIsOfferedOnlyWhenTheCheckAnsweredPaid() throws Exception {
		start();
		Date now = new Date();
		activity.getMap().saveGeometryWithPoi("Camp", 61.5, 23.8, GpxModel.GeometryType.Point, now, now, 0, "", 0xFF0000FF, 0xFF0000FF, "", false);
		await(() -> activity.subscription != null);
		assertEquals(GpsListener.ConnectionState.LogInFailed.getCode(), activity.subscription.resultCode);
		assertFalse(overlayOffered());

		// the stand-in accepts the device's login: the next start's check answers paid
		server.acceptLogins(true);
		host.controller.pause().stop().destroy();
		activity = (RalrovexActivity) host.launch();
		host.play("tap:OK");
		await(() -> activity.subscription != null);
		assertTrue(activity.hasSubscription());
		assertTrue(overlayOffered());
	}
}
