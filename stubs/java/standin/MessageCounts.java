// Stand-in for the Kala BBS API's message counts (KLAppHandler.getMessageCountSdk and
// cleanMessageCountSdk): per player (the uid every request carries) the unread FAQ answers
// ("question") and forum messages ("bbs"). message/getMessageCount answers both,
// message/cleanMessageCount sets one kind (type) to zero, and message/addMessage (uid, type) is
// a new answer or forum message arriving for the player. Without a uid the player is not signed
// in (ret -6002).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageCounts implements HttpHandler {
	private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String uid = params.get("uid");
		String type = params.get("type");
		String path = exchange.getRequestURI().getPath();
		JSONObject reply = new JSONObject();
		try {
			if (uid == null || uid.isEmpty()) {
				reply.put("result", 0).put("ret", -6002).put("msg", "not signed in");
			} else if (path.equals("/message/getMessageCount")) {
				JSONObject data = new JSONObject();
				data.put("question", count(uid, "question"));
				data.put("bbs", count(uid, "bbs"));
				reply.put("result", 1).put("data", data);
			} else if (!"question".equals(type) && !"bbs".equals(type)) {
				reply.put("result", 0).put("ret", -1).put("msg", "unknown type");
			} else if (path.equals("/message/cleanMessageCount")) {
				counts.remove(uid + "/" + type);
				reply.put("result", 1);
			} else if (path.equals("/message/addMessage")) {
				counts.merge(uid + "/" + type, 1, Integer::sum);
				reply.put("result", 1);
			} else {
				StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private int count(String uid, String type) {
		Integer count = counts.get(uid + "/" + type);
		return count == null ? 0 : count;
	}
}
