package app.safari;

/**
 * Result of a login (LOGINSTATUS) and the code of an ERROR message.
 */
public enum ErrorCode {
  Uninitialised(-1),
  Success(0),
  WrongProtocolVersion(1),
  NotAuthorised(2);

  private final int code;

  ErrorCode(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static ErrorCode fromCode(int code) {
    for (ErrorCode value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
