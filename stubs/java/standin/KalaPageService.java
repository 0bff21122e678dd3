// Stand-in for the parts of the Kala bbs and user servers the SDK pages' requests reach: the forum
// (forum/createPost, forum/replyPost keep what they get; forum/getPostList answers it) and the
// avatar upload (detail/uploadIcon keeps the picture, detail/icon/<uid>.jpg serves it). A post or
// reply needs uid and token; a user who posted less than a minute ago must add a security code
// (imgVcode), else the answer is ret -6001. Multipart bodies are read with CRLF or LF line ends.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class KalaPageService implements HttpHandler {
	/**
	 * Each post in the order it was created, holding its fields, an images list and a replies
	 * array. This array is also the lock that guards lastPostTime.
	 */
	private final JSONArray posts = new JSONArray();
	/**
	 * Maps a uid to the time in milliseconds of its last accepted post or reply. It is only read
	 * and written while holding the posts lock.
	 */
	private final Map<String, Long> lastPostTime = new HashMap<String, Long>();
	/**
	 * Keyed "<uid>.jpg". A ConcurrentHashMap, so uploads and image GETs need no lock.
	 */
	private final Map<String, byte[]> icons = new ConcurrentHashMap<String, byte[]>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			JSONObject reply;
			if (path.equals("/forum/createPost") || path.equals("/forum/replyPost")) {
				reply = post(path.endsWith("replyPost"), StandInServer.fields(exchange));
			} else if (path.equals("/forum/getPostList")) {
				synchronized (posts) {
					// The list is copied through toString while the lock is held, so later posts
					// and replies cannot change the answer while it is written out.
					reply = new JSONObject().put("result", 1).put("list", new JSONArray(posts.toString()));
				}
			} else if (path.equals("/detail/uploadIcon")) {
				reply = uploadIcon(exchange, StandInServer.fields(exchange));
			} else if (path.startsWith("/detail/icon/") && icons.containsKey(path.substring(13))) {
				StandInServer.reply(exchange, 200, "image/jpeg", icons.get(path.substring(13)));
				return;
			} else {
				StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			StandInServer.reply(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject post(boolean isReply, Map<String, byte[]> fields) throws JSONException {
		String uid = StandInServer.text(fields.get("uid"));
		if (uid.isEmpty() || StandInServer.text(fields.get("token")).isEmpty()) {
			return error(-1, "not signed in");
		}
		synchronized (posts) {
			Long last = lastPostTime.get(uid);
			// A uid that posted at time t and posts again at t+30 s with an empty imgVcode gets
			// -6001. Any non-empty code passes, because its value is not checked.
			if (last != null && System.currentTimeMillis() - last < 60000 && StandInServer.text(fields.get("imgVcode")).isEmpty()) {
				return error(-6001, "security code needed");
			}
			JSONObject entry = new JSONObject();
			JSONArray images = new JSONArray();
			// An image field is kept only as "name:size", so image1 with 2048 bytes becomes
			// "image1:2048". The token and imgVcode are dropped, and every other field is stored
			// as text, including postId on a reply.
			for (Map.Entry<String, byte[]> field : fields.entrySet()) {
				if (field.getKey().startsWith("image")) {
					images.put(field.getKey() + ":" + field.getValue().length);
				} else if (!field.getKey().equals("token") && !field.getKey().equals("imgVcode")) {
					entry.put(field.getKey(), StandInServer.text(field.getValue()));
				}
			}
			entry.put("images", images);
			JSONObject reply = new JSONObject().put("result", 1);
			if (isReply) {
				JSONObject target = null;
				// The loop does not stop at a match, so the last post with that postId wins.
				// postIds are unique in any case.
				for (int i = 0; i < posts.length(); i++) {
					if (posts.getJSONObject(i).getString("postId").equals(StandInServer.text(fields.get("postId")))) {
						target = posts.getJSONObject(i);
					}
				}
				if (target == null) {
					return error(-2, "no such post");
				}
				target.getJSONArray("replies").put(entry);
				// replyId is the reply count after adding this one, so the first reply to a post
				// gets 1.
				reply.put("replyId", target.getJSONArray("replies").length());
			} else {
				// postId is the post's 1-based position. Posts are never removed, so each id is
				// used once.
				entry.put("postId", String.valueOf(posts.length() + 1));
				entry.put("replies", new JSONArray());
				posts.put(entry);
				reply.put("postId", entry.getString("postId"));
			}
			// Only an accepted post or reply starts the one-minute window; a refused one leaves it
			// as it was.
			lastPostTime.put(uid, System.currentTimeMillis());
			return reply;
		}
	}

	private JSONObject uploadIcon(HttpExchange exchange, Map<String, byte[]> fields) throws JSONException {
		String uid = StandInServer.text(fields.get("uid"));
		byte[] image = fields.get("image");
		if (uid.isEmpty() || StandInServer.text(fields.get("token")).isEmpty() || image == null || image.length == 0) {
			return error(-1, "no picture or not signed in");
		}
		icons.put(uid + ".jpg", image);
		// The url is built from the request's Host header, so it points back at whichever address
		// the client used.
		return new JSONObject().put("result", 1).put("index", StandInServer.text(fields.get("index")))
				.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/detail/icon/" + uid + ".jpg");
	}

	/**
	 * Failures carry result 0 with a ret code, while successes carry result 1 and no ret.
	 */
	private static JSONObject error(int ret, String msg) throws JSONException {
		return new JSONObject().put("result", 0).put("ret", ret).put("msg", msg);
	}
}
