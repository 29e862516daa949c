/*
 * A message with no fields beyond its LOGOUT type.
 */
package app.safari;

public class LogoutMessage extends Message2 {
  protected LogoutMessage() {
    super(MessageType.LOGOUT);
  }

}
