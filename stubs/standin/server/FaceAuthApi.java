// Part of the server stand-in (see PayServer): the face-auth web service (hdPhotoAuth, HTTPS on 443)
// that the face screens (com.elvetia) upload to. It reads the form {terminal_id, member_id, data_type,
// data_content, photo}: data_content is RSA with the app's private key (elvetia_170703_pri.pfx) over
// Base64 of {terminal_id, member_id, trans_id, trade_date, id_card, id_holder}; the stand-in decrypts it
// with the public certificate (elvetia_170703_pub.cer beside this file) and compares the photo with the
// face the ID register holds for id_card (Store.addCitizen). Answer: {success, data: {code, desc},
// errorMsg}; code "0" is a match.
// Its TLS certificate is made on start (keytool) for the stand-in's address, and this JVM is told to
// trust it (javax.net.ssl.trustStore), as a test device would have the stand-in's certificate installed.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class FaceAuthApi implements Api {

	static final int PORT = 443;
	static final String PATH = "/biology/v1/hdPhotoAuth";
	private static final String CERT = "stubs/standin/server/elvetia_170703_pub.cer";

	private final Store store;

	FaceAuthApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		if (path.startsWith(MerchantApi.PREFIX)) {
			return new MerchantApi(store).handle(path, params);
		}
		if (!PATH.equals(path)) {
			return Reply.notFound(path);
		}
		String terminalId = params.get("terminal_id"), memberId = params.get("member_id");
		JsonObject data;
		try {
			data = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(decrypt(params.get("data_content"))),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return answer(false, null, null, "data_content 解密失败");
		}
		if (terminalId == null || memberId == null || !terminalId.equals(MainApi.str(data, "terminal_id"))
				|| !memberId.equals(MainApi.str(data, "member_id"))) {
			return answer(false, null, null, "商户号或终端号不符");
		}
		String idCard = MainApi.str(data, "id_card"), idHolder = MainApi.str(data, "id_holder");
		byte[] photo;
		try {
			photo = Base64.getMimeDecoder().decode(params.getOrDefault("photo", ""));
		} catch (IllegalArgumentException e) {
			photo = new byte[0];
		}
		if (photo.length == 0) {
			return answer(false, null, null, "缺少照片");
		}
		String registeredName = idCard == null ? null : store.citizenNames.get(idCard.toUpperCase());
		if (registeredName == null) {
			return answer(true, "2", "身份证号码不存在", null);
		}
		if (!registeredName.equals(idHolder)) {
			return answer(true, "3", "姓名与身份证号码不一致", null);
		}
		if (!Arrays.equals(store.citizenFaces.get(idCard.toUpperCase()), photo)) {
			return answer(true, "1", "人脸比对不通过, 非本人", null);
		}
		return answer(true, "0", "认证通过", null);
	}

	private static Reply answer(boolean success, String code, String desc, String errorMsg) {
		JsonObject all = new JsonObject();
		all.addProperty("success", success);
		if (success) {
			JsonObject data = new JsonObject();
			data.addProperty("code", code);
			data.addProperty("desc", desc);
			all.add("data", data);
		} else {
			all.addProperty("errorMsg", errorMsg);
		}
		return Reply.json(all);
	}

	/** RSA blocks of the key's size, each decrypted with the public key, joined */
	private static String decrypt(String base64) throws Exception {
		PublicKey key;
		try (InputStream in = new FileInputStream(CERT)) {
			key = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
		byte[] encrypted = Base64.getDecoder().decode(base64);
		int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < encrypted.length; offset += block) {
			out.write(cipher.doFinal(encrypted, offset, Math.min(block, encrypted.length - offset)));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Starts the HTTPS server on the stand-in's address, port 443. */
	static HttpsServer listen(Store store) throws java.io.IOException {
		String host = System.getProperty("pay.server.host", "127.0.0.1");
		FaceAuthApi api = new FaceAuthApi(store);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(host, PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls(host)));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			byte[] body;
			int status = 200;
			try {
				Map<String, String> params = PayServer.form(exchange.getRequestURI().getRawQuery());
				String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				params.putAll(PayServer.form(text));
				params.put(PayServer.RAW_BODY, text);
				Reply reply = api.handle(exchange.getRequestURI().getPath(), params);
				status = reply.status;
				body = reply.body;
				exchange.getResponseHeaders().set("Content-Type", reply.type);
			} catch (Exception e) {
				PayServer.log("error: " + e);
				status = 500;
				body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	private static SSLContext tlsContext;

	/** a key and self-signed certificate for host (and localhost, the name a reverse lookup of 127.0.0.1 gives the
	 * HTTP client), made with keytool once a JVM (it reads its trust store once); this JVM trusts it */
	private static synchronized SSLContext tls(String host) throws java.io.IOException {
		if (tlsContext != null) {
			return tlsContext;
		}
		try {
			File dir = java.nio.file.Files.createTempDirectory("face-auth-standin").toFile();
			File keys = new File(dir, "server.p12");
			char[] pwd = "standin".toCharArray();
			Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize",
					"2048", "-validity", "30", "-dname", "CN=" + host, "-ext", "SAN=ip:" + host + ",dns:localhost", "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", "standin").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new java.io.IOException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				ks.load(in, pwd);
			}
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, pwd);
			trust.setCertificateEntry("face-auth-standin", ks.getCertificate("server"));
			File trustFile = new File(dir, "trust.p12");
			try (OutputStream out = new FileOutputStream(trustFile)) {
				trust.store(out, pwd);
			}
			System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pwd);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tlsContext = ctx;
			return ctx;
		} catch (java.io.IOException e) {
			throw e;
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
	}
}
