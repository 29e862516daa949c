package app.safari;

import com.ralrovex.common.GeoUtils;

public class LoginStatusMessage extends Message2 {
  protected LoginStatusMessage(ErrorCode status, int sessionNumber, GeoUtils.SegmentCellId userId, String userName, String message) {
    super(MessageType.LOGINSTATUS);
    this.status = status;
    this.sessionNumber = sessionNumber;
    this.userId = userId;
    this.userName = userName;
    this.message = message;
  }

  public ErrorCode status;
  public int sessionNumber;
  public GeoUtils.SegmentCellId userId;
  public String userName;
  public String message;
}
