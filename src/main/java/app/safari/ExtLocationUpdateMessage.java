package app.safari;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.MapUtils;

public class ExtLocationUpdateMessage extends Message2 {
  protected ExtLocationUpdateMessage(int id, Position position, MapUtils.ByteKey20 imsi, GeoLocation location, Platform platform, long timestamp, String details, int status) {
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
  public Position position;
  public MapUtils.ByteKey20 group;
  public GeoLocation location;
  public Platform platform;
  public long timestamp;
  public String name;
  public int status;
}
