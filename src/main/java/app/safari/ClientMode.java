package app.safari;

/**
 * Activity mode that the client reports in ACTIVITYSTATUS.
 */
public enum ClientMode {
  Uninitialised(-1),
  Passive(0),
  Interactive(1);

  private final int code;

  ClientMode(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static ClientMode fromCode(int code) {
    for (ClientMode value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
