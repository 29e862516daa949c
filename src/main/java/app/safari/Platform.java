/*
 * Numbers each client platform, with -1 for Uninitialised; getCode and fromCode convert between
 * constants and codes.
 */
package app.safari;

public enum Platform {
  Uninitialised(-1),
  EasyTracker(0),
  Safari(1),
  MML(2),
  LoRa(3),
  Digita(4),
  FinnHems(5),
  Server(6);

  private final int code;

  Platform(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Matches explicit codes rather than ordinals, since the codes start at -1; any other value,
   * e.g. 7, returns null.
   */
  public static Platform fromCode(int kind) {
    switch (kind) {
      case -1:
        return Uninitialised;
      case 0:
        return EasyTracker;
      case 1:
        return Safari;
      case 2:
        return MML;
      case 3:
        return LoRa;
      case 4:
        return Digita;
      case 5:
        return FinnHems;
      case 6:
        return Server;
      default:
        break;
    }
    return null;
  }
}
