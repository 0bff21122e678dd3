// Stand-in for the Google Play licensing (LVL) interface Obfuscator.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
