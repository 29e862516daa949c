/*
 * Serializes and parses the app's binary messages through ByteBuffer. Each message class extends
 * an app.safari message type and adds read, write and a payload size through Message2. A receiver
 * takes the 4-byte type code with readType or readTypeFrom, gets a blank instance from
 * createMessage, and calls read to fill in the remaining fields. write puts that type code first
 * and then the same fields in the same order. Strings travel in fixed-width slots through
 * readString and writeString, and coordinates travel in 8-byte blocks encoded and decoded by
 * GeoUtils. The puts in each write must match the gets in its read, and the size set in each
 * constructor counts the bytes after the type code.
 */
package app.safari;

import android.util.Log;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils;
import com.ralrovex.common.GeoUtils.ByteKey20;
import com.ralrovex.common.GeoUtils.Coordinates;
import com.ralrovex.common.GeoUtils.ByteKey16;
import com.ralrovex.common.GeoUtils.PointCellId;
import com.ralrovex.common.GeoUtils.SegmentCellId;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Most nested classes reuse the simple names of their app.safari superclasses, so inside this
 * class those names refer to the nested codec versions and the superclasses must be written fully
 * qualified.
 */
public final class MessageCodec {

	/**
	 * Payload is an 8-byte location, then resourceKey, groupDataId, groupKey and lastUpdate as
	 * longs, color and dataSize as ints, and status, resource type and partsCount as shorts,
	 * followed by a 128-byte name. That is 8 + 32 + 8 + 6 + 128 = 182, the size set below.
	 */
	public static class GroupResourceMessage extends app.safari.GroupResourceMessage implements Message2 {
		/**
		 * Placeholder values (-1, an empty name, Uninitialised enums) for an instance that read
		 * will overwrite after createMessage.
		 */
		public GroupResourceMessage() {
			this(new PointCellId(), new SegmentCellId(), "",
					LoadOption.Uninitialised, -1, -1, -1, new GeoLocation(), -1,  ResourceType.Uninitalised , (short)-1);
		}

		/**
		 * Carries only a resource key and a load status; the group key is SegmentCellId(-1) and
		 * the numeric fields are -1.
		 */
		public GroupResourceMessage(PointCellId resourceKey, LoadOption status) {
			this(resourceKey, new SegmentCellId(-1), "", status,
					-1, -1, -1, new GeoLocation(), -1, ResourceType.Uninitalised , (short)-1);
		}

		public GroupResourceMessage(PointCellId resourceKey,
				SegmentCellId groupKey, String name, LoadOption status,
				long groupDataId, int color, long lastUpdate,
				GeoLocation location, int dataSize, ResourceType type, short partsCount) {
			super(resourceKey, groupKey, name, status, groupDataId, color,
					lastUpdate, location, dataSize, type, partsCount);
			size = 182;
		}

		public int getMessageSize() {
			return getSize();
		}

		/**
		 * Expects the buffer to sit just past the type code and consumes exactly 182 bytes. It
		 * throws UnsupportedEncodingException from readString if the name's length header claims
		 * more than 126 bytes.
		 */
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			byte[] location = new byte[8];
			buffer.get(location);
			// This reader decodes straight to a GeoLocation through decodeGeoPoint, while the
			// other readers here go through decodeCoordinates.
			this.location = GeoUtils.decodeGeoPoint(location);
			resourceKey = new PointCellId(buffer.getLong());
			groupDataId = buffer.getLong();
			groupKey = new SegmentCellId(buffer.getLong());
			lastUpdate = buffer.getLong();
			color = buffer.getInt();
			dataSize = buffer.getInt();
			status = LoadOption.fromCode(buffer.getShort());
			resourceType = ResourceType.fromCode(buffer.getShort());
			partsCount = buffer.getShort();

			name = readString(buffer, 128);
		}

		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			// Latitude comes from getSafeLatitude while longitude is used as is. The encoded key
			// must fill the 8 bytes that read takes.
			buffer.put(GeoUtils.encodeGeoKey(location.getSafeLatitude(), location.getLongitude()));
			buffer.putLong(resourceKey.value);
			buffer.putLong(groupDataId);
			buffer.putLong(groupKey.value);
			buffer.putLong(lastUpdate);
			buffer.putInt(color);
			buffer.putInt(dataSize);
			buffer.putShort(status.getCode());
			buffer.putShort(resourceType.getCode());
			buffer.putShort(partsCount);
			
			// Names longer than 126 UTF-8 bytes are shortened by writeString, so read may return
			// less than was set.
			writeString(buffer, name, 128);
		}
	}

	/**
	 * Returns a blank instance for read to fill. It returns null for REPAIRING, GROUPDESTROYED,
	 * LOCATIONUPDATEHISTORY, REMOVEUSER and GETUSERSTATUS, and logs and returns null for any type
	 * not listed, so callers must check for null before read. A null type throws
	 * NullPointerException at the switch.
	 */
	public static Message2 createMessage(MessageType type) {
		Message2 message = null;
		switch (type) {
		case LOGIN:
			message = new LoginMessage();
			break;
		case LOGINSTATUS:
			message = new LoginStatusMessage();
			break;
		case PAIRINGTYPE:
			message = new PairingTypeMessage();
			break;
		case PAIRINGEND:
			message = new PairingEndMessage();
			break;
		case PAIRING:
			message = new PairingMessage();
			break;
		case REPAIRING:
			break;
		case GROUPCONFIG:
			message = new GroupConfigMessage();
			break;
		case GROUPDESTROYED:
			break;
		case JOINGROUP:
			message = new JoinGroupMessage();
			break;
		case LOCATIONUPDATE:
			message = new LocationUpdateMessage();
			break;
		case LOCATIONUPDATEHISTORY:
			break;
		case REMOVEUSER:
			break;
		case EMERGENCY:
			message = new EmergencyMessage();
			break;
		case ERROR:
			message = new ErrorMessage();
			break;
		case ACTIVITYSTATUS:
			message = new ActivityStatusMessage();
			break;
		case TIMEOUT:
			message = new TimeoutMessage();
			break;
		case OK:
			message = new OkMessage();
			break;
		case PAIRINGUPDATE:
			message = new PairingUpdateMessage();
			break;
		case GETUSERSTATUS:
			break;
		case LOGOUT:
			message = new LogoutMessage();
			break;
		case EXTLOCATIONUPDATE:
			message = new ExtLocationUpdateMessage();
			break;
		case USERSTATUSUPDATE:
			message = new UserStatusUpdateMessage();
			break;
		case USERINFO:
			message = new UserInfoMessage();
			break;
		case GETGROUPINFO:
			message = new GetGroupInfoMessage();
			break;
		case GROUPINFO:
			message = new GroupInfoMessage();
			break;
		case CLIENTHELLO:
			message = new ClientHelloMessage();
			break;
		case MISSIONINFO:
			message = new MissionInfoMessage();
			break;
		case GETGROUPDATAPART:
			message = new GetGroupDataPartMessage();
			break;
		case GROUPDATAPART:
			message = new GroupDataPartMessage();
			break;
		case GROUPRESOURCEHEADER:
			message = new GroupResourceHeaderMessage();
			break;
		case GROUPRESOURCE:
			message = new GroupResourceMessage();
			break;
		case GETGROUPRESOURCE:
			message = new GetGroupResourceMessage();
			break;
			
		default:
			Log.d("Waypointer", "Unknown message type");
		}
		return message;
	}

	/**
	 * Consumes the 4-byte type code at the buffer's position, in the buffer's byte order. The
	 * buffer is left at the start of the payload that read expects.
	 */
	public static MessageType readType(ByteBuffer buffer) {
		return MessageType.fromCode(buffer.getInt());
	}

	// A string field holds a 2-byte length (biased by 32768) followed by the UTF-8 bytes
	private static String decodeString(byte[] stringData)
			throws UnsupportedEncodingException {
		// encodeString stores a length of 5 as the short -32763 (5 + Short.MIN_VALUE); subtracting
		// MIN_VALUE here adds 32768 back to give 5.
		int stringLength = GeoUtils.bytesToShort(stringData[0], stringData[1])
				- Short.MIN_VALUE;
		// The header may not claim more than the bytes after it; a 128-byte slot allows at most
		// 126. Bytes past the decoded length are padding and are ignored.
		if (stringLength > stringData.length - 2) {
			throw new UnsupportedEncodingException(
					"BinaryMessage: Corrupted string length");
		}
		// UTF-8 is a charset every Java platform must support, so the declared exception is in
		// effect raised only by the length check above.
		return new String(stringData, 2, stringLength, "UTF-8");
	}

	/**
	 * Always consumes the whole fixed-width slot, whatever the string's real length, so the fields
	 * after it stay aligned.
	 */
	private static String readString(ByteBuffer buffer, int length)
			throws UnsupportedEncodingException {
		byte[] stringData = new byte[length];
		buffer.get(stringData);
		return decodeString(stringData);
	}

	// Returns the number of bytes written, or the negative overflow if the string does not fit
	private static int encodeString(byte[] stringData, String string)
			throws UnsupportedEncodingException {
		byte[] stringBytes = string.getBytes("UTF-8");
		// This is the room left after the header and the bytes: 128 - 2 - 5 = 121 for a 5-byte
		// string in a 128-byte slot, or -10 for 40 bytes in a 32-byte slot. On overflow,
		// stringData is left untouched.
		int lengthOff = stringData.length - 2 - stringBytes.length;
		if (lengthOff < 0) {
			return lengthOff;
		}
		// The cast keeps the biased length in 16 bits, in the form decodeString reverses.
		byte[] stringLength = GeoUtils.shortToBytes((short) (stringBytes.length + Short.MIN_VALUE));
		stringData[0] = stringLength[0];
		stringData[1] = stringLength[1];
		// Bytes after the string keep the array's zero fill.
		System.arraycopy(stringBytes, 0, stringData, 2, stringBytes.length);
		return stringBytes.length;
	}

	/**
	 * Writes exactly length bytes, so the width passed here must equal the one the matching read
	 * passes to readString.
	 */
	private static void writeString(ByteBuffer buffer, String string, int length) throws UnsupportedEncodingException {
		byte[] stringData = new byte[length];
		int lengthOff = encodeString(stringData, string);
		// The retry cuts twice the byte overflow in chars. A 40-char ASCII string in a 32-byte
		// slot overflows by 10, so 20 chars are kept. Twenty 3-byte chars overflow by 30, and
		// Math.max turns the end index 20 - 60 into 0, leaving an empty string.
		if(lengthOff < 0) {
			// Adjust string to fit the space
			encodeString(stringData, string.substring(0, Math.max(0, string.length() + lengthOff * 2)));
		}
		buffer.put(stringData);
	}
	
	/**
	 * DataInputStream reads the four bytes big-endian and throws EOFException if the stream ends
	 * first. The wrapper is not closed, so the underlying stream stays open for the payload.
	 */
	public static MessageType readTypeFrom(InputStream stream) throws IOException {
		DataInputStream din = new DataInputStream(stream);
		int type = din.readInt();
		return MessageType.fromCode(type);
	}

	/**
	 * Payload is groupId as a long and then partOrdinal as a short: 10 bytes.
	 */
	public static class GetGroupDataPartMessage extends app.safari.GetGroupDataPartMessage implements Message2 {
		public GetGroupDataPartMessage() {
			this(-1L, (short) -1);
		}

		@Override
		public void read(ByteBuffer buffer) {
			groupId = buffer.getLong();
			partOrdinal = buffer.getShort();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(groupId);
			buffer.putShort(partOrdinal);
		}

		public GetGroupDataPartMessage(long dataId, short partIndex) {
			super(dataId, partIndex);
			size = 10;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	/**
	 * Payload is groupId, ordinal, and partLength as a short followed by that many data bytes. The
	 * size stays 268 (12 header bytes plus 256 data bytes) whatever data.length is.
	 */
	public static class GroupDataPartMessage extends app.safari.GroupDataPartMessage implements Message2 {
		public GroupDataPartMessage() {
			this(-1L, (short) -1, new byte[0]);
		}

		@Override
		public void read(ByteBuffer buffer) {
			groupId = buffer.getLong();
			ordinal = buffer.getShort();
			// The length is read first and stored in partLength, and then data is allocated and
			// filled with that many bytes. A negative length makes the allocation throw
			// NegativeArraySizeException.
			buffer.get(data = new byte[partLength = buffer.getShort()]);
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(groupId);
			buffer.putShort(ordinal);
			// partLength is written as stored, not recomputed from data, so the two must agree for
			// read to consume the right count.
			buffer.putShort(partLength);
			buffer.put(data);
		}

		public GroupDataPartMessage(long dataId, short partIndex, byte[] data) {
			super(dataId, partIndex, (short) data.length, data);
			size = 268;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	/**
	 * Payload is resourceKey and oldTimestamp as longs, then resourceType as a short: 8 + 8 + 2 =
	 * 18 bytes.
	 */
	public static class GetGroupResourceMessage extends app.safari.GetGroupResourceMessage implements Message2 {
		public GetGroupResourceMessage() {
			this(new PointCellId(), ResourceType.Uninitalised, 0L);
		}

		@Override
		public void read(ByteBuffer buffer) {
			resourceKey = new PointCellId(buffer.getLong());
			oldTimestamp = buffer.getLong();
			resourceType = ResourceType.fromCode(buffer.getShort());
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(resourceKey.value);
			buffer.putLong(oldTimestamp);
			buffer.putShort(resourceType.getCode());
		}

		public GetGroupResourceMessage(PointCellId resourceKey, ResourceType type, long groupDataId) {
			super(resourceKey, type, groupDataId);
			size = 18;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	/**
	 * Payload is resourceKey, time, resourceType and status: 8 + 8 + 2 + 2 = 20 bytes.
	 */
	public static class GroupResourceHeaderMessage extends app.safari.GroupResourceHeaderMessage implements Message2 {
		public GroupResourceHeaderMessage() {
			this(new PointCellId(), ResourceType.Uninitalised, -1L, LoadOption.Uninitialised);
		}

		@Override
		public void read(ByteBuffer buffer) {
			resourceKey = new PointCellId(buffer.getLong());
			time = buffer.getLong();
			resourceType = ResourceType.fromCode(buffer.getShort());
			status = LoadOption.fromCode(buffer.getShort());
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(resourceKey.value);
			buffer.putLong(time);
			buffer.putShort(resourceType.getCode());
			buffer.putShort(status.getCode());
		}

		public GroupResourceHeaderMessage(PointCellId resourceKey, ResourceType type, long groupDataId, LoadOption status) {
			super(resourceKey, type, groupDataId, status);
			size = 20;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	public static class MissionInfoMessage extends app.safari.MissionInfoMessage implements Message2 {
		/**
		 * read and write use the current value, but size is computed once in the constructor.
		 * Changing this after messages are built leaves their size out of step with their layout.
		 */
		public static int descriptionLength = 1024;

		public MissionInfoMessage(long missionId, Priority priority, long startTime, GeoLocation location, long endTime,
				String description) {
			super(missionId, priority, startTime, location, endTime, description);
			// 34 is missionId, startTime and endTime (24) plus location (8) plus priority (2);
			// with the default 1024 the size is 1058.
			size = descriptionLength + 34;
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			// The wire order differs from the constructor: the three longs come first, then
			// location and priority, then the description.
			missionId = buffer.getLong();
			startTime = buffer.getLong();
			endTime = buffer.getLong();
			byte[] coordinateData = new byte[8];
			buffer.get(coordinateData);
			Coordinates coordinates = GeoUtils.decodeCoordinates(coordinateData);
			// Only latitude and longitude survive the round trip; the location is rebuilt with the
			// two-argument GeoLocation constructor.
			location = new GeoLocation(coordinates.latitude, coordinates.longitude);
			priority = Priority.fromCode(buffer.getShort());
			description = readString(buffer, descriptionLength);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.putLong(missionId);
			buffer.putLong(startTime);
			buffer.putLong(endTime);
			buffer.put(GeoUtils.encodeGeoKey(location.getSafeLatitude(), location.getLongitude()));
			buffer.putShort((short) priority.getCode());
			writeString(buffer, description, descriptionLength);
		}

		public MissionInfoMessage() {
			this(-1L, Priority.Uninitialised, 0L, new GeoLocation(), 0L, "");
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	public static class LoginMessage extends app.safari.LoginMessage implements Message2 {
		public LoginMessage(ByteKey20 identity, ByteKey16 credentials) {
			super(identity, credentials);
			// 36 covers the 20 bytes of credentials followed by the 16 of details, in that order on
			// both read and write.
			size = 36;
		}

		@Override
		public void read(ByteBuffer buffer) {
			// credentials come before details, and each reads its own width from the buffer; write
			// must keep the same order.
			credentials.readFrom(buffer);
			details.readFrom(buffer);
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			credentials.writeTo(buffer);
			details.writeTo(buffer);
		}

		public LoginMessage() {
			this(ByteKey20.empty(), ByteKey16.empty());
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	/**
	 * Payload is groupKey as a long, visible as a short 0/1 flag, ordinal as a short, and a
	 * 128-byte name: 140 bytes.
	 */
	public static class GroupInfoMessage extends app.safari.GroupInfoMessage implements Message2 {
		public GroupInfoMessage(SegmentCellId groupKey, String groupName, boolean active, short memberCount) {
			super(groupKey, groupName, active, memberCount);
			size = 140;
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			groupKey = new SegmentCellId(buffer.getLong());
			// Only the value 1 decodes as visible; any other value reads as false.
			visible = buffer.getShort() == 1;
			ordinal = buffer.getShort();
			name = readString(buffer, 128);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.putLong(groupKey.value);
			buffer.putShort((short) (visible ? 1 : 0));
			buffer.putShort(ordinal);
			writeString(buffer, name, 128);
		}

		public GroupInfoMessage() {
			this(new SegmentCellId(0L), "", false, (short) 0);
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is the 8-byte group key only.
	 */
	public static class GetGroupInfoMessage extends app.safari.GetGroupInfoMessage implements Message2 {
		public GetGroupInfoMessage(SegmentCellId groupKey) {
			super(groupKey);
			size = 8;
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(groupKey.value);
		}

		public GetGroupInfoMessage() {
			this(new SegmentCellId(0L));
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {
			groupKey = new SegmentCellId(buffer.getLong());
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Embeds a status record without its own type code, followed by 64-, 128- and 32-byte strings
	 * for username, description and name.
	 */
	public static class UserInfoMessage extends app.safari.UserData implements Message2 {
		public UserInfoMessage(UserStatusUpdateMessage status, String name, String details, String shortName) {
			super(status, name, details, shortName);
			// The size depends on the size of the status that is passed in (30 for
			// UserStatusUpdateMessage), plus 64 + 128 + 32 = 224 for the strings.
			size = status.size + 224;
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			// Fills the existing status object in place rather than creating one, so status must
			// be non-null before read; the default constructor supplies one.
			UserStatusUpdateMessage.readStatus(buffer, status);
			username = readString(buffer, 64);
			description = readString(buffer, 128);
			name = readString(buffer, 32);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			UserStatusUpdateMessage.writeStatus(buffer, status);
			writeString(buffer, username, 64);
			writeString(buffer, description, 128);
			writeString(buffer, name, 32);
		}

		public UserInfoMessage() {
			this(new UserStatusUpdateMessage(), "", "", "");
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is three longs, eventType and sortIndex as shorts, and flag as a 2-byte char: 24 + 4
	 * + 2 = 30 bytes.
	 */
	public static class UserStatusUpdateMessage extends app.safari.UserStatus implements Message2 {
		public UserStatusUpdateMessage(long userId, GroupEventType state, short level, char symbol, long statusTime,
				long lastSeen) {
			super(userId, state, level, symbol, statusTime, lastSeen);
			size = 30;
		}

		/**
		 * Wire order is userId, lastSeen, lastUpdate, which differs from the constructor's
		 * parameter order. Keep this order in step with writeStatus. Static so that
		 * UserInfoMessage can embed a status without its type code.
		 */
		public static void readStatus(ByteBuffer buffer, UserStatus status) {
			status.userId = buffer.getLong();
			status.lastSeen = buffer.getLong();
			status.lastUpdate = buffer.getLong();
			status.eventType = GroupEventType.fromCode(buffer.getShort());
			status.sortIndex = buffer.getShort();
			// getChar reads one 2-byte UTF-16 unit, matching putChar in writeStatus.
			status.flag = buffer.getChar();
		}

		public static void writeStatus(ByteBuffer buffer, UserStatus status) {
			buffer.putLong(status.userId);
			buffer.putLong(status.lastSeen);
			buffer.putLong(status.lastUpdate);
			// The event code is narrowed to a short; readStatus reads it back with getShort.
			buffer.putShort((short) status.eventType.getCode());
			buffer.putShort(status.sortIndex);
			buffer.putChar(status.flag);
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			// Passing this works because this class is itself a UserStatus.
			writeStatus(buffer, this);
		}

		public UserStatusUpdateMessage() {
			this(0L, GroupEventType.Uninitialized, (short) 0, '\0', 0L, 0L);
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {
			readStatus(buffer, this);
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is sourceId, position code and status as ints, then group, 8-byte coordinates, GPS
	 * time and timestamp as longs, platform and a satellite count as shorts, and a 32-byte name.
	 * Apart from group these fields total 72 bytes, so the 92 set below leaves 20 for group.
	 */
	public static class ExtLocationUpdateMessage extends app.safari.ExtLocationUpdateMessage implements Message2 {
		public ExtLocationUpdateMessage(int externalId, LocationSource source, ByteKey20 identity,
				GeoLocation location, Platform clientType, long receivedTime, String label, int counter) {
			super(externalId, source, identity, location, clientType, receivedTime, label, counter);
			size = 92;
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			sourceId = buffer.getInt();
			position = LocationSource.fromCode(buffer.getInt());
			status = buffer.getInt();
			// group reads and writes itself and must consume the same width in both directions.
			group.readFrom(buffer);
			byte[] coordinateData = new byte[8];
			buffer.get(coordinateData);
			Coordinates coordinates = GeoUtils.decodeCoordinates(coordinateData);
			long time = buffer.getLong();
			timestamp = buffer.getLong();
			platform = Platform.fromCode(buffer.getShort());
			short accuracy = buffer.getShort();
			// The rebuilt location gets -600.0 where LocationUpdateMessage.read puts altitude, and
			// 0.0 where it puts speed. The satellite count written by write lands in the accuracy
			// argument.
			location = new GeoLocation(coordinates.latitude, coordinates.longitude, -600.0, time, 0.0, accuracy, 0.0);
			name = readString(buffer, 32);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.putInt(sourceId);
			buffer.putInt(position.getCode());
			buffer.putInt(status);
			group.writeTo(buffer);
			buffer.put(GeoUtils.encodeGeoKey(location.getSafeLatitude(), location.getLongitude()));
			buffer.putLong(location.getGpsTime());
			buffer.putLong(timestamp);
			buffer.putShort((short) platform.getCode());
			buffer.putShort((short) location.getSatelliteCount());
			writeString(buffer, name, 32);
		}

		public ExtLocationUpdateMessage() {
			// Leaves location null, so write needs a location set first; read replaces it.
			this(0, LocationSource.Uninitialised, ByteKey20.empty(), null, null, 0L, "", 0);
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is just the 8-byte coordinate block.
	 */
	public static class PairingUpdateMessage extends app.safari.PairingUpdateMessage implements Message2 {
		public PairingUpdateMessage() {
			this(0.0, 0.0);
		}

		@Override
		public void read(ByteBuffer buffer) {
			byte[] coordinateData = new byte[8];
			buffer.get(coordinateData);
			Coordinates coordinates = GeoUtils.decodeCoordinates(coordinateData);
			latitude = coordinates.latitude;
			longitude = coordinates.longitude;
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.put(GeoUtils.encodeGeoKey(latitude, longitude));
		}

		public PairingUpdateMessage(double latitude, double longitude) {
			super(latitude, longitude);
			size = 8;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is the coordinates, mode and maxMembers as 4-byte ints, then name and pairingCode in
	 * 64-byte slots: 8 + 8 + 128 = 144 bytes.
	 */
	public static class PairingMessage extends app.safari.PairingMessage implements Message2 {
		public PairingMessage() {
			this(GroupMode.Uninitialised, 0.0, 0.0, "", "", (short) 0);
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			byte[] coordinateData = new byte[8];
			buffer.get(coordinateData);
			Coordinates coordinates = GeoUtils.decodeCoordinates(coordinateData);
			latitude = coordinates.latitude;
			longitude = coordinates.longitude;
			mode = GroupMode.fromCode(buffer.getInt());
			// maxMembers is widened to an int on write, so read keeps only the low 16 bits of that
			// slot.
			maxMembers = (short) buffer.getInt();
			name = readString(buffer, 64);
			pairingCode = readString(buffer, 64);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.put(GeoUtils.encodeGeoKey(latitude, longitude));
			buffer.putInt(mode.getCode());
			buffer.putInt(maxMembers);
			writeString(buffer, name, 64);
			writeString(buffer, pairingCode, 64);
		}

		public PairingMessage(GroupMode mode, double latitude, double longitude, String name, String pairingCode,
				short maxMembers) {
			super(mode, latitude, longitude, name, pairingCode, maxMembers);
			size = 144;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is startTime, senderId, coordinates, GPS time, level as an int, kind and priority as
	 * shorts, and 128-byte text: 8 + 8 + 8 + 8 + 4 + 2 + 2 + 128 = 168 bytes.
	 */
	public static class EmergencyMessage extends app.safari.EmergencyMessage implements Message2 {
		public EmergencyMessage() {
			this(0L, 0L, EmergencyKind.Uninitialised, Priority.Uninitialised, "",
					new GeoLocation(0.0, 0.0, 0.0, 0L, 0.0, 0, 0.0), 0);
		}

		/**
		 * Each field is assigned by reference, so afterwards this message and other share the same
		 * location object.
		 */
		public void copyFrom(app.safari.EmergencyMessage other) {
			kind = other.kind;
			priority = other.priority;
			senderId = other.senderId;
			startTime = other.startTime;
			text = other.text;
			location = other.location;
			level = other.level;
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			startTime = buffer.getLong();
			senderId = buffer.getLong();
			byte[] coordinateData = new byte[8];
			buffer.get(coordinateData);
			Coordinates coordinates = GeoUtils.decodeCoordinates(coordinateData);
			long time = buffer.getLong();
			// Only latitude, longitude and GPS time are restored; the other location values come
			// back as zero.
			location = new GeoLocation(coordinates.latitude, coordinates.longitude, 0.0, time, 0.0, 0, 0.0);
			level = buffer.getInt();
			kind = EmergencyKind.fromCode(buffer.getShort());
			priority = Priority.fromCode(buffer.getShort());
			text = readString(buffer, 128);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.putLong(startTime);
			buffer.putLong(senderId);
			buffer.put(GeoUtils.encodeGeoKey(location.getSafeLatitude(), location.getLongitude()));
			buffer.putLong(location.getGpsTime());
			buffer.putInt(level);
			buffer.putShort((short) kind.getCode());
			buffer.putShort((short) priority.getCode());
			writeString(buffer, text, 128);
		}

		public EmergencyMessage(long emergencyId, long senderId, EmergencyKind emergencyType, Priority priority,
				String message, GeoLocation location, int radius) {
			super(emergencyId, senderId, emergencyType, priority, message, location, radius);
			size = 168;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	public static class JoinGroupMessage extends app.safari.JoinGroupMessage implements Message2 {
		/**
		 * Sets only size; every field keeps what the superclass's no-argument constructor gives it
		 * until read runs.
		 */
		public JoinGroupMessage() {
			// 76 = a long (userId) + an int slot (channel) + a 64-byte user name (nickName).
			size = 76;
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			userId = buffer.getLong();
			// channel (the slot) travels as a 4-byte int, and read keeps only its low 16 bits.
			channel = (short) buffer.getInt();
			nickName = readString(buffer, 64);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.putLong(userId);
			// The short channel is widened to an int to fill the 4-byte slot that read expects.
			buffer.putInt(channel);
			writeString(buffer, nickName, 64);
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}
	}

	public static class GroupConfigMessage extends app.safari.GroupConfigMessage implements Message2 {
		public GroupConfigMessage() {
			this(0L, GroupMode.Uninitialised, (short) 0, 0L);
		}

		@Override
		public void read(ByteBuffer buffer) {
			groupId = buffer.getLong();
			expiryTime = buffer.getLong();
			// mode travels as a short here, while PairingMessage gives mode a 4-byte slot.
			mode = GroupMode.fromCode(buffer.getShort());
			groupSize = buffer.getShort();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(groupId);
			buffer.putLong(expiryTime);
			buffer.putShort((short) mode.getCode());
			buffer.putShort(groupSize);
		}

		public GroupConfigMessage(long groupId, GroupMode mode, short maxMembers, long validUntil) {
			super(groupId, mode, maxMembers, validUntil);
			// 20 = two longs + two shorts, in the order id, expiryTime, mode, groupSize.
			size = 20;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is the fix key, userId, coordinates, timestamp, scaled altitude and satellite count
	 * as shorts, and scaled speed as an int: 40 bytes.
	 */
	public static class LocationUpdateMessage extends app.safari.LocationUpdateMessage implements Message2 {
		public LocationUpdateMessage() {
			this(new SegmentCellId(0L), 0L, null);
		}

		@Override
		public void read(ByteBuffer buffer) {
			fix = new SegmentCellId(buffer.getLong());
			userId = buffer.getLong();
			byte[] coordinateData = new byte[8];
			buffer.get(coordinateData);
			Coordinates coordinates = GeoUtils.decodeCoordinates(coordinateData);
			// The timestamp slot is stored in timestamp and is also used as the location's time.
			long time = timestamp = buffer.getLong();
			double altitude = buffer.getShort() / 10.0F;
			short accuracy = buffer.getShort();
			// Speed arrives in hundredths, so 525 reads back as 5.25.
			double speed = buffer.getInt() / 100.0F;
			position = new GeoLocation(coordinates.latitude, coordinates.longitude, altitude, time, speed, accuracy, 0.0);
		}

		/**
		 * location must be set before writing, because the default constructor leaves it null.
		 * Altitude times 10 must fit in a short, which is ±3276.7: 4000 becomes 40000, wraps to
		 * -25536 and reads back as -2553.6. The casts truncate toward zero, so altitude 12.34
		 * is sent as 123 and speed 5.25 as 525.
		 */
		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putLong(fix.value);
			buffer.putLong(userId);
			buffer.put(GeoUtils.encodeGeoKey(position.getSafeLatitude(), position.getLongitude()));
			buffer.putLong(position.getGpsTime());
			// Altitude in tenths, speed in hundredths
			buffer.putShort((short) (position.getAltitude() * 10.0));
			// The satellite count fills the short that read passes to GeoLocation as accuracy.
			buffer.putShort((short) position.getSatelliteCount());
			buffer.putInt((int) (position.getSpeed() * 100.0));
		}

		/**
		 * Assigns fields directly instead of going through a superclass constructor. A null
		 * location is accepted here but not by write.
		 */
		public LocationUpdateMessage(SegmentCellId groupKey, long userId, GeoLocation location) {
			this.fix = groupKey;
			this.userId = userId;
			this.position = location;
			size = 40;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is protocolVersion and the platform code, each a 4-byte int. The constructor sets
	 * only size, so both fields keep the superclass defaults until read.
	 */
	public static class ClientHelloMessage extends app.safari.ClientHelloMessage implements Message2 {
		public ClientHelloMessage() {
			size = 8;
		}

		@Override
		public void read(ByteBuffer buffer) {
			protocolVersion = buffer.getInt();
			platform = Platform.fromCode(buffer.getInt());
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putInt(protocolVersion);
			// platform travels as an int here but as a short in ExtLocationUpdateMessage.
			buffer.putInt(platform.getCode());
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is the activity code and index as shorts and count as an int: 8 bytes.
	 */
	public static class ActivityStatusMessage extends app.safari.ActivityStatusMessage implements Message2 {
		public ActivityStatusMessage() {
			this(ClientMode.Uninitialised);
		}

		@Override
		public void read(ByteBuffer buffer) {
			activity = ClientMode.fromCode(buffer.getShort());
			index = buffer.getShort();
			count = buffer.getInt();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putShort((short) activity.getCode());
			buffer.putShort(index);
			buffer.putInt(count);
		}

		public ActivityStatusMessage(ClientMode activity) {
			super(activity);
			size = 8;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is userId as a long, status and sessionNumber as ints, and userName and message in
	 * 32-byte slots: 80 bytes.
	 */
	public static class LoginStatusMessage extends app.safari.LoginStatusMessage implements Message2 {
		public LoginStatusMessage() {
			this(ErrorCode.Uninitialised, 0, new SegmentCellId(0L), "", "");
		}

		@Override
		public void read(ByteBuffer buffer) throws UnsupportedEncodingException {
			userId = new SegmentCellId(buffer.getLong());
			status = ErrorCode.fromCode(buffer.getInt());
			sessionNumber = buffer.getInt();
			userName = readString(buffer, 32);
			message = readString(buffer, 32);
		}

		@Override
		public void write(ByteBuffer buffer) throws UnsupportedEncodingException {
			buffer.putInt(messageType.getCode());
			buffer.putLong(userId.value);
			buffer.putInt(status.getCode());
			buffer.putInt(sessionNumber);
			writeString(buffer, userName, 32);
			writeString(buffer, message, 32);
		}

		public LoginStatusMessage(ErrorCode result, int sessionId, SegmentCellId groupKey, String firstName,
				String secondName) {
			super(result, sessionId, groupKey, firstName, secondName);
			size = 80;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is the pairing type as an int and then pairingId as a long: 12 bytes. The type comes
	 * first on the wire, although the constructor takes the id first.
	 */
	public static class PairingTypeMessage extends app.safari.PairingTypeMessage implements Message2 {
		public PairingTypeMessage() {
			this(0L, PairingType.Uninitialized);
		}

		@Override
		public void read(ByteBuffer buffer) {
			pairingType = PairingType.fromCode(buffer.getInt());
			pairingId = buffer.getLong();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putInt(pairingType.getCode());
			buffer.putLong(pairingId);
		}

		public PairingTypeMessage(long partnerId, PairingType kind) {
			super(partnerId, kind);
			size = 12;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * Payload is the 4-byte errorCode.
	 */
	public static class ErrorMessage extends app.safari.ErrorMessage implements Message2 {
		public ErrorMessage() {
			this(0);
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putInt(errorCode);
		}

		public ErrorMessage(int errorCode) {
			super(errorCode);
			size = 4;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {
			errorCode = buffer.getInt();
		}

		@Override
		public String toString() {
			// Appends the numeric code, so code 7 gives the describe() text followed by ":7".
			return super.describe() + ":" + errorCode;
		}
	}

	/**
	 * A type-only message: write puts just the type code, and read has nothing to consume because
	 * readType has already taken it.
	 */
	public static class LogoutMessage extends app.safari.LogoutMessage implements Message2 {
		public LogoutMessage() {
			size = 0;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {}

		@Override
		public String toString() {
			return super.describe();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
		}
	}

	/**
	 * A type-only message with an empty payload, like LogoutMessage.
	 */
	public static class PairingEndMessage extends app.safari.PairingEndMessage implements Message2 {
		public PairingEndMessage() {
			size = 0;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {}

		@Override
		public String toString() {
			return super.describe();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
		}
	}

	/**
	 * Payload is the 4-byte result code.
	 */
	public static class OkMessage extends app.safari.OkMessage implements Message2 {
		public OkMessage() {
			this(0);
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
			buffer.putInt(result);
		}

		public OkMessage(int resultCode) {
			super(resultCode);
			size = 4;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {
			result = buffer.getInt();
		}

		@Override
		public String toString() {
			return super.describe();
		}
	}

	/**
	 * A type-only message with an empty payload; read is a no-op.
	 */
	public static class TimeoutMessage extends app.safari.TimeoutMessage implements Message2 {
		public TimeoutMessage() {
			size = 0;
		}

		@Override
		public int getMessageSize() {
			return super.getSize();
		}

		@Override
		public void read(ByteBuffer buffer) {}

		@Override
		public String toString() {
			return super.describe();
		}

		@Override
		public void write(ByteBuffer buffer) {
			buffer.putInt(messageType.getCode());
		}
	}

	/**
	 * Every implementation here writes the 4-byte type code and then its payload. read parses only
	 * the payload, after the caller has taken the type code. getMessageSize reports the payload
	 * width set in the constructor, without the type code.
	 */
	public interface Message2 {
		int getMessageSize();

		void read(ByteBuffer buffer) throws UnsupportedEncodingException;

		void write(ByteBuffer buffer) throws UnsupportedEncodingException;
	}
}
