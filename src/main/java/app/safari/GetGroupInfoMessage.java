package app.safari;

import com.ralrovex.common.MapUtils;

public class GetGroupInfoMessage extends Message2 {
  protected GetGroupInfoMessage(MapUtils.SegmentCellId groupKey) {
    super(MessageType.GETGROUPINFO);
    this.groupKey = groupKey;
  }

  public MapUtils.SegmentCellId groupKey;

}
