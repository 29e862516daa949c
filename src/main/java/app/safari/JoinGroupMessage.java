/*
 * Message of type JOINGROUP carrying a channel, user id and nickname; toString delegates to
 * describe().
 */
package app.safari;

public class JoinGroupMessage extends Message2 {
  public short channel;
  public long userId;
  public String nickName;

  protected JoinGroupMessage() {
    super(MessageType.JOINGROUP);
  }

  @Override
  public String toString() {
    return super.describe();
  }
}
