/*
 * Wraps an integer error code under the ERROR message type; toString shows only the type.
 */
package app.safari;

public class ErrorMessage extends Message2 {
    protected ErrorMessage(int errCode) {
        super(MessageType.ERROR);
        errorCode = errCode;
    }

    public int errorCode;

  public String toString() {
    return super.describe();
  }

}
