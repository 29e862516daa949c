/*
 * Defines the transport contract used by CommsClient: connect and close drive the link, getState
 * reports it as a ConnectionState, and sendMessage sends one Message2 and reports whether it
 * succeeded. Implementations report back through ConnectionListener, whose onStateChanged receives
 * state changes and onMessage receives each incoming message, while isReady is a query the
 * listener answers.
 */
package app.safari;

/**
 * Connection interface
 */
public interface Connection {

  public enum ConnectionState {
    Uninitialised,    // Connection is not defined
    Disconnected,     // Client is not connected
    Connecting,       // Client is trying to connect server
    Connected,        // Client is connected to server
    Disconnecting,    // Client is disconnecting
    Closed,           // Connection is closed
    Error             // Client encountered Error
  }

  public interface ConnectionListener {
    void onStateChanged(ConnectionState state);
    boolean onMessage(Message2 msg);
    boolean isReady();
  }

  void start3();
  
  void stop();
  
  /**
   * Connect to server.
   * @param host Host address
   * @param port Host port
   */
  void connect(String host, int port);

  /**
   * Close connection
   */
  void close();
  
  /**
   * Get connection state
   * @return Connection state
   */
  ConnectionState getState();

  /**
   * Send message to host
   * @param msg Message to host
   * @return Success state
   */
  boolean sendMessage(Message2 msg);
}
