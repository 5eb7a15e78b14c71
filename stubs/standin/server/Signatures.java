// Part of the server stand-in (see PayServer): the signature images of the main server, GET
// /mpcctp/sign/<prdordNo>.png, the PNG a payment's UPLOAD_SIGNTURE sent (Base64, kept in
// Store.Payment.signature). TRADE_INFO names it in each row's signurl, relative to /mpcctp/.
package standin.server;

import java.util.Base64;

final class Signatures {

	static final String DIR = "sign/";

	private Signatures() {
	}

	/** the path of the payment's signature under /mpcctp/, or null when it was not signed */
	static String url(Store.Payment p) {
		return p.signature == null ? null : DIR + p.prdordNo + ".png";
	}

	/** the image at /mpcctp/name, or 404 when no payment has that signature */
	static Api.Reply image(Store store, String name) {
		for (Store.Payment p : store.payments) {
			if (name.equals(url(p))) {
				return new Api.Reply(200, "image/png", Base64.getDecoder().decode(p.signature));
			}
		}
		return Api.Reply.notFound("/mpcctp/" + name);
	}
}
