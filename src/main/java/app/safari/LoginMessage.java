/*
 * Sends login credentials as two hashes, with pwdHash stored in credentials and nameHash in
 * details.
 */
package app.safari;

import com.ralrovex.common.GeoUtils;

public class LoginMessage extends Message2 {
  protected LoginMessage(GeoUtils.ByteKey20 pwdHash, GeoUtils.ByteKey16 nameHash) {
    super(MessageType.LOGIN);
	this.credentials = pwdHash;
	this.details = nameHash;
  }

public GeoUtils.ByteKey20 credentials;
public GeoUtils.ByteKey16 details;

/**
 * Prints only the bracketed type, so neither hash appears in log text.
 */
public String toString() {
  return super.describe();
}

}
