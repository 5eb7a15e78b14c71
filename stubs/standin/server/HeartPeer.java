// Part of the server stand-in (see PayServer): the UDP peer of the app's heartbeat service
// (ServerHeartService) and of its notice acknowledgements. On port 8090 it takes the service's
// DES-encrypted `len|command|json` packets: login (phone and password, checked against the
// stand-in's users), hbsend
// (answered hbreceive) and inforeceive (the acknowledgement of a pushed bank message); pushInfo sends
// a logged-in phone an `info` bank message. On port 60051 it takes the plain message ids the notice
// screens send back once a pushed notice is read.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HeartPeer {

	static final int HEART_PORT = 8090, ACK_PORT = 60051;
	/** the key the heartbeat service encrypts with */
	private static final String KEY = "CHANGEME";

	private static HeartPeer instance;

	private final Store store;
	private final DatagramSocket heart, ack;
	/** phone -> the address its service sends from, once logged in */
	private final Map<String, SocketAddress> clients = new ConcurrentHashMap<String, SocketAddress>();
	private final Map<String, Integer> heartbeats = new ConcurrentHashMap<String, Integer>();
	private final List<String> received = new ArrayList<String>();
	private final List<String> noticeAcks = new ArrayList<String>();
	private int nextCode = 1;

	private HeartPeer(Store store) throws IOException {
		this.store = store;
		String host = System.getProperty("pay.server.host", "127.0.0.1");
		heart = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), HEART_PORT));
		ack = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), ACK_PORT));
		thread("heartbeat peer", heart, this::onHeart);
		thread("notice acknowledgements", ack, (packet, text) -> {
			synchronized (noticeAcks) {
				noticeAcks.add(text);
			}
			PayServer.log("notice read: " + text);
		});
	}

	static synchronized HeartPeer start(Store store) throws IOException {
		if (instance == null) {
			instance = new HeartPeer(store);
		}
		return instance;
	}

	static synchronized void stop() {
		if (instance != null) {
			instance.heart.close();
			instance.ack.close();
			instance = null;
		}
	}

	/** the running peer (PayServer.start starts it) */
	public static synchronized HeartPeer get() {
		return instance;
	}

	public void reset() {
		clients.clear();
		heartbeats.clear();
		synchronized (received) {
			received.clear();
		}
		synchronized (noticeAcks) {
			noticeAcks.clear();
		}
	}

	public boolean loggedIn(String phone) {
		return clients.containsKey(phone);
	}

	public int heartbeats(String phone) {
		Integer n = heartbeats.get(phone);
		return n == null ? 0 : n;
	}

	/** whether the app acknowledged the bank message with this code */
	public boolean acknowledged(String messageCode) {
		synchronized (received) {
			return received.contains(messageCode);
		}
	}

	/** the message ids the notice screens sent back */
	public List<String> noticeAcks() {
		synchronized (noticeAcks) {
			return new ArrayList<String>(noticeAcks);
		}
	}

	/**
	 * Sends a logged-in phone a bank message (as the bank's SMS forwarded by the server) and returns
	 * its message code, or null when that phone's service is not logged in.
	 */
	public String pushInfo(String phone, String message) throws Exception {
		SocketAddress to = clients.get(phone);
		if (to == null) {
			return null;
		}
		String code;
		synchronized (this) {
			code = String.format("M%06d", nextCode++);
		}
		JsonObject json = new JsonObject();
		json.addProperty("Phone", phone);
		json.addProperty("MessageCode", code);
		json.addProperty("Message", message);
		send(to, "info", json);
		return code;
	}

	private void onHeart(DatagramPacket packet, String text) throws Exception {
		String plain = des(Cipher.DECRYPT_MODE, text.trim());
		String[] parts = plain.split("\\|", 3);
		if (parts.length != 3 || !parts[0].equals(String.format("%04d", parts[1].length() + parts[2].getBytes(StandardCharsets.UTF_8).length + 2))) {
			PayServer.log("heartbeat peer: bad frame " + plain);
			return;
		}
		JsonObject json = JsonParser.parseString(parts[2]).getAsJsonObject();
		switch (parts[1]) {
		case "login": {
			String phone = json.has("username") && !json.get("username").isJsonNull() ? json.get("username").getAsString() : "";
			String password = json.has("password") && !json.get("password").isJsonNull() ? json.get("password").getAsString() : "";
			Store.Account a = store.users.get(phone);
			boolean ok = a != null && store.passwordMatches(a, Store.md5(password));
			if (ok) {
				clients.put(phone, packet.getSocketAddress());
			}
			JsonObject rep = new JsonObject();
			rep.addProperty("code", ok ? 0 : 1);
			rep.addProperty("message", ok ? "登录成功" : "用户名或密码错误");
			send(packet.getSocketAddress(), "login", rep);
			break;
		}
		case "hbsend": {
			String phone = json.has("yid") && !json.get("yid").isJsonNull() ? json.get("yid").getAsString() : "";
			if (clients.containsKey(phone)) {
				heartbeats.merge(phone, 1, Integer::sum);
				send(packet.getSocketAddress(), "hbreceive", new JsonObject());
			}
			break;
		}
		case "inforeceive":
			synchronized (received) {
				received.add(json.get("messagecode").getAsString());
			}
			break;
		default:
			PayServer.log("heartbeat peer: unknown command " + parts[1]);
		}
	}

	private void send(SocketAddress to, String command, JsonObject json) throws Exception {
		String body = "|" + command + "|" + json;
		String frame = String.format("%04d", body.getBytes(StandardCharsets.UTF_8).length) + body;
		byte[] data = des(Cipher.ENCRYPT_MODE, frame).getBytes(StandardCharsets.US_ASCII);
		heart.send(new DatagramPacket(data, data.length, to));
	}

	interface Handler {
		void handle(DatagramPacket packet, String text) throws Exception;
	}

	private static void thread(String name, DatagramSocket socket, Handler handler) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			while (!socket.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					handler.handle(packet, new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					if (!socket.isClosed()) {
						PayServer.log(name + ": " + e);
					}
				}
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	/** DES/CBC/PKCS5Padding, the key's first 8 bytes as key and vector, cipher text in lower-case hex */
	private static String des(int mode, String text) throws Exception {
		byte[] key = Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
		if (mode == Cipher.ENCRYPT_MODE) {
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		byte[] in = new byte[text.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
	}
}
