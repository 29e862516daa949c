/*
 * Drives a SafariProtocol session through login, group join, pairing and a resource download with
 * no network. WireConnection replaces the session's connection and turns each outgoing message
 * into its wire frame and back again. feed pushes server messages the same way, then runs the main
 * looper so listener callbacks land before the asserts. connected sets up the listener and the
 * wire before it reports the Connected state. Each test then alternates between feeding a server
 * message and checking the next reply, the client state and what Listener recorded.
 */
package app.safari;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrovex.common.CacheDatabase;
import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils;
import com.ralrovex.common.GeoUtils.ByteKey20;
import com.ralrovex.common.GeoUtils.PointCellId;
import com.ralrovex.common.GeoUtils.SegmentCellId;
import com.ralrovex.common.GpsListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafariProtocolTest {
  static final ByteKey20 CLIENT = ByteKey20.fromHex("00112233445566778899aabbccddeeff01234567");
  static final SegmentCellId USER = new SegmentCellId(0x0001000200000042L);

  /** Takes what the session sends, as the server would read it off the wire. */
  static class WireConnection implements Connection {
    /**
     * Outgoing messages in send order; next checks the front entry and removes it.
     */
    final List<Message2> sent = new ArrayList<>();

    public void start3() {}
    public void stop() {}
    public void connect(String host, int port) {}
    public void close() {}

    /**
     * Always reports Connected, so the session never sees a disconnect during a test.
     */
    public ConnectionState getState() {
      return ConnectionState.Connected;
    }

    public boolean sendMessage(Message2 msg) {
      try {
        // Round-tripping through frame and read means the asserts see what MessageReader decodes,
        // so a field that the writer drops shows up here as a wrong value.
        sent.add(read(MessageCodecTest.frame((MessageCodec.Message2) msg)));
      } catch (IOException e) {
        throw new AssertionError(e);
      }
      // Every send reports success, so no failure path of the session is exercised.
      return true;
    }

    Message2 next(MessageType type) {
      // Throws IndexOutOfBoundsException when nothing was sent, which fails the test just as a
      // wrong type does.
      assertEquals(type, sent.get(0).getType());
      return sent.remove(0);
    }
  }

  static class Listener implements GpsListener {
    /**
     * Every state change the session reports, in order; tests read the last entry as the current
     * state.
     */
    final List<ConnectionState> states = new ArrayList<>();
    /**
     * Ids of resources handed to connect; resourceInPartsIsStoredWhole expects exactly one after
     * both parts arrive.
     */
    final List<PointCellId> entries = new ArrayList<>();
    /**
     * Last value passed to setInterval; the group config's 30 is expected here.
     */
    int interval;

    public void onPairingUpdate() {}
    public double getCompassHeading() { return -1; }
    public void onEmergencyMessage(EmergencyMessage message) {}
    public void setInterval(int time) { interval = time; }
    public void setConnectionState(ConnectionState state) { states.add(state); }
    public void connect(ResourceType share, PointCellId id, LoadOption merge) { entries.add(id); }
    public void dispatchEvent(GpsEvent event) {}
  }

  final Context context = RuntimeEnvironment.getApplication();
  final WireConnection wire = new WireConnection();
  final Listener listener = new Listener();

  static Message2 read(byte[] frame) throws IOException {
    return new MessageReader().readMessage(new ByteArrayInputStream(frame));
  }

  /** One server message through the reader thread's two calls, then the posted callbacks. */
  static void feed(SafariProtocol session, MessageCodec.Message2 m) throws IOException {
    Message2 msg = read(MessageCodecTest.frame(m));
    session.onMessage(msg);
    session.isReady();
    // Listener updates happen only here; without idle, listener.states and interval would still
    // hold their old values at the asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  SafariProtocol connected() {
    SafariProtocol session = new SafariProtocol(context, CLIENT, "Nick", (short) 2);
    session.setListener(listener);
    // Must be set before onStateChanged, because the hello and login that the Connected state
    // triggers are expected in this wire.
    session.connection = wire;
    session.onStateChanged(Connection.ConnectionState.Connected);
    // Runs anything onStateChanged posted to the main looper before the tests look at wire.sent.
    shadowOf(Looper.getMainLooper()).idle();
    return session;
  }

  @Test
  public void sessionLogsInJoinsAndPairs() throws IOException {
    SafariProtocol session = connected();
    // The hello announces version 22, and the login carries the CLIENT key given to the
    // constructor.
    assertEquals(22, ((ClientHelloMessage) wire.next(MessageType.CLIENTHELLO)).protocolVersion);
    assertEquals(CLIENT.toString(), ((LoginMessage) wire.next(MessageType.LOGIN)).credentials.toString());
    assertEquals(CommsClient.ClientState.Login, session.getState());

    // A successful login status with user id USER makes the session send JoinGroup with that id,
    // channel 2 and the nick Nick from the constructor.
    feed(session, new MessageCodec.LoginStatusMessage(ErrorCode.Success, 77, USER, "Nick", "Welcome"));
    assertTrue(listener.states.contains(GpsListener.ConnectionState.LoggedIn));
    JoinGroupMessage join = (JoinGroupMessage) wire.next(MessageType.JOINGROUP);
    assertEquals(USER.value, join.userId);
    assertEquals(2, join.channel);
    assertEquals("Nick", join.nickName);
    assertEquals(CommsClient.ClientState.PairingWaitingType, session.getState());

    // A Join pairing type moves the state on to waiting for the group config.
    feed(session, new MessageCodec.PairingTypeMessage(99L, PairingType.Join));
    assertEquals(CommsClient.ClientState.PairingWaitingGroupConfig, session.getState());
    assertTrue(listener.states.contains(GpsListener.ConnectionState.PairingStartedJoin));

    // The config's 30 becomes the listener's interval, and the session answers with its own user
    // info, marked Added with sortIndex 2.
    feed(session, new MessageCodec.GroupConfigMessage(5L, GroupMode.Uninitialised, (short) 30, System.currentTimeMillis()));
    UserData me = (UserData) wire.next(MessageType.USERINFO);
    assertEquals(USER.value, me.status.userId);
    assertEquals(GroupEventType.Added, me.status.eventType);
    assertEquals(2, me.status.sortIndex);
    assertEquals("Nick", me.username);
    assertEquals(30, listener.interval);

    // PairingEnd completes the handshake: the state is Connected and PairingEnded is the last
    // listener state.
    feed(session, new MessageCodec.PairingEndMessage());
    assertEquals(CommsClient.ClientState.Connected, session.getState());
    assertTrue(session.isFullyConnected());
    assertEquals(GpsListener.ConnectionState.PairingEnded, listener.states.get(listener.states.size() - 1));
  }

  @Test
  public void errorAtLoginFails() throws IOException {
    SafariProtocol session = connected();
    // An error code in the Login state ends the session in LoginFailed.
    feed(session, new MessageCodec.ErrorMessage(ErrorCode.NotAuthorised.getCode()));
    assertEquals(CommsClient.ClientState.LoginFailed, session.getState());
    assertEquals(GpsListener.ConnectionState.LogInFailed, listener.states.get(listener.states.size() - 1));
  }

  @Test
  public void resourceInPartsIsStoredWhole() throws IOException {
    SafariProtocol session = connected();
    // The same handshake as in sessionLogsInJoinsAndPairs, here with an empty welcome text.
    feed(session, new MessageCodec.LoginStatusMessage(ErrorCode.Success, 77, USER, "Nick", ""));
    feed(session, new MessageCodec.PairingTypeMessage(99L, PairingType.Join));
    feed(session, new MessageCodec.GroupConfigMessage(5L, GroupMode.Uninitialised, (short) 30, System.currentTimeMillis()));
    feed(session, new MessageCodec.PairingEndMessage());
    // Drops the handshake messages so that next sees only the download requests.
    wire.sent.clear();

    // 35 points: a full part of 32 and a part of 3.
    double[] points = new double[70];
    // 8 bytes per point, 280 in all. Parts are 256 bytes, so part 0 holds points 0 to 31 and part
    // 1 holds the 24 bytes of points 32 to 34.
    byte[] data = new byte[35 * 8];
    for (int i = 0; i < 35; i++) {
      points[2 * i] = 60.1 + i * 0.001;
      points[2 * i + 1] = 24.9 + i * 0.002;
      // writeGeoKey packs each coordinate pair into 8 bytes at offset i * 8, the form the parts
      // carry.
      GeoUtils.writeGeoKey(points[2 * i], points[2 * i + 1], data, i * 8);
    }
    PointCellId key = new PointCellId(7L);
    long dataId = 321L;
    // The record declares 35 points in 2 parts under dataId 321, the id that the part messages
    // must match.
    MessageCodec.GroupResourceMessage resource = new MessageCodec.GroupResourceMessage(key, USER, "Route",
        LoadOption.Create, dataId, 0xff0000ff, 1700000000000L, new GeoLocation(60.2, 24.8), 35, ResourceType.GroupRoute, (short) 2);

    // A header for an unknown key makes the session ask for the full resource.
    feed(session, new MessageCodec.GroupResourceHeaderMessage(key, ResourceType.GroupRoute, 1700000000000L, LoadOption.Create));
    assertEquals(key, ((GetGroupResourceMessage) wire.next(MessageType.GETGROUPRESOURCE)).resourceKey);
    // The resource reply starts the part requests at ordinal 0.
    feed(session, resource);
    assertEquals(0, ((GetGroupDataPartMessage) wire.next(MessageType.GETGROUPDATAPART)).partOrdinal);
    feed(session, new MessageCodec.GroupDataPartMessage(dataId, (short) 0, java.util.Arrays.copyOfRange(data, 0, 256)));
    // With only one of the two parts stored, the resource is not yet available.
    assertNull(session.getResource(key));
    assertEquals(1, ((GetGroupDataPartMessage) wire.next(MessageType.GETGROUPDATAPART)).partOrdinal);
    feed(session, new MessageCodec.GroupDataPartMessage(dataId, (short) 1, java.util.Arrays.copyOfRange(data, 256, 280)));
    // The last part completes the resource: getResource returns it, and the listener is told once.
    assertNotNull(session.getResource(key));
    assertEquals(1, listener.entries.size());

    CacheDatabase cache = CacheDatabase.getInstance(context);
    float[] stored = cache.readGroupData(dataId);
    // 35 points come back as 70 floats, with latitude and longitude interleaved like the points
    // array. The 1e-4 tolerance absorbs the geo-key packing and the float storage.
    assertEquals(70, stored.length);
    for (int i = 0; i < 70; i++) {
      assertEquals(points[i], stored[i], 1e-4);
    }
    // The same resource sent again keeps its parts.
    feed(session, resource);
    // -1 from the search over 2 parts means no part is missing, so the repeated record did not
    // clear the stored data.
    assertEquals(-1, cache.findMissingPartOrdinal(dataId, (short) 2));
    // Delta 0: the data read back must match exactly.
    assertArrayEquals(stored, cache.readGroupData(dataId), 0f);
  }
}
