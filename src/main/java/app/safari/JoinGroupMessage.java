package app.safari;

public class JoinGroupMessage extends Message2 {
  public short groupId;
  public long timestamp;
  public String groupName;

  /**
   * The type is always JOINGROUP.
   */
  protected JoinGroupMessage() {
    super(MessageType.JOINGROUP);
  }

  @Override
  public String toString() {
    return super.describe();
  }
}
