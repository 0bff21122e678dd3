// Stand-in for the Aurora server's order desk (TradeChargeHttpCmd, GET /trade/charge): a signed-in
// player's request (auroraId and openToken given) gets a new order, ret 0 and its tradeId; a
// request without them is refused with ret -1001 (not signed in). Payment is not its business.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

final class AuroraTradeService implements HttpHandler {
	private final AtomicInteger lastTrade = new AtomicInteger();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		JSONObject reply = new JSONObject();
		try {
			if (isEmpty(params.get("auroraId")) || isEmpty(params.get("openToken"))) {
				reply.put("ret", -1001);
			} else {
				reply.put("ret", 0);
				reply.put("tradeId", "trade." + params.get("auroraId") + "." + lastTrade.incrementAndGet());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
