/*
 * Keeps one lazily created AuroraApi and forwards each SDK call to the platform adapter that
 * AdapterFactory builds in appInit. The calls covered are init, destroy, login, logout, pay, extra
 * data, account binding and the host Activity's lifecycle callbacks. Almost every method logs its
 * name through AuroraLog.d and then delegates, and mAdapter is the only instance state. appInit
 * must run before any other instance method, because mAdapter stays null until then and every
 * other method dereferences it.
 */
package com.prinorio.aurora.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prinorio.aurora.adapters.AdapterFactory;
import com.prinorio.aurora.adapters.BaseAdapter;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.openapi.listener.OnLogoutListener;
import com.prinorio.aurora.openapi.listener.OnPayListener;
import com.prinorio.aurora.util.log.AuroraLog;

/**
 * SDK入口类，所有的SDK接口原则上都应该在这里
 */
public class AuroraApi {
    //实例对象
    private static AuroraApi sInstance = null;
    
    //平台SDK适配器对象
    private BaseAdapter mAdapter = null;
    
    
    /**
     * 构造函数
     */
    private AuroraApi() {
    	//空实现
    }
    
    
    /**
     * 同步创建对象实例
     */
    private static synchronized void syncCreate() {
        // Checked again while holding the class lock, so two threads that both saw null in
        // getInstance still create only one instance.
        if (sInstance == null) {
            sInstance = new AuroraApi();
        }
    }
    
    
    /**
     * 获得单例对象
     */
    public static AuroraApi getInstance() {
        // The unsynchronized check lets calls after the instance exists skip the lock; only early
        // callers enter syncCreate.
        if (sInstance == null) {
            syncCreate();
        }
        
        return sInstance;
    }
    
    
    /**
     * 显示适配器信息
     * @param context                      Context环境
     */
    public void showAdapterInfo(Context context) {
        // Shows the adapter's toString as a long toast, so it needs appInit to have run and a
        // context that can show a Toast.
        Toast.makeText(context, mAdapter.toString(), Toast.LENGTH_LONG).show();
    }
    
    
    /**
     * 设置监听器
     * @param listener                     监听器
     */
    public void setListener(com.prinorio.aurora.openapi.listener.AuroraListener listener) {
        // Takes the AuroraListener from the listener package, which has onLogout and
        // onBindAccount, not the same-named openapi interface that has only onLogout.
        mAdapter.setListener(listener);
    }
    
    
    /**
     * SDK初始化接口<br/>
     * 应用首次启动时调用 程序中只需调一次<br/>
     * @param context                      Context环境
     */
    public void appInit(Context context) {
        // Each appInit call asks the factory for a new adapter and replaces mAdapter, so calling
        // it twice drops the first adapter without calling appDestroy on it.
        AuroraLog.d("appInit call.");
        
        //创建适配器
        mAdapter = AdapterFactory.getInstance().createAdapter(context);
        
        //调用初始化接口
        mAdapter.appInit(context);
    }
    
    
    /**
     * SDK反初始化接口<br/>
     * 应用退出时调用，调用后Aurora SDK即被关闭 程序中只需调一次 <br/>
     * @param context                      Context环境
     */
    public void appDestroy(Context context) {
        AuroraLog.d("appDestroy call.");
        // mAdapter is not cleared here, so later calls on this singleton still reach the same
        // adapter after destroy.
        mAdapter.appDestroy(context);
    }
    
    
    /**
     * 返回AuroraSettings对象<br/>
     * @return                             配置的对象
     */
    public AuroraSettings settings() {
        // Returns whatever AuroraSettings the adapter supplies; this class builds none itself.
        return mAdapter.settings();
    }
    
    
    /**
     * 登陆接口<br/>
     * 用于在调用Aurora SDK应用中显示登陆框，用户可在登陆框中选择登陆方式，在成功完成登陆或游客登陆
     * @param activity                     调用登陆的Activity
     */
    public void login(Activity activity, OnLoginListener listener) {
        AuroraLog.d("login call.");
        // The outcome is not returned; it arrives through listener.onFinished as a status code
        // plus an AuroraUser.
        mAdapter.login(activity, listener);
    }
    
    
    /**
     * 注销接口<br/>
     * 用户切换账号时，调用该接口使当前用户注销登陆，应用随后应调用 {@link #login(Activity, OnLoginListener)}重新登录
     * @param activity                     调用登陆的Activity
     */
    public void logout(Activity activity, OnLogoutListener listener) {
        AuroraLog.d("logout call.");
        // The logout outcome is reported through listener.onFinished with a status code only.
        mAdapter.logout(activity, listener);
    }
    
    
    /**
     * 支付接口<br/>
     * 用户发起支付调用，主要数据包含[游戏订单号]、[应用服务器ID] 、[支付配置所需参数]、[应用配置数据]
     * @param activity                     调用登陆的Activity
     * @param payInfo                      支付信息
     * @param listener                     回调
     */
    public void pay(Activity activity, final AuroraPayInfo payInfo, final OnPayListener listener) {
        AuroraLog.d("pay call.");
        // payInfo and listener are passed on unchanged; the outcome comes back through
        // listener.onFinished.
        mAdapter.pay(activity, payInfo, listener);
    }
    
    
    /**
     * 设置数据接口<br/>
     * 在用户进行角色选择、登陆或角色升级后，在游戏运行过程中调用，主要数据包含角色ID、角色名称、角色等级、<br/>
     * 应用服务器ID、应用服务器名称、角色创建时间、角色升等时间、VIP等级、所属帮派、帮派ID、剩余货币（绑定的钻石、银子等）、<br/>
     * 以及其他平台所需要游戏额外数Json格式字符串。
     * @param activity                     调用登陆的Activity
     * @param extData                      扩展信息
     */
    public void setExtData(Activity activity, final String extData) {
        AuroraLog.d("setExtData call.");
        // extData is described as a JSON string but is passed to the adapter without any parsing
        // or checks here.
        mAdapter.setExtData(activity, extData);
    }
    
    
    /**
     * 是否需要显示绑定按钮
     * @return true为需要显示注册按钮，false为不需要绑定
     */
    public boolean needBindAccount() {
        AuroraLog.d("needBindAccount call.");
        // The answer comes straight from the adapter, so it can differ by platform.
        return mAdapter.needBindAccount();
    }
    
    
    /**
     * 绑定账号接口<br/>
     * @param activity                     调用登陆的Activity
     */
    public void bindAccount(Activity activity) {
        AuroraLog.d("bindAccount call.");
        // Unlike login, logout and pay, this method takes no callback parameter.
        mAdapter.bindAccount(activity);
    }
    
    
    /**
     * Activity的onCreate接口，供各Activity在onCreate中统一调用
     * @param activity                     调用登陆的Activity
     * @param savedInstanceState           onCreate方法中提供的Bundle参数
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        AuroraLog.d("onCreate call.");
        // This and the lifecycle methods below only log and forward, so each host Activity must
        // call the matching method from its own callback for the adapter to see it.
        mAdapter.onCreate(activity, savedInstanceState);
    }
    
    
    /**
     * Activity的onResume接口，供各Activity在onResume中统一调用
     * @param activity                     调用登陆的Activity
     */
    public void onResume(Activity activity) {
        AuroraLog.d("onResume call.");
        mAdapter.onResume(activity);
    }
    
    
    /**
     * Activity的onPause接口，供各Activity在onPause中统一调用
     * @param activity                     调用登陆的Activity
     */
    public void onPause(Activity activity) {
        AuroraLog.d("onPause call.");
        mAdapter.onPause(activity);
    }
    
    
    /**
     * Activity的onStart接口，供各Activity在onStart中统一调用
     * @param activity                     调用登陆的Activity
     */
    public void onStart(Activity activity) {
        AuroraLog.d("onStart call.");
        mAdapter.onStart(activity);
    }
    
    
    /**
     * Activity的onRestart接口，供各Activity在onRestart中统一调用
     * @param activity                     调用登陆的Activity
     */
    public void onRestart(Activity activity) {
        AuroraLog.d("onRestart call.");
        mAdapter.onRestart(activity);
    }
    
    
    /**
     * Activity的onStop接口，供各Activity在onStop中统一调用
     * @param activity                     调用登陆的Activity
     */
    public void onStop(Activity activity) {
        AuroraLog.d("onStop call.");
        mAdapter.onStop(activity);
    }
    
    
    /**
     * Activity的onDestroy接口，供各Activity在onDestroy中统一调用
     * @param activity                     调用登陆的Activity
     */
    public void onDestroy(Activity activity) {
        AuroraLog.d("onDestroy call.");
        mAdapter.onDestroy(activity);
    }
    
    
    /**
     * Activity的onActivityResult接口，供各Activity在onActivityResult中统一调用
     * @param activity                     调用登陆的Activity
     * @param requestCode                  requestCode
     * @param resultCode                   resultCode
     * @param data                         Intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuroraLog.d("onActivityResult call.");
        // The request code, result code and Intent are forwarded untouched, so the adapter sees
        // exactly what the Activity received.
        mAdapter.onActivityResult(activity, requestCode, resultCode, data);
    }
    
    
    /**
     * Activity的onSaveInstanceState接口，供各Activity在onSaveInstanceState中统一调用
     * @param activity                     调用登陆的Activity
     * @param outState                     Bundle
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        AuroraLog.d("onSaveInstanceState call.");
        // outState is the Bundle the Activity is about to save, so anything the adapter writes
        // into it is kept with the Activity's saved state.
        mAdapter.onSaveInstanceState(activity, outState);
    }
    
    
}
