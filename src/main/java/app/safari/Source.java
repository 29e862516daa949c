package app.safari;

public enum Source {
  Android(0),
  Lora(1),
  IOS(2),
  Server(3),
  Virve(4),
  AndroidGenerated(5)
  ;

  private final int code;

  Source(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
