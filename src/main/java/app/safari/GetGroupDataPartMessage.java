/*
 * Requests one numbered data part of a group by group id and part ordinal; toString adds both
 * after the bracketed type.
 */
package app.safari;

public class GetGroupDataPartMessage extends Message2 {
  protected GetGroupDataPartMessage(long id, short ordinal) {
    super(MessageType.GETGROUPDATAPART);
    this.groupId = id;
    partOrdinal = ordinal;
  }

  public long groupId;
  public short partOrdinal;

  @Override
  public String toString() {
    return super.describe() + " id:" + groupId + " ordinal:" + partOrdinal;
  }

}
