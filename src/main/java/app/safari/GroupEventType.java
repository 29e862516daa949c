/*
 * Gives each group event a fixed integer code; getCode and fromCode convert between constants and
 * codes.
 */
package app.safari;

/**
 * Types of events for group messages
 */
public enum GroupEventType {
  Added(0),
  Removed(1),
  Online(2),
  Offline(3),
  GPSOff(4),
  Uninitialized(5),
  Alert(6),
  Mission(7),
  LoggedOut(8);

  private final int code;

  GroupEventType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Maps by explicit case rather than by ordinal; codes outside 0 to 8, e.g. fromCode(9), return
   * null, so callers must handle null, and a new constant needs its own case here.
   */
  public static GroupEventType fromCode(int id) {
    switch (id) {
      case 0:
        return Added;
      case 1:
        return Removed;
      case 2:
        return Online;
      case 3:
        return Offline;
      case 4:
        return GPSOff;
      case 5:
        return Uninitialized;
      case 6:
        return Alert;
      case 7:
        return Mission;
      case 8:
        return LoggedOut;
    }
    return null;
  }
}
