/*
 * Abstract holder of the SDK singleton and its six handlers. init stores the given client and
 * calls injectionHandlers, so the subclass can fill the handler fields, which stay null until it
 * does. getInstance throws AssertionError until init has run. Handlers reach each other through
 * getInstance; for example, ObtainAvatarHandler gets the cache and update strategy handlers this
 * way.
 */
package com.prinorio.aurora.avatar.handler;

public abstract class AvtClient {
    /** 单例的SDK对象 */
    private static AvtClient sInstance = null;

    /** 缓存handler */
    protected CacheHandler mCacheHandler;

    /** 获取头像 */
    protected ObtainAvatarHandler mObtainAvatarHandler;

    /** 选择头像处理 */
    protected SelectAvatarHandler mSelectAvatarHandler;

    /** 上传头像 */
    protected UploadAvatarHandler mUploadAvatarHandler;

    /** 多语言 */
    protected MultiLangHandler mMultiLangHandler;

    /** 更新策略 */
    protected UpdateStrategyHandler mUpdateStrategyHandler;

    /** 初始化SDK */
    public static synchronized void init(AvtClient avatarClient) {
      // Stored before injection, so a subclass can already call getInstance while injecting its
      // handlers.
      sInstance = avatarClient;
      sInstance.injectionHandlers();
    }

    /** 获取SDK单例对象 */
    public static AvtClient getInstance() {
        if (sInstance == null) {
            throw new AssertionError();
        }
        return sInstance;
    }

    /** 由子类注入各Handler */
    protected abstract void injectionHandlers();

    /** 获取缓存Handler */
    public CacheHandler getCacheHandler() {
        return mCacheHandler;
    }

    /** 获取"获取头像"Handler */
    public ObtainAvatarHandler getObtainAvatarHandler() {
        return mObtainAvatarHandler;
    }

    /** 获取"选择头像"Handler */
    public SelectAvatarHandler getSelectAvatarHandler() {
        return mSelectAvatarHandler;
    }

    /** 获取"上传头像"Handler */
    public UploadAvatarHandler getUploadAvatarHandler() {
        return mUploadAvatarHandler;
    }

    /** 获取多语言Handler */
    public MultiLangHandler getMultiLangHandler() { return mMultiLangHandler; }

    /** 获取更新策略Handler */
    public UpdateStrategyHandler getUpdateStrategyHandler() { return mUpdateStrategyHandler; }
}
