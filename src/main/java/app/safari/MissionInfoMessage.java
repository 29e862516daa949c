package app.safari;

import com.ralrovex.common.GeoLocation;

public class MissionInfoMessage extends Message2 {
  protected MissionInfoMessage(long missionId, Priority priority, long startTime, GeoLocation location, long endTime, String description) {
    super(MessageType.MISSIONINFO);
    this.missionId = missionId;
    this.priority = priority;
    this.startTime = startTime;
    this.location = location;
    this.endTime = endTime;
    this.description = description;
  }

  public long missionId;
  public Priority priority;
  public long startTime;
  public GeoLocation location;
  public long endTime;
  public String description;
}
