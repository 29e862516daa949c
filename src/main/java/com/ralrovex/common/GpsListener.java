/*
 * Declares the callbacks a location component answers: event kinds passed to dispatchEvent,
 * connection states with numeric codes, and fix quality levels. Its methods cover pairing updates,
 * compass heading, emergency messages, the update interval, the connection state and connecting to
 * a resource.
 */
package com.ralrovex.common;

public interface GpsListener {
  
  public enum GpsEvent { 
    EGPSLocationChanged,
    EGPSLocationFixStatusChanged,
    EGPSShowSettingsAlert,
    EGPSTraceUpdated,
    EGPSTrackUpdated,
    EGPSTraceCleared
  }
  
  /**
   * Codes 0 to 5 are ordinary states, and -10 to -15 are failures or logout; getCode exposes the
   * number.
   */
  public enum ConnectionState {
    LoggedIn(0),
  	PairingStartedCreate(1),
    PairingStartedJoin(2),
    PairingEnded(3),
  	Online(4),
  	Offline(5),

    ConnectFailed(-10),
    ConnectionError(-11),
    ProtocolError(-12),
    LoggedOut(-13),
  	LogInFailed(-14),
    LogInFailedProtocolVersion(-15);
    
    private final int code;
    
    private ConnectionState(int code) {
      this.code = code;
    }
    
    public int getCode() {
      return code;
    }
  }
  
  public enum FixQuality {
    Undefined,
    NoFix,
    NetworkFix,
    GPSFix
  }
  
	public abstract void onPairingUpdate();

	public abstract double getCompassHeading();

	public abstract void onEmergencyMessage(app.safari.EmergencyMessage message);

	public abstract void setInterval(int time);

	public abstract void setConnectionState(ConnectionState eConnectionOnline);

	public abstract void connect(app.safari.ResourceType share, GeoUtils.PointCellId id, app.safari.LoadOption merge);

	public abstract void dispatchEvent(GpsEvent traceUpdated);

}
