/*
 * Gives the header of a group resource: its key, type, a time and a LoadOption status, with all
 * four printed by toString.
 */
package app.safari;

import com.ralrovex.common.GeoUtils;

public class GroupResourceHeaderMessage extends Message2 {
  protected GroupResourceHeaderMessage(GeoUtils.PointCellId resourceKey, ResourceType resourceType, long time, LoadOption status) {
    super(MessageType.GROUPRESOURCEHEADER);
    this.resourceKey = resourceKey;
    this.resourceType = resourceType;
    this.time = time;
    this.status = status;
  }

  public GeoUtils.PointCellId resourceKey;
  public ResourceType resourceType;
  public long time;
  /**
   * The Uninitialised default is always replaced by whatever the constructor receives, null
   * included.
   */
  public LoadOption status = LoadOption.Uninitialised;

  @Override
  public String toString() {
    return super.describe() + " id:" + resourceKey + " type:" + resourceType + " time:" + time + " status:" + status;
  }

}
