/*
 * Keeps one client connection to a host and port over a TLS socket using two threads per attempt.
 * A reader opens the socket, runs the handshake, decodes incoming messages and passes them to the
 * listener. A writer, started only when the handshake completes, drains a shared bounded queue
 * onto the socket. Both threads report through a ConnectionContext whose setState goes to the
 * synchronized setConnectionState, which stores the volatile state, notifies the listener and
 * clears the queue on Disconnected or Error. An Error schedules reconnect on the Handler after a
 * delay of 1000, 2000, 4000 and then 8000 ms, which resets to 1000 ms on Connected.
 */
package app.safari;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import com.ralrovex.common.SocketFactoryHolder;

/**
 * Connection that exchanges messages with a server over a TLS socket and reconnects with a growing
 * delay after errors.
 */
public class TlsConnection implements Connection {
  /**
   * Gives the threads read and write access to the owning connection's state on top of the
   * listener callbacks; the instance passed to them is stateCallbacks.
   */
  public static interface ConnectionContext extends Connection.ConnectionListener {
    public Connection.ConnectionState getState();

    public void setState(Connection.ConnectionState state);
  }

  /**
   * Internal event loop that waits for data from socket and processes it.
   *
   */
  public static class ReaderThread implements Runnable {
    private Thread thread;
    private SSLSocket socket;
    /**
     * Set by kill; once true, failures no longer report Error or Closed, so a reader killed on
     * purpose does not schedule a reconnect.
     */
    private boolean stopped = false;
    private String host;
    private int port;

    private BlockingQueue<Message2> queue;
    MessageReader parser = new MessageReader();
    /**
     * Assigned inside the handshake callback, so it stays null until the handshake completes;
     * disconnect and kill use it to decide who closes the socket.
     */
    WriterThread writer;
    private ConnectionContext connection;

    public ReaderThread(ConnectionContext base, BlockingQueue<Message2> writeQueue) {
      this.connection = base;
      this.queue = writeQueue;
    }

    public void connect(String host, int port) {
      this.host = host;
      this.port = port;
      thread = new Thread(this);
      thread.start();
    }

    /**
     * Graceful path: the writer's stop moves Connected or Connecting to Disconnecting, so its run
     * flushes the queue before closing the socket, and the closed socket ends this reader's
     * blocked read.
     */
    public void disconnect() {
      Log.d("ReaderThread", "disconnect");
      // Before the handshake has completed there is no writer yet to close the socket.
      if (writer != null) {
        writer.stop();
      } else {
        kill();
      }
    }

    /**
     * Hard stop: marks both threads stopped so that neither flushes nor reports Error or Closed.
     * It then closes the socket, either directly or through the writer's run, and interrupts the
     * reader; failures are only logged.
     */
    public void kill() {
      stopped = true;
      Log.d("ReaderThread", "kill");
      try {
        if (writer != null) {
          writer.stopped = true;
          writer.stop();
        } else if (socket != null) {
          socket.close();
        }
        if (thread != null) {
          thread.interrupt();
          thread = null;
        }
      } catch (Exception e) {
        Log.d("RalrovexComms", "Error : " + e);
      }
    }

    @Override
    public void run() {
      connection.setState(ConnectionState.Connecting);
      InputStream input = null;
      try {
        // Creation, handshake and stream lookup share one try, so any failure ends this thread
        // and, unless it was killed, sets Error, which schedules the reconnect.
        socket = SocketFactoryHolder.create(host, port);
        // Registered before startHandshake so the completion event, which starts the writer, is
        // not missed.
        socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
          @Override
          public void handshakeCompleted(HandshakeCompletedEvent event) {
            writer = new WriterThread(connection, socket, queue);
            writer.start();
          }
        });
        socket.startHandshake();
        input = socket.getInputStream();
      } catch (Exception e) {
        Log.e("ReaderThread", "SSLSocket creation failed");
        e.printStackTrace();
        if (!stopped) {
          connection.setState(ConnectionState.Error);
        }
        return;
      }
      // The state can already be Error here if the writer failed right after the handshake, in
      // which case the read loop is skipped.
      if (ConnectionState.Error != connection.getState()) {
        connection.setState(ConnectionState.Connected);
        // Reading continues while Connected and not killed, and also during Disconnecting so
        // replies still arrive while the writer flushes; it ends when the writer closes the socket
        // and the read fails or hits end of stream.
        while ((!stopped && ConnectionState.Connected == connection.getState())
            || ConnectionState.Disconnecting == connection.getState()) {
          try {
            Message2 msg = parser.readMessage(input);
            // End of stream leaves without setting Error, so the code below reports Closed and no
            // reconnect follows.
            if (msg == null) {
              Log.e("ReaderThread", "End of stream");
              break;
            }
            connection.onMessage(msg); // pass to handler
            connection.isReady();
          } catch (Exception e) {
            Log.e("ReaderThread", "Error in read thread");
            e.printStackTrace();
            // A read failure during Disconnecting is expected because the writer closes the
            // socket, so only an unexpected failure becomes Error.
            if (!stopped && connection.getState() != Connection.ConnectionState.Disconnecting) {
              connection.setState(ConnectionState.Error);
            }
            break;
          }
        }
      }

      // Closed is terminal because setConnectionState ignores every later change once the state is
      // Closed.
      if (!stopped && connection.getState() != Connection.ConnectionState.Error) {
        connection.setState(ConnectionState.Closed);
      }

      // Stopping the writer also makes its run close the socket; the explicit close below covers
      // the case where no writer ever started.
      if (writer != null) {
        writer.stop();
      }
      try {
        socket.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      Log.e("ReaderThread", "Read thread stopped killed:" + stopped);
    }
  }

  private ReaderThread reader;
  /**
   * The no-argument Handler binds to the constructing thread's Looper, which runs the delayed
   * reconnects, so the constructor must run on a thread that has a Looper.
   */
  Handler handler = new Handler();
  private String host;
  private int port;
  /**
   * Volatile because the reader, the writer and outside callers read it without the lock that
   * setConnectionState holds for writes.
   */
  private volatile ConnectionState state = ConnectionState.Uninitialised;
  /**
   * Forwards callbacks to the current listener and tolerates the null listener left after close;
   * setState is routed through setConnectionState.
   */
  private ConnectionContext stateCallbacks = new ConnectionContext() {
    @Override
    public void onStateChanged(ConnectionState newState) {
      if (listener != null) {
        listener.onStateChanged(newState);
      }
    }

    @Override
    public boolean isReady() {
      if (listener != null) {
        return listener.isReady();
      }
      return false;
    }

    @Override
    public boolean onMessage(Message2 msg) {
      if (listener != null) {
        return listener.onMessage(msg);
      }
      return false;
    }

    @Override
    public ConnectionState getState() {
      return state;
    }

    @Override
    public void setState(ConnectionState newState) {
      setConnectionState(newState);
    }
  };

  /**
   * Bounded to 1000 messages and shared by every reader/writer pair across reconnects, so queued
   * messages carry over to the next attempt unless a Disconnected or Error state clears them.
   */
  private final BlockingQueue<Message2> writeQueue = new ArrayBlockingQueue<Message2>(1000);
  private ConnectionListener listener;
  private long reconnectDelay = 1000l;

  private void clearWriteQueue() {
    synchronized (writeQueue) {
      writeQueue.clear();
    }
  }

  /**
   * Runs on the handler after an Error and does nothing if the connection was closed or started
   * disconnecting in the meantime.
   */
  private void reconnect() {
    if (ConnectionState.Closed != state && ConnectionState.Disconnecting != state) {
      connect(host, port);
    }
  }

  /**
   * Synchronized so reports from both threads are applied one at a time. Example: three failed
   * attempts schedule reconnects after 1000, 2000 and 4000 ms, because each reconnect first
   * reports Connecting and the next Error is therefore a real change; a repeated Error with no
   * state in between is ignored.
   */
  private synchronized void setConnectionState(ConnectionState newState) {
    Log.d("TLSCommunication", "setConnectionState: " + newState + " thread:"
        + Thread.currentThread().getId());

    if (ConnectionState.Closed == state) {
      Log.d("TLSCommunication", "trying to setConnectionState when Closed");
      return;
    }
    // The queue is cleared even when the state does not change, so anything queued during a failed
    // attempt is dropped.
    if (newState == ConnectionState.Disconnected || newState == ConnectionState.Error) {
      clearWriteQueue();
    }
    if (state != newState) {
      state = newState;
      // Copied to a local so that close setting listener to null between the check and the call
      // cannot cause a null call.
      ConnectionListener currentListener = listener;
      if (currentListener != null) {
        currentListener.onStateChanged(newState);
      }
      if (ConnectionState.Error == state) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            reconnect();
          }
        }, reconnectDelay);

        if (reconnectDelay < 8000) {
          reconnectDelay *= 2;
        }
      } else if (ConnectionState.Connected == state) {
        reconnectDelay = 1000l;
      }
    }
  }

  public TlsConnection(ConnectionListener connectionListener) {
    listener = connectionListener;
  }

  /**
   * Kills any previous reader first so only one attempt owns the socket; the killed threads stop
   * reporting state, so they cannot schedule another reconnect.
   */
  @Override
  public void connect(String host, int port) {
    this.host = host;
    this.port = port;
    if (null != reader) {
      reader.kill();
    }
    reader = new ReaderThread(stateCallbacks, writeQueue);
    reader.connect(host, port);
  }

  /**
   * After the graceful disconnect, the listener is told Closed directly and then dropped, so later
   * callbacks from the threads still draining reach no listener.
   */
  @Override
  public void close() {
    // A reconnect still waiting after an Error would reopen a connection nobody listens to.
    handler.removeCallbacksAndMessages(null);
    try {
      if (reader != null) {
        reader.disconnect();
        reader = null;
      }
    } catch (Exception ex) {
      Log.d("TLSCommunication", "Error : " + ex);
      reader.kill();
      setConnectionState(ConnectionState.Closed);
    }
    if (listener != null) {
      listener.onStateChanged(ConnectionState.Closed);
      listener = null;
    }
  }

  @Override
  public ConnectionState getState() {
    return state;
  }

  @Override
  public boolean sendMessage(Message2 msg) {
    return writeQueue.offer(msg);
  }

  /**
   * Serves a single socket; its run loop blocks in take until a message arrives or stop interrupts
   * the thread.
   */
  public static class WriterThread implements Runnable {
    private Thread thread;
    private SSLSocket socket;
    /**
     * Set directly by the reader's kill; when true it skips the final flush and every state
     * report.
     */
    private boolean stopped = false;
    private BlockingQueue<Message2> queue;
    private ConnectionContext connection;

    public WriterThread(ConnectionContext conn, SSLSocket sock,
        BlockingQueue<Message2> writeQueue) {
      connection = conn;
      socket = sock;
      queue = writeQueue;
    }

    /**
     * Each queued item must be a codec message. Any other type throws, which ends the writer in
     * Error. The frame is getMessageSize() plus 4 bytes, so a size of 20 gives a 24-byte write.
     */
    private void writeNextMessage() throws IOException, InterruptedException {
      if (stopped) {
        return;
      }
      MessageCodec.Message2 msg = (MessageCodec.Message2) queue.take();
      byte[] bytes = new byte[msg.getMessageSize() + 4];
      OutputStream output = socket.getOutputStream();
      ByteBuffer buffer = ByteBuffer.wrap(bytes);
      msg.write(buffer);
      ((Buffer) buffer).flip();
      output.write(bytes);
    }

    /**
     * Moves an active connection to Disconnecting so run leaves its main loop and flushes, and the
     * interrupt wakes a take that is blocked on an empty queue.
     */
    public void stop() {
      if (connection.getState() == ConnectionState.Connected
          || connection.getState() == ConnectionState.Connecting) {
        connection.setState(ConnectionState.Disconnecting);
      }
      thread.interrupt();
    }

    public void start() {
      thread = new Thread(this);
      thread.start();
    }

    @Override
    public void run() {
      // Write loop
      while (connection.getState() != ConnectionState.Disconnecting
          && connection.getState() != ConnectionState.Closed
          && connection.getState() != ConnectionState.Error
          && connection.getState() != ConnectionState.Disconnected && !stopped) {
        try {
          writeNextMessage();
        } catch (InterruptedException ex) {
          // An interrupt is the normal wake-up from stop: the loop then re-checks the state and
          // exits if it is Disconnecting or the writer was killed.
          Log.e("WriterThread", "InterruptedException");
        } catch (Exception ex) {
          Log.e("WriterThread", "Error in write thread");
          ex.printStackTrace();
          if (!stopped) {
            connection.setState(ConnectionState.Error);
          }
          break;
        }
      }
      // Make sure that queue is empty before disconnecting
      if (connection.getState() == ConnectionState.Disconnecting && !stopped) {
        // isEmpty is checked before each write because take would block forever on an empty queue.
        while (!stopped && !queue.isEmpty()) {
          try {
            writeNextMessage();
          } catch (InterruptedException ex) {
            Log.e("WriterThread", "InterruptedException in disconnecting write");
            ex.printStackTrace();
            if (!stopped) {
              connection.setState(ConnectionState.Error);
            }
            break;
          } catch (Exception ex) {
            Log.e("WriterThread", "Error in disconnecting write");
            ex.printStackTrace();
            if (!stopped) {
              connection.setState(ConnectionState.Error);
            }
            break;
          }
        }
      }
      try {
        Log.e("WriterThread", "Close socket");
        socket.close(); // stop reader thread
      } catch (Exception ex) {
        // Ignore errors
      }
      // Closed is reported only when the writer ends on its own without Error or Disconnecting;
      // after Disconnecting, the reader reports Closed once its read fails on the closed socket.
      if (!stopped && connection.getState() != Connection.ConnectionState.Error
          && connection.getState() != Connection.ConnectionState.Disconnecting) {
        connection.setState(ConnectionState.Closed);
      }
      Log.e("WriterThread", "Write thread stopped killed:" + stopped);
    }
  }

  @Override
  public void stop() {
  }

  @Override
  public void start3() {
  }
}
