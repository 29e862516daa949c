package app.safari;

/**
 * Common message class.
 */
public abstract class Message2 {
  protected final MessageType type;
  protected int sequence = 0;

  protected Message2(MessageType type) {
    this.type = type;
  }

  public String format(String details) {
    return "[" + type.toString() + details + "]";
  }

  public MessageType getType() {
      return type;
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
