package app.safari;

public enum LocationSource {
  Uninitialised(-1),
  Android(0),
  Lora(1),
  IOS(2),
  Server(3),
  Virve(4),
  AndroidGenerated(5)
  ;

  private final int code;

  LocationSource(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static LocationSource fromCode(int code) {
    for (LocationSource value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
