// Stand-in for the Kala user API (KLDataHandler.getUserApiUrl, user.kala.example hosts): the
// session check, visitor sign-in, logout and the security-code image. Sign-in is not rebuilt: there
// are no accounts or passwords; a visitor account is made for each device id (uuid) it is given,
// and each sign-in issues a new session. A visitor sign-in without a device id must pass the
// security code (ret -6001): vcode.php makes a code and draws it, and the sign-in sent again with
// that code as imgVcode passes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class KalaUserService implements HttpHandler {
	/** segments a-g (top, top right, bottom right, bottom, bottom left, top left, middle) of each digit */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private static volatile String lastCode;

	private final Map<String, String> visitorOpenIds = new HashMap<String, String>(); // uuid -> openId
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>(); // openId -> session
	private final Set<String> codes = new HashSet<String>();
	private final Random random = new Random();
	private int lastUid = 1000;

	/** The code on the last security-code image made, as a player would read it. */
	public static String lastCodeForTest() {
		return lastCode;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StandInServer.params(exchange);
		try {
			JSONObject reply;
			if (path.equals("/account/checklogin")) {
				JSONObject session = session(params.get("openId"), params.get("openToken"));
				reply = session != null ? session : error(-6002);
			} else if (path.equals("/account/logout")) {
				reply = end(params.get("openId"), params.get("openToken")) ? new JSONObject().put("result", 1) : error(-6002);
			} else if (path.equals("/register/visitorLogin")) {
				reply = visitorLogin(params.get("uuid"), params.get("imgVcode"));
			} else if (path.equals("/vcode.php")) {
				StandInServer.reply(exchange, 200, "image/png", codeImage());
				return;
			} else {
				StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			StandInServer.reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The live session of openId when openToken is its token, else null (also asked by AuroraService). */
	synchronized JSONObject session(String openId, String openToken) {
		JSONObject session = openId == null ? null : sessions.get(openId);
		return session != null && session.optString("openToken").equals(openToken) ? session : null;
	}

	private synchronized boolean end(String openId, String openToken) {
		return session(openId, openToken) != null && sessions.remove(openId) != null;
	}

	private synchronized JSONObject visitorLogin(String uuid, String code) throws JSONException {
		boolean device = uuid != null && !uuid.isEmpty();
		if (!device && (code == null || !codes.remove(code))) {
			return error(-6001);
		}
		String openId = device ? visitorOpenIds.get(uuid) : null;
		if (openId == null) {
			openId = "kl" + ++lastUid;
			if (device) {
				visitorOpenIds.put(uuid, openId);
			}
		}
		JSONObject session = new JSONObject().put("result", 1).put("uid", openId.substring(2))
				.put("token", UUID.randomUUID().toString()).put("openId", openId)
				.put("openToken", UUID.randomUUID().toString()).put("userId", openId.substring(2))
				.put("status", 0).put("coinAmount", 0);
		sessions.put(openId, session);
		return session;
	}

	private static JSONObject error(int ret) throws JSONException {
		return new JSONObject().put("result", 0).put("ret", ret);
	}

	/** A new four-digit code, drawn as seven-segment digits on a 100x40 PNG. */
	private byte[] codeImage() throws IOException {
		String code;
		synchronized (this) {
			code = String.format("%04d", random.nextInt(10000));
			codes.add(code);
		}
		lastCode = code;
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < 4; i++) {
			int bits = SEGMENTS[code.charAt(i) - '0'], x = 10 + i * 22, y = 6;
			int[][] rects = { { x, y, 14, 3 }, { x + 12, y, 3, 14 }, { x + 12, y + 14, 3, 14 }, { x, y + 25, 14, 3 },
					{ x, y + 14, 3, 14 }, { x, y, 3, 14 }, { x, y + 12, 14, 3 } };
			for (int s = 0; s < 7; s++) {
				if ((bits & (1 << s)) != 0) {
					g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
