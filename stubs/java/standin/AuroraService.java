// Stand-in for the Aurora account server (AuroraUrlDef, api.example hosts): /account/login swaps a
// Kala openId/openToken for an Aurora id, one per openId, when the pair is a live session of the
// Kala user API stand-in; /trade/charge gives a signed-in player (an Aurora id it gave, with the
// openToken of that player's live Kala session) a new order, ret 0 and its tradeId; anything else
// is refused as not signed in (-1001). Payment is not its business.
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
	private int lastTrade = 0;

	AuroraService(KalaUserService kala) {
		this.kala = kala;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/account/login") && !path.equals("/trade/charge")) {
			StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> params = StandInServer.params(exchange);
		String openId = path.equals("/trade/charge") ? openIdOf(params.get("auroraId")) : params.get("openId");
		JSONObject reply = new JSONObject();
		try {
			if (kala.session(openId, params.get("openToken")) == null) {
				reply.put("ret", -1001);
			} else if (path.equals("/trade/charge")) {
				synchronized (auroraIds) {
					reply.put("ret", 0).put("tradeId", "trade." + params.get("auroraId") + "." + ++lastTrade);
				}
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

	/** The openId the Aurora id was given for, or null. */
	private String openIdOf(String auroraId) {
		synchronized (auroraIds) {
			for (Map.Entry<String, String> entry : auroraIds.entrySet()) {
				if (entry.getValue().equals(auroraId)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
}
