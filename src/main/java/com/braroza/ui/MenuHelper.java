/*
 * Keeps one FlowBtn floating menu per Activity and keeps their message-count tips current.
 * showMenu creates or reuses the activity's button and shows it. It then starts a repeating timer,
 * registers an application-level broadcast receiver and requests counts at once. Each timer tick
 * sends the check broadcast, and the receiver answers by fetching counts, whose success callback
 * stores them in static fields and refreshes every button's tip. An update broadcast refreshes
 * both the button and menu tips. destroy stops the timer and unregisters the receiver, while
 * onDestroy only drops one activity's button.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.braroza.KLClient;
import com.braroza.contant.KLConstant;
import com.braroza.data.KLDataHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.TimingTask;
import com.braroza.utils.TimingTaskManager;
import com.braroza.utils.net.AbsResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class MenuHelper {
	/**
	 * Keyed by Activity instance. Entries are added in showMenu and removed only in
	 * onDestroy(Activity), so the map holds each activity until that call.
	 */
	public HashMap<Activity, FlowBtn> mFlowBtns = new HashMap<Activity, FlowBtn>();

	/**
	 * Static counts shared by all instances. The success callback overwrites faq and bbs from the
	 * response's data object, and optInt gives 0 for a missing key.
	 */
	public static int faqMsgCount = 0;
	public static int bbsMsgCount = 0;
	public static int rechargeMsgCount = 0;

	private static String ACTION_CHECKMSG = "com.braroza.openapi.MenuHerlper.checkMsgCount"; //检查消息的广播

	private static String ACTION_UPDATE = "com.braroza.openapi.MenuHerlper.update"; //更新控件的广播

	private BroadcastReceiver mReceiver;

	private IntentFilter mFilter;
	public MenuHelper() {

	}
	
	/**
	 * Passed to TimingTaskManager and TimingTask, whose classes set the units. TASK_MSGCOUNT is
	 * the id the count task is added under.
	 */
	private final int INTERVAL = 60;
	private final int INTERVAL_MSGCOUNT = 600;
	private final int TASK_MSGCOUNT = 1;
	private TimingTaskManager mTaskManager;
	
	public static void sendMsgCountBroadcast() {	
		Intent intent = new Intent(ACTION_CHECKMSG);
		KLClient.getInstance().getDataHandler().getApplication()
				.sendBroadcast(intent);
	}

	public static void sendUpdateBroadcast() {
		Intent intent = new Intent(ACTION_UPDATE);
		KLClient.getInstance().getDataHandler().getApplication()
				.sendBroadcast(intent);
	}

	private void initReceive() {
		// Registration happens once per receiver. destroy clears mReceiver, so a later showMenu
		// registers a fresh one.
		if (mReceiver == null) {
			
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					KLLog.d("onReceive:" + intent.getAction());
					String action = intent.getAction();
					if (action.equals(ACTION_CHECKMSG)) {						
						getMessageCountSdk();
					} else if (action.equals(KLConstant.ACTION_SESSION)) {
						// 会话广播无需处理
					} else if (action.equals(ACTION_UPDATE)) {
						// The map is walked directly inside onReceive, which registerReceiver
						// without a Handler runs on the main thread.
						Set<Activity> keys = mFlowBtns.keySet();
						Iterator<Activity> itr = keys.iterator();
					    while(itr.hasNext()){
					    	Activity key = itr.next();
					    	FlowBtn btn = mFlowBtns.get(key); 
					    	btn.mMenu.updateMsgTip();
					    	btn.updateMsgTip();
					    }						
					}
				}
			};
			mFilter = new IntentFilter(ACTION_CHECKMSG);
			mFilter.addAction(KLConstant.ACTION_SESSION);
			mFilter.addAction(ACTION_UPDATE);
			KLClient.getInstance().getDataHandler().getApplication()
					.registerReceiver(mReceiver, mFilter);
		}
	}

	private void getMessageCountSdk() {
		KLClient.getInstance().getAppHandler()
				.getMessageCountSdk(KLClient.getInstance().getDataHandler().getApplication(), new AbsResponseListener() {
					@Override
					public void onSuccess(int requestId, JSONObject objResult) {
						// Counts come from result.data.question and result.data.bbs. If data is
						// absent, no count changes and no tip is refreshed.
						JSONObject data = objResult.optJSONObject("data");
						if (data != null) {
		 					faqMsgCount = data.optInt("question");
		 					bbsMsgCount = data.optInt("bbs");
							Set<Activity> keys = mFlowBtns.keySet();
							Iterator<Activity> itr = keys.iterator();
						    while(itr.hasNext()){
						    	Activity key = itr.next();
						    	FlowBtn btn = mFlowBtns.get(key);
						    	btn.updateMsgTip();
						    }							
						}
					} 
					@Override
					public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
						KLLog.e("BraroZaNetwork", "onError, requestId:"+requestId+", errorCode:"+errorCode+", message:"+message);	
					}
				});		
	}

	/**
	 * Removes only this activity's entry. The timer and receiver keep running until destroy.
	 */
	public void onDestroy(Activity activity) {
		FlowBtn btn = mFlowBtns.get(activity);
		if (btn != null) {
			mFlowBtns.remove(activity);
		}
	}

	
	private void startTaskManager() {
		// Only one manager exists at a time: repeated showMenu calls reuse it until
		// stopTaskManager nulls it.
		if (mTaskManager == null){
			mTaskManager = new TimingTaskManager(INTERVAL);
			TimingTask task = new TimingTask(new TimingTask.ITaskWorker(){
				@Override
				public void doTask() {
					KLLog.d("doTask: FlowBtnWindow.sendMsgCountBroadcast");
					sendMsgCountBroadcast();
				}				
			}, INTERVAL_MSGCOUNT);
			mTaskManager.addTask(TASK_MSGCOUNT, task);
			mTaskManager.start();
		}
	}
	
	private void stopTaskManager(){
		if(mTaskManager != null){
			mTaskManager.stop();
			mTaskManager = null;
		}
	}

	public boolean isShown(Activity ac) {
		FlowBtn btn = mFlowBtns.get(ac);
		if (btn == null) {
			return false;
		} else {
			// The activity counts as showing the menu when either the floating button or its
			// expanded menu is visible.
			return btn.isShown() || btn.mMenu.isShown();
		}
	}
	
	public void showMenu(Activity ac) {
		KLDataHandler dataHandler = KLClient.getInstance()
				.getDataHandler();
		FlowBtn btn = mFlowBtns.get(ac);
		// Margins and gravity are read from the data handler only when the button is first
		// created. Later changes go through updateMenu.
		if (btn == null) {
			btn = new FlowBtn(dataHandler.getFlowXMargin(),
					dataHandler.getFlowYMargin(), dataHandler.getFlowMenuGravity());
			mFlowBtns.put(ac, btn);
		}
		// The button is shown before the timer and receiver start. The direct fetch fills the
		// counts at once instead of waiting for the first timer tick.
		btn.show(ac);
		startTaskManager();
		initReceive();
		getMessageCountSdk();
	}

	public void hideMenu(Activity ac) {
		FlowBtn btn = mFlowBtns.get(ac);
		if (btn != null) {
			btn.hideAll();
		}
	}

	/**
	 * Does nothing for an activity that has no button, so showMenu must come first.
	 */
	public void updateMenu(Activity ac, int x, int y, int gravity) {
		FlowBtn btn = mFlowBtns.get(ac);
		if (btn != null) {
			btn.setGravity(x, y, gravity);
		}
	}
	
	/**
	 * mFlowBtns is left as is. After this call, counts stop refreshing until showMenu runs again.
	 */
	public void destroy() {
		stopTaskManager();
		if (mReceiver != null) {
			KLClient.getInstance().getDataHandler()
					.getApplication().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
