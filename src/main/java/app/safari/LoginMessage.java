package app.safari;

import com.ralrovex.common.MapUtils;

public class LoginMessage extends Message2 {
  protected LoginMessage(MapUtils.ByteKey20 pwdHash, MapUtils.ByteKey16 nameHash) {
    super(MessageType.LOGIN);
	this.credentials = pwdHash;
	this.details = nameHash;
  }

public MapUtils.ByteKey20 credentials;
public MapUtils.ByteKey16 details;

public String toString() {
  return super.describe();
}

}
