package app.safari;

public class UserStatus extends Message2 {
  protected UserStatus(long userId, GroupEventType eventType, short sortIndex, char flag, long lastUpdate, long lastSeen) {
    super(MessageType.USERSTATUSUPDATE);
    this.userId = userId;
    this.eventType = eventType;
    this.sortIndex = sortIndex;
    this.flag = flag;
    this.lastUpdate = lastUpdate;
    this.lastSeen = lastSeen;
  }

  public long userId;
  public GroupEventType eventType;
  public short sortIndex;
  public char flag;
  public long lastUpdate;
  public long lastSeen;
}
