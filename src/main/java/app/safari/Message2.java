/*
 * Base for all protocol messages: stores the fixed type, a sequence number and the body size, and
 * gives every subclass the same bracketed text form.
 */
package app.safari;

/**
 * Common message class.
 */
public abstract class Message2 {
  protected final MessageType messageType;
  protected int sequence = 0;
  /**
   * Body bytes on the wire, without the 4-byte type code. Set by the codec subclasses.
   */
  protected int size = 0;

  protected Message2(MessageType type) {
    this.messageType = type;
  }

  public String format(String details) {
    // Wraps the type text and details in brackets; subclasses pass extra text that starts with a
    // space, such as " id:5 ordinal:2".
    return "[" + messageType.toString() + details + "]";
  }

  public MessageType getType() {
      return messageType;
  }

  public int getSize() {
      return size;
  }
  
  public int getSequence() {
      return sequence;
  }

public String describe() {
	  return format("");
  }

  @Override
  public String toString() {
    return describe();
  }



}
