/*
 * Carries an integer result under the OK message type.
 */
package app.safari;

public class OkMessage extends Message2 {
  public int result;

  protected OkMessage(int result) {
    super(MessageType.OK);
    this.result = result;
  }

}
