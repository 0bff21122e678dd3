/*
 * Single entry point of the avatar library. init stores the settings in AvtData and registers an
 * AvtClient whose injectionHandlers builds one handler per task. Each later public method logs the
 * call and forwards its arguments unchanged to the matching handler from AvtClient.getInstance(),
 * so init is expected to run before any of them. Upload, selection results, cache reads and
 * network fetches each go to their own handler, and the network fetches can take an optional
 * UpdateMode.
 */
package com.prinorio.aurora.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prinorio.aurora.avatar.data.AvtData;
import com.prinorio.aurora.avatar.handler.AvtClient;
import com.prinorio.aurora.avatar.handler.CacheHandler;
import com.prinorio.aurora.avatar.handler.MultiLangHandler;
import com.prinorio.aurora.avatar.handler.ObtainAvatarHandler;
import com.prinorio.aurora.avatar.handler.SelectAvatarHandler;
import com.prinorio.aurora.avatar.handler.UpdateStrategyHandler;
import com.prinorio.aurora.avatar.handler.UploadAvatarHandler;
import com.prinorio.aurora.avatar.listener.OnObtainAvatarListener;
import com.prinorio.aurora.avatar.listener.OnObtainAvatarsListener;
import com.prinorio.aurora.avatar.listener.OnUploadAvatarListener;
import com.prinorio.aurora.avatar.util.AvtUtil;
import com.prinorio.aurora.avatar.util.log.AvtLog;

import java.util.ArrayList;

public class AuroraAvatarApi
{
    /**
     * Lazily created shared instance; only getInstance and syncInit assign it.
     */
    private static AuroraAvatarApi sInstance;
    
    /**
     * The second null check runs under the class lock, so two threads that both saw null in
     * getInstance still create only one instance.
     */
    private static synchronized void syncInit()
    {
        if (sInstance == null)
        {
            sInstance = new AuroraAvatarApi();
        }
    }
    
    public static AuroraAvatarApi getInstance()
    {
        if (sInstance == null)
        {
            syncInit();
        }
        
        return sInstance;
    }
    
    /**
     * With null settings nothing is written to AvtData, including the cache folder, but the
     * handlers are still created.
     */
    public void init(Context context, AuroraAvatarSettings settings)
    {
        AvtLog.d("init call.");
        
        if (settings != null)
        {
            initSettings(context, settings);
        }
        
        AvtClient.init(new AvtClient()
        {
            @Override
            protected void injectionHandlers()
            {
                // injectionHandlers fills the protected handler fields of this anonymous client;
                // CacheHandler and MultiLangHandler are the only two here that need init() called
                // right after construction.
                mObtainAvatarHandler = new ObtainAvatarHandler();
                mSelectAvatarHandler = new SelectAvatarHandler();
                mCacheHandler = new CacheHandler();
                mCacheHandler.init();
                mMultiLangHandler = new MultiLangHandler();
                mMultiLangHandler.init();
                mUploadAvatarHandler = new UploadAvatarHandler();
                mUpdateStrategyHandler = new UpdateStrategyHandler();
            }
        });
    }
    
    /**
     * Copies each setting into the static AvtData store; the cache folder and the init time are
     * the only values computed here rather than copied.
     */
    private void initSettings(Context context, AuroraAvatarSettings settings)
    {
        AvtData.setLang(settings.getLang());
        AvtData.setLogLevel(settings.getLogLevel());
        if (settings != null && settings.getCacheFolderPath() != null)
        {
            String cacheFolderPath = settings.getCacheFolderPath();
            // Adds a trailing slash so file names can be appended directly: /sdcard/avt becomes
            // /sdcard/avt/, while /sdcard/avt/ stays as it is.
            if (!cacheFolderPath.endsWith("/"))
            {
                cacheFolderPath += "/";
            }
            
            AvtData.setCacheFolderPath(cacheFolderPath);
        }
        else
        {
            // Without a configured path, images go under aurora_image/ in the app's external files
            // directory when AvtUtil.hasSdcard() is true, and in its internal files directory
            // otherwise.
            if (AvtUtil.hasSdcard())
            {
                AvtData.setCacheFolderPath(context.getExternalFilesDir("").getAbsolutePath() + "/aurora_image/");
            }
            else
            {
                AvtData.setCacheFolderPath(context.getFilesDir().getAbsolutePath() + "/aurora_image/");
            }
        }
        AvtData.setEnv(settings.getEnv());
        // Records when the settings were applied, in milliseconds since the epoch.
        AvtData.setInitTime(System.currentTimeMillis());
        AvtData.setAvatarHeight(settings.getAvatarHeight());
        AvtData.setAvatarWidth(settings.getAvatarWidth());
        AvtData.setThumbnailHeight(settings.getThumbnailHeight());
        AvtData.setThumbnailWidth(settings.getThumbnailWidth());
    }
    
    /**
     * 上传头像
     * 
     * @param onUploadAvatarListener
     *            上传回调
     */
    public void uploadAvatar(Activity activity, String auroraId, String openToken,
            OnUploadAvatarListener onUploadAvatarListener)
    {
        AvtLog.d("uploadAvatar call.");
        AvtClient.getInstance().getUploadAvatarHandler()
                .uploadAvatar(activity, auroraId, openToken, onUploadAvatarListener);
    }
    
    /**
     * 处理用户选择头像后的Activity回调
     * 
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        AvtLog.d("onActivityResult call.");
        // The host Activity's result is passed through unchanged; SelectAvatarHandler decides what
        // to do with it.
        AvtClient.getInstance().getSelectAvatarHandler().onActivityResult(activity, requestCode, resultCode, data);
    }
    
    /**
     * 从缓存中获取头像
     * 
     * @param auroraId
     *            用户id
     * @return 头像信息，缓存路径从AvatarInfo中获取（getAvatarPathName，getThumbnailPathName）
     */
    public AvatarInfo obtainAvatarFromCache(String auroraId)
    {
        AvtLog.d("obtainAvatarFromCache call.");
        return AvtClient.getInstance().getObtainAvatarHandler().obtainAvatarFromCache(auroraId);
    }
    
    /**
     * 快速获取缓存中的头像
     * 
     * @param auroraIds
     *            用户id
     */
    public ArrayList<AvatarInfo> obtainAvatarsFromCache(ArrayList<String> auroraIds)
    {
        AvtLog.d("obtainAvatarsFromCache call.");
        return AvtClient.getInstance().getObtainAvatarHandler().obtainAvatarsFromCache(auroraIds);
    }
    
    /**
     * 获取网络头像,获取头像至本地
     * 
     * @param auroraId
     *            用户id
     * @param onObtainAvatarListener
     *            获取网络头像回调
     */
    public void obtainAvatar(String auroraId, OnObtainAvatarListener onObtainAvatarListener)
    {
        AvtLog.d("obtainAvatar call.");
        // This overload passes no UpdateMode, so the choice of strategy is left to
        // ObtainAvatarHandler.
        AvtClient.getInstance().getObtainAvatarHandler().obtainAvatar(auroraId, onObtainAvatarListener);
    }
    
    /**
     * 获取网络头像,获取头像至本地
     * 
     * @param auroraIds
     *            用户id
     * @param onObtainAvatarsListener
     *            获取网络头像回调
     */
    public void obtainAvatars(ArrayList<String> auroraIds, OnObtainAvatarsListener onObtainAvatarsListener)
    {
        AvtLog.d("obtainAvatars call.");
        AvtClient.getInstance().getObtainAvatarHandler().obtainAvatars(auroraIds, onObtainAvatarsListener);
    }
    
    /**
     * 获取网络头像,获取头像至本地
     * 
     * @param auroraId
     *            用户id
     * @param updateMode
     *            网络更新策略
     * @param onObtainAvatarListener
     *            获取网络头像回调
     */
    public void obtainAvatar(String auroraId, UpdateMode updateMode, OnObtainAvatarListener onObtainAvatarListener)
    {
        AvtLog.d("obtainAvatar call.");
        // The mode is passed straight through; see UpdateMode for how each value weighs network
        // fetches against cached files.
        AvtClient.getInstance().getObtainAvatarHandler().obtainAvatar(auroraId, updateMode, onObtainAvatarListener);
    }
    
    /**
     * 获取网络头像,获取头像至本地
     * 
     * @param auroraIds
     *            用户id
     * @param updateMode
     *            网络更新策略
     * @param onObtainAvatarsListener
     *            获取网络头像回调
     */
    public void obtainAvatars(ArrayList<String> auroraIds, UpdateMode updateMode,
            OnObtainAvatarsListener onObtainAvatarsListener)
    {
        AvtLog.d("obtainAvatars call.");
        AvtClient.getInstance().getObtainAvatarHandler().obtainAvatars(auroraIds, updateMode, onObtainAvatarsListener);
    }
}
