/*
 * A message with no fields beyond its PAIRINGEND type.
 */
package app.safari;

public class PairingEndMessage extends Message2 {

  protected PairingEndMessage() {
    super(MessageType.PAIRINGEND);
  }

}
