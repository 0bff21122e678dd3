// Stand-in reader for the native game library stand-in (stubs/native/game.c): the calls that
// reached the game's native methods, each as one line "name(arg1,arg2,...)".
package libgame;

public final class NativeRecord {
	static {
		System.loadLibrary("game");
	}

	private NativeRecord() {
	}

	/**
	 * The recorded calls, oldest first.
	 */
	public static native String[] calls();

	/**
	 * Forgets every recorded call.
	 */
	public static native void clear();
}
