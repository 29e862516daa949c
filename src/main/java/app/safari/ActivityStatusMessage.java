package app.safari;

public class ActivityStatusMessage extends Message2 {
  public Activity activity;
  public short index;
  public int count;

  protected ActivityStatusMessage(Activity activity) {
    super(MessageType.ACTIVITYSTATUS);
    this.activity = activity;
    this.index = 0;
    this.count = 0;
  }

}
