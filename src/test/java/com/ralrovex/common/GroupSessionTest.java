/*
 * Runs RalrovexGPSService in Robolectric with a recording listener and connects its group session
 * to a GroupServer started for each test. A second member is a bare SafariProtocol session. Each
 * test pairs the service, then waits on the shared await helper, which spins the main looper where
 * callbacks land. It waits until both sides see the effect: logins, positions, emergencies and
 * their end, a group resource, and logout. The await and member helpers are static so that
 * GroupScreenTest reuses them.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ralrovex.common.GeoUtils.SegmentCellId;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.safari.CommsClient;
import app.safari.EmergencyKind;
import app.safari.EmergencyMessage;
import app.safari.GroupEventType;
import app.safari.LoadOption;
import app.safari.ResourceType;
import app.safari.SafariProtocol;
import stubs.group.GroupServer;

/**
 * The group session as RalrovexGPSService builds and connects it (getSession, pairDevice), over
 * TLS to the group server stand-in at the address of the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSessionTest {

	/** The map screen's side of the service's listener: keeps what it is told. */
	static class Listener implements GpsListener {
		/**
		 * Every connection state the service reports, in order, so a test can wait for one such as
		 * LogInFailed.
		 */
		final List<ConnectionState> states = new ArrayList<>();
		/**
		 * Ids of resources the service asks to load through connect; a test waits on these to know
		 * a resource has arrived.
		 */
		final List<GeoUtils.PointCellId> entries = new ArrayList<>();

		public void onPairingUpdate() { }
		public double getCompassHeading() { return -1; }
		public void onEmergencyMessage(EmergencyMessage message) { }
		public void setInterval(int time) { }
		public void setConnectionState(ConnectionState state) { states.add(state); }
		public void connect(ResourceType share, GeoUtils.PointCellId id, LoadOption merge) { entries.add(id); }
		public void dispatchEvent(GpsEvent event) { }
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private GroupServer server;
	/** The device's GPS service, and another device's session in the same group. */
	private ServiceController<RalrovexGPSService> controller;
	private RalrovexGPSService anna;
	private SafariProtocol bert;

	@Before
	public void setUp() throws Exception {
		// the device as the service finds it: location allowed, the battery has reported
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Because the intent is sticky, it is still there for receivers registered later, when the
		// service is created.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		server = GroupServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		if (bert != null)
			bert.disconnect();
		if (controller != null)
			controller.destroy();
	}

	/** The device's GPS service with its account, paired as the map screen's "open tracking" pairs it. */
	private RalrovexGPSService pair(String hwId, String nickname, Listener listener) {
		// create() runs only onCreate. The account and listener are set before pairDevice so the
		// login uses this account and its states reach the listener.
		controller = Robolectric.buildService(RalrovexGPSService.class).create();
		RalrovexGPSService service = controller.get();
		service.setAccountInfo(new RalrovexGPSService.AccountInfo(GeoUtils.ByteKey20.fromHex(hwId), nickname, (short) 1, false));
		service.setListener(listener);
		// The server's address and port come from the app's resources, the same values member
		// uses.
		service.pairDevice(GeoUtils.readStringResource(context), GeoUtils.readIntResource(context));
		return service;
	}

	/** Another device's session, connected to the group server. */
	static SafariProtocol member(Context context, String hwId, String nickname) {
		SafariProtocol session = new SafariProtocol(context, GeoUtils.ByteKey20.fromHex(hwId), nickname, (short) 1);
		session.setListener(new Listener());
		session.connect(GeoUtils.readStringResource(context), GeoUtils.readIntResource(context));
		return session;
	}

	/** Runs the main looper, where the session posts its callbacks, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails with "timed out" after 10 s. idle() runs all queued main-thread work, then a 10 ms
		// sleep lets network threads post more.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Anna's device and Bert's, each connected and knowing the other. */
	private void twoMembers() throws InterruptedException {
		server.acceptLogins(true);
		final CommsClient a = pair("a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1", "Anna", new Listener()).getSession();
		// controller.get() is the same service that pair returned; it is kept for tests that call
		// the service itself.
		anna = controller.get();
		await(a::isFullyConnected);
		bert = member(context, "b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2", "Bert");
		// Both lookups are needed: each side must hold the other's group entry, keyed by its user
		// id, before a test sends anything between them.
		await(() -> bert.isFullyConnected() && bert.findGroup(new SegmentCellId(a.getCurrentUserId())) != null
				&& a.findGroup(new SegmentCellId(bert.getCurrentUserId())) != null);
	}

	@Test
	public void refusedLoginFails() throws InterruptedException {
		Listener listener = new Listener();
		RalrovexGPSService service = pair("c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3", "Carl", listener);
		await(() -> listener.states.contains(GpsListener.ConnectionState.LogInFailed));
		// the service ends the refused session
		assertFalse(service.getSession().isActive());
	}

	@Test
	public void positionOfOneMemberReachesTheOther() throws InterruptedException {
		twoMembers();
		// the device's GPS gives a fix, which the service sends to the group
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(60.1699);
		location.setLongitude(24.9384);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		// The shadow LocationManager delivers this fix to the service's location listeners as if
		// the GPS had reported it.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

		SegmentCellId a = new SegmentCellId(anna.getSession().getCurrentUserId());
		// bert's entry for the service's user exists from twoMembers, but its position becomes
		// valid only once the fix arrives.
		await(() -> bert.findGroup(a).position.isValid());
		assertEquals(60.1699, bert.findGroup(a).position.getSafeLatitude(), 1e-7);
		assertEquals(24.9384, bert.findGroup(a).position.getLongitude(), 1e-7);
		// info carries the nickname given at pairing.
		assertEquals("Anna", bert.findGroup(a).info);
	}

	@Test
	public void emergencyReachesTheOtherMemberAndItsEndClearsIt() throws InterruptedException {
		twoMembers();
		anna.sendEmergencyMessage(0, new GeoUtils.PlanePoint(61.4978, 23.761), EmergencyKind.HelpGPS);
		// Both sides are awaited: the receiver's list, and the sender's startTime, which is still
		// 0 before the server replies.
		await(() -> bert.getEmergencies().size() == 1 && anna.getEmergency().event.startTime > 0);
		EmergencyMessage received = bert.getEmergencies().get(0);
		assertEquals(anna.getSession().getCurrentUserId(), received.senderId);
		assertEquals(EmergencyKind.HelpGPS, received.kind);
		assertTrue(received.text.startsWith(context.getString(R.string.emergency_title)));
		assertEquals(61.4978, received.location.getSafeLatitude(), 1e-7);
		assertEquals(23.761, received.location.getLongitude(), 1e-7);
		// The sender holds it with the server's id, which its end names.
		assertEquals(received.startTime, anna.getEmergency().event.startTime);
		anna.endEmergency();
		await(() -> bert.getEmergencies().isEmpty());
	}

	@Test
	public void emergencyRaisedBeforeTheLoginIsSentAsTheMembersOwn() throws InterruptedException {
		server.acceptLogins(true);
		bert = member(context, "b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2", "Bert");
		await(bert::isFullyConnected);
		anna = pair("a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1", "Anna", new Listener());
		// Sent immediately after pairDevice, while the login is still under way.
		anna.sendEmergencyMessage(0, new GeoUtils.PlanePoint(61.4978, 23.761), EmergencyKind.HelpGPS);
		// held until the pairing ends, then sent under the user id the login gave
		await(() -> bert.getEmergencies().size() == 1 && anna.getEmergency().event.startTime > 0);
		assertEquals(anna.getSession().getCurrentUserId(), bert.getEmergencies().get(0).senderId);
	}

	@Test
	public void groupResourceReachesAMemberWhole() throws InterruptedException {
		server.acceptLogins(true);
		// 35 points: a part of 32 and a part of 3.
		double[] points = new double[70];
		for (int i = 0; i < 35; i++) {
			points[2 * i] = 62.0 + i * 0.001;
			points[2 * i + 1] = 25.7 + i * 0.002;
		}
		// The returned key names the resource. The service reports it through connect as a
		// PointCellId, which the listener records.
		long key = server.putResource(ResourceType.GroupRoute.getCode(), "Route", 0xff0000ff, points);
		Listener listener = new Listener();
		CommsClient session = pair("d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4", "Dora", listener).getSession();
		GeoUtils.PointCellId id = new GeoUtils.PointCellId(key);
		await(() -> listener.entries.contains(id));

		CacheDatabase.ResourceRecord resource = session.getResource(id);
		assertEquals("Route", resource.name);
		// The group data comes back as floats, so values near 62 move in steps of 2^-18, about
		// 3.8e-6, well inside the 1e-4 tolerance.
		float[] stored = CacheDatabase.getInstance(context).readGroupData(resource.groupDataId);
		assertEquals(70, stored.length);
		for (int i = 0; i < 70; i++)
			assertEquals(points[i], stored[i], 1e-4);
	}

	@Test
	public void logoutEndsTheSession() throws InterruptedException {
		twoMembers();
		CommsClient a = anna.getSession();
		anna.unpairDevice();
		// The state turns LoggedOut at once, with no server round trip, while the session goes
		// inactive only later.
		assertEquals(CommsClient.ClientState.LoggedOut, a.getState());
		await(() -> bert.findGroup(new SegmentCellId(a.getCurrentUserId())).eventType == GroupEventType.LoggedOut);
		await(() -> !a.isActive());
	}
}
