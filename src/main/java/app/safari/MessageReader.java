/*
 * Turns a blocking InputStream into whole messages, one per call. Each message starts with a type
 * read by MessageCodec; the codec creates a decoder whose getMessageSize gives the body length,
 * and body bytes are then read one by one into a reused 4096-byte buffer until that length is
 * reached and the decoder reads them. A message whose stream ends or whose thread is interrupted
 * mid-body stays pending, so the next call keeps filling the same buffer instead of reading a new
 * type.
 */
package app.safari;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Buffers input stream and processes messages accordingly
 * Returns null if end of stream is reached or the thread is interrupted.
 * Note! The read operation will BLOCK.
 */
public final class MessageReader {
    
  /** Buffer for reading message */
  private final MessageBuffer 	    buffer = new MessageBuffer();
  /** Message currently being read */
  private MessageCodec.Message2     pendingMessage = null;

  /**
   * Read client messages from input stream
   * @param in Input stream to parse
   * @return Read message or NULL if input stream has reached its end or the thread was interrupted
   * @throws IOException Input stream problems or corrupted message header
   */
  public Message2 readMessage(InputStream in) throws IOException {
    if (null == pendingMessage) {
	  // Create new message from type read from input stream
      MessageType type = MessageCodec.readTypeFrom(in);
      if(null == type) {
    	  throw new IOException("Message header corrupted: message id not valid!");
      }
      pendingMessage = MessageCodec.createMessage(type);
      if(null == pendingMessage) {
    	  throw new IOException("Message header corrupted: message id " + type + " has no decoder!");
      }
      if(pendingMessage.getMessageSize() > 0) {
	      // Bodies longer than the 4096-byte buffer are rejected before any body byte is read,
	      // which keeps append inside the array.
	      if(pendingMessage.getMessageSize() > buffer.getBytes().length) {
	    	  // Cleared first so the next call reads a fresh type instead of reusing the rejected
	    	  // decoder.
	    	  pendingMessage = null;
	    	  throw new IOException("Message header corrupted: message length not valid!");
	      }
	      // Reset buffer for new read
	      buffer.reset(pendingMessage.getMessageSize());
      } else {
    	  // A size of zero or less means there is no body, so the message is returned at once
    	  // without calling read on it.
    	  Message2 msg = (Message2) pendingMessage;
    	  pendingMessage = null;
    	  return msg;
      }
    }

    // Read data from input stream into message buffer
    while (!Thread.currentThread().isInterrupted()) {
      int b = in.read();
      if (b == -1) { // End of stream
        break;
      }
      // append returns true once length reaches expectedLength; e.g. with a size of 12 the twelfth
      // byte completes the message.
      if (buffer.append((byte) b)) { // Append byte into buffer and return true if message is complete
        // Read message from buffer
        pendingMessage.read(ByteBuffer.wrap(buffer.getBytes(), 0, buffer.getLength()));
        // Get pending message and reset reader
        Message2 temp = (Message2) pendingMessage;
        // Clearing pendingMessage makes the next call start with a new type header.
        pendingMessage = null;
        return temp;
      }
    }
    // Reached on end of stream or interruption; the pending decoder and the partly filled buffer
    // are kept for the next call.
    return null;
  }

  class MessageBuffer {
    private byte[] bytes = new byte[4096];
    private int    length = 0;
    private int    expectedLength = 0;

    public boolean append(byte b) {
      // The byte is stored before the length check, so reset must first be called with a length no
      // larger than the array.
      bytes[length++] = b;
      if (expectedLength <= length) {
        return true;
      }
      return false;
    }

    public void reset(int l) {
      length = 0;
      expectedLength = l;
    }

    public byte[] getBytes() {
      return bytes;
    }
    public int getLength() {
      return length;
    }
  }
}
