// Part of the server stand-in (see PayServer): the face-check SDK's photo host, from which the app
// downloads the ID card photos named in the SDK's result (url_frontcard, url_backcard). It serves
// the photos put there (Store.putCardPhoto) by their path.
package standin.server;

import java.util.Map;

class AuthPhotoApi implements Api {

	static final int PORT = 8058;

	private final Store store;

	AuthPhotoApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		byte[] photo = store.cardPhotos.get(path);
		return photo == null ? Reply.notFound(path) : new Reply(200, "image/jpeg", photo);
	}
}
