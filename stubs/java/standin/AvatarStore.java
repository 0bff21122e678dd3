// Stand-in for the Aurora avatar server and its image host (AvtUrlDef, DownloadImageHttpCmd): a
// small working store. upload.php keeps an uploaded image under "<auroraId>.<suffix>" with its
// LastModified, getinfos.php answers per key from the store, and GET /<key>.jpg serves the image.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AvatarStore implements HttpHandler {
	private static final class Image {
		final byte[] data;
		final long lastModified;

		Image(byte[] data, long lastModified) {
			this.data = data;
			this.lastModified = lastModified;
		}
	}

	private final Map<String, Image> images = new ConcurrentHashMap<String, Image>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/upload.php")) {
				upload(exchange);
			} else if (path.equals("/getinfos.php")) {
				getInfos(exchange);
			} else {
				Image image = path.endsWith(".jpg") ? images.get(path.substring(1, path.length() - 4)) : null;
				if (image == null) {
					StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					StandInServer.reply(exchange, 200, "image/jpeg", image.data);
				}
			}
		} catch (JSONException e) {
			StandInServer.reply(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Multipart: auroraId, openToken, suffix and one image part; all must be there. */
	private void upload(HttpExchange exchange) throws IOException, JSONException {
		Map<String, byte[]> parts = StandInServer.fields(exchange);
		String auroraId = StandInServer.text(parts.get("auroraId"));
		String openToken = StandInServer.text(parts.get("openToken"));
		String suffix = StandInServer.text(parts.get("suffix"));
		byte[] data = parts.get("image");
		JSONObject reply = new JSONObject();
		if (auroraId.isEmpty() || openToken.isEmpty() || suffix.isEmpty() || data == null || data.length == 0) {
			reply.put("ret", -1);
		} else {
			String key = auroraId + "." + suffix;
			Image image;
			synchronized (images) {
				// Each upload is newer than the one before, also within the same millisecond.
				Image old = images.get(key);
				image = new Image(data, Math.max(System.currentTimeMillis(), old == null ? 0 : old.lastModified + 1));
				images.put(key, image);
			}
			reply.put("ret", 0);
			reply.put("LastModified", image.lastModified);
			reply.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + key + ".jpg");
		}
		StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Form field Keys: a JSON array of keys; each key answers its own ret and LastModified. */
	private void getInfos(HttpExchange exchange) throws IOException, JSONException {
		String keys = StandInServer.params(exchange).get("Keys");
		JSONObject reply = new JSONObject();
		if (keys == null) {
			reply.put("ret", -1);
		} else {
			reply.put("ret", 0);
			JSONArray array = new JSONArray(keys);
			for (int i = 0; i < array.length(); i++) {
				Image image = images.get(array.getString(i));
				JSONObject info = new JSONObject();
				info.put("ret", image == null ? -1 : 0);
				if (image != null) {
					info.put("LastModified", image.lastModified);
				}
				reply.put(array.getString(i), info);
			}
		}
		StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
