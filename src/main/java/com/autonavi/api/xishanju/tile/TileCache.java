/*
 * Stores map tiles on disk, grouped into pairs of files: an index file and a data file. Tiles are
 * grouped by language directory, zoom and 128-by-128 tile square. The data file holds records one
 * after another, each a 4-byte big-endian length followed by the tile bytes. The index file holds
 * one 4-byte big-endian offset into the data file for each of the 16384 tiles in the square; -1
 * marks a tile that was never stored. putTile appends a record and then updates the index, and
 * getTile reads them back in the same order. Both hold a lock on the base directory string, so
 * calls on one cache run one at a time.
 */
package com.autonavi.api.xishanju.tile;

import android.util.Log;

import com.autonavi.api.xishanju.AMapTileID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Instances are safe to share between downloader threads, because every read and write of the
 * cache files happens inside a synchronized block on baseDir.
 */
public final class TileCache {
	private String baseDir;
	/**
	 * enDir is used when lang is exactly "en", and cnDir for any other lang value, as chosen in
	 * buildPaths.
	 */
	private String enDir;
	private String cnDir;
	/**
	 * This is the side of a square of tiles that shares one index/data pair; the index therefore
	 * has 128 * 128 = 16384 entries of 4 bytes each.
	 */
	private final int blockSize = 128;

	/**
	 * Both language roots are created up front; a mkdirs failure is ignored here and shows up
	 * later as missing files.
	 */
	public TileCache(String dir) {
		baseDir = dir;
		enDir = baseDir + "/en";
		cnDir = baseDir + "/cn";
		File enRoot = new File(enDir);
		if (!enRoot.exists())
			enRoot.mkdirs();
		File cnRoot = new File(cnDir);
		if (!cnRoot.exists())
			cnRoot.mkdirs();
	}

	/**
	 * 获取图块数据
	 * */
	public final byte[] getTile(AMapTileID id, String lang) {
		// Looks up the index entry, then reads a length-prefixed record from the data file.
		// Returns null when a file, entry or length is absent, or when the record is cut short. The
		// en and cn branches differ only in the directory buildPaths picks.
		String[] paths;
		byte[] result = null;
		if (lang.equals("en")) {
			synchronized (baseDir) {
				// Passing true means no directories are created, so a lookup never leaves empty
				// folders behind.
				paths = buildPaths(id.getX(), id.getY(), id.getZ(), true, lang);
				if (paths == null || paths.length != 2 || paths[0].equals(""))
					return null;
				// This rejects a result whose two entries are both null.
				if (Arrays.equals(paths, new String[paths.length]))
					return null;
				File file = new File(paths[0]);
				if (!file.exists())
					return null;
				// For x=1000, y=300 this is 128*104 + 44 = 13356; a negative value, which negative
				// coordinates can produce, is treated as absent.
				int blockIndex = blockIndex(id.getX(), id.getY());
				if (blockIndex < 0) {
					return null;
				}
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file, "r");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (raf == null) {
					return null;
				}
				// Each index entry is 4 bytes, so entry 13356 starts at byte 53424.
				int readPos = 4 * blockIndex;
				try {
					raf.seek(readPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] datPosBuf = new byte[4];
				try {
					raf.read(datPosBuf, 0, 4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The offset is stored big-endian; swapping puts it in the low-byte-first order
				// that bytesToInt expects.
				reverseBytes(datPosBuf);
				int datPos = bytesToInt(datPosBuf);
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Entries that were never written still hold the 0xFF fill, which reads as -1, so
				// the tile is reported missing.
				if (datPos < 0)
					return null;
				file = new File(paths[1]);
				if (!file.exists())
					return null;
				raf = null;
				try {
					raf = new RandomAccessFile(file, "r");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (raf == null)
					return null;
				// datPos is the start of the record, where the 4-byte length prefix sits, and not
				// the start of the tile bytes.
				readPos = datPos;
				try {
					raf.seek(readPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				int readLen = 4;
				try {
					raf.readFully(datPosBuf, 0, readLen);
				} catch (IOException e) {
					e.printStackTrace();
					// A length cut short reads as 0, so the tile is absent.
					Arrays.fill(datPosBuf, (byte) 0);
				}
				reverseBytes(datPosBuf);
				int tileLen = bytesToInt(datPosBuf);
				// A zero or negative length cannot describe a stored tile, so the record is
				// ignored.
				if (tileLen <= 0) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
				byte[] tileData = new byte[tileLen];
				try {
					raf.readFully(tileData, 0, tileLen);
				} catch (IOException e) {
					e.printStackTrace();
					tileData = null;
				}
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return tileData;
			}
		} else {
			synchronized (baseDir) {
				// This branch follows the same steps as the en branch; only the result is returned
				// through result instead of directly.
				paths = buildPaths(id.getX(), id.getY(), id.getZ(), true, lang);
				if (paths == null || paths.length != 2 || paths[0].equals(""))
					return null;
				if (Arrays.equals(paths, new String[paths.length]))
					return null;
				File file = new File(paths[0]);
				if (!file.exists())
					return null;
				int blockIndex = blockIndex(id.getX(), id.getY());
				if (blockIndex < 0) {
					return null;
				}
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file, "r");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (raf == null) {
					return null;
				}
				int readPos = 4 * blockIndex;
				try {
					raf.seek(readPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] datPosBuf = new byte[4];
				try {
					raf.read(datPosBuf, 0, 4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				reverseBytes(datPosBuf);
				int datPos = bytesToInt(datPosBuf);
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (datPos < 0)
					return null;
				file = new File(paths[1]);
				if (!file.exists())
					return null;
				raf = null;
				try {
					raf = new RandomAccessFile(file, "r");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (raf == null)
					return null;
				readPos = datPos;
				try {
					raf.seek(readPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				int readLen = 4;
				try {
					raf.readFully(datPosBuf, 0, readLen);
				} catch (IOException e) {
					e.printStackTrace();
					// A length cut short reads as 0, so the tile is absent.
					Arrays.fill(datPosBuf, (byte) 0);
				}
				reverseBytes(datPosBuf);
				int tileLen = bytesToInt(datPosBuf);
				if (tileLen <= 0) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
				byte[] tileData = new byte[tileLen];
				try {
					raf.readFully(tileData, 0, tileLen);
				} catch (IOException e) {
					e.printStackTrace();
					tileData = null;
				}
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				result = tileData;
			}
		}
		return result;
	}
	
	/**
	 * 将图块写入本地磁盘
	 * */
	public final boolean putTile(byte[] tileData, int x, int y, int z, String lang) {
		// Appends the tile to the group's .dat file, then points its .idx entry at the new record.
		// Returns false on null or empty data, when a file cannot be created or opened, or when the
		// record cannot be written to the .dat file (the entry then stays as it was). Any other
		// IOException during a seek or write is printed and does not change the result.
		if (tileData == null)
			return false;
		int tileLen = tileData.length;
		if (tileLen <= 0)
			return false;
		if (lang.equals("en")) {
			synchronized (baseDir) {
				String[] paths = buildPaths(x, y, z, false, lang);
				if (paths == null || paths.length != 2
						|| paths[0].equals("")) {
					return false;
				}
				
				if (Arrays.equals(paths, new String[paths.length])) {
					return false;
				}
				// The data file is written before the index, so an index entry never points at a
				// record that has not been appended yet.
				File fileDat = new File(paths[1]);
				if (!fileDat.exists()) {
					boolean created = false;
					try {
						created = fileDat.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!created) {
						return false;
					}
				}
				RandomAccessFile randomAccessFile = null;
				try {
					randomAccessFile = new RandomAccessFile(fileDat, "rws");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (randomAccessFile == null)
					return false;
				byte[] tileLenBuf = intToBytes(tileLen);
				// The length prefix is turned big-endian so that getTile's swap and bytesToInt
				// recover it.
				reverseBytes(tileLenBuf);
				long datPos = 0;
				try {
					// New records always go at the end of the file: on an empty file the first
					// record starts at 0, and after a 300-byte tile the next starts at 4 + 300 =
					// 304.
					datPos = randomAccessFile.length();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					randomAccessFile.seek(datPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				boolean written = true;
				try {
					randomAccessFile.write(tileLenBuf);
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
				try {
					randomAccessFile.write(tileData);
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A record that could not be written in full, on a full disk say, is not indexed.
				if (!written)
					return false;
				File fileIdx = new File(paths[0]);
				if (!fileIdx.exists()) {
					boolean created = false;
					try {
						created = fileIdx.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!created) {
						return false;
					}
				}
				randomAccessFile = null;
				try {
					randomAccessFile = new RandomAccessFile(fileIdx, "rws");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (randomAccessFile == null)
					return false;
				long length = 0;
				try {
					length = randomAccessFile.length();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (length == 0) {
					// A new index is filled with 65536 bytes of 0xFF so that all 16384 entries
					// read as -1 (absent) until a tile is stored.
					byte[] b = new byte[blockSize * blockSize * 4];
					Arrays.fill(b, (byte) -1);
					try {
						randomAccessFile.write(b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				int blockIndex = blockIndex(x, y);
				if (blockIndex < 0) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return false;
				}
				// Overwriting the entry means a tile stored again points to its newest record; the
				// older record stays in the data file unused.
				long seekPos = 4 * blockIndex;
				try {
					randomAccessFile.seek(seekPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The offset is stored as a 4-byte int, in the same big-endian order as the length
				// prefix.
				byte[] value = intToBytes((int) datPos);
				reverseBytes(value);
				try {
					randomAccessFile.write(value);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			synchronized (baseDir) {
				// This branch matches the en branch step for step, with files under cnDir.
				String[] paths = buildPaths(x, y, z, false, lang);
				if (paths == null || paths.length != 2
						|| paths[0].equals("")) {
					return false;
				}
				
				if (Arrays.equals(paths, new String[paths.length])) {
					return false;
				}
				File fileDat = new File(paths[1]);
				if (!fileDat.exists()) {
					boolean created = false;
					try {
						created = fileDat.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!created) {
						return false;
					}
				}
				RandomAccessFile randomAccessFile = null;
				try {
					randomAccessFile = new RandomAccessFile(fileDat, "rws");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (randomAccessFile == null)
					return false;
				byte[] tileLenBuf = intToBytes(tileLen);
				reverseBytes(tileLenBuf);
				long datPos = 0;
				try {
					datPos = randomAccessFile.length();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					randomAccessFile.seek(datPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				boolean written = true;
				try {
					randomAccessFile.write(tileLenBuf);
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
				try {
					randomAccessFile.write(tileData);
				} catch (IOException e) {
					e.printStackTrace();
					written = false;
				}
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A record that could not be written in full, on a full disk say, is not indexed.
				if (!written)
					return false;
				File fileIdx = new File(paths[0]);
				if (!fileIdx.exists()) {
					boolean created = false;
					try {
						created = fileIdx.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!created) {
						return false;
					}
				}
				randomAccessFile = null;
				try {
					randomAccessFile = new RandomAccessFile(fileIdx, "rws");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (randomAccessFile == null)
					return false;
				long length = 0;
				try {
					length = randomAccessFile.length();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (length == 0) {
					byte[] b = new byte[blockSize * blockSize * 4];
					Arrays.fill(b, (byte) -1);
					try {
						randomAccessFile.write(b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				int blockIndex = blockIndex(x, y);
				if (blockIndex < 0) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return false;
				}
				long seekPos = 4 * blockIndex;
				try {
					randomAccessFile.seek(seekPos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] value = intToBytes((int) datPos);
				reverseBytes(value);
				try {
					randomAccessFile.write(value);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private String[] buildPaths(int x, int y, int z, boolean queryOnly, String lang) {
		// For x=1000, y=300, z=10: xTile=7, yTile=2, regionX=0, regionY=0, giving
		// cnDir/10/0/0/10_7_2.idx and .dat.
		int xTile = x / blockSize;
		int yTile = y / blockSize;
		// Each region folder groups 10 by 10 squares of tiles, which keeps the number of files in
		// any one folder small.
		int regionX = xTile / 10;
		int regionY = yTile / 10;
		String[] paths = new String[2];
		StringBuilder stringBuilder = new StringBuilder();
		if(lang.equals("en"))
			stringBuilder.append(enDir);
		else
			stringBuilder.append(cnDir);
		stringBuilder.append("/");
		stringBuilder.append(z);
		stringBuilder.append("/");
		stringBuilder.append(regionX);
		stringBuilder.append("/");
		stringBuilder.append(regionY);
		stringBuilder.append("/");
		// Only writers create the region folder, so getTile never creates directories.
		if (!queryOnly) {
			File file = new File(stringBuilder.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		stringBuilder.append(z);
		stringBuilder.append("_");
		stringBuilder.append(xTile);
		stringBuilder.append("_");
		stringBuilder.append(yTile);
		// The index and data files share one stem and differ only in their extension.
		paths[0] = stringBuilder.toString() + ".idx";
		paths[1] = stringBuilder.toString() + ".dat";
		Log.i("mark.lind", paths[0]);
		return paths;
	}

	/**
	 * For non-negative x and y the result lies in 0..16383, which is one slot per tile in a
	 * 128-by-128 square and matches the index size; the row is x and the column is y.
	 */
	private static int blockIndex(int x, int y) {
		return 128 * (x % 128) + y % 128;
	}

	/**
	 * This swaps between the low-byte-first order of intToBytes and bytesToInt and the big-endian
	 * order used on disk; arrays that are not exactly 4 bytes long are left untouched.
	 */
	private static void reverseBytes(byte[] bytes) {
		if (bytes == null || bytes.length != 4) {// int 4个byte
			return;
		}
		byte b = bytes[0];
		bytes[0] = bytes[3];
		bytes[3] = b;
		b = bytes[1];
		bytes[1] = bytes[2];
		bytes[2] = b;
	}

	/**
	 * Each byte is masked after shifting to undo Java's sign extension; {0x2C,0x01,0x00,0x00}
	 * gives 300, and four 0xFF bytes give -1.
	 */
	private static int bytesToInt(byte... bytes) {
		return bytes[0] & 0xff | bytes[1] << 8 & 0xff00
				| bytes[2] << 16 & 0xff0000 | bytes[3] << 24 & 0xff000000;
	}

	/**
	 * The result is low byte first: 300 becomes {0x2C,0x01,0x00,0x00}. The casts keep only the low
	 * 8 bits, so the arithmetic shift on the top byte does no harm.
	 */
	private static byte[] intToBytes(int value) {
		byte b[] = new byte[4];
		b[0] = (byte) (0xff & value);
		b[1] = (byte) ((0xff00 & value) >> 8);
		b[2] = (byte) ((0xff0000 & value) >> 16);
		b[3] = (byte) ((0xff000000 & value) >> 24);
		return b;
	}
}
