/*
 * Checks that every message type the client writes or reads decodes back to an equal object.
 * clientMessages builds one instance of each type with non-default field values, and frame
 * serialises each one as a 4-byte type code followed by its body. The frames are joined into a
 * single stream, which one MessageReader reads back in order. assertSameFields then compares the
 * sent and decoded objects field by field through reflection, and a second test checks that type
 * codes with no decoder make readMessage throw IOException.
 */
package app.safari;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils.ByteKey16;
import com.ralrovex.common.GeoUtils.ByteKey20;
import com.ralrovex.common.GeoUtils.PointCellId;
import com.ralrovex.common.GeoUtils.SegmentCellId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

  /** Frames one message as the writer thread does: type code, then the fixed-size body. */
  static byte[] frame(MessageCodec.Message2 m) throws IOException {
    // The 4 extra bytes hold the int type code that write puts ahead of the body. A body longer
    // than getMessageSize would make write throw BufferOverflowException, and a shorter one would
    // leave zero bytes at the end of the frame.
    byte[] bytes = new byte[m.getMessageSize() + 4];
    m.write(ByteBuffer.wrap(bytes));
    return bytes;
  }

  /** Every message type that the client sends or accepts, with fields set away from defaults. */
  static List<MessageCodec.Message2> clientMessages() {
    // Values differ from the Java defaults (zero, null, false), so a field that the codec skips or
    // misplaces decodes to a different value and fails the comparison.
    List<MessageCodec.Message2> all = new ArrayList<>();
    MessageCodec.ClientHelloMessage hello = new MessageCodec.ClientHelloMessage();
    hello.protocolVersion = 22;
    hello.platform = Platform.EasyTracker;
    all.add(hello);
    all.add(new MessageCodec.LoginMessage(ByteKey20.fromHex("00112233445566778899aabbccddeeff01234567"),
        ByteKey16.fromHex("0f1e2d3c4b5a69788796a5b4c3d2e1f0")));
    all.add(new MessageCodec.LoginStatusMessage(ErrorCode.Success, 77, new SegmentCellId(0x0001000200000042L), "Nick", "Welcome"));
    all.add(new MessageCodec.ErrorMessage(ErrorCode.NotAuthorised.getCode()));
    all.add(new MessageCodec.OkMessage(3));
    MessageCodec.JoinGroupMessage join = new MessageCodec.JoinGroupMessage();
    join.userId = 0x42L;
    join.channel = 2;
    join.nickName = "Nick";
    all.add(join);
    all.add(new MessageCodec.PairingTypeMessage(99L, PairingType.Join));
    all.add(new MessageCodec.GroupConfigMessage(5L, GroupMode.Uninitialised, (short) 30, 1700000000000L));
    all.add(new MessageCodec.PairingEndMessage());
    all.add(new MessageCodec.PairingUpdateMessage(60.17, 24.94));
    MessageCodec.UserStatusUpdateMessage status = new MessageCodec.UserStatusUpdateMessage(0x43L, GroupEventType.Online, (short) 1, 'x', 1000L, 2000L);
    all.add(status);
    all.add(new MessageCodec.UserInfoMessage(new MessageCodec.UserStatusUpdateMessage(0x44L, GroupEventType.Added, (short) 2, '\0', 3000L, 4000L),
        "Näätä", "Full Name", "+358 40 123"));
    all.add(new MessageCodec.GroupInfoMessage(new SegmentCellId(0x0001000200000000L), "Group", true, (short) 4));
    MessageCodec.LocationUpdateMessage location = new MessageCodec.LocationUpdateMessage(new SegmentCellId(0x43L), 0L,
        new GeoLocation(60.17, 24.94, 12.5, 1700000000000L, 5.25, 7, 0.0));
    location.timestamp = 1700000000000L;
    all.add(location);
    MessageCodec.ActivityStatusMessage activity = new MessageCodec.ActivityStatusMessage(ClientMode.Interactive);
    // index and count are set on the object directly, so they are checked even though the
    // constructor only takes the mode.
    activity.index = 1;
    activity.count = 60;
    all.add(activity);
    all.add(new MessageCodec.EmergencyMessage(555L, 0x42L, EmergencyKind.HelpGPS, Priority.Initiated, "Help",
        new GeoLocation(60.1, 24.9, 0.0, 1700000000000L, 0.0, 0, 0.0), 100));
    all.add(new MessageCodec.GroupResourceHeaderMessage(new PointCellId(7L), ResourceType.GroupRoute, 321L, LoadOption.Create));
    all.add(new MessageCodec.GroupResourceMessage(new PointCellId(7L), new SegmentCellId(0x42L), "Route", LoadOption.Create,
        321L, 0xff0000ff, 1700000000000L, new GeoLocation(60.2, 24.8), 35, ResourceType.GroupRoute, (short) 2));
    all.add(new MessageCodec.GetGroupResourceMessage(new PointCellId(7L), ResourceType.UserInfo, 0L));
    all.add(new MessageCodec.GetGroupDataPartMessage(321L, (short) 1));
    // A 16-byte payload; the decoded byte[] is compared element by element, not by reference.
    all.add(new MessageCodec.GroupDataPartMessage(321L, (short) 0, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}));
    all.add(new MessageCodec.LogoutMessage());
    return all;
  }

  @Test
  public void everyClientMessageSurvivesWriteThenRead() throws Exception {
    List<MessageCodec.Message2> sent = clientMessages();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (MessageCodec.Message2 m : sent) {
      out.write(frame(m));
    }
    // One stream, so each read must take exactly its own frame.
    InputStream in = new ByteArrayInputStream(out.toByteArray());
    MessageReader reader = new MessageReader();
    for (MessageCodec.Message2 m : sent) {
      // The simple class name starts the field path in assertion messages, so a failure names the
      // message and the field, e.g. JoinGroupMessage.nickName.
      assertSameFields(m.getClass().getSimpleName(), m, reader.readMessage(in));
    }
  }

  @Test
  public void typeIdsWithoutDecoderAreRefused() throws Exception {
    // 11 is no message id; 5 (REPAIRING) is an id that no message class decodes.
    for (int id : new int[] {11, 5}) {
      // ByteBuffer writes the id big-endian into the first 4 bytes, and the remaining 8 stay zero.
      byte[] bytes = new byte[12];
      ByteBuffer.wrap(bytes).putInt(id);
      try {
        new MessageReader().readMessage(new ByteArrayInputStream(bytes));
        // fail throws AssertionError, which the IOException catch does not take, so a read that
        // succeeds fails the test.
        fail("id " + id + " was read");
      } catch (IOException expected) {
      }
    }
  }

  /** Compares field by field; coordinates are kept to about a metre, localTime is the clock. */
  static void assertSameFields(String path, Object expected, Object actual) throws IllegalAccessException {
    // Two nulls pass; a null against a value fails, with the field path as the message.
    if (expected == null || actual == null) {
      assertEquals(path, expected, actual);
      return;
    }
    // Classes are compared first, so a reader that returns a different type fails here rather than
    // somewhere inside a field comparison.
    assertEquals(path, expected.getClass(), actual.getClass());
    Class<?> c = expected.getClass();
    if (expected instanceof Double) {
      // Primitive double fields arrive boxed from Field.get, so every coordinate goes through this
      // tolerance. 1e-5 degrees of latitude is about 1.1 m.
      assertEquals(path, (Double) expected, (Double) actual, 1e-5);
    } else if (expected instanceof byte[]) {
      assertArrayEquals(path, (byte[]) expected, (byte[]) actual);
    } else if (c.getName().startsWith("java.") || c.isEnum()) {
      assertEquals(path, expected, actual);
    } else {
      // Walks the class and each superclass up to Object, so inherited fields are compared too.
      for (Class<?> k = c; k != Object.class; k = k.getSuperclass()) {
        for (Field f : k.getDeclaredFields()) {
          if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("localTime")) {
            continue;
          }
          // Needed to read private fields; without it Field.get throws IllegalAccessException.
          f.setAccessible(true);
          assertSameFields(path + "." + f.getName(), f.get(expected), f.get(actual));
        }
      }
    }
  }
}
