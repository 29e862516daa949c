package app.safari;

import com.ralrovex.common.GeoUtils;

public class GroupResourceHeaderMessage extends Message2 {
  protected GroupResourceHeaderMessage(GeoUtils.PointCellId resourceKey, ResourceType type, long time, LoadOption status) {
    super(MessageType.GROUPRESOURCEHEADER);
    this.resourceKey = resourceKey;
    this.type3 = type;
    this.time = time;
    this.status = status;
  }

  public GeoUtils.PointCellId resourceKey;
  public ResourceType type3;
  public long time;
  public LoadOption status = LoadOption.Uninitialised;

  @Override
  public String toString() {
    return super.describe() + " id:" + resourceKey + " type:" + type3 + " time:" + time + " status:" + status;
  }

}
