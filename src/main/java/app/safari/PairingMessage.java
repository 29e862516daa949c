package app.safari;

public class PairingMessage extends Message2 {
  protected PairingMessage(GroupMode mode, double latitude, double longitude, String name, String pairingCode, short maxMembers) {
    super(MessageType.PAIRING);
    this.mode = mode;
    this.latitude = latitude;
    this.longitude = longitude;
    this.name = name;
    this.pairingCode = pairingCode;
    this.maxMembers = maxMembers;
  }

  public GroupMode mode;
  public double latitude;
  public double longitude;
  public String name;
  public String pairingCode;
  public short maxMembers;
}
