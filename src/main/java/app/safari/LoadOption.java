package app.safari;

/**
 * What a resource message asks for: create or update, or remove.
 */
public enum LoadOption {
  Uninitialised(-1),
  Create(0),
  Remove(1);

  private final short code;

  LoadOption(int code) {
    this.code = (short) code;
  }

  public short getCode() {
    return code;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static LoadOption fromCode(int code) {
    for (LoadOption value : values()) {
      if (value.code == code) {
        return value;
      }
    }
    return null;
  }
}
