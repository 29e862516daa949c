/*
 * Carries an emergency report under the EMERGENCY type: start time, sender id, kind, priority,
 * text, location and level, all set by the constructor.
 */
package app.safari;

import com.ralrovex.common.GeoLocation;

public class EmergencyMessage extends Message2 {

  /**
   * Fields are assigned as given; the location object is kept by reference, not copied.
   */
  protected EmergencyMessage(

      long startTime,
      long senderId,
      EmergencyKind kind,
      Priority priority,
      String text,
      GeoLocation location,
      int level
  ) {
    super(MessageType.EMERGENCY);
    this.startTime = startTime;
    this.senderId = senderId;
    this.kind = kind;
    this.priority = priority;
    this.text = text;
    this.location = location;
    this.level = level;
  }

  public long startTime;
  public long senderId;
  public EmergencyKind kind;
  public Priority priority;
  public String text;
  public GeoLocation location;
  public int level;

  @Override
  public String toString() {
    // Prints only the bracketed type from describe, leaving text and location out of the log
    // output.
    return super.describe();
  }

}
