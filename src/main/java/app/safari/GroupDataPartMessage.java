/*
 * Carries one numbered chunk of a group's data, together with its declared length in partLength.
 */
package app.safari;

public class GroupDataPartMessage extends Message2 {
  protected GroupDataPartMessage(long id, short ordinal, short size, byte[] data) {
    super(MessageType.GROUPDATAPART);
    this.groupId = id;
    this.partLength = size;
    this.ordinal = ordinal;
    // The array is kept by reference, and partLength is stored as given rather than taken from
    // data.length.
    this.data = data;
  }

  public long groupId;
  public short partLength;
  public short ordinal;
  public byte[] data;

  @Override
  public String toString() {
    return super.describe() + " id:" + groupId + " size:" + partLength + " ordinal:" + ordinal;
  }

}
