// Stands in for the HTTPS hosts the app calls (map chunk hosts, live map list, emergency report and feedback endpoints): an HTTP proxy on this machine that answers them itself.
package stubs.web;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLSocket;

/**
 * The JVM's proxy settings ({@link #start}) send every http and https URL connection here. A
 * CONNECT is answered with TLS under a certificate for the asked host ({@link StandInCa}), and the
 * requests inside are served by what they ask for, whatever the host:
 * <ul>
 * <li>GET .../&lt;base&gt;/&lt;base&gt;.&lt;n&gt;: chunk n of a held map file as a ZIP whose one entry has the
 * file's name and holds bytes [n*16 MiB, min((n+1)*16 MiB, size)) of it (404 past its end or for a
 * file not held);</li>
 * <li>GET .../maps/live/...: the live map list, a JSON array of the listed files;</li>
 * <li>POST .../feedback: a feedback report, kept and answered 200;</li>
 * <li>any other POST: an emergency report, kept and answered 200.</li>
 * </ul>
 * Nothing is printed, and of a report only its body is kept.
 */
public class WebStandIn {
	public static final int CHUNK = 16777216;
	public static final String FEEDBACK_PATH = "/feedback";
	private static final Pattern CHUNK_PATH = Pattern.compile(".*/([^/]+)/\\1\\.(\\d+)");
	private static final String[] PROXY_SETTINGS = { "https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort" };

	/** A map file the stand-in holds; its content is made on the fly from the offset. */
	public static class MapFile {
		public final String code;
		public final int version;
		public final String fileName;
		public final long size;
		String versionInfo;
		int areaNumber;
		String md5;

		MapFile(String code, int version, String fileName, long size) {
			this.code = code;
			this.version = version;
			this.fileName = fileName;
			this.size = size;
		}

		/** The byte at a file offset. */
		static byte at(long offset) {
			return (byte) (offset % 251);
		}
	}

	private final ServerSocket server;
	private final StandInCa ca;
	private final Map<String, MapFile> files = new LinkedHashMap<>();
	private final List<MapFile> listed = new ArrayList<>();
	private final Set<String> failing = new HashSet<>();
	private final List<String> chunkRequests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> emergencyReports = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> feedbackReports = Collections.synchronizedList(new ArrayList<String>());
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());

	private WebStandIn() throws IOException, GeneralSecurityException {
		ca = new StandInCa();
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * Listens on a free loopback port and points this JVM's http and https proxy settings at it,
	 * and its default trust at the CA ({@link StandInCa#trustIt}).
	 */
	public static WebStandIn start() throws IOException, GeneralSecurityException {
		final WebStandIn web = new WebStandIn();
		Thread accept = new Thread("web stand-in") {
			@Override
			public void run() {
				web.acceptAll();
			}
		};
		accept.setDaemon(true);
		accept.start();
		String host = web.server.getInetAddress().getHostAddress();
		String port = Integer.toString(web.server.getLocalPort());
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		StandInCa.trustIt();
		return web;
	}

	/** Closes the port and every open connection, and takes the proxy settings away. */
	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (open) {
			for (Socket socket : open) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
		for (String name : PROXY_SETTINGS) {
			System.clearProperty(name);
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Holds a map file of that size: its chunks are asked for as &lt;code&gt;_&lt;version&gt;.&lt;n&gt;. */
	public synchronized MapFile hold(String code, int version, String fileName, long size) {
		MapFile file = new MapFile(code, version, fileName, size);
		files.put(code + "_" + version, file);
		return file;
	}

	/** Holds a map file and puts it in the live map list with the given fields (md5 may be null). */
	public synchronized MapFile list(String code, int version, String fileName, long size,
			String versionInfo, int areaNumber, String md5) {
		MapFile file = hold(code, version, fileName, size);
		file.versionInfo = versionInfo;
		file.areaNumber = areaNumber;
		file.md5 = md5;
		listed.add(file);
		return file;
	}

	/** The next request for that chunk of a held file is answered 503. */
	public synchronized void failNextChunk(String code, int version, int chunk) {
		failing.add(code + "_" + version + "." + chunk);
	}

	/** The URLs of the chunk requests received, in order, failed ones included. */
	public List<String> chunkRequests() {
		return copy(chunkRequests);
	}

	/** The bodies of the emergency reports received, in order. */
	public List<String> emergencyReports() {
		return copy(emergencyReports);
	}

	/** The bodies of the feedback reports received, in order. */
	public List<String> feedbackReports() {
		return copy(feedbackReports);
	}

	private static List<String> copy(List<String> list) {
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	private void acceptAll() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				open.add(socket);
				Thread connection = new Thread("web stand-in connection") {
					@Override
					public void run() {
						try {
							proxy(socket);
						} catch (IOException | GeneralSecurityException ignored) {
							// the client went away
						} finally {
							open.remove(socket);
							try {
								socket.close();
							} catch (IOException ignored) {
							}
						}
					}
				};
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	/**
	 * A connection to the proxy: a CONNECT host:port, or a plain request with an absolute URL.
	 * The CONNECT request is read byte by byte so that no TLS byte is taken from the socket.
	 */
	private void proxy(Socket socket) throws IOException, GeneralSecurityException {
		InputStream in = socket.getInputStream();
		String line = readLine(in);
		if (line == null) {
			return;
		}
		Map<String, String> headers = readHeaders(in);
		if (line.startsWith("CONNECT ")) {
			String authority = line.split(" ")[1];
			String host = authority.substring(0, authority.lastIndexOf(':'));
			if (host.startsWith("[")) {
				host = host.substring(1, host.length() - 1);
			}
			OutputStream out = socket.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			SSLSocket tls = (SSLSocket) ca.serverContext(host).getSocketFactory()
					.createSocket(socket, host, socket.getPort(), true);
			tls.setUseClientMode(false);
			in = new BufferedInputStream(tls.getInputStream());
			line = readLine(in);
			headers = readHeaders(in);
			exchange(line, headers, in, new BufferedOutputStream(tls.getOutputStream()), "https://" + authority.replaceFirst(":443$", ""));
		} else {
			exchange(line, headers, new BufferedInputStream(in), new BufferedOutputStream(socket.getOutputStream()), null);
		}
	}

	/** Serves requests on one connection until it closes. */
	private void exchange(String line, Map<String, String> headers, InputStream in, OutputStream out, String origin)
			throws IOException {
		while (line != null) {
			String[] request = line.split(" ");
			String target = request[1];
			String path = target;
			String site = origin;
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				site = slash < 0 ? target : target.substring(0, slash);
				path = slash < 0 ? "/" : target.substring(slash);
			}
			// Only Content-Length sizes the body here, so a body sent with Transfer-Encoding:
			// chunked is taken as empty and its bytes are then read as the next request line,
			// unlike an HTTP/1.1 server, which must decode chunked bodies.
			String length = headers.get("content-length");
			byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
			for (int read = 0; read < body.length;) {
				int n = in.read(body, read, body.length - read);
				if (n < 0) {
					throw new IOException("body cut short");
				}
				read += n;
			}
			int query = path.indexOf('?');
			respond(request[0], site, query < 0 ? path : path.substring(0, query), new String(body, StandardCharsets.UTF_8), out);
			out.flush();
			// Only an explicit Connection: close header ends the loop, so an HTTP/1.0 request
			// without keep-alive is left open for a next request, unlike a standard server, which
			// closes such a connection after its response.
			if ("close".equalsIgnoreCase(headers.get("connection"))) {
				return;
			}
			line = readLine(in);
			headers = readHeaders(in);
		}
	}

	private void respond(String method, String site, String path, String body, OutputStream out) throws IOException {
		Matcher chunk = CHUNK_PATH.matcher(path);
		if (method.equals("GET") && chunk.matches()) {
			chunkRequests.add(site + path);
			sendChunk(chunk.group(1), Integer.parseInt(chunk.group(2)), out);
		} else if (method.equals("GET") && path.contains("/maps/live/")) {
			send(out, 200, "OK", "application/json", liveList().getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("POST") && path.endsWith(FEEDBACK_PATH)) {
			feedbackReports.add(body);
			send(out, 200, "OK", "application/json", ("{\"received\":" + feedbackReports.size() + "}").getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("POST")) {
			emergencyReports.add(body);
			send(out, 200, "OK", "application/json", ("{\"received\":" + emergencyReports.size() + "}").getBytes(StandardCharsets.UTF_8));
		} else {
			send(out, 404, "Not Found", "text/plain", new byte[0]);
		}
	}

	private void sendChunk(String base, int n, OutputStream out) throws IOException {
		MapFile file;
		boolean fail;
		synchronized (this) {
			file = files.get(base);
			fail = failing.remove(base + "." + n);
		}
		long start = (long) n * CHUNK;
		if (fail) {
			send(out, 503, "Service Unavailable", "text/plain", new byte[0]);
			return;
		}
		if (file == null || start >= file.size) {
			send(out, 404, "Not Found", "text/plain", new byte[0]);
			return;
		}
		long end = Math.min(start + CHUNK, file.size);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipped);
		zip.putNextEntry(new ZipEntry(file.fileName));
		byte[] buffer = new byte[65536];
		for (long offset = start; offset < end;) {
			int count = (int) Math.min(buffer.length, end - offset);
			for (int i = 0; i < count; i++) {
				buffer[i] = MapFile.at(offset + i);
			}
			zip.write(buffer, 0, count);
			offset += count;
		}
		zip.closeEntry();
		zip.close();
		send(out, 200, "OK", "application/zip", zipped.toByteArray());
	}

	/** The live map list in the form MapDownloadJsonReader reads. */
	private synchronized String liveList() {
		StringBuilder json = new StringBuilder("[");
		for (MapFile file : listed) {
			if (json.length() > 1) {
				json.append(',');
			}
			json.append("{\"baseFilename\":").append(quote(file.code))
					.append(",\"versionInfo\":").append(quote(file.versionInfo))
					.append(",\"md5\":").append(quote(file.md5))
					.append(",\"versionNumber\":").append(file.version)
					.append(",\"areaNumber\":").append(file.areaNumber)
					.append(",\"fileSize\":").append(file.size).append('}');
		}
		return json.append(']').toString();
	}

	private static String quote(String text) {
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(OutputStream out, int status, String reason, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
	}

	/** One CRLF-ended line without its end, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return line.size() == 0 ? null : line.toString("ISO-8859-1");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}

	/** Header lines up to the empty one, by lower-case name. */
	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<>();
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}
}
