package app.safari;

/**
 * Mode of a group in PAIRING and GROUPCONFIG.
 */
public enum GroupMode {
  Uninitialised(-1);

  private final int code;

  GroupMode(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static GroupMode fromCode(int code) {
    for (GroupMode value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
