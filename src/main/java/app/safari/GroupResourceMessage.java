package app.safari;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils;

public class GroupResourceMessage extends Message2 {
  protected GroupResourceMessage(GeoUtils.PointCellId resourceKey, GeoUtils.SegmentCellId id, String name, LoadOption status, long dataId, int maxCount, long time, GeoLocation location, int sort, ResourceType type, short ordinal) {
    super(MessageType.GROUPRESOURCE);
    this.resourceKey = resourceKey;
    this.status = status;
    this.groupDataId = dataId;
    this.groupKey = id;
    this.name = name;
    this.maxCount = maxCount;
    this.lastUpdate = time;
    this.location = location;
    this.sortOrder = sort;
    this.type2 = type;
    this.ordinal = ordinal;
  }

  public GeoUtils.PointCellId resourceKey;
  public LoadOption status = LoadOption.Uninitialised;
  public long groupDataId;
  public GeoUtils.SegmentCellId groupKey;
  public String name;
  public int maxCount;
  public long lastUpdate;
  public GeoLocation location = null;
  public int sortOrder;
  public ResourceType type2;
  public short ordinal;
  
  @Override
  public String toString() {
    return super.describe() + " id:" + resourceKey + " name:" + name + " status:" + status + " groupDataId:" + groupDataId;
  }

}
