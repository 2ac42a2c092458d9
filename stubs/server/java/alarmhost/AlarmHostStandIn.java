/*
 * Stand-in for the alarm host and its servers, not the real device: one host's state kept in
 * memory (device id, arm mode, Wi-Fi it was given, host settings, phone numbers, timers,
 * accessories, the inside siren, pending alarm, alarm history, users), answering the app's commands
 * on the three TCP ports that com.demo.constant.Constant names (the main-address server, the server
 * and the device's own port) and the UDP search. JDK only. Replies take the form that the app's
 * screens parse; each is computed from the state, so a setting one command changes is what the next
 * query returns.
 *
 * Run: java stubs/server/java/alarmhost/AlarmHostStandIn.java [address [device id]]
 */
package alarmhost;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AlarmHostStandIn {

	public static final int TCP_SERVER_PORT = 30008;
	public static final int TCP_SERVER_PORT1 = 30010;
	public static final int DEVICE_PORT = 60003;
	public static final int UDP_BROAD_PORT = 20009;
	public static final int UDP_LOCAL_PORT = 20010;

	/** Replies go from the host to the phone, so "SC" where the phone's commands say "CS". */
	static final String REPLY = "CGWPSC";
	static final String UDP_ASK = "CGW100CSUDPGETID#";
	static final String UDP_REPLY = "CGW100SCUDP";
	/** 50 records of 18 characters keep the history reply inside the app's 1024-byte read. */
	static final int MAX_HISTORY = 50;
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** One accessory: code, type (00 door, 01 infrared, others all day), radio address. */
	static class Fit {
		String code, type, address, join = "1", zoneType;

		Fit(String code, String type, String address, String zoneType) {
			this.code = code;
			this.type = type;
			this.address = address;
			this.zoneType = zoneType;
		}
	}

	// ---------------------------- the host's state ----------------------------
	private final String id;
	private String code = "0000";
	private String mode = "0";
	private String wifiSsid = "", wifiPassword = "";
	private long clockOffset = 0;
	/** Settings fields 0 to 5 (3+1+1+1+1+1 characters). */
	private String settingsHead = "03001113";
	private String[] phones = { "", "", "", "", "", "" };
	/** Settings fields 6 to 16 (2, six of 1, 3, 3, 2, 2 characters). */
	private String settingsTail = "101015010300304005";
	/** Six timers of 13 characters: on flag, HHmm, action (1 arm, 0 disarm), seven weekdays. */
	private String[] timers = new String[6];
	/** Inside siren: on, sounds on disarm, ring minutes. */
	private String ring = "103";
	private List<Fit> fits = new ArrayList<Fit>();
	/** Accessory, zone and type of the alarm not yet removed, or null. */
	private String pending;
	private List<String> history = new ArrayList<String>();
	private Set<String> users = new LinkedHashSet<String>();
	private Set<String> removed = new LinkedHashSet<String>();

	// ---------------------------- network ----------------------------
	private String address;
	private int serverPort;
	private int udpLocalPort;
	private List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private DatagramSocket udp;
	private final List<Socket> clients = new ArrayList<Socket>();

	public AlarmHostStandIn() {
		this("10203040");
	}

	/** deviceId: the host's eight-digit id; commands name it with "00" appended. */
	public AlarmHostStandIn(String deviceId) {
		if (!deviceId.matches("\\d{8}")) {
			throw new IllegalArgumentException("device id must be 8 digits: " + deviceId);
		}
		id = deviceId;
		for (int i = 0; i < timers.length; i++) {
			timers[i] = "0" + "0000" + (i % 2 == 0 ? "1" : "0") + "0000000";
		}
		fits.add(new Fit("00", "00", "A10001", "1"));
		fits.add(new Fit("01", "01", "A10002", "2"));
		fits.add(new Fit("02", "02", "A10003", "0"));
	}

	public static void main(String[] args) throws Exception {
		AlarmHostStandIn host = new AlarmHostStandIn(args.length > 1 ? args[1] : "10203040");
		host.start(args.length > 0 ? args[0] : "127.0.0.1");
		System.out.println("alarm host " + host.id + " on " + host.address + ": TCP " + TCP_SERVER_PORT + ", "
				+ TCP_SERVER_PORT1 + ", " + DEVICE_PORT + ", UDP " + UDP_BROAD_PORT);
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Listens on address with the ports that Constant names. */
	public void start(String address) throws IOException {
		start(address, TCP_SERVER_PORT, TCP_SERVER_PORT1, DEVICE_PORT, UDP_BROAD_PORT, UDP_LOCAL_PORT);
	}

	/**
	 * serverPort is the server that the main-address reply names, serverPort1 the main-address
	 * server, devicePort the host's own port in AP mode; the UDP search comes to udpPort and is
	 * answered to udpLocalPort.
	 */
	public void start(String address, int serverPort, int serverPort1, int devicePort, int udpPort, int udpLocalPort)
			throws IOException {
		this.address = address;
		this.serverPort = serverPort;
		this.udpLocalPort = udpLocalPort;
		try {
			for (int port : new int[] { serverPort, serverPort1, devicePort }) {
				ServerSocket server = new ServerSocket();
				server.setReuseAddress(true);
				server.bind(new InetSocketAddress(address, port));
				servers.add(server);
				daemon(accept(server));
			}
			udp = new DatagramSocket(null);
			udp.setReuseAddress(true);
			udp.bind(new InetSocketAddress(address, udpPort));
			daemon(search());
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		for (ServerSocket server : servers) {
			close(server);
		}
		servers.clear();
		if (udp != null) {
			udp.close();
		}
		synchronized (clients) {
			for (Socket client : clients) {
				close(client);
			}
			clients.clear();
		}
	}

	// ---------------------------- the state, read ----------------------------

	public String getDeviceId() {
		return id;
	}

	public synchronized String getMode() {
		return mode;
	}

	public synchronized String getWifiSsid() {
		return wifiSsid;
	}

	public synchronized String getWifiPassword() {
		return wifiPassword;
	}

	/** Settings, phone numbers and timers, as the settings query returns them. */
	public synchronized String getSettings() {
		return settings();
	}

	/** Accessories, as the accessory list query returns them. */
	public synchronized String getAccessories() {
		return fitList();
	}

	/** Type, zone and time of each record, newest first. */
	public synchronized List<String> getHistory() {
		return new ArrayList<String>(history);
	}

	/** The phones' addresses that may log in. */
	public synchronized List<String> getUsers() {
		return new ArrayList<String>(users);
	}

	/**
	 * An accessory reports type (two digits, or F8 to FD): the host records it, keeps it as the
	 * pending alarm and tells every connected phone. A zone that is not armed raises no alarm for a
	 * two-digit type other than 00; false then, or for an unknown accessory.
	 */
	public boolean alarm(String fitCode, String type) {
		String notice;
		synchronized (this) {
			Fit fit = fit(fitCode);
			if (fit == null || (type.matches("\\d\\d") && !type.equals("00") && status(fit).equals("0"))) {
				return false;
			}
			pending = fitCode + fitCode + type;
			record(type, fitCode);
			notice = REPLY + "01" + code + id + "00" + pending;
		}
		synchronized (clients) {
			for (Socket client : clients) {
				try {
					send(client, notice);
				} catch (IOException e) {
					close(client);
				}
			}
		}
		return true;
	}

	// ---------------------------- commands ----------------------------

	/** The reply to one TCP command line (without its line end), or null for none. */
	public synchronized String answer(String line) {
		if (line.startsWith("CGC")) {
			return line.startsWith("CGC" + id) ? "CGS1" + len2(address) + address + len2("" + serverPort) + serverPort
					: "CGS0";
		}
		if (!line.startsWith("CGWPCS") || line.length() < 8) {
			return null;
		}
		String cmd = line.substring(6, 8);
		try {
			if (cmd.equals("48")) {
				return setWifi(line);
			}
			if (cmd.equals("49")) {
				return register(line);
			}
			String head = REPLY + cmd + line.substring(8, 12) + line.substring(12, 22);
			if (!line.substring(12, 22).equals(id + "00")) {
				return head + "F03";
			}
			String body = line.substring(22);
			if (cmd.equals("50")) {
				String user = user(body.substring(1), false);
				if (removed.contains(user)) {
					return head + "F00";
				}
				users.add(user);
				return head + "T" + len2(address) + address;
			} else if (cmd.equals("51")) {
				return parameter(head, body);
			} else if (cmd.equals("52")) {
				if (pending != null && pending.startsWith(body.substring(0, 2))) {
					pending = null;
				}
				return head + "1";
			} else if (cmd.equals("53")) {
				String type = new String[] { "F7", "F6", "FE" }[Integer.parseInt(body.substring(0, 1))];
				mode = body.substring(0, 1);
				if (mode.equals("0")) {
					pending = null;
				}
				record(type, "00");
				return head + "1";
			} else if (cmd.equals("54")) {
				return head + mode + "1" + (pending == null ? "0" : "1" + pending);
			} else if (cmd.equals("55")) {
				int len = Integer.parseInt(body.substring(0, 2));
				if (!body.substring(2, 2 + len).equals(wifiPassword)) {
					return head + "F";
				}
				removed.addAll(users);
				users.clear();
				return head + "T";
			} else if (cmd.equals("58")) {
				setClock(body);
				return head + "T";
			}
			return head + "F99";
		} catch (RuntimeException e) {
			return REPLY + cmd + (line + "0000000000000000").substring(8, 22) + "F99";
		} catch (ParseException e) {
			return REPLY + cmd + line.substring(8, 22) + "F99";
		}
	}

	/** The reply to one UDP search, or null when it is none. */
	public synchronized String answerUdp(String packet) {
		if (!packet.startsWith(UDP_ASK) || !packet.endsWith("#")) {
			return null;
		}
		String rest = packet.substring(UDP_ASK.length(), packet.length() - 1);
		int cut = rest.indexOf('#');
		if (cut < 0) {
			return null;
		}
		wifiSsid = rest.substring(0, cut);
		wifiPassword = rest.substring(cut + 1);
		return UDP_REPLY + id + code;
	}

	/**
	 * SetWiFi: two-digit UTF-8 byte length, SSID, security "3", two-digit length, password, local
	 * time. Answers the id and 1, or 0 for an empty SSID.
	 */
	private String setWifi(String line) throws ParseException {
		int bytes = Integer.parseInt(line.substring(8, 10));
		int i = 10;
		for (int n = 0; n < bytes;) {
			int c = line.codePointAt(i);
			n += new String(Character.toChars(c)).getBytes(UTF8).length;
			i += Character.charCount(c);
		}
		String ssid = line.substring(10, i);
		int len = Integer.parseInt(line.substring(i + 1, i + 3));
		String password = line.substring(i + 3, i + 3 + len);
		setClock(line.substring(i + 3 + len));
		if (ssid.length() == 0) {
			return REPLY + "48" + id + "00" + "0";
		}
		wifiSsid = ssid;
		wifiPassword = password;
		return REPLY + "48" + id + "00" + "1";
	}

	/** Registration of a phone: id, "1", local time, then the phone's push ids and address. */
	private String register(String line) {
		if (!line.substring(8, 16).equals(id)) {
			return REPLY + "49" + line.substring(8, 16) + "00" + "F";
		}
		String user = user(line.substring(32), true);
		removed.remove(user);
		users.add(user);
		return REPLY + "49" + id + "00" + "T" + len2(address) + address;
	}

	/**
	 * The phone's address from a login or registration: a total of unpadded width, three fields of
	 * two-digit length and text (push channel, push user, language), then the address up to "$"
	 * ("00" before it on registration). The total counts an empty push field as 2.
	 */
	private static String user(String text, boolean registration) {
		for (int w = 1; w <= 3; w++) {
			try {
				int total = Integer.parseInt(text.substring(0, w));
				int i = w;
				int sum = 6;
				for (int f = 0; f < 3; f++) {
					int len = Integer.parseInt(text.substring(i, i + 2));
					sum += (f < 2 && len == 0) ? 2 : len;
					i += 2 + len;
				}
				if (sum == total) {
					String user = text.substring(i, text.indexOf('$', i));
					return registration ? user.substring(0, user.length() - 2) : user;
				}
			} catch (RuntimeException e) {
				// not this width
			}
		}
		throw new IllegalArgumentException("no phone address");
	}

	/** Queries and settings: four-digit length of type and data, two-digit type, data. */
	private String parameter(String head, String body) {
		int len = Integer.parseInt(body.substring(0, 4));
		String type = body.substring(4, 6);
		String data = body.substring(6, 4 + len);
		String reply = head + type;
		if (type.equals("00")) {
			return reply + settings();
		} else if (type.equals("01")) {
			if (data.substring(2, 4).equals("11")) {
				return reply + ring;
			}
			Fit fit = fit(data.substring(0, 2));
			return fit == null ? head + "F99" : reply + status(fit) + fit.join + fit.zoneType + fit.join;
		} else if (type.equals("02")) {
			setSettings(data);
			return reply + "1";
		} else if (type.equals("03")) {
			String value = data.substring(4, 7);
			if (data.length() != 7 || !value.matches("\\d{3}")) {
				return head + "F99";
			}
			if (data.substring(2, 4).equals("11")) {
				ring = value;
				return reply + "1";
			}
			Fit fit = fit(data.substring(0, 2));
			if (fit == null || !fit.type.equals(data.substring(2, 4)) || value.charAt(1) > '1' || value.charAt(2) > '2') {
				return head + "F99";
			}
			fit.join = value.substring(1, 2);
			fit.zoneType = value.substring(2, 3);
			return reply + "1";
		} else if (type.equals("05")) {
			StringBuilder records = new StringBuilder(len2(history.size()));
			for (String record : history) {
				records.append(record);
			}
			return reply + records;
		} else if (type.equals("06")) {
			return reply + fitList();
		}
		return head + "F99";
	}

	private String settings() {
		StringBuilder s = new StringBuilder(settingsHead).append(phones.length);
		for (String phone : phones) {
			s.append(len2(phone)).append(phone);
		}
		s.append(settingsTail);
		for (String timer : timers) {
			s.append(timer);
		}
		return s.toString();
	}

	/** The settings in the form that settings() gives; nothing changes unless all of it reads. */
	private void setSettings(String data) {
		String newHead = data.substring(0, 8);
		String[] newPhones = new String[Integer.parseInt(data.substring(8, 9))];
		if (newPhones.length != phones.length) {
			throw new IllegalArgumentException("six phone numbers");
		}
		int i = 9;
		for (int k = 0; k < newPhones.length; k++) {
			int len = Integer.parseInt(data.substring(i, i + 2));
			newPhones[k] = data.substring(i + 2, i + 2 + len);
			i += 2 + len;
		}
		String newTail = data.substring(i, i + 18);
		i += 18;
		String[] newTimers = new String[timers.length];
		for (int k = 0; k < newTimers.length; k++) {
			newTimers[k] = data.substring(i, i + 13);
			i += 13;
		}
		if (i != data.length() || !(newHead + newTail).matches("\\d+")) {
			throw new IllegalArgumentException("settings length");
		}
		settingsHead = newHead;
		phones = newPhones;
		settingsTail = newTail;
		timers = newTimers;
	}

	/** Two-digit count, then per accessory code, joined (3) or not (0), type, status, address. */
	private String fitList() {
		StringBuilder s = new StringBuilder(len2(fits.size()));
		for (Fit fit : fits) {
			s.append(fit.code).append(fit.join.equals("1") ? "3" : "0").append(fit.type).append(status(fit))
					.append(fit.address);
		}
		return s.toString();
	}

	/**
	 * 0 disarmed, 1 armed, 2 armed at home. An accessory left out stays disarmed and an all-day
	 * zone (0) stays armed; in at-home mode only at-home zones (2) are armed.
	 */
	private String status(Fit fit) {
		if (!fit.join.equals("1")) {
			return "0";
		}
		if (fit.zoneType.equals("0") || mode.equals("1")) {
			return "1";
		}
		return mode.equals("2") && fit.zoneType.equals("2") ? "2" : "0";
	}

	private Fit fit(String fitCode) {
		for (Fit fit : fits) {
			if (fit.code.equals(fitCode)) {
				return fit;
			}
		}
		return null;
	}

	private void record(String type, String zone) {
		history.add(0, type + zone + new SimpleDateFormat("yyyyMMddHHmmss").format(now()));
		if (history.size() > MAX_HISTORY) {
			history.remove(MAX_HISTORY);
		}
	}

	/** The host's clock follows the phone's local time (yyyyMMddHHmmss and a weekday). */
	private void setClock(String time) throws ParseException {
		if (!time.matches("\\d{15}")) {
			throw new ParseException(time, 0);
		}
		clockOffset = new SimpleDateFormat("yyyyMMddHHmmss").parse(time.substring(0, 14)).getTime()
				- System.currentTimeMillis();
	}

	private Date now() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	private static String len2(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	private static String len2(String s) {
		return len2(s.length());
	}

	// ---------------------------- connections ----------------------------

	private Runnable accept(final ServerSocket server) {
		return new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						synchronized (clients) {
							clients.add(client);
						}
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
	}

	/** Commands end with "\r\n"; each gets its reply with the same line end. */
	private void serve(Socket client) {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				String command = new String(line.toByteArray(), UTF8).trim();
				line.reset();
				String reply = answer(command);
				if (reply != null) {
					send(client, reply);
				}
			}
		} catch (IOException e) {
			// the phone went away
		} finally {
			synchronized (clients) {
				clients.remove(client);
			}
			close(client);
		}
	}

	private static void send(Socket client, String reply) throws IOException {
		OutputStream out = client.getOutputStream();
		synchronized (out) {
			out.write((reply + "\r\n").getBytes(UTF8));
			out.flush();
		}
	}

	/** The search comes as GBK text and is answered to the sender's address on udpLocalPort. */
	private Runnable search() {
		return new Runnable() {
			@Override
			public void run() {
				byte[] data = new byte[1024];
				while (!udp.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(data, data.length);
						udp.receive(packet);
						String reply = answerUdp(new String(data, 0, packet.getLength(), "GBK"));
						if (reply != null) {
							byte[] bytes = reply.getBytes("GBK");
							udp.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), udpLocalPort));
						}
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run, "alarm host stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
