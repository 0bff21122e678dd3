/*
 * Wraps the Aurora SDK as a lazily created singleton. onCreate stores the activity, builds the SDK
 * handle and the AuroraPlatformListener and registers the listener; later methods rely on all
 * three, so onCreate must come first. Lifecycle calls are forwarded to the SDK with the stored
 * activity. Login, logout, bind and pay are posted to the UI thread, and their results go to the
 * listener, which relays them to the game.
 */
package com.prinorio.fancy.aurora;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prinorio.aurora.constant.AuroraErrorCode;
import com.prinorio.aurora.constant.AuroraPlatformDef;
import com.prinorio.aurora.openapi.AuroraApi;
import com.prinorio.aurora.openapi.AuroraPayInfo;
import com.prinorio.aurora.openapi.AuroraUser;
import com.prinorio.aurora.openapi.listener.AuroraListener;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.openapi.listener.OnLogoutListener;
import com.prinorio.aurora.openapi.listener.OnPayListener;
import com.prinorio.fancy.AndroidHelper;
import com.prinorio.fancy.activity.PlatformListenerManager;

import org.json.JSONObject;

public class AuroraHelper 
{
	/**
	 * setAppId only compares against this; it stores nothing and throws on a mismatch.
	 */
	private static final int APP_ID = 10010;
	
	// 应用Key
	private static final String APP_KEY = "YOUR_AURORA_APP_KEY";
	
	// 金额类型的 meta-data 名称
	private static final String CHARGE_TYPE_METADATA_NAME = "com.prinorio.fancy.CHARGE_TYPE";
	
	public static AuroraHelper getInstance()
	{
		if (null == s_instance)
		{
			s_instance = new AuroraHelper();
		}
		return s_instance;
	}
	
	//region private
	private AuroraHelper()
	{
		// 线程不安全
	}
	
	private AuroraApi 				auroraApi;
	private AuroraPlatformListener 	platformListener;
	/**
	 * Filled by a successful login and reported again on bind success; empty until then.
	 */
	private String					auroraId = "";
	private String					openToken = "";
	private AuroraPlatformDef.PlatformEnum platform = null;
	/**
	 * Set by setZoneCode and placed into each charge's callback info; empty until set.
	 */
	private String					zoneCode = "";
	
	private void initAuroraHelper(Application application)
	{
		auroraApi = AuroraApi.getInstance();
		// The listener is built from the activity field, which onCreate assigns before calling
		// this.
		platformListener = new AuroraPlatformListener(activity);
		
		PlatformListenerManager.getInstance().addListener(platformListener);
		
		auroraApi.appInit(activity);
		auroraApi.setListener(new AuroraListener()
		{
			@Override
			public void onLogout(int ret) {
				// log out 注销
			}

			// Success passes the stored id and token; other results are ignored.
			@Override
			public void onBindAccount(int ret) {
				// 账号绑定
				if (AuroraErrorCode.BIND_ACCOUNT_SUCCESS == ret)
				{
					// 绑定成功
					platformListener.onBindAccountSuccess(auroraId, openToken);
				}
			}
		});
	}
	//endregion
	
	//region 生命周期
	public void onCreate(Activity _activity, Bundle savedInstanceState)
	{
		activity = _activity;
		initAuroraHelper(activity.getApplication());
		auroraApi.onCreate(activity, savedInstanceState);
	}
	
	public void onSaveInstanceState(Bundle outState){
	
		auroraApi.onSaveInstanceState(activity, outState);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		auroraApi.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	public void onResume() {
		
		auroraApi.onResume(activity);
	}
	
	public void onPause() {
		
		auroraApi.onPause(activity);
	}
	
	public void onStop() {
		
		auroraApi.onStop(activity);
	}
	
	public void onRestart() {
		
		auroraApi.onRestart(activity);
	}
	
	public void onStart() {
		auroraApi.onStart(activity);
	}
	
	public void onDestroy() {
		
		auroraApi.onDestroy(activity);
	}
	//endregion
	
	private Activity activity;
	public void init() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	public void setAppId( int id ){
		if( APP_ID != id ) {
			throw new IllegalArgumentException("AppId come from C++ should keep the same with Android version" );
		}
	}
	
	public void setAppKey( String key ){
		if( !APP_KEY.equals(key) ) {
			throw new IllegalArgumentException("AppKey come from C++ should keep the same with Android version" );
		}
	}
	
	/**
	 * The zone is stored before the SDK call, so charge uses it even if building the JSON or
	 * setExtData throws; the exception is only printed.
	 */
	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zoneCode", zoneCode);
			this.auroraApi.setExtData(this.activity, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getAuroraId() {
		return this.auroraId;
	}
	
	public String getOpenToken() {
		return this.openToken;
	}
	
	public void accountLogin() {
		// Login runs on the UI thread; the result arrives later in onFinished.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				auroraApi.login(activity, new OnLoginListener(){

					@Override
					public void onFinished(int resultCode, AuroraUser userInfo) {
						// Any other result code is ignored and the listener is not told.
						if(AuroraErrorCode.LOGIN_SUCCESS==resultCode){
							auroraId = userInfo.getAuroraId();
							openToken = userInfo.getOpenToken();
							platform = userInfo.getPlatform();
							// Fields are assigned before the checks, so a failed check still
							// leaves them set. The first missing value, checked in the order id,
							// token, platform, shows a toast and onLogin is skipped.
							if ((null == auroraId) || (auroraId.isEmpty())) {
								Toast.makeText(activity, "id = null", Toast.LENGTH_LONG).show();
							} else if ((null == openToken) || (openToken.isEmpty())) {
								Toast.makeText(activity, "token = null", Toast.LENGTH_LONG).show();
							} else if (null == platform) {
								Toast.makeText(activity, "platform = null", Toast.LENGTH_LONG).show();
							} else {
								platformListener.onLogin(auroraId,
										openToken,platform.value());
							}
						}
					}
				});
			}
		});
	}
	
	public void quickLogin() {
	
	}
	
	public void logout() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				auroraApi.logout(activity, new OnLogoutListener(){

					@Override
					public void onFinished(int resultCode) {
						
						// onLogout is called whatever resultCode the SDK returns.
						platformListener.onLogout();
					}
				});
			}
		});
	}
	
	public void bindAccount() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Does nothing when the SDK reports no binding is needed. Success arrives later
				// through onBindAccount with BIND_ACCOUNT_SUCCESS.
				if (auroraApi.needBindAccount()) {
					auroraApi.bindAccount(activity);
				}
			}
		});
	}
	
	public void charge(final String productId, final String productName, final int count, final int totalPrice) 
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				final AuroraPayInfo payInfo = new AuroraPayInfo();
				
				payInfo.setProductId(productId);
				payInfo.setGoodsName(productName);
				payInfo.setCount(count);
				payInfo.setTotal(totalPrice);
				
				// For zone 5, product gem1 and charge type A the string is
				// {"zone_code":"5","product_id":"gem1","charge_type":"A"}; a null charge type
				// appears as null.
				final String trans = String.format("{\"zone_code\":\"%1$s\",\"product_id\":\"%2$s\",\"charge_type\":\"%3$s\"}", 
						zoneCode, productId, getChargeType());
				
				payInfo.setCallbackInfo(trans);
				auroraApi.pay(activity, payInfo, new OnPayListener() 
				{
					@Override
					public void onFinished(int resultCode)
					{
						// Only result code 3000 is reported as success; all others are dropped.
						if (resultCode == 3000) 
						{
							platformListener.onChargeSuccess();
						}
					}
				});
			}
		});
	}
	
	public void showForum() {
	
	}
	
	public void showService() {
	
	}
	
	public void useSandbox(int enabled) {
		
	}
	
	/**
	 * Reports true whenever the SDK says an account still needs binding.
	 */
	public boolean isVisitorLogin() {
		return auroraApi.needBindAccount();
	}
	
	public void onExitGame() {
		
	}
	
	public String getChargeType()
	{
		// Read from the activity's meta-data under CHARGE_TYPE_METADATA_NAME through
		// AndroidHelper.
		return AndroidHelper.getMetaDataValue(this.activity, CHARGE_TYPE_METADATA_NAME);
	}
	
	public String getEnv() {
		return auroraApi.settings().getEnv();
	}
	
	//region private
	private static AuroraHelper  s_instance = null;
	//endregion
}
