/*
 * Base login-session logic shared by the platform variants, with all state held in the client's
 * KLDataHandler. checkLogin asks the server whether the stored credentials still hold; on success
 * session copies the response into the data handler, broadcasts ACTION_SESSION and calls the
 * platform listener's onLogin. logout posts a server logout and, whatever its outcome, clears the
 * local credentials, then after a short delay runs the subclass doLogout hook, notifies the
 * platform listener and broadcasts ACTION_LOGOUT. Subclasses supply kalaLogin and may override
 * doLogout and session.
 */
package com.braroza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.braroza.contant.KLConstant;
import com.braroza.data.KLDataHandler;
import com.braroza.openapi.listener.PlatformListener;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.ui.NormalActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KLUserHandler {

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds this handler; the logout timer uses it to hand onLogout back to that thread.
	 */
	Handler mHandler = new Handler();
	
	protected void doLogout(Activity activity) {
		
	}
	
	/**
	 * 是否需要绑定账号
	 */
	public boolean needBindAccount() {
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		// A visitor account (status 0) still needs binding; -1 means logged out.
		return (KLConstant.LOGINSTATUS_VISITOR_LOGIN == dataHandler.getStatus());
	}

	/**
	 * 快拉登录账号
	 * @param activity
	 */
	public  abstract void kalaLogin(final Activity activity);

	/**
	 * 注销账号
	 * @param activity
	 */
	public void logout(final Activity activity) {
		final KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
		// The start time lets the delayed logout step keep the loading indicator visible for at
		// least 800 ms in total.
		final long beginTimeMillis = System.currentTimeMillis();
		if(null != commonUiHandler) {
			commonUiHandler.showLoading(activity);
		}
		
		String strUrl = ApiUrlDef.getUserApiUrl() +"account/logout";
		HttpRequestExt request = new HttpRequestExt(strUrl);
		request.setContext(activity);
		request.setNeedLoading(false);
		// Success and error both run the same local logout, so local credentials are cleared even
		// when the server call fails.
		request.post(new AbsResponseListener() {
			public void onSuccess(int requestId, JSONObject objResult) {
				doKalaLogout(activity, commonUiHandler, beginTimeMillis);
			}
			
			
			public void onError(int requestId, int errorCode, String strDescription, JSONObject resultJson) {
				doKalaLogout(activity, commonUiHandler, beginTimeMillis);
			}
		});
	}
	
	private void doKalaLogout(final Activity activity, final KLCommonUiHandler commonUiHandler, long beginTimeMillis) {
		final KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		// Credentials and status are cleared before the delayed step, so anything reading the data
		// handler during the delay already sees the logged-out state.
		dataHandler.setToken(null);
		dataHandler.setUid(null);
		dataHandler.setOpenId(null);
		dataHandler.setOpenToken(null);
		dataHandler.setStatus(KLConstant.LOGINSTATUS_UNLOGIN);	
		// Wipes the "bbs_order" preferences; commit writes them synchronously.
		activity.getSharedPreferences("bbs_order", Context.MODE_PRIVATE).edit().clear().commit();
		final Timer timer = new Timer(false);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// This runs on the Timer thread, not the UI thread. The timer has this one task, so
				// its thread ends after it.
				timer.cancel();
				doLogout(activity);
				//退出登陆后，直接调用平台注销接口
				if(null != dataHandler.getPlatformListener()) {
					// onLogout is posted to mHandler's thread, while doLogout above and the
					// broadcast below stay on the Timer thread.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							dataHandler.getPlatformListener().onLogout();
						}
					});
				}
				Intent intent = new Intent(KLConstant.ACTION_LOGOUT);
				// Setting the package limits the logout broadcast to receivers in this app.
				intent.setPackage(dataHandler.getApplication().getPackageName());
				activity.sendBroadcast(intent);
				
				if(null != commonUiHandler) {
					commonUiHandler.hideLoading();
				}
				//如果是从内置webview跳转进来的
				if(activity instanceof NormalActivity) {
					activity.finish();
				}
			}
		}, Math.max(800L - (System.currentTimeMillis() - beginTimeMillis), 0L));
		
	}
	
	@SuppressLint("NewApi")
	public void checkLogin(final Context ctx, final CheckLoginListener listener) {
		final KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		String strUrl = ApiUrlDef.getUserApiUrl() +"account/checklogin";
		HttpRequestExt request = new HttpRequestExt(strUrl);
		request.setContext(ctx);
		request.setNeedLoading(true);
		
		final String openId = dataHandler.getOpenId();
		final String openToken = dataHandler.getOpenToken();
		// Open credentials are sent only when both are present and non-empty; otherwise the
		// request carries only appId, uuid, isQuickAccess and clientKey.
		if(null != openId && null != openToken && !openId.isEmpty() && !openToken.isEmpty()) {
			request.setParam("openId", openId);
			request.setParam("openToken", openToken);
		} 

		request.setParam("appId", dataHandler.getAppId());
		request.setParam("uuid", dataHandler.getUuid());
		request.setParam("isQuickAccess", true);
		request.setParam("clientKey", dataHandler.getClientKey());
		KLLog.d("GameCenter", "checkLogin req:" + request.toString());
		request.post(new AbsResponseListener() {
			
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				// On result 1, an empty openId or openToken in the reply is replaced with the
				// locally stored value before session copies the reply into the data handler.
				if (objResult.optInt("result") == 1) {
					String rstOpenId = objResult.optString("openId");
					String rstOpenToken = objResult.optString("openToken");
					
					if(null == rstOpenId || rstOpenId.isEmpty()) {
						try {
							objResult.put("openId", openId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
					
					if(null == rstOpenToken || rstOpenToken.isEmpty()) {
						try {
							objResult.put("openToken", openToken);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
					session(ctx, objResult);
				} else {
					// For -6002 the tip is skipped, but the token and coin amount are still stored
					// and the listener is still told there is no session.
					if(objResult.optInt("result") != -6002) {
						KLClient.getInstance().getCommonUiHandler().showTip(ctx, objResult.optString("msg"));
					}
					setCheckLogin(objResult);
					if(null != listener)
					    listener.onUnLogin();
				}
			}
			
			@Override
			public void onError(final int requestId, int errorCode,
					String strDescription, JSONObject resultJson) {
				// An error code of -6002 is treated like the not-logged-in result; other codes go
				// to the default handling and the listener is not called, so onUnLogin never fires
				// for them.
				if(errorCode == -6002) {
					setCheckLogin(resultJson);
					if(null != listener) {
						listener.onUnLogin();
					}
				} else {
					super.onError(requestId, errorCode, strDescription, resultJson);
				}
			}
		});
	}
	
	private void setCheckLogin(JSONObject objJSON) {
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		// optString yields an empty string when token is absent, so a reply without it still
		// overwrites the stored token.
		dataHandler.setToken(objJSON.optString("token"));
		dataHandler.setCoinAmount(objJSON.optInt("coinAmount"));
	}
	
	public void session(final Context ctx, JSONObject objJSON) {
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();

		
		// Data is stored before the broadcast and onLogin, so both read the values from this
		// response.
		setDefaultData(objJSON);
		
		//通知所有游戏中心内的界面，可以执行带用户信息的请求
		if(null != ctx) {
			Intent intent = new Intent(KLConstant.ACTION_SESSION);
			intent.setPackage(dataHandler.getApplication().getPackageName());
			intent.putExtra("openId", dataHandler.getOpenId());
			intent.putExtra("openToken", dataHandler.getOpenToken());
			ctx.sendBroadcast(intent);
		}
	
		
		//判断用户是否成功设置了登陆状态，如果设置过，这里就能反馈给上层
		PlatformListener listener = dataHandler.getPlatformListener();
		if(null != listener) {
			listener.onLogin(dataHandler.getOpenId(), dataHandler.getOpenToken());
		}
	}
	
	public void setDefaultData(JSONObject objJSON) {
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		// uid and token are always overwritten, with empty strings when absent; the other fields
		// change only when their key is present, so earlier values survive otherwise.
		dataHandler.setUid(objJSON.optString("uid"));
		dataHandler.setToken(objJSON.optString("token"));
		if(objJSON.has("openId")) {
			dataHandler.setOpenId(objJSON.optString("openId"));
		}
		if(objJSON.has("openToken")) {
			dataHandler.setOpenToken(objJSON.optString("openToken"));
		}
		if(objJSON.has("userId")) {
			dataHandler.setValue("userId",objJSON.optString("userId"));
		}
		if(objJSON.has("status")) {
			dataHandler.setStatus(objJSON.optInt("status"));
		}
		if(objJSON.has("coinAmount")) {
			dataHandler.setCoinAmount(objJSON.optInt("coinAmount"));
		}
	}
	
	/**
	 * Called only when the server reports no session, either through a non-1 result or the -6002
	 * error code.
	 */
	public interface CheckLoginListener {
		public void onUnLogin();
	}
	
}
