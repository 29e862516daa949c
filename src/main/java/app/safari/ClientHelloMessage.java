/*
 * Carries a protocol version and a Platform under the CLIENTHELLO type; the constructor leaves
 * both at Java defaults (0 and null).
 */
package app.safari;

public class ClientHelloMessage extends Message2 {

  public int protocolVersion;
  public Platform platform;

  protected ClientHelloMessage() {
    super(MessageType.CLIENTHELLO);
  }

}
