package app.safari;

public class UserData extends Message2 {
  protected UserData(UserStatus status, String username, String description, String name) {
    super(MessageType.USERINFO);
    this.status = status;
    this.username = username;
    this.description = description;
    this.name = name;
  }

  public UserStatus status;
  public String username;
  public String description;
  public String name;
}
