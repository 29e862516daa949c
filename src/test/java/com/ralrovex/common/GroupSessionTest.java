package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** The service's side of the session's listener: keeps what it is told. */
	static class Listener implements GpsListener {
		final List<ConnectionState> states = new ArrayList<>();
		final List<GeoUtils.PointCellId> entries = new ArrayList<>();

		public void stop2() { }
		public double getSpeed() { return -1; }
		public void setMode(EmergencyMessage message) { }
		public void setInterval(int time) { }
		public void setConnectionState(ConnectionState state) { states.add(state); }
		public void connect(ResourceType share, GeoUtils.PointCellId id, LoadOption merge) { entries.add(id); }
		public void dispatchEvent(GpsEvent event) { }
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<SafariProtocol> sessions = new ArrayList<>();
	private GroupServer server;

	@Before
	public void setUp() throws Exception {
		server = GroupServer.start();
	}

	@After
	public void tearDown() {
		for (SafariProtocol session : sessions)
			session.disconnect();
		server.stop();
	}

	/** getSession's session for that device, connected as pairDevice connects it. */
	private SafariProtocol pair(String hwId, String nickname, Listener listener) {
		SafariProtocol session = new SafariProtocol(context, GeoUtils.ByteKey20.fromHex(hwId), nickname, (short) 1);
		session.setListener(listener);
		session.connect(GeoUtils.readStringResource(context), GeoUtils.readIntResource(context));
		sessions.add(session);
		return session;
	}

	/** Runs the main looper, where the session posts its callbacks, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Two members of the group, each connected and knowing the other. */
	private SafariProtocol[] twoMembers() throws InterruptedException {
		server.acceptLogins(true);
		final SafariProtocol a = pair("a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1", "Anna", new Listener());
		await(a::isFullyConnected);
		final SafariProtocol b = pair("b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2b2", "Bert", new Listener());
		await(() -> b.isFullyConnected() && b.findGroup(new SegmentCellId(a.getTimeout())) != null
				&& a.findGroup(new SegmentCellId(b.getTimeout())) != null);
		return new SafariProtocol[] { a, b };
	}

	@Test
	public void refusedLoginFails() throws InterruptedException {
		Listener listener = new Listener();
		SafariProtocol session = pair("c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3c3", "Carl", listener);
		await(() -> listener.states.contains(GpsListener.ConnectionState.LogInFailed));
		assertEquals(CommsClient.ClientState.LoginFailed, session.getState());
	}

	@Test
	public void positionOfOneMemberReachesTheOther() throws InterruptedException {
		SafariProtocol[] ab = twoMembers();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(60.1699);
		location.setLongitude(24.9384);
		location.setTime(System.currentTimeMillis());
		ab[0].sendCommand(LocationFix.fromLocation(location));

		final CommsClient.GroupEntry[] a = new CommsClient.GroupEntry[1];
		await(() -> (a[0] = ab[1].findGroup(new SegmentCellId(ab[0].getTimeout()))).position.isValid());
		assertEquals(60.1699, a[0].position.getSafeLatitude(), 1e-7);
		assertEquals(24.9384, a[0].position.getLongitude(), 1e-7);
		assertEquals("Anna", a[0].info);
	}

	@Test
	public void emergencyReachesTheOtherMemberAndItsEndClearsIt() throws InterruptedException {
		SafariProtocol[] ab = twoMembers();
		ab[0].buildEmergencyFromLocation("Help", new GeoLocation(61.4978, 23.761), EmergencyKind.HelpGPS);
		await(() -> ab[1].getEmergencies().size() == 1 && ab[0].getEmergencies().size() == 1);
		EmergencyMessage received = ab[1].getEmergencies().get(0);
		assertEquals(ab[0].getTimeout(), received.endTime);
		assertEquals(EmergencyKind.HelpGPS, received.kind);
		assertEquals("Help", received.text);
		assertEquals(61.4978, received.location.getSafeLatitude(), 1e-7);
		assertEquals(23.761, received.location.getLongitude(), 1e-7);

		// The sender got it back with the server's id, which its end names.
		EmergencyMessage own = ab[0].getEmergencies().get(0);
		assertEquals(received.startTime, own.startTime);
		ab[0].buildEmergency(own.startTime, own.level + 1);
		await(() -> ab[1].getEmergencies().isEmpty());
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
		long key = server.putResource(ResourceType.GroupRoute.getCode(), "Route", 0xff0000ff, points);
		Listener listener = new Listener();
		SafariProtocol session = pair("d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4d4", "Dora", listener);
		GeoUtils.PointCellId id = new GeoUtils.PointCellId(key);
		await(() -> listener.entries.contains(id));

		CacheDatabase.ResourceRecord resource = session.getResource(id);
		assertEquals("Route", resource.name);
		float[] stored = CacheDatabase.getInstance(context).readGroupData(resource.groupDataId);
		assertEquals(70, stored.length);
		for (int i = 0; i < 70; i++)
			assertEquals(points[i], stored[i], 1e-4);
	}

	@Test
	public void logoutEndsTheSession() throws InterruptedException {
		SafariProtocol[] ab = twoMembers();
		// unpairDevice logs out through start().
		ab[0].start();
		assertEquals(CommsClient.ClientState.LoggedOut, ab[0].getState());
		await(() -> ab[1].findGroup(new SegmentCellId(ab[0].getTimeout())).eventType == GroupEventType.LoggedOut);
		await(() -> !ab[0].isActive());
	}
}
