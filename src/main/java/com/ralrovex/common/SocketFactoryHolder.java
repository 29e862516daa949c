/*
 * One static call returns a socket already connected to host and port, cast to SSLSocket; the TLS
 * handshake runs on first use or startHandshake.
 */
package com.ralrovex.common;

import java.io.IOException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens the TLS sockets of the group-sharing connection. Trust and protocol versions are the
 * platform defaults of the JVM or the device.
 */
public class SocketFactoryHolder {

	public static SSLSocket create(String host, int port) throws IOException {
		return (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
	}
}
