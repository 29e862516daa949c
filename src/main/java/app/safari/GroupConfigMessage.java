package app.safari;

public class GroupConfigMessage extends Message2 {
  protected GroupConfigMessage(long groupId, GroupMode mode, short groupSize, long expiryTime) {
    super(MessageType.GROUPCONFIG);
    this.groupId = groupId;
    this.mode = mode;
    this.groupSize = groupSize;
    this.expiryTime = expiryTime;
  }

  public long groupId;
  public GroupMode mode;
  public short groupSize;
  public long expiryTime;
}
