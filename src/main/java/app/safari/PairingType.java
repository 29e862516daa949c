package app.safari;

/**
 * How the server pairs this client into its group.
 */
public enum PairingType {
  Uninitialized(-1),
  Create(0),
  Join(1);

  private final int code;

  PairingType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static PairingType fromCode(int code) {
    for (PairingType value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
