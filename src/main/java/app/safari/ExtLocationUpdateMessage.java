/*
 * Holds an external location update: source id, location source, a 20-byte group key, location,
 * platform, timestamp, name and status.
 */
package app.safari;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils;

public class ExtLocationUpdateMessage extends Message2 {
  /**
   * Some arguments land in fields with other names: imsi is stored in group and details in name.
   */
  protected ExtLocationUpdateMessage(int id, LocationSource position, GeoUtils.ByteKey20 imsi, GeoLocation location, Platform platform, long timestamp, String details, int status) {
    super(MessageType.EXTLOCATIONUPDATE);
    this.sourceId = id;
    this.position = position;
    this.group = imsi;
    this.location = location;
    this.platform = platform;
    this.timestamp = timestamp;
    this.name = details;
    this.status = status;
  }
  public int sourceId;
  public LocationSource position;
  public GeoUtils.ByteKey20 group;
  public GeoLocation location;
  public Platform platform;
  public long timestamp;
  public String name;
  public int status;
}
