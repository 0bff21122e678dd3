/*
 * Overseas login flow layered on the base user handler: it adds visitor login, the platform's own
 * login page and Facebook login. The kalaLogin, doVisitorLogin and doKalaLogin entry points first
 * read the shared login status from the client's data handler. When that status is not the
 * logged-out value, they ask the server through checkLogin and only fall back to the login UI or
 * the visitor request once the server reports no session. Successful logins pass through session,
 * which this class extends with a tracking call. Logout, Facebook and tracking calls cast the
 * client's app handler to KLOverseaAppHandler, so the client must be set up with that handler
 * type.
 */
package com.braroza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.braroza.contant.KLConstant;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.utils.KLUtil;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import org.json.JSONObject;

public class KLOverseaUserHandler extends KLUserHandler {

	@Override
	protected void doLogout(Activity activity) {
		// Called by the base class from its logout timer task, so this runs on the Timer thread
		// rather than the UI thread.
		KLOverseaAppHandler appHandler = (KLOverseaAppHandler)KLClient.getInstance().getAppHandler();
		appHandler.getFaceBookMgr().facebookLogout();
	}
	
	@Override
	public void kalaLogin(final Activity activity) {
		// A stored status may be stale, so the server decides: if checkLogin confirms a session it
		// calls session and the login page is never opened.
		if(KLConstant.LOGINSTATUS_UNLOGIN != KLClient.getInstance().getDataHandler().getStatus()) {
			checkLogin(activity, new CheckLoginListener() {
				
				@Override
				public void onUnLogin() {
					KLClient.getInstance().getKalaUiHandler().openBraroZaInLoginMode(activity);
				}
			});
		} else {
			KLClient.getInstance().getKalaUiHandler().openBraroZaInLoginMode(activity);
		}
	}
	
	@SuppressLint("NewApi")
	protected void execVisitorLogin(final Context ctx) {
		final KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
		String strUrl = ApiUrlDef.getUserApiUrl() +"register/visitorLogin";
		HttpRequestExt request = new HttpRequestExt(strUrl);
		request.setContext(ctx);
		request.setNeedLoading(false);

		// 设置参数
		request.setParam("platformId", 1000);//平台访客用户id为1000
		request.setParam("appId", KLClient.getInstance().getDataHandler().getAppId());
		request.setParam("timeout", 1209600);
		String android_id = KLUtil.getUuid();
		request.setParam("uuid", KLClient.getInstance().getDataHandler().getUuid());
		// Parameters are already set but nothing has been sent yet; when KLUtil.getUuid yields
		// null or an empty string a tip is shown and the request is dropped.
		if(null == android_id || android_id.isEmpty()) {
			
			commonUiHandler.showTip(ctx, ctx.getString(R.string.not_support_direct_start_game_error));
			return;
		}

		request.post(new AbsResponseListener() {

			public void onSuccess(int requestId, JSONObject objResult) {
				commonUiHandler.hideLoading();
				// A result of 1 is success. Anything else shows the server's msg, which optString
				// turns into an empty string when absent.
				if (objResult.optInt("result") == 1) {
					// Goes through the client's registered user handler, so an override of session
					// there, such as the one below, takes part.
					KLClient.getInstance().getUserHandler().session(ctx, objResult);
				} else {
					// 提供错误码进行提示
					commonUiHandler.showTip(ctx, objResult.optString("msg"));
				}
			}
		});
	}
	
	public void doVisitorLogin(final Context ctx) {
		// Same gate as kalaLogin: the visitor request is posted only when the status is already
		// logged out or the server reports no session.
		if(KLClient.getInstance().getDataHandler().getStatus() !=  KLConstant.LOGINSTATUS_UNLOGIN) {
			KLClient.getInstance().getUserHandler().checkLogin(ctx, new CheckLoginListener() {
				
				@Override
				public void onUnLogin() {
					execVisitorLogin(ctx);
				}
			});
		} else {
			execVisitorLogin(ctx);
		}
	}
	
	public void doKalaLogin(final Context ctx) {
		if(KLClient.getInstance().getDataHandler().getStatus() !=  KLConstant.LOGINSTATUS_UNLOGIN) {
			KLClient.getInstance().getUserHandler().checkLogin(ctx, new CheckLoginListener() {
				
				@Override
				public void onUnLogin() {
					String page = "user-login";
					// The extra argument appends needRegister=true to the "user-login" page.
					KLClient.getInstance().getKalaUiHandler().openActivity(ctx, page, "&needRegister=true");
				}
			});
		} else {
			String page = "user-login";
			KLClient.getInstance().getKalaUiHandler().openActivity(ctx, page, "&needRegister=true");
		}
	}
	
	public void doFacebookLogin(final Activity activity) {
		KLOverseaAppHandler appHandler = (KLOverseaAppHandler)KLClient.getInstance().getAppHandler();
		appHandler.getFaceBookMgr().facebookLogin(activity);
	}
	
	@Override
	public void session(Context ctx, JSONObject objJSON) {
		// The base call runs first, so stored session data, the session broadcast and onLogin
		// happen before the tracking call.
		super.session(ctx, objJSON);
		((KLOverseaAppHandler) KLClient.getInstance().getAppHandler()).lithientTrackOpen();
	}
	
}
