/*
 * Lazily created single registry that passes game-active changes and queue checks to every
 * registered PlatformListener, in the order they were added.
 */
package com.prinorio.fancy.activity;

import java.util.LinkedList;
import java.util.List;

public class PlatformListenerManager {
	private List<PlatformListener> listeners = new LinkedList<PlatformListener>();
	private static PlatformListenerManager s_instance = null;

	public static PlatformListenerManager getInstance() {
		if (s_instance == null) {
			s_instance = new PlatformListenerManager();
		}
		return s_instance;
	}

	public void addListener(PlatformListener listener) {
		// Duplicates are not checked, so a listener added twice is notified twice; removeListener
		// drops only its first occurrence.
		listeners.add(listener);
	}

	public void removeListener(PlatformListener listener) {
		listeners.remove(listener);
	}

	public void setGameActive(boolean active) {
		for (PlatformListener listener : listeners) {
			listener.setGameActive(active);
		}
	}

	public void checkMsgQueue() {
		for (PlatformListener listener : listeners) {
			listener.checkMsgQueue();
		}
	}

}
