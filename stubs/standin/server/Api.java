// Part of the server stand-in (see PayServer): one server's requests.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

interface Api {

	Reply handle(String path, Map<String, String> params) throws Exception;

	final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(JsonObject json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound(String path) {
			return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}
}
