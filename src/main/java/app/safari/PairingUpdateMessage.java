/*
 * Carries a latitude and longitude pair under the PAIRINGUPDATE type; toString leaves the
 * coordinates out.
 */
package app.safari;

public class PairingUpdateMessage extends Message2 {

  protected PairingUpdateMessage(double latitude, double longitude) {
    super(MessageType.PAIRINGUPDATE);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double latitude;
  public double longitude;

  public String toString() {
    return super.describe();
  }

}
