/*
 * Requests the info for one group, identified by its SegmentCellId key, under the GETGROUPINFO
 * type.
 */
package app.safari;

import com.ralrovex.common.GeoUtils;

public class GetGroupInfoMessage extends Message2 {
  protected GetGroupInfoMessage(GeoUtils.SegmentCellId groupKey) {
    super(MessageType.GETGROUPINFO);
    this.groupKey = groupKey;
  }

  public GeoUtils.SegmentCellId groupKey;

}
