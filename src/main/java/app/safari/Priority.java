package app.safari;

/**
 * Stage of an emergency or a mission: started or ended.
 */
public enum Priority {
  Uninitialised(-1),
  Initiated(0),
  End(1);

  private final int code;

  Priority(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static Priority fromCode(int code) {
    for (Priority value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
