/*
 * Describes one group resource: its key, owning group, name, load status, data id, color, update
 * time, location, data size, type and number of parts.
 */
package app.safari;

import com.ralrovex.common.GeoLocation;
import com.ralrovex.common.GeoUtils;

public class GroupResourceMessage extends Message2 {
  /**
   * Several arguments land in fields with other names: dataId in groupDataId, id in groupKey and
   * time in lastUpdate; the status and location defaults are always overwritten here.
   */
  protected GroupResourceMessage(GeoUtils.PointCellId resourceKey, GeoUtils.SegmentCellId id, String name, LoadOption status, long dataId, int color, long time, GeoLocation location, int dataSize, ResourceType resourceType, short partsCount) {
    super(MessageType.GROUPRESOURCE);
    this.resourceKey = resourceKey;
    this.status = status;
    this.groupDataId = dataId;
    this.groupKey = id;
    this.name = name;
    this.color = color;
    this.lastUpdate = time;
    this.location = location;
    this.dataSize = dataSize;
    this.resourceType = resourceType;
    this.partsCount = partsCount;
  }

  public GeoUtils.PointCellId resourceKey;
  public LoadOption status = LoadOption.Uninitialised;
  public long groupDataId;
  public GeoUtils.SegmentCellId groupKey;
  public String name;
  public int color;
  public long lastUpdate;
  public GeoLocation location = null;
  public int dataSize;
  public ResourceType resourceType;
  public short partsCount;
  
  @Override
  public String toString() {
    // Prints only the key, name, status and groupDataId, leaving out location, sizes and parts
    // count.
    return super.describe() + " id:" + resourceKey + " name:" + name + " status:" + status + " groupDataId:" + groupDataId;
  }

}
