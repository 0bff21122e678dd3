// Stand-in for the Kala pay API (ApiUrlDef.getPayApiUrl(): KLOverseaPayHandler, KLGooglePlayBuyMgr,
// KLGooglePlayMgr, KLPayHandler). The player is the uid of the live session of the Kala user API
// stand-in that the request's openId/openToken name; without one the answer is ret -6002 (not
// signed in). googlePlay/createOrder makes an order for the productId and answers its id as
// data.vouchCode; googlePlay/receiveResult accepts a Google Play purchase (notifyData) whose
// developerPayload names an order it made for that product and not yet delivered, and credits that
// order's player 100 coins; order/getLeftGolds answers the player's balance as leftKCoin. Results:
// result 1, or result 0 with ret and msg.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class KalaPayService implements HttpHandler {
	private static final int COINS_PER_ORDER = 100;

	private static final class Order {
		final String uid;
		final String productId;
		boolean delivered;

		Order(String uid, String productId) {
			this.uid = uid;
			this.productId = productId;
		}
	}

	private final KalaUserService kala;
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<String, Integer> balances = new HashMap<String, Integer>();

	KalaPayService(KalaUserService kala) {
		this.kala = kala;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			reply = answer(exchange.getRequestURI().getPath(), StandInServer.params(exchange)).toString();
		} catch (JSONException e) {
			reply = "{\"result\":0,\"ret\":-1,\"msg\":\"bad request\"}";
		}
		StandInServer.reply(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONObject session = kala.session(params.get("openId"), params.get("openToken"));
		String uid = session == null ? null : session.getString("uid");
		if (path.equals("/googlePlay/receiveResult")) {
			receiveResult(new JSONObject(String.valueOf(params.get("notifyData"))), reply);
		} else if (uid == null) {
			fail(reply, -6002, "not signed in");
		} else if (path.equals("/googlePlay/createOrder") && !isEmpty(params.get("productId"))) {
			String orderId = "order." + (orders.size() + 1);
			orders.put(orderId, new Order(uid, params.get("productId")));
			reply.put("result", 1);
			reply.put("data", new JSONObject().put("vouchCode", orderId));
		} else if (path.equals("/order/getLeftGolds")) {
			reply.put("result", 1);
			reply.put("leftKCoin", balance(uid));
		} else {
			fail(reply, -1, "bad request");
		}
		return reply;
	}

	private void receiveResult(JSONObject purchase, JSONObject reply) throws JSONException {
		String orderId = purchase.optString("developerPayload");
		Order order = orders.get(orderId);
		if (order == null || !order.productId.equals(purchase.optString("productId"))) {
			fail(reply, -1, "unknown order");
		} else if (order.delivered) {
			fail(reply, -1, "order already delivered");
		} else {
			order.delivered = true;
			int balance = balance(order.uid) + COINS_PER_ORDER;
			balances.put(order.uid, balance);
			reply.put("result", 1);
			reply.put("orderId", orderId);
			reply.put("productId", order.productId);
			reply.put("leftKCoin", balance);
		}
	}

	private int balance(String uid) {
		return balances.containsKey(uid) ? balances.get(uid) : 0;
	}

	private static void fail(JSONObject reply, int ret, String msg) throws JSONException {
		reply.put("result", 0);
		reply.put("ret", ret);
		reply.put("msg", msg);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
