package app.safari;

/**
 * Kind of an emergency: the place was picked on the map or comes from GPS.
 */
public enum EmergencyKind {
  Uninitialised(-1),
  HelpMap(0),
  HelpGPS(1);

  private final int code;

  EmergencyKind(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static EmergencyKind fromCode(int code) {
    for (EmergencyKind value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
