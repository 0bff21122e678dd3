// Stand-in for the Google Play licensing (LVL) interface Policy: only the answer codes.
package com.google.android.vending.licensing;

public interface Policy {
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;
}
