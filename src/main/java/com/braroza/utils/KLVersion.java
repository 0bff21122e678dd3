/*
 * Compares the version in the config.properties bundled in the app's assets with the copy under
 * the package directory, to tell whether that copy needs refreshing. checkNeedCopy reads both
 * through readVersion, where any open, load or parse failure counts as version 0. It returns the
 * outcome as a map under the keys needCopy and localVersion.
 */
package com.braroza.utils;

import com.braroza.KLClient;
import com.braroza.data.KLDataHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class KLVersion {

	public static HashMap<String, Integer> checkNeedCopy() {

		int localVersion = 0;
		// Codes: 2 means no external copy, 1 means the external copy is older than the asset, 0
		// means equal, and -1 means the external copy is newer.
		int needCopy = -1;

		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();

		try {

			InputStream inpf = dataHandler.getApplication().getAssets()
					.open("BraroZa/conf/config.properties");

			localVersion = readVersion(inpf);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String extFile = dataHandler.getPackageDir()
				+ "/BraroZa/conf/config.properties";
		File pf = new File(extFile);

		if (pf.exists()) {

			int externalVersion = readVersion(extFile);

			if (externalVersion < localVersion) {

				needCopy = 1;
			} else if (externalVersion == localVersion) {

				needCopy = 0;
			} else {

				needCopy = -1;

				// Example: asset 3 and external 5 give needCopy -1 and localVersion 5, so the
				// newer version is reported.
				localVersion = externalVersion;
			}
		} else {

			needCopy = 2;
		}
		
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		
		result.put("needCopy", needCopy);
		result.put("localVersion", localVersion);
		
		return result;
	}
	
	public static int getSdkVersion() {
		
		// Rereads both files on every call. The result is the asset version, or the external one
		// where that is newer.
		return checkNeedCopy().get("localVersion");
	}

	private static int readVersion(String path) {

		File pf = new File(path);

		FileInputStream inpf;

		try {

			inpf = new FileInputStream(pf);
		} catch (Exception e) {

			e.printStackTrace();

			return 0;
		}

		return readVersion(inpf);
	}

	private static int readVersion(InputStream inpf) {
		
		int version = 0;

		Properties p = new Properties();
		try {
			p.load(inpf);
			inpf.close();
		} catch (Exception e) {

			e.printStackTrace();

			return 0;
		}

		// A missing key defaults to 0, and a value that is not an integer leaves version at 0.
		String versionStr = p.getProperty("version", "0");

		try {

			version = Integer.parseInt(versionStr);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		return version;
	}
}
