// Stand-in for the Google Play licensing (LVL) class AESObfuscator. Nothing is stored, so there is
// nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
