/*
 * Maps each message type to its numeric id in both directions: getCode returns the id stored when
 * the constant is built, and fromCode turns a received id back into a constant. Ids 11, 14 and 23
 * have no constant, so they fall to fromCode's default branch along with any other unlisted id.
 */
package app.safari;

import android.util.Log;

/**
 * All message types and their numeric ids
 *
 */
public enum MessageType {
  ERROR(0), OK(1), LOGIN(2), GROUPCONFIG(3), PAIRING(4), REPAIRING(5), JOINGROUP(6), PAIRINGEND(
      7), PAIRINGTYPE(8), LOCATIONUPDATE(9), LOCATIONUPDATEHISTORY(10), REMOVEUSER(12), GROUPDESTROYED(
      13), GEOPOINT(15), GETUSERSTATUS(16), LOGOUT(17), EMERGENCY(18), LOGINSTATUS(19), ACTIVITYSTATUS(
      20), PAIRINGUPDATE(21), EXTLOCATIONUPDATE(22), USERSTATUSUPDATE(24), USERINFO(25), GETGROUPINFO(
      26), GROUPINFO(27), CLIENTHELLO(28), SERVERHELLO(29), MISSIONINFO(30), GROUPRESOURCEHEADER(
      31), GROUPDATAPART(32), GETGROUPDATAPART(33), GROUPRESOURCE(34), GETGROUPRESOURCE(35), TIMEOUT(
      1414090053);

  /**
   * The lookup is an explicit switch rather than a scan of values(), so a new constant also needs
   * a case here. An unknown id such as 11 is logged and yields null, and callers must handle that
   * null.
   */
  public static MessageType fromCode(int code) {
    switch (code) {
      case 0: return ERROR;
      case 1: return OK;
      case 2: return LOGIN;
      case 3: return GROUPCONFIG;
      case 4: return PAIRING;
      case 5: return REPAIRING;
      case 6: return JOINGROUP;
      case 7: return PAIRINGEND;
      case 8: return PAIRINGTYPE;
      case 9: return LOCATIONUPDATE;
      case 10: return LOCATIONUPDATEHISTORY;
      case 12: return REMOVEUSER;
      case 13: return GROUPDESTROYED;
      case 15: return GEOPOINT;
      case 16: return GETUSERSTATUS;
      case 17: return LOGOUT;
      case 18: return EMERGENCY;
      case 19: return LOGINSTATUS;
      case 20: return ACTIVITYSTATUS;
      case 21: return PAIRINGUPDATE;
      case 22: return EXTLOCATIONUPDATE;
      case 24: return USERSTATUSUPDATE;
      case 25: return USERINFO;
      case 26: return GETGROUPINFO;
      case 27: return GROUPINFO;
      case 28: return CLIENTHELLO;
      case 29: return SERVERHELLO;
      case 30: return MISSIONINFO;
      case 31: return GROUPRESOURCEHEADER;
      case 32: return GROUPDATAPART;
      case 33: return GETGROUPDATAPART;
      case 34: return GROUPRESOURCE;
      case 35: return GETGROUPRESOURCE;
      case 1414090053: return TIMEOUT;

      default:
        Log.d("Ralrovex", "Unknown message id: " + code);
        break;
    }
    return null;
  }

  /**
   * Each constant has its own value and no two share one, so the mapping in fromCode is
   * one-to-one.
   */
  private final int code;
  
  private MessageType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
  
}
