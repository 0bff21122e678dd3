// Stand-in for the Aurora account server (AuroraUrlDef, api.example hosts): /account/login swaps a
// Kala openId/openToken for an Aurora id, one per openId, when the pair is a live session of the
// Kala user API stand-in; anything else is refused as not signed in (-1001).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AuroraService implements HttpHandler {
	private final KalaUserService kala;
	private final Map<String, String> auroraIds = new HashMap<String, String>(); // openId -> auroraId

	AuroraService(KalaUserService kala) {
		this.kala = kala;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/account/login")) {
			StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> params = StandInServer.params(exchange);
		String openId = params.get("openId");
		JSONObject reply = new JSONObject();
		try {
			if (kala.session(openId, params.get("openToken")) == null) {
				reply.put("ret", -1001);
			} else {
				synchronized (auroraIds) {
					if (!auroraIds.containsKey(openId)) {
						auroraIds.put(openId, String.valueOf(700001 + auroraIds.size()));
					}
					reply.put("ret", 0).put("auroraId", auroraIds.get(openId));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
