package app.safari;

import com.ralrovex.common.GeoLocation;

public class EmergencyMessage extends Message2 {

  protected EmergencyMessage(

      long start,
      long end,
      EmergencyKind kind,
      Priority priority,
      String text,
      GeoLocation location,
      int level
  ) {
    super(MessageType.EMERGENCY);
    this.startTime = start;
    this.endTime = end;
    this.kind = kind;
    this.priority = priority;
    this.text = text;
    this.location = location;
    this.level = level;
  }

  public long startTime;
  public long endTime;
  public EmergencyKind kind;
  public Priority priority;
  public String text;
  public GeoLocation location;
  public int level;

  @Override
  public String toString() {
    return super.describe();
  }

}
