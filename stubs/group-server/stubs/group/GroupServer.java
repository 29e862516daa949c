// Stands in for the group server of the app.safari protocol (positions, emergencies and group resources shared between the members of a group): a TLS server on this machine.
package stubs.group;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.web.StandInCa;

/**
 * Serves the session that the app's SafariProtocol runs, for several clients at once: LOGINSTATUS
 * after LOGIN; PAIRINGTYPE, GROUPCONFIG, the other members' USERINFO, a header for each group
 * resource and PAIRINGEND after JOINGROUP. Each member's USERINFO is kept and passed on, and a
 * PAIRINGUPDATE tells the others when a member comes or goes (the app draws its markers again);
 * LOCATIONUPDATE, EMERGENCY and GROUPINFO are relayed to the other members, ACTIVITYSTATUS as
 * the member's USERSTATUSUPDATE (the app takes no ACTIVITYSTATUS from a server). Group resources
 * are served in parts to members that ask, from what a member uploaded or the starting code put
 * in ({@link #putResource}). Every accepted login is a member of the server's one group.
 * <p>
 * The app logs in with a placeholder key, and that login is also its subscription check: every
 * login is refused with ERROR NotAuthorised until the code that started the server calls
 * {@link #acceptLogins}.
 */
public class GroupServer {
	/** The app's group_server_host and group_server_port. */
	public static final String HOST = "localhost";
	public static final int PORT = 47001;

	static final int ERROR = 0, LOGIN = 2, GROUPCONFIG = 3, JOINGROUP = 6, PAIRINGEND = 7, PAIRINGTYPE = 8,
			LOCATIONUPDATE = 9, LOGOUT = 17, EMERGENCY = 18, LOGINSTATUS = 19, ACTIVITYSTATUS = 20, PAIRINGUPDATE = 21,
			USERSTATUSUPDATE = 24, USERINFO = 25, GROUPINFO = 27, GROUPRESOURCEHEADER = 31,
			GROUPDATAPART = 32, GETGROUPDATAPART = 33, GROUPRESOURCE = 34, GETGROUPRESOURCE = 35;
	/** Body bytes after the type id, for each id a client may send; any other id ends the connection. */
	static final Map<Integer, Integer> SIZES = new HashMap<>();
	static {
		int[] sizes = { 0, 4, 1, 4, 2, 36, 3, 20, 4, 144, 6, 76, 7, 0, 8, 12, 9, 40, 17, 0, 18, 168, 19, 80,
				20, 8, 21, 8, 22, 92, 24, 30, 25, 254, 26, 8, 27, 140, 28, 8, 30, 1058, 31, 20, 32, 268,
				33, 10, 34, 182, 35, 18, 0x54494D45, 0 };
		for (int i = 0; i < sizes.length; i += 2) {
			SIZES.put(sizes[i], sizes[i + 1]);
		}
	}
	/**
	 * Codes of the app's enums: ErrorCode Success and NotAuthorised, PairingType Join, LoadOption
	 * Create and Remove, ClientMode Interactive, Priority End, ResourceType UserInfo, UserStatus and
	 * DataPart, GroupEventType Online, Offline and LoggedOut.
	 */
	static final int SUCCESS = 0, NOT_AUTHORISED = 2, JOIN = 1, CREATE = 0, REMOVE = 1, INTERACTIVE = 1,
			END = 1, USER_INFO = 1, USER_STATUS = 6, DATA_PART = 7, ONLINE = 2, OFFLINE = 3, LOGGED_OUT = 8;
	/** The one group unless features are granted: company 1, group 1 in the low 32 bits of a member's id. */
	static final long GROUP = (1L << 16) | 1;
	static final String GROUP_NAME = "Group 1";
	/** Seconds between a member's position reports, sent as GROUPCONFIG's group size. */
	static final short INTERVAL = 10;
	/** Points per data part: 256 bytes of 8-byte coordinates. */
	static final int PART_POINTS = 32;

	/** A client connection; a member of the group from its JOINGROUP on. */
	static class Member {
		final Socket socket;
		/** The client id it logged in with, in hex. */
		String client;
		long id = 0;
		short channel;
		int state = ONLINE;
		/** Body of the member's last USERINFO. */
		byte[] info;
		/** Parts uploaded under the member's own data ids, before their GROUPRESOURCE. */
		final Map<Long, TreeMap<Short, byte[]>> uploads = new HashMap<>();

		Member(Socket socket) {
			this.socket = socket;
		}
	}

	/** A group resource: its GROUPRESOURCE body as served, and its data parts. */
	static class Resource {
		final byte[] body;
		final byte[][] parts;

		Resource(byte[] body, byte[][] parts) {
			this.body = body;
			this.parts = parts;
		}

		long key() {
			return ByteBuffer.wrap(body).getLong(8);
		}

		long dataId() {
			return ByteBuffer.wrap(body).getLong(16);
		}

		byte[] header(int option) {
			ByteBuffer b = ByteBuffer.wrap(body);
			return ByteBuffer.allocate(20).putLong(b.getLong(8)).putLong(b.getLong(32)).putShort(b.getShort(50))
					.putShort((short) option).array();
		}
	}

	private final ServerSocket server;
	private boolean accepting = false;
	private long group = GROUP;
	private final List<Member> open = new ArrayList<>();
	private final List<Member> members = new ArrayList<>();
	private final Map<String, Integer> users = new HashMap<>();
	/** The full name and phone number of an account, by client id. */
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<Long, Resource> resources = new LinkedHashMap<>();
	private final Map<Long, byte[]> emergencies = new LinkedHashMap<>();
	private int sessions = 0;
	/** Emergency ids, resource keys and data ids, unique for the JVM's life. */
	private static long serial = System.currentTimeMillis();

	private GroupServer(int port) throws IOException, GeneralSecurityException {
		server = new StandInCa().serverContext(HOST).getServerSocketFactory().createServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
	}

	/** Listens on the app's group server port; logins are refused until {@link #acceptLogins}. */
	public static GroupServer start() throws IOException, GeneralSecurityException {
		final GroupServer group = new GroupServer(PORT);
		Thread accept = new Thread("group stand-in") {
			@Override
			public void run() {
				group.acceptAll();
			}
		};
		accept.setDaemon(true);
		accept.start();
		return group;
	}

	/** Closes the port and every connection. */
	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Member m : open) {
				try {
					m.socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The accounts' features (bits of the app's Feature), which the login reply carries where the
	 * app's subscription check reads them: as the group of the member's id. The one group takes
	 * that number; only the code that started the server grants them.
	 */
	public synchronized void grantFeatures(int features) {
		group = (GROUP & ~0xFFFFL) | features;
	}

	/** Whether later logins are accepted; only the code that started the server says so. */
	public synchronized void acceptLogins(boolean accept) {
		accepting = accept;
	}

	/**
	 * Gives the account of a client id (hex) the full name and phone number that the server holds
	 * for it; the members get them in its USERINFO (the app sends them empty).
	 */
	public synchronized void putAccount(String clientId, String fullName, String phone) {
		accounts.put(clientId, new String[] { fullName, phone });
	}

	/**
	 * Puts a resource into the group and announces it to the members: type is a ResourceType code,
	 * points are latitude, longitude pairs. Returns the resource's key.
	 */
	public synchronized long putResource(short type, String name, int colour, double[] points) {
		int count = points.length / 2;
		byte[][] parts = new byte[(count + PART_POINTS - 1) / PART_POINTS][];
		for (int p = 0; p < parts.length; p++) {
			ByteBuffer part = ByteBuffer.allocate(8 * Math.min(PART_POINTS, count - p * PART_POINTS));
			for (int i = p * PART_POINTS; part.hasRemaining(); i++) {
				putCoordinate(part, points[2 * i], points[2 * i + 1]);
			}
			parts[p] = part.array();
		}
		ByteBuffer body = ByteBuffer.allocate(182);
		putCoordinate(body, points[0], points[1]);
		body.putLong(0).putLong(0).putLong(group).putLong(0).putInt(colour).putInt(count).putShort((short) CREATE)
				.putShort(type).putShort((short) parts.length);
		putString(body, name, 128);
		return add(body.array(), parts).key();
	}

	private void acceptAll() {
		while (!server.isClosed()) {
			try {
				final Member m = new Member(server.accept());
				synchronized (this) {
					open.add(m);
				}
				Thread connection = new Thread("group stand-in connection") {
					@Override
					public void run() {
						try {
							serve(m);
						} catch (IOException ignored) {
							// the client went away
						} finally {
							leave(m, OFFLINE);
							synchronized (GroupServer.this) {
								open.remove(m);
							}
							try {
								m.socket.close();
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

	/** Reads frames (a type id and a body of that type's fixed size) until the connection ends. */
	private void serve(Member m) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(m.socket.getInputStream()));
		while (true) {
			int type = in.readInt();
			Integer size = SIZES.get(type);
			if (size == null) {
				throw new IOException("unknown message " + type);
			}
			byte[] body = new byte[size];
			in.readFully(body);
			receive(m, type, ByteBuffer.wrap(body));
		}
	}

	private synchronized void receive(Member m, int type, ByteBuffer body) {
		if (type == LOGIN) {
			login(m, body);
		} else if (type == JOINGROUP && m.id != 0) {
			join(m, body);
		} else if (!members.contains(m)) {
			// hello, and anything before the join
		} else if (type == USERINFO) {
			m.info = body.array();
			String[] account = accounts.get(m.client);
			if (account != null) {
				body.position(94);
				putString(body, account[0], 128);
				putString(body, account[1], 32);
			}
			relay(m, USERINFO, m.info);
			relay(m, PAIRINGUPDATE, new byte[8]);
		} else if (type == LOCATIONUPDATE || type == GROUPINFO) {
			relay(m, type, body.array());
		} else if (type == ACTIVITYSTATUS) {
			m.state = body.getShort(0) == INTERACTIVE ? ONLINE : OFFLINE;
			relay(m, USERSTATUSUPDATE, status(m));
		} else if (type == EMERGENCY) {
			emergency(body);
		} else if (type == GETGROUPRESOURCE) {
			ask(m, body.getLong(0), body.getShort(16));
		} else if (type == GETGROUPDATAPART) {
			Resource r = data(body.getLong(0));
			short index = body.getShort(8);
			if (r != null && index >= 0 && index < r.parts.length) {
				send(m, GROUPDATAPART, ByteBuffer.allocate(268).putLong(r.dataId()).putShort(index)
						.putShort((short) r.parts[index].length).put(r.parts[index]).array());
			} else {
				// no such data: the member drops it
				send(m, GROUPRESOURCEHEADER, ByteBuffer.allocate(20).putLong(0).putLong(body.getLong(0))
						.putShort((short) DATA_PART).putShort((short) REMOVE).array());
			}
		} else if (type == GROUPDATAPART) {
			TreeMap<Short, byte[]> parts = m.uploads.get(body.getLong(0));
			if (parts == null) {
				m.uploads.put(body.getLong(0), parts = new TreeMap<>());
			}
			parts.put(body.getShort(8), Arrays.copyOfRange(body.array(), 12, 12 + body.getShort(10)));
			send(m, GETGROUPDATAPART, Arrays.copyOf(body.array(), 10));
		} else if (type == GROUPRESOURCE) {
			upload(m, body);
		} else if (type == LOGOUT) {
			leave(m, LOGGED_OUT);
		}
	}

	private void login(Member m, ByteBuffer body) {
		if (!accepting) {
			send(m, ERROR, ByteBuffer.allocate(4).putInt(NOT_AUTHORISED).array());
			return;
		}
		StringBuilder client = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			client.append(String.format("%02x", body.get(i)));
		}
		m.client = client.toString();
		Integer user = users.get(m.client);
		if (user == null) {
			users.put(m.client, user = users.size() + 1);
		}
		m.id = (long) user << 32 | group;
		ByteBuffer reply = ByteBuffer.allocate(80).putLong(m.id).putInt(SUCCESS).putInt(++sessions);
		putString(reply, "", 32);
		putString(reply, GROUP_NAME, 32);
		send(m, LOGINSTATUS, reply.array());
	}

	/** Pairs the member into the group; relays to it come only after its PAIRINGEND. */
	private void join(Member m, ByteBuffer body) {
		m.channel = (short) body.getInt(8);
		for (Member old : new ArrayList<>(members)) {
			if (old.id == m.id) {
				members.remove(old);
			}
		}
		send(m, PAIRINGTYPE, ByteBuffer.allocate(12).putInt(JOIN).putLong(group).array());
		send(m, GROUPCONFIG, ByteBuffer.allocate(20).putLong(group).putLong(System.currentTimeMillis())
				.putShort((short) -1).putShort(INTERVAL).array());
		for (Member other : members) {
			if (other.info != null) {
				send(m, USERINFO, info(other));
			}
		}
		for (Resource r : resources.values()) {
			send(m, GROUPRESOURCEHEADER, r.header(CREATE));
		}
		send(m, PAIRINGEND, new byte[0]);
		for (byte[] e : emergencies.values()) {
			send(m, EMERGENCY, e);
		}
		m.state = ONLINE;
		members.add(m);
	}

	/**
	 * A new emergency (id 0) gets an id. Its level goes up by one over the one sent and the one
	 * held, so each member takes it as newer; the sender gets it back with its id.
	 */
	private void emergency(ByteBuffer body) {
		long id = body.getLong(0) == 0 ? ++serial : body.getLong(0);
		byte[] held = emergencies.get(id);
		int level = Math.max(body.getInt(32), held == null ? 0 : ByteBuffer.wrap(held).getInt(32)) + 1;
		byte[] e = body.putLong(0, id).putInt(32, level).array();
		if (body.getShort(38) == END) {
			emergencies.remove(id);
		} else {
			emergencies.put(id, e);
		}
		for (Member o : members) {
			send(o, EMERGENCY, e);
		}
	}

	/** A member asks for a member's info or status (key = its id), or for a resource. */
	private void ask(Member m, long key, short type) {
		if (type == USER_INFO || type == USER_STATUS) {
			for (Member o : members) {
				if (o.id == key && type == USER_STATUS) {
					send(m, USERSTATUSUPDATE, status(o));
				} else if (o.id == key && o.info != null) {
					send(m, USERINFO, info(o));
				}
			}
		} else if (resources.containsKey(key)) {
			send(m, GROUPRESOURCE, resources.get(key).body);
		} else {
			send(m, GROUPRESOURCEHEADER, ByteBuffer.allocate(20).putLong(key).putLong(0).putShort(type)
					.putShort((short) REMOVE).array());
		}
	}

	/** A member's GROUPRESOURCE: Create takes the parts it uploaded, Remove drops the resource. */
	private void upload(Member m, ByteBuffer body) {
		long key = body.getLong(8);
		if (body.getShort(48) == REMOVE) {
			Resource r = resources.remove(key);
			if (r != null) {
				for (Member o : members) {
					send(o, GROUPRESOURCEHEADER, r.header(REMOVE));
				}
			}
		} else {
			TreeMap<Short, byte[]> parts = m.uploads.remove(body.getLong(16));
			byte[][] data = parts == null ? new byte[0][] : parts.values().toArray(new byte[0][]);
			body.putLong(24, m.id).putShort(52, (short) data.length);
			add(body.array(), data);
		}
		send(m, GETGROUPRESOURCE, ByteBuffer.allocate(18).putLong(key).putLong(0).putShort(body.getShort(50)).array());
	}

	/** Gives the resource its key, data id and time, keeps it and announces it. */
	private Resource add(byte[] body, byte[][] parts) {
		ByteBuffer.wrap(body).putLong(8, ++serial).putLong(16, ++serial).putLong(32, System.currentTimeMillis());
		Resource r = new Resource(body, parts);
		resources.put(r.key(), r);
		for (Member o : members) {
			send(o, GROUPRESOURCEHEADER, r.header(CREATE));
		}
		return r;
	}

	private Resource data(long dataId) {
		for (Resource r : resources.values()) {
			if (r.dataId() == dataId) {
				return r;
			}
		}
		return null;
	}

	private synchronized void leave(Member m, int state) {
		if (members.remove(m)) {
			m.state = state;
			relay(m, USERSTATUSUPDATE, status(m));
			relay(m, PAIRINGUPDATE, new byte[8]);
		}
	}

	/** The member's status (the head of its USERINFO) with its present state. */
	private static byte[] status(Member m) {
		ByteBuffer b = ByteBuffer.allocate(30);
		if (m.info != null) {
			b.put(m.info, 0, 30);
		} else {
			b.putLong(m.id).putLong(0).putLong(0).putShort((short) 0).putShort(m.channel).putChar('\0');
		}
		return b.putShort(24, (short) m.state).array();
	}

	private static byte[] info(Member m) {
		return ByteBuffer.wrap(m.info.clone()).putShort(24, (short) m.state).array();
	}

	private void relay(Member from, int type, byte[] body) {
		for (Member o : members) {
			if (o != from) {
				send(o, type, body);
			}
		}
	}

	/** One frame in one write; a member whose connection failed is left to its own thread. */
	private static void send(Member m, int type, byte[] body) {
		try {
			m.socket.getOutputStream().write(ByteBuffer.allocate(4 + body.length).putInt(type).put(body).array());
		} catch (IOException ignored) {
		}
	}

	/** Latitude and longitude as two big-endian ints of 1e-7 degrees. */
	private static void putCoordinate(ByteBuffer b, double latitude, double longitude) {
		b.putInt((int) Math.round(latitude * 1e7)).putInt((int) Math.round(longitude * 1e7));
	}

	/** A string field of fixed width: its UTF-8 length + 0x8000, the bytes, zero padding. */
	private static void putString(ByteBuffer b, String s, int width) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		int start = b.position();
		b.putShort((short) (bytes.length - 32768)).put(bytes).position(start + width);
	}
}
