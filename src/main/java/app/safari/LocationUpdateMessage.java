/*
 * Message of type LOCATIONUPDATE holding a position, a segment cell fix, a user id and a timestamp
 * that starts at zero; toString delegates to describe().
 */
package app.safari;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils;

public class LocationUpdateMessage extends Message2 {
  GeoLocation position;
  GeoUtils.SegmentCellId fix;
  long timestamp = 0;
  long userId;

  protected LocationUpdateMessage() {
    super(MessageType.LOCATIONUPDATE);
  }

  @Override
  public String toString() {
    return super.describe();
  }
}
