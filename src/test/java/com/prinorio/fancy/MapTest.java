/*
 * Exercises the map layer that native game code calls into. A tile request goes through
 * AMapAPI.getTileData and is answered from the on-disk TileCache or by the server that startGame
 * starts. The answer comes back as an onTileTextureReceive call captured by NativeRecord, and
 * tile() polls for that call while draining the main looper, because answers are posted back from
 * background work. Other tests cover the cache's file layout, the projection between coordinates
 * and container pixels, the tile language after a locale change, sockets left open by downloads,
 * and a failed cache write. startGame clears the map singleton and NativeRecord, so each test sees
 * only its own calls.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.autonavi.api.xishanju.AMapTileID;
import com.autonavi.api.xishanju.tile.TileCache;
import com.prinorio.fancy.activity.MainGameActivity;
import com.prinorio.fancy.amap.AMapAPI;
import com.prinorio.fancy.amap.LocationCoordinate;
import com.prinorio.fancy.amap.ScreenPoint;
import com.prinorio.fancy.amap.TileGID;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import libgame.NativeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import standin.TileService;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Kept so that a test can pause and resume the same activity; the locale test needs this.
	 */
	private ActivityController<MainGameActivity> controller;
	private MainGameActivity game;

	/**
	 * Starts the game as a fresh process would: the map singleton an earlier test left in this JVM
	 * (with that test's cache directory) is dropped first.
	 */
	@Before
	public void startGame() throws Exception {
		StandInServer.start();
		Field instance = AMapAPI.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// sInstance is static, so the field is set with a null receiver; the next use of AMapAPI
		// then builds a new singleton with this test's cache directory.
		instance.set(null, null);
		controller = Robolectric.buildActivity(MainGameActivity.class).setup();
		game = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared after setup, so calls made while the game started cannot satisfy a later tile()
		// search.
		NativeRecord.clear();
	}

	/** Asks for a tile as native code does and waits until its texture reaches the game. */
	private static String tile(int x, int y, int z) throws InterruptedException {
		AMapAPI.getTileData(x, y, z);
		// Commas on both sides keep the match exact: for tile 3,2,2 the tail ",3,2,2," is not
		// found inside ",13,2,2,", because there the 3 follows a 1 rather than a comma.
		String tail = "," + x + "," + y + "," + z + ",";
		// 2000 rounds with a 10 ms sleep each give roughly 20 seconds before the test fails.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : NativeRecord.calls()) {
				if (call.startsWith("onTileTextureReceive(") && call.contains(tail)) {
					return call;
				}
			}
			Thread.sleep(10);
		}
		fail("no tile " + x + "," + y + "," + z);
		// fail always throws; this return only completes the method's declared result.
		return null;
	}

	@Test
	public void tileOfALocationReachesTheGame() throws Exception {
		// The numbers fit the usual Web Mercator tile grid: x = floor((116.4 + 180) / 360 × 1024)
		// = floor(843.09) = 843. The y value works out to 388.06, which floors to 388.
		TileGID gid = AMapAPI.getTiledGIDWithLocation(39.9, 116.4, 10);
		assertEquals(843, gid.x);
		assertEquals(388, gid.y);
		assertEquals(10, gid.z);
		byte[] png = TileService.png(843, 388, 10, "en");
		// The recorded call holds the byte count in brackets, the count again, then x, y, z and an
		// error code, which is 0 here.
		assertEquals("onTileTextureReceive([" + png.length + "]," + png.length + ",843,388,10,0)", tile(843, 388, 10));
		// The cached bytes equal the server's, so a successful download is also stored under the
		// "en" language.
		assertArrayEquals(png, new TileCache(game.getCacheDir() + "/AMap").getTile(new AMapTileID(843, 388, 10), "en"));
	}

	@Test
	public void tilesAreCachedOnDiskAndRefusedTilesArriveAsErrors() throws Exception {
		byte[] png = TileService.png(3, 2, 2, "en");
		assertEquals("onTileTextureReceive([" + png.length + "]," + png.length + ",3,2,2,0)", tile(3, 2, 2));
		// <root>/en/z/regionX/regionY/z_xTile_yTile: the .idx slot 128*x+y holds the big-endian offset
		// of the .dat record, [big-endian length][bytes]
		File dir = new File(game.getCacheDir(), "AMap/en/2/0/0");
		try (RandomAccessFile idx = new RandomAccessFile(new File(dir, "2_0_0.idx"), "r");
				RandomAccessFile dat = new RandomAccessFile(new File(dir, "2_0_0.dat"), "r")) {
			// 128 × 128 slots of 4 bytes each make the fixed 65536-byte index.
			assertEquals(65536, idx.length());
			// Tile x=3, y=2 has slot 128 × 3 + 2 = 386, which starts at byte 1544.
			idx.seek(4 * (128 * 3 + 2));
			// Offset 0 means this tile's record is the first one in the data file.
			assertEquals(0, idx.readInt());
			assertEquals(png.length, dat.readInt());
			// The data file holds nothing but this record: a 4-byte length followed by the PNG
			// bytes.
			assertEquals(4 + png.length, dat.length());
		}

		// the server refuses a row outside the grid: err 1, and nothing is cached
		assertEquals("onTileTextureReceive([0],0,0,4,2,1)", tile(0, 4, 2));
		TileCache cache = new TileCache(game.getCacheDir() + "/AMap");
		assertNull(cache.getTile(new AMapTileID(0, 4, 2), "en"));

		// a tile in the cache comes from there, without the server (which would refuse this one)
		cache.putTile(new byte[] {1, 2, 3}, 0, 5, 2, "en");
		assertEquals("onTileTextureReceive([3],3,0,5,2,0)", tile(0, 5, 2));
	}

	@Test
	public void projectionIsRelativeToTheContainerCentreWithYUp() {
		// The fractional 0.9 of the width does not move the horizontal centre off pixel 400.
		AMapAPI.setContainerSize(800.9f, 600);
		ScreenPoint centre = AMapAPI.locationToScreenPoint(0, 0, 3);
		assertEquals(400, centre.x);
		assertEquals(299, centre.y);
		// x grows eastwards and y grows northwards: 357 is above the centre row 299. 20° east at
		// zoom 3 is 20/360 of a 2048-pixel-wide world, about 113.8 pixels, which moves x from 400
		// to 513.
		ScreenPoint p = AMapAPI.locationToScreenPoint(10, 20, 3);
		assertEquals(513, p.x);
		assertEquals(357, p.y);

		LocationCoordinate back = AMapAPI.screenPointToLocation(400, 299, 3);
		assertEquals(0, back.latitude, 0);
		assertEquals(0, back.longitude, 0);
		// within a pixel (0.18 degrees at zoom 3)
		back = AMapAPI.screenPointToLocation(513, 357, 3);
		// One pixel at zoom 3 spans 360/2048 ≈ 0.176°, so the round trip may be off by up to about
		// 0.18°.
		assertEquals(10, back.latitude, 0.18);
		assertEquals(20, back.longitude, 0.18);

		TileGID gid = AMapAPI.getTiledGIDWithLocation(-33.9, 151.2, 5);
		// The same grid at zoom 5 (32 tiles across): floor((151.2 + 180) / 360 × 32) =
		// floor(29.44) = 29.
		assertEquals(29, gid.x);
		assertEquals(19, gid.y);
	}

	@Test
	public void tileLanguageFollowsTheLocaleOnResume() throws Exception {
		byte[] en = TileService.png(1, 1, 1, "en");
		assertEquals("onTileTextureReceive([" + en.length + "]," + en.length + ",1,1,1,0)", tile(1, 1, 1));

		RuntimeEnvironment.setQualifiers("zh");
		// The language is read again on resume. Tile 1,0,1 has not been fetched before, so it is
		// downloaded with the new language.
		controller.pause().resume();
		byte[] cn = TileService.png(1, 0, 1, "zh_CN");
		assertEquals("onTileTextureReceive([" + cn.length + "]," + cn.length + ",1,0,1,0)", tile(1, 0, 1));
		// The server is asked with "zh_CN", but the tile is stored under the cache language "cn".
		assertArrayEquals(cn, new TileCache(game.getCacheDir() + "/AMap").getTile(new AMapTileID(1, 0, 1), "cn"));
	}

	/** The local ends of this process's open connections to the tile server (127.0.0.1:80). */
	private static Set<String> serverConnections() throws Exception {
		Set<String> open = new HashSet<String>();
		// Both the IPv4 and the IPv6 tables are read, since the socket may be in either.
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				// In these tables column 1 is the local address, column 2 the remote address and
				// column 3 the state; the header row is split as well but does not match.
				String[] fields = line.trim().split("\\s+");
				if (fields[2].endsWith("0100007F:0050") && fields[3].equals("01")) {
					open.add(fields[1]);
				}
			}
		}
		return open;
	}

	@Test
	public void tileDownloadsLeaveNoConnectionOpen() throws Exception {
		// Connections that were already open before the downloads are subtracted afterwards, so
		// only connections left by these four tiles count.
		Set<String> before = serverConnections();
		tile(4, 4, 3);
		tile(5, 4, 3);
		tile(6, 4, 3);
		tile(8, 4, 3); // refused
		Set<String> opened = serverConnections();
		opened.removeAll(before);
		// the last download may still be closing its connection
		assertTrue(opened.toString(), opened.size() <= 1);
	}

	@Test
	public void aTileThatCannotBeWrittenIsNotIndexed() throws Exception {
		// a full disk: the data file of this tile group is /dev/full
		File dir = new File(game.getCacheDir(), "AMap/en/3/0/0");
		// The group folder is made first so that the data file's path can be a link.
		dir.mkdirs();
		// Every write through this link fails for lack of space, which makes putTile's write of
		// the data record fail.
		Files.createSymbolicLink(new File(dir, "3_0_0.dat").toPath(), Paths.get("/dev/full"));
		assertFalse(new TileCache(game.getCacheDir() + "/AMap").putTile(new byte[] {1, 2, 3}, 1, 1, 3, "en"));
		// The index is not written when the data write fails, so the tile leaves no entry pointing
		// into the data file.
		assertFalse(new File(dir, "3_0_0.idx").exists());
	}
}
