// Stand-in for the app's servers, which cannot be had here: a small HTTP server on this machine that
// serves the requests the app sends, in the formats the app reads, from state it keeps in memory.
// It listens on this machine (pay.server.host, 127.0.0.1 by default) at the ports the code names; the app reaches it through the pay.server.host
// setting (see Urls.address). Run alone: java -cp <classpath> standin.server.PayServer
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PayServer {

	/** main server (MyHttpClient.post), partner server (post_wang_new, get3), information server (*.ashx) */
	static final int MAIN_PORT = 8021, PARTNER_PORT = 8049, INFO_PORT = 60063;

	/** the name under which a handler finds the request body as sent (a JSON post); form() never yields an empty name */
	static final String RAW_BODY = "";

	private static PayServer instance;

	final Store store = new Store();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** Starts the stand-in once for this JVM and returns it. */
	public static synchronized PayServer start() throws IOException {
		if (instance == null) {
			PayServer server = new PayServer();
			server.listen(MAIN_PORT, new MainApi(server.store, new RealNameModule(server.store), new ReaderModule(server.store),
					new BillModule(server.store), new PaymentModule(server.store), new RecordsModule(server.store),
					new TransferModule(server.store)));
			server.listen(PARTNER_PORT, new PartnerApi(server.store));
			server.listen(INFO_PORT, new InfoApi(server.store));
			server.listen(ElprojectApi.PORT, new ElprojectApi(server.store));
			server.listen(ElprojectApi.PROTOCOL_PORT, new ElprojectApi(server.store));
			server.listen(NoticeApi.PORT, new NoticeApi(server.store));
			HeartPeer.start(server.store);
			server.listen(MerchantApi.PORT, new MerchantApi(server.store));
			server.listen(CardAuthApi.PORT, new CardAuthApi(server.store));
			server.listen(CallbackApi.PORT, new CallbackApi(server.store));
			server.listen(AuthPhotoApi.PORT, new AuthPhotoApi(server.store));
			server.servers.add(FaceAuthApi.listen(server.store));
			instance = server;
		}
		return instance;
	}

	/** Stops listening, as a server that went away. */
	public static synchronized void stop() {
		if (instance != null) {
			for (HttpServer server : instance.servers) {
				server.stop(0);
			}
			HeartPeer.stop();
			instance = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		log("listening on 127.0.0.1:" + MAIN_PORT + ", " + PARTNER_PORT + ", " + INFO_PORT);
	}

	/** Forgets every user, code and session, as a fresh server. */
	public void reset() {
		store.clear();
	}

	/** The last SMS code sent to a phone, as the stand-in's log shows it. */
	public String smsCode(String phone) {
		return store.smsCodes.get(phone);
	}

	/** Adds an account directly, as the operators of the real server would. */
	public void addUser(String phone, String name, String password, int userType) {
		store.addUser(phone, name, Store.md5(password), userType);
	}

	/** Registers a card reader, as the operators do when it leaves the factory: its terminal number
	 *  (the reader's KSN), master key (hex) and activation state (0 not activated, 1 activated, 3 none needed). */
	public Store.Terminal addTerminal(String termNo, String mainKeyHex, int activateStatus) {
		Store.Terminal t = new Store.Terminal();
		t.termNo = termNo;
		t.mainKey = mainKeyHex;
		t.activateStatus = activateStatus;
		store.terminals.put(termNo, t);
		return t;
	}

	/** Binds a reader to a user directly, as if bound earlier. */
	public void bindTerminal(String phone, String termNo) {
		store.bind(phone, termNo);
	}

	public java.util.List<String> boundTerminals(String phone) {
		return store.boundTerminals(phone);
	}

	public Store store() {
		return store;
	}

	public Store.Account account(String phone) {
		return store.users.get(phone);
	}

	private void listen(int port, final Api api) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("pay.server.host", "127.0.0.1"), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				params.putAll(form(body));
				params.put(RAW_BODY, body);
				Api.Reply reply = api.handle(exchange.getRequestURI().getPath(), params);
				send(exchange, reply.status, reply.type, reply.body);
			} catch (Exception e) {
				log("error: " + e);
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		servers.add(server);
	}

	static void log(String msg) {
		System.out.println("[server stand-in] " + msg);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
