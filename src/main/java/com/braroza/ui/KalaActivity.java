/*
 * Base activity that hands each lifecycle callback, plus saved state and activity results, to the
 * shared KLAppHandler taken from the KLClient singleton. Before that handler's onCreate runs, it
 * applies the language stored in the data handler and records its simple class name.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braroza.KLAppHandler;
import com.braroza.KLClient;

public class KalaActivity extends Activity {
	protected KLAppHandler mAppHandler;
	
	public static final String EXTRA_KEY_MSG_ID = "__msgId";
		
		protected int actionId = 0;
	
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The language switch runs before the handler's onCreate, and before any subclass code
			// that follows super.onCreate.
			String lang = KLClient.getInstance().getDataHandler().getLanguage();
			KLClient.getInstance().getAppHandler()
					.switchLanguage(this, lang);
			// mAppHandler is set only here, so every later callback depends on onCreate having
			// run. Each override calls super first and then the handler.
			mAppHandler = KLClient.getInstance().getAppHandler();
			mAppHandler.onCreate(this, savedInstanceState);
			mClassName = this.getClass().getName();
			// Keeps only the simple class name, e.g. "com.braroza.ui.KalaActivity" becomes
			// "KalaActivity". A name without a dot stays whole, since lastIndexOf returns -1.
			mClassName = mClassName.substring(mClassName.lastIndexOf(".") + 1);
		}

		@Override
		protected void onResume() {
			super.onResume();
			mAppHandler.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			mAppHandler.onPause(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			mAppHandler.onStop(this);
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			mAppHandler.onRestart(this);
		}

		@Override
		protected void onStart() {
			super.onStart();
			mAppHandler.onStart(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			mAppHandler.onDestroy(this);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			mAppHandler.onSaveInstanceState(this, outState);
		}

		private String mClassName;

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			mAppHandler.onActivityResult(this, requestCode, resultCode, data);	
		}


}
