/*
 * A message with no fields beyond its TIMEOUT type.
 */
package app.safari;

public class TimeoutMessage extends Message2 {
  protected TimeoutMessage() {
    super(MessageType.TIMEOUT);
  }

}
