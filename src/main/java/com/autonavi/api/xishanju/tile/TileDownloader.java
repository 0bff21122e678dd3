package com.autonavi.api.xishanju.tile;

import android.support.v4.util.LruCache;

import com.autonavi.api.xishanju.AMapTileID;
import com.autonavi.api.xishanju.OnGetTileDataCallBack;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches one tile, from the disk cache first and from the network on a miss. Callback status
 * SUCCESSCODE carries data; NETERRCODE means failure and comes with an empty array.
 */
public final class TileDownloader implements Runnable{
	private AMapTileID tileId;
	private OnGetTileDataCallBack callback;
	private TileCache tileCache;
	private String cnUrl = "http://wprd01.is.autonavi.com/appmaptile?x=%d&y=%d&z=%d&lang=zh_CN&size=1&scale=1&style=7";
	private String enUrl = "http://webrd01.is.autonavi.com/appmaptile?lang=en&size=1&scale=1&style=8&x=%d&y=%d&z=%d";
	private static LruCache memCache;
	private String lang;
	
	public TileDownloader(AMapTileID tileId, OnGetTileDataCallBack callback, TileCache cache, LruCache memCache, String lang) {
		this.tileId = tileId;
		this.callback = callback;
		this.tileCache = cache;
		this.memCache = memCache;
		this.lang = lang;
	}

	@Override
	public final void run() {
		// A non-empty cached record skips the network entirely.
		byte[] data = tileCache.getTile(tileId, lang);
		if (data != null && data.length != 0) {
			callback.onCallBack(data, data.length, tileId, OnGetTileDataCallBack.SUCCESSCODE);
		} else {
			String strUrl="";
			if(lang.equals("en")){
			strUrl = String.format(enUrl, tileId.getX(), tileId.getY(),
					tileId.getZ());
			} else {
				strUrl = String.format(cnUrl, tileId.getX(), tileId.getY(),
						tileId.getZ());
			}
			HttpPost httpPost = new HttpPost(strUrl);
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			// 20*60*1000 = 1,200,000 ms, which is 20 minutes, for both connect and read.
			HttpConnectionParams.setConnectionTimeout(params, 20 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 20 * 60 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 8192);

			// Redirects are not followed; 301 and 302 are turned into failures below.
			HttpClientParams.setRedirecting(params, false);
			HttpProtocolParams.setUserAgent(params, "navixishan1.0");
			// Every run builds its own connection manager and client, so nothing is shared between
			// downloads; the manager is shut down, closing its connection, once the run is done.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			AbstractHttpClient httpClient = new DefaultHttpClient(conMgr,
					params);
			HttpResponse response = null;

			try {
				response = httpClient.execute(httpPost);
				StatusLine status = response.getStatusLine();
				int resCode = status.getStatusCode();
				// Any status of 400 or above, or a missing body, reaches the generic catch and
				// gives a NETERRCODE callback.
				if (resCode >= 400 || response.getEntity() == null) {
					throw new Exception("ReasonPhrase:"
							+ status.getReasonPhrase() + "and StatusCode="
							+ status.getStatusCode());
				} else {
					if (status.getStatusCode() == 302
							|| status.getStatusCode() == 301) {
						// The reason phrase is used as the target only if it contains '?';
						// otherwise the Location header is used when present. The query string is
						// cut off before the target goes into the message.
						String location = status.getReasonPhrase();
						if (!location.contains("?")) {
							Header header = response.getFirstHeader("Location");
							if (header != null) {
								location = header.getValue();
							}
						}

						String newPath = location;
						if (location.contains("?")) {
							newPath = location.substring(0,
									location.indexOf("?"));
						}

						throw new Exception("reason:" + newPath
								+ "and StatusCode=" + resCode);
					} else {
						byte[] tileData = EntityUtils.toByteArray(response
								.getEntity());
						// The tile is stored before the callback, so it is on disk once the caller
						// sees it. Any other status below 400 counts as tile bytes. An empty body
						// is rejected by putTile but still reported with SUCCESSCODE.
						tileCache.putTile(tileData, tileId.getX(),
								tileId.getY(), tileId.getZ(), lang);
						callback.onCallBack(tileData, tileData.length, tileId,
								OnGetTileDataCallBack.SUCCESSCODE);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				callback.onCallBack(new byte[0], 0, tileId, OnGetTileDataCallBack.NETERRCODE);
			} catch (IOException e) {
				e.printStackTrace();
				callback.onCallBack(new byte[0], 0, tileId, OnGetTileDataCallBack.NETERRCODE);
			} catch (Exception e) {
				e.printStackTrace();
				callback.onCallBack(new byte[0], 0, tileId, OnGetTileDataCallBack.NETERRCODE);
			} finally {
				conMgr.shutdown();
			}
		}
	}
}
