package app.safari;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.MapUtils;

public class LocationUpdateMessage extends Message2 {
  GeoLocation position;
  MapUtils.SegmentCellId fix;
  long timestamp = 0;

  /**
   * The type is always LOCATIONUPDATE, and timestamp starts at 0.
   */
  protected LocationUpdateMessage() {
    super(MessageType.LOCATIONUPDATE);
  }

  @Override
  public String toString() {
    return super.describe();
  }
}
