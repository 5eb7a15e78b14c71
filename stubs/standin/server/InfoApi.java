// Part of the server stand-in (see PayServer): the information server (*.ashx answered {isSure, result})
// and the images it names. Regular.ashx?BankCode= gives the bank's message rule (the regular expressions
// of its messages "您尾号1234的卡12月13日10:05工资收入5,000.00元，余额12,345.67元。【工商银行】", and its logo).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class InfoApi implements Api {

	private final Store store;

	InfoApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) throws IOException {
		if (path.equals("/Information.ashx") || path.equals("/InformationDetail.ashx")) {
			return new NoticeApi(store).handle(path, params);
		}
		if (CreditCardApi.handles(path)) {
			return new CreditCardApi(store).handle(path, params);
		}
		if (path.equals("/Advert.ashx")) {
			JsonObject rep = new JsonObject();
			synchronized (store) {
				if (store.adverts.isEmpty()) {
					rep.addProperty("isSure", "0");
				} else {
					String[] ad = store.adverts.get(store.adverts.size() - 1);
					JsonObject result = new JsonObject();
					result.addProperty("image", ad[0]);
					result.addProperty("outurl", ad[1]);
					result.addProperty("content", ad[2]);
					rep.addProperty("isSure", "1");
					rep.add("result", result);
				}
			}
			return Reply.json(rep);
		}
		if (path.equals("/Regular.ashx")) { // {isSure, result: [the rule of the bank of that code]}
			JsonArray result = new JsonArray();
			for (String[] bank : CreditCardApi.BANKS) {
				if (bank[1].equals(params.get("BankCode"))) {
					JsonObject rule = new JsonObject();
					rule.addProperty("BankCode", bank[1]);
					rule.addProperty("BankName", bank[0]);
					rule.addProperty("Tail", "(?<=尾号)\\d{4}");
					rule.addProperty("TranTime", "\\d{1,2}月\\d{1,2}日\\d{2}:\\d{2}");
					rule.addProperty("Income", "(?<=\\d{2}:\\d{2})\\D*?收入");
					rule.addProperty("Cost", "(?<=\\d{2}:\\d{2})\\D*?支出");
					rule.addProperty("TranAmount", "(?<=收入|支出)[\\d,]+\\.\\d{2}");
					rule.addProperty("Balance", "(?<=余额)[\\d,]+\\.\\d{2}");
					rule.addProperty("BankPicUrl", "bank/" + bank[1] + ".png");
					result.add(rule);
				}
			}
			JsonObject rep = new JsonObject();
			rep.addProperty("isSure", result.size() == 0 ? "0" : "1");
			rep.add("result", result);
			return Reply.json(rep);
		}
		if (path.equals("/fir/latest.json")) {
			// the release in the form of a FIR version check: name, version, versionShort, changelog, install_url
			synchronized (store) {
				if (store.release == null) {
					return Reply.notFound(path);
				}
				JsonObject rep = new JsonObject();
				rep.addProperty("name", store.release[0]);
				rep.addProperty("version", Integer.parseInt(store.release[1]));
				rep.addProperty("versionShort", store.release[2]);
				rep.addProperty("changelog", store.release[3]);
				rep.addProperty("install_url", "http://" + System.getProperty("pay.server.host", "127.0.0.1") + ":" + PayServer.INFO_PORT + "/fir/download/" + store.release[2] + ".apk");
				return Reply.json(rep);
			}
		}
		for (String[] bank : CreditCardApi.BANKS) {
			if (path.equals("/bank/" + bank[1] + ".png")) {
				return new Reply(200, "image/png", png(bank[1].hashCode()));
			}
		}
		synchronized (store) {
			for (String[] ad : store.adverts) {
				if (path.equals("/" + ad[0])) {
					return new Reply(200, "image/png", png(ad[0].hashCode()));
				}
			}
		}
		return Reply.notFound(path);
	}

	/** a small solid image in a colour of its own */
	static byte[] png(int seed) throws IOException {
		int w = 32, h = 32;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (seed >> 16);
				raw[i + 1] = (byte) (seed >> 8);
				raw[i + 2] = (byte) seed;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
