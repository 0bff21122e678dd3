/*
 * Connects native game code to a map tile library. Tile requests go through a lazily built HTTP
 * request object that is given a cache path under the app cache directory, and each tile result
 * comes back through callback. Results are queued under the instance lock and handed to the
 * Cocos2dx GL thread only while the game is active. Static helpers convert latitude/longitude to
 * tile ids and to and from screen points.
 */
package com.prinorio.fancy.amap;

import com.autonavi.api.xishanju.AMapContainerSize;
import com.autonavi.api.xishanju.AMapHttpRequest;
import com.autonavi.api.xishanju.AMapLocation2D;
import com.autonavi.api.xishanju.AMapScreenPoint;
import com.autonavi.api.xishanju.AMapTile;
import com.autonavi.api.xishanju.AMapTileID;
import com.autonavi.api.xishanju.OnGetTileDataCallBack;
import com.prinorio.fancy.applications.Applications;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AMapAPI {
	/**
	 * Worker thread count handed to the HTTP request object when it is first built.
	 */
	private static final int DOWNLOAD_MAP_THREAD_COUNT = 8;
	private static final String CACHE_DIR_NAME = "/AMap";
	private static AMapAPI sInstance = null;
	private AMapHttpRequest amapHttpRequest = null;
	private AMapTile amapTile = new AMapTile();
	/**
	 * Center used by both screen conversions; it stays (0, 0) because this class never reassigns
	 * it.
	 */
	private AMapLocation2D amapCenterLoc = new AMapLocation2D(0, 0);
	private AMapContainerSize amapContainerSize = new AMapContainerSize(0, 0);
	/**
	 * Finished tile results waiting for the GL thread; guarded by this instance's lock.
	 */
	private Queue<TextureReceivedRunner> textureReceivedQueue = new LinkedList<TextureReceivedRunner>();
	private boolean gameActived = false;
	/**
	 * Request start time in milliseconds per tile id; a repeated request for an equal id
	 * overwrites the earlier time.
	 */
	private HashMap<AMapTileID, Long>spendMap = new HashMap<AMapTileID, Long>();
    public static AMapAPI getInstance() {
    	if (sInstance == null) {
    		sInstance = new AMapAPI();
    	}
    	return sInstance;
    }
    
	
	/**
	 * Turning active on immediately posts any results that arrived while the game was inactive.
	 */
	public void setGameActive(boolean active) {
		this.gameActived = active;
		if (active) {
			checkTextureReceivedQueue();
		}
	}
	
	public void setInternationalVersion(boolean isInternational) {
		if (isInternational) {
			this.getAMapHttpRequest().setLanguage(AMapHttpRequest.ENGLISH);
		} else {
			this.getAMapHttpRequest().setLanguage(AMapHttpRequest.CHINESE);
		}
	}
	
	
    private String getCachePath() {
    	String appCacheDir = Applications.getCachesDir();
		return appCacheDir + CACHE_DIR_NAME;
    }
    
    /**
     * Built on first use, so Applications.init must already hold an activity for getCachesDir to
     * read.
     */
    private AMapHttpRequest getAMapHttpRequest() {
    	if (this.amapHttpRequest == null) {
    		String cachePath = getCachePath();
    		this.amapHttpRequest = new AMapHttpRequest(cachePath, DOWNLOAD_MAP_THREAD_COUNT);
    	}
    	return this.amapHttpRequest;
    }
    
    
    /**
     * While inactive this does nothing and results stay queued; each runner is posted with
     * queueEvent so the native call runs on the GL thread.
     */
    private synchronized void checkTextureReceivedQueue() {
    	if (gameActived) {
	    	while (!textureReceivedQueue.isEmpty()) {
	    		TextureReceivedRunner runner = textureReceivedQueue.poll();
	    		Cocos2dxGLSurfaceView.getInstance().queueEvent(runner);
	    	}
    	}
    }
    
    public static void setContainerSize(float width, float height) {
    	AMapAPI api = AMapAPI.getInstance();
    	// Float sizes are truncated, so 799.9 becomes 799.
    	api.amapContainerSize.setWidth((int)width);
    	api.amapContainerSize.setHeight((int)height);
    }
    public static void getTileData(int x, int y, int z) {
    	AMapAPI api = AMapAPI.getInstance();
    	AMapTileID tileId = new AMapTileID(x, y, z);
    	api.spendMap.put(tileId, System.currentTimeMillis());
    	api.getAMapHttpRequest().doGet(tileId, api.callback);
    }
    
    
    public static TileGID getTiledGIDWithLocation(double lat, double lon, int zoomLevel) {
    	AMapAPI api = AMapAPI.getInstance();
    	// AMapLocation2D takes longitude first, so the arguments are swapped here.
    	AMapLocation2D amapLoc = new AMapLocation2D(lon, lat);
    	AMapTileID tileId = api.amapTile.getMapTileID(amapLoc, zoomLevel);
    	return new TileGID(tileId.getX(), tileId.getY(), tileId.getZ());
    }
    
    public static ScreenPoint locationToScreenPoint(double lat, double lon, int zoomLevel) {
    	AMapAPI api = AMapAPI.getInstance();
    	AMapLocation2D amapLoc = new AMapLocation2D(lon, lat);
    	AMapScreenPoint screenPoint = api.amapTile.getScreenPointFromLocation2D(api.amapCenterLoc, amapLoc, api.amapContainerSize, zoomLevel);
    	// Y is flipped against the container height: with height 480, a library Y of 0 becomes 479
    	// and 479 becomes 0.
    	return new ScreenPoint(screenPoint.getX(), (api.amapContainerSize.getHeight() - 1) - screenPoint.getY());
    }
    
    public static LocationCoordinate screenPointToLocation(float x, float y, int zoomLevel) {
    	AMapAPI api = AMapAPI.getInstance();
    	// The same flip in reverse, applied after truncating x and y to int.
    	AMapScreenPoint userScreenPoint = new AMapScreenPoint((int)x,
				(api.amapContainerSize.getHeight() - 1) - (int)y);
		AMapLocation2D amapLocation = api.amapTile
				.getLocation2DFromScreenPoint(api.amapCenterLoc,
						userScreenPoint, api.amapContainerSize, zoomLevel);
		return new LocationCoordinate(amapLocation.getLatitude(), amapLocation.getLongtitude());
    }
    
    /**
     * Carries one callback result so it can be replayed later on the GL thread.
     */
    private class TextureReceivedRunner implements Runnable {
    	byte[] databuffer;
    	int bufferLen;
    	AMapTileID tileId;
    	int err;
		@Override
		public void run() {
			onTileTextureReceive(databuffer, bufferLen, tileId.getX(), tileId.getY(), tileId.getZ(), err);
		}
    }
    
    public native void onTileTextureReceive(
			byte[] databuffer, int bufferLen, int x, int y, int z, int err);
    
    /**
     * Passed to each doGet call made by getTileData.
     */
    private OnGetTileDataCallBack callback = new OnGetTileDataCallBack() {
		@Override
		public void onCallBack(byte[] databuffer, int bufferLen,
				AMapTileID tileId, int err) {
			TextureReceivedRunner runner = new TextureReceivedRunner();
			runner.databuffer = databuffer;
	    	runner.bufferLen = bufferLen;
	    	runner.tileId = tileId;
	    	runner.err = err;
			// The download threads add under the lock that checkTextureReceivedQueue drains under.
			synchronized (AMapAPI.this) {
				textureReceivedQueue.add(runner);
			}
			// Called after leaving the synchronized block; the drain takes the lock again and
			// posts nothing if the game is inactive.
			checkTextureReceivedQueue();
		}
	};
}
