/*
 * Static facade over UMGameAgent for game analytics: levels, payments, item use, bonuses, player
 * info and plain, timed and keyed events. init binds it to one Activity, and every other method
 * checks that Activity and silently drops the call until init has run. Most calls are handed to
 * that Activity's UI thread, while end and getConfigParams run on the caller's thread. Timed
 * events are closed by matching eventId, optionally with a label, and keyed events by the primary
 * key given when they began.
 */
package com.prinorio.fancy.operationtools;

import android.app.Activity;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.common.Log;

import java.util.HashMap;

public class UMengGameAnalyticsDelegate {
	/**
	 * Set by the first init and held statically. Every forwarding method checks it and drops the
	 * call while it is null, so init must come first.
	 */
	private static Activity mContext = null;

	public static void init(Activity context) {
		// Later calls are ignored even when they pass a different Activity, so all calls keep
		// using the first one.
		if (mContext == null) {
			mContext = context;
			UMGameAgent.init(mContext);
		}
	}

	/**
	 * Changes the SDK's global log flag, but only after init.
	 */
	public static void setLogEnabled(boolean isEnable) {
		if (mContext != null) {
			Log.LOG = isEnable;
		}
	}

	public static void applicationDidEnterBackground() {
		if (mContext != null) {
			// runOnUiThread runs the call at once when already on the UI thread and otherwise
			// queues it, so the agent may be called after this method returns.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onPause(mContext);
				}
			});
		}
	}

	public static void applicationWillEnterForeground() {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onResume(mContext);
				}
			});
		}
	}

	/**
	 * Runs on the calling thread rather than being posted to the UI thread.
	 */
	public static void end() {
		if (mContext != null) {
			UMGameAgent.onKillProcess(mContext);
		}
	}

	public static void updateOnlineConfig() {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.updateOnlineConfig(mContext);
				}
			});
		}
	}

	/**
	 * Runs on the calling thread and returns the agent's value directly, without posting to the UI
	 * thread.
	 */
	public static String getConfigParams(String key) {
		return UMGameAgent.getConfigParams(mContext, key);
	}

	public static void setUserLevel(final String level) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.setPlayerLevel(level);
				}
			});
		}
	}

	public static void setUserInfo(final String uid, final int sex, final int age, final String userPlatform) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.setPlayerInfo(uid, sex, age, userPlatform);
				}
			});
		}
	}

	public static void startLevel(final String level) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.startLevel(level);
				}
			});
		}
	}

	public static void finishLevel(final String level) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.finishLevel(level);
				}
			});
		}
	}

	public static void failLevel(final String level) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.failLevel(level);
				}
			});
		}
	}
	
	/**
	 * Parameters arrive as cash, source, coin but are forwarded as cash, coin, source, so keep
	 * this mapping when changing either side.
	 */
	public static void pay(final double cash, final int source, final double coin) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.pay(cash, coin, source);
				}
			});
		}
	}

	public static void pay(final double cash, final int source, final String item, final int amount, final double price) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.pay(cash, item, amount, price, source);
				}
			});
		}
	}

	public static void buy(final String item, final int amount, final double price) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.buy(item, amount, price);
				}
			});
		}
	}

	public static void use(final String item, final int amount, final double price) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.use(item, amount, price);
				}
			});
		}
	}

	public static void bonus(final double coin, final int source) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.bonus(coin, source);
				}
			});
		}
	}
	
	public static void bonus(final String item, final int amount, final double price, final int source) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.bonus(item, amount, price, source);
				}
			});
		}
	}
	
	public static void event(final String eventId, final String label) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onEvent(mContext, eventId, label);
				}
			});
		}
	}

	/**
	 * Pairs keys and values by index up to the shorter array: with 3 keys and 2 values only the
	 * first 2 pairs are sent, and a repeated key keeps its later value. Both arrays must be
	 * non-null. The map is built on the calling thread and captured by the posted task.
	 */
	public static void event(final String eventId, final String[] attriKeys, final String[] attriValues, final int attriCount) {
		if (mContext != null) {
			final HashMap<String, String> UMAttris = new HashMap<String, String>();
			int count = Math.min(attriKeys.length, attriValues.length);
			for (int i = 0; i < count; ++i) {
				UMAttris.put(attriKeys[i], attriValues[i]);
			}

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onEvent(mContext, eventId, UMAttris);
				}
			});
		}
	}

	/**
	 * Pairs with endEvent on the same eventId.
	 */
	public static void beginEvent(final String eventId) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onEventBegin(mContext, eventId);
				}
			});
		}
	}

	public static void endEvent(final String eventId) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onEventEnd(mContext, eventId);
				}
			});
		}
	}

	public static void beginEventWithLabel(final String eventId, final String label) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onEventBegin(mContext, eventId, label);
				}
			});
		}
	}

	public static void endEventWithLabel(final String eventId, final String label) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onEventEnd(mContext, eventId, label);
				}
			});
		}
	}

	/**
	 * Builds the attribute map the same way as event. The primary key given here is what
	 * endEventWithAttributes must pass to close this event.
	 */
	public static void beginEventWithAttributes(final String eventId, final String primarykey, final String[] attriKeys, final String[] attriValues) {
		if (mContext != null) {
			final HashMap<String, String> UMAttris = new HashMap<String, String>();
			int count = Math.min(attriKeys.length, attriValues.length);
			for (int i = 0; i < count; ++i) {
				UMAttris.put(attriKeys[i], attriValues[i]);
			}
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onKVEventBegin(mContext, eventId, UMAttris, primarykey);
				}
			});
		}
	}

	public static void endEventWithAttributes(final String eventId, final String primarykey) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMGameAgent.onKVEventEnd(mContext, eventId, primarykey);
				}
			});
		}
	}
}
