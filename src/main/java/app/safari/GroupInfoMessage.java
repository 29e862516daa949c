/*
 * Describes one group's name, visibility and ordinal, keyed by a SegmentCellId. Equality uses only
 * groupKey, which lets CommsClient.updateGroupInfo find an existing entry with indexOf and update
 * it in place.
 */
package app.safari;

import com.ralrovex.common.GeoUtils;

public class GroupInfoMessage extends Message2 {
  protected GroupInfoMessage(GeoUtils.SegmentCellId id, String name, boolean visible, short ordinal) {
    super(MessageType.GROUPINFO);
    this.groupKey = id;
    this.name = name;
    this.visible = visible;
    this.ordinal = ordinal;
  }

  /**
   * The copy keeps the source's message type and shares its groupKey and name references.
   */
  public GroupInfoMessage(GroupInfoMessage other) {
    super(other.messageType);
    this.groupKey = other.groupKey;
    this.name = other.name;
    this.visible = other.visible;
    this.ordinal = other.ordinal;
  }

  public GeoUtils.SegmentCellId groupKey;
  public boolean visible;
  public short ordinal;
  public String name;
 
  @Override
  public boolean equals(Object o) {
	  return ((o instanceof GroupInfoMessage) && ((GroupInfoMessage)o).groupKey.equals(groupKey));
  }

  @Override
  public int hashCode()
  {
	  // Built from the key's row and column with GeoUtils.packShorts.
	  return GeoUtils.packShorts(groupKey.row, groupKey.column);
  }

  @Override
  public String toString() {
    return super.describe();
  }

}
