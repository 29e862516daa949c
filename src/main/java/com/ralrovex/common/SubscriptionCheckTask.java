/*
 * Checks the device's subscription over a TCP socket on an AsyncTask worker. doInBackground reads
 * host and port from resources and calls connect up to four times. connect sends a hello and an
 * auth request through SafariProtocol and reads one reply, and the result reaches
 * MainControl.onSubscriptionChecked on the UI thread. The socket and streams are shared fields,
 * closed after every attempt and on cancellation.
 */
package com.ralrovex.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import app.safari.CommsClient;
import app.safari.ErrorCode;
import app.safari.ErrorMessage;
import app.safari.Message2;
import app.safari.MessageCodec;
import app.safari.MessageType;
import app.safari.SafariProtocol;

public class SubscriptionCheckTask extends AsyncTask<Void, Void, SubscriptionCheckTask.SubscriptionResult>
{
    /**
     * resultCode is 1 after a successful login and -1 when no answer was obtained; otherwise it is
     * 0 or a GpsListener.ConnectionState code.
     */
    public static class SubscriptionResult 
    {
        public int validUntil = 0;
        public int subscriptionLevel = 0;
        public int features = 0;
        public String errorMessage = "";
        public int resultCode = 0;
        public GeoUtils.ByteKey20 deviceId;
        
        public SubscriptionResult(GeoUtils.ByteKey20 deviceId,int resultCode)
        {
        	GeoUtils.ByteKey20.empty();
        	this.resultCode = resultCode;
        	this.deviceId = deviceId;
        }
    }
    
    public SubscriptionCheckTask(MainControl callback,GeoUtils.ByteKey20 deviceId)
    {
    	Log.d("Ralrovex","CheckForSubscription hwId:"+deviceId);
        this.callback = callback;
        this.deviceId = deviceId;
		this.session = new SafariProtocol(callback.getContext(),deviceId,"",(short)0);
    }
    
    /**
     * Field initializers run before the constructor body, so the deviceId passed to the
     * constructor replaces this empty key.
     */
    GeoUtils.ByteKey20 deviceId = GeoUtils.ByteKey20.empty();

	MainControl callback;
	private Thread workerThread = null;
	SafariProtocol session = null;

	Socket socket = null;
	InputStream input = null;
	OutputStream output = null;

	private void closeStreams()
	{
		if (input != null)
		{
			try
			{
				input.close();
			} catch (Exception e) {}
		}
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	private SubscriptionResult connect(String hostName,int portNumber) throws IOException
    {
    	SubscriptionResult result = new SubscriptionResult(deviceId,0);
        
        socket = SocketFactoryHolder.create(hostName,portNumber);
        socket.setTcpNoDelay(true);
		// Reads block for at most 10 seconds; a timeout throws an IOException, which
		// doInBackground treats as a failed attempt.
		socket.setSoTimeout(10000);

		input = socket.getInputStream();
		output = socket.getOutputStream();

		// Both requests are sent before any reply is read, and only one reply is processed.
		writeMessage(session.createClientHello());
		writeMessage(session.createAuthRequest());

		Message2 message = readResponse();

		if (message != null)
		{
			session.processMessage(message);
			if (session.getState() == CommsClient.ClientState.LoggedIn)
			{
				Log.d("Ralrovex","CheckForSubscription Authorised");
				result.validUntil = session.getSessionNumber();
				result.subscriptionLevel = session.getRangeMin();
				result.errorMessage = session.statusMessage;
				result.features = session.getRangeMax();
				result.resultCode = 1;
				return result;
			}
			else
			{
				Log.d("Ralrovex","CheckForSubscription Unauthorized");
				if (session.getLastMessage() != null)
				{
					if (session.getLastMessage().getType() == MessageType.ERROR)
					{
						ErrorMessage error = (ErrorMessage) session.getLastMessage();
						// Only a wrong protocol version and a missing authorisation are mapped;
						// any other error code leaves resultCode at 0.
						if (error.errorCode == ErrorCode.WrongProtocolVersion.getCode())
							result.resultCode = GpsListener.ConnectionState.LogInFailedProtocolVersion.getCode();
						else
							if (error.errorCode == ErrorCode.NotAuthorised.getCode())
								result.resultCode = GpsListener.ConnectionState.LogInFailed.getCode();
					}
				}
			}
		}
		else
		{
			result.resultCode = GpsListener.ConnectionState.LogInFailed.getCode();
		}


		// Logout is sent only on the failure paths, since a successful login returns above.
		writeMessage(new MessageCodec.LogoutMessage());


		Log.d("Ralrovex","CheckForSubscription doConnect Error : "+message);

        return result;
    }

	private Message2 readResponse() throws IOException {
		MessageType messageKey;
		MessageCodec.Message2 message = null;
		// First 4 bytes is header + message length
		byte[] buffer = new byte[4];
		// readFully blocks until all 4 header bytes arrive and throws EOFException if the stream
		// ends first.
		new DataInputStream(input).readFully(buffer);

		ByteBuffer readBuffer = ByteBuffer.wrap(buffer);

		messageKey = MessageCodec.readType(readBuffer);

		if (messageKey != null) {
			Log.d("Ralrovex","readResponse Got message:"+messageKey);
			message = MessageCodec.createMessage(messageKey);
			// An unknown message type yields null, which connect maps to LogInFailed; a body is
			// read only when the message declares a positive size.
			if (message != null && message.getMessageSize() > 0) {
				byte[] messageBuffer = new byte[message.getMessageSize()];
				new DataInputStream(input).readFully(messageBuffer);
				readBuffer = ByteBuffer.wrap(messageBuffer);
				message.read(readBuffer);
			}
		}

		Log.d("Ralrovex","readResponse return");

		return (Message2) message;
	}

	private void writeMessage(Message2 message) throws IOException {
		MessageCodec.Message2 codecMessage = (MessageCodec.Message2) message;
		// The buffer has 4 extra bytes, matching the header size that readResponse reads first.
		byte[] messageBuffer = new byte[codecMessage.getMessageSize() + 4];
		ByteBuffer writeBuffer = ByteBuffer.wrap(messageBuffer, 0, codecMessage.getMessageSize() + 4);

		codecMessage.write(writeBuffer);

		output.write(messageBuffer);
		output.flush();
	}

    @Override
    protected SubscriptionResult doInBackground(Void... params) 
    {
        workerThread = Thread.currentThread();
        
    	SubscriptionResult result = new SubscriptionResult(deviceId,-1);
    	// A device key that reports empty gives -1 without touching the network.
    	if (deviceId.isEmptyKey())
    	{
    		workerThread = null;
    		return result;
    	}
    	int retryCount = 4;
        // Another attempt follows only while resultCode is still -1, as after connect throws.
        // Every attempt is followed by closeStreams and a 500 ms pause, and an interrupt during
        // the pause returns the current result.
        while (!isCancelled() && result.resultCode == -1 && retryCount > 0)
        {
            try {
				result = connect(GeoUtils.readStringResource(callback.getContext()),GeoUtils.readIntResource(callback.getContext()));
            } catch (IOException e) {
                Log.d("Ralrovex","CheckForSubscription doInBackground Error : "+e);
            }
            closeStreams();
            try {
				Thread.sleep(500l);
            } catch (InterruptedException e) {
				workerThread = null;
				return result;
            }
            retryCount--;
        }
		workerThread = null;
        return result;
    }
    
    @Override
    protected void onPreExecute() {
    
    }
    
    @Override
    protected void onCancelled(SubscriptionResult result) 
    {
    	// AsyncTask skips onPostExecute after cancellation, so the result is dropped and only the
    	// socket is closed here.
    	callback = null;
		closeStreams();
    }

    @Override
    protected void onPostExecute(SubscriptionResult result) {
        callback.onSubscriptionChecked(result);
    }
}
