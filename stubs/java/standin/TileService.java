// Server stand-in for the AMap tile server (wprd01/webrd01.is.autonavi.com, /appmaptile?x&y&z&lang):
// draws a plain 256x256 PNG for the requested tile, and answers 404 for a tile outside the zoom
// level's grid (x or y outside 0..2^z-1).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TileService implements HttpHandler {
	private static final int SIZE = 256;
	private static final int MAX_ZOOM = 20;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		int x, y, z;
		try {
			x = Integer.parseInt(params.get("x"));
			y = Integer.parseInt(params.get("y"));
			z = Integer.parseInt(params.get("z"));
		} catch (NumberFormatException e) {
			StandInServer.reply(exchange, 400, "text/plain", "bad tile".getBytes("UTF-8"));
			return;
		}
		if (z < 0 || z > MAX_ZOOM || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
			StandInServer.reply(exchange, 404, "text/plain", "no such tile".getBytes("UTF-8"));
			return;
		}
		StandInServer.reply(exchange, 200, "image/png", png(x, y, z, params.get("lang")));
	}

	/**
	 * The tile's picture: land in the language's colour (en blue-grey, otherwise beige), a darker
	 * shade on every other tile, a frame inset by the zoom level and the tile's edges as grid lines.
	 */
	public static byte[] png(int x, int y, int z, String lang) throws IOException {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color land = "en".equals(lang) ? new Color(0xDDE6EE) : new Color(0xF2EBDC);
		g.setColor((x + y) % 2 == 0 ? land : land.darker());
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(new Color(0xE8A33D));
		g.drawRect(4 * z + 8, 4 * z + 8, SIZE - 8 * z - 17, SIZE - 8 * z - 17);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, SIZE - 1, SIZE - 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
