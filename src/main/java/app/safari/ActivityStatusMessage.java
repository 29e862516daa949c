/*
 * Reports a ClientMode activity under the ACTIVITYSTATUS type, with index and count always
 * starting at zero.
 */
package app.safari;

public class ActivityStatusMessage extends Message2 {
  public ClientMode activity;
  public short index;
  public int count;

  protected ActivityStatusMessage(ClientMode activity) {
    super(MessageType.ACTIVITYSTATUS);
    this.activity = activity;
    this.index = 0;
    this.count = 0;
  }

}
