/*
 * Base for one-shot HTTP requests. It collects parameters, timeouts and UI flags, hands the flags
 * to an AbsResponseListener, and turns the raw response text into listener callbacks. Subclasses
 * implement get, post, multipartPost, abort and retryRequest, set statusCode and mException, and
 * pass the body to handleResponse. Responses can be cached as one-line JSON files, keyed by URL
 * plus an MD5 of the encoded parameters. These files live under an sdcard folder and, with double
 * cache, under the app cache folder too. The static mRequestedMap records ONCE_REQUEST keys that
 * already got a successful reply.
 */
package com.braroza.utils.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.MD5;
import com.braroza.utils.ui.OnSecurityClickListener;
import com.braroza.utils.ui.SecurityDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstShortConnect {
	public static final String TAG = "BraroZaNetwork";
	
	private static final String SDCARD_DIR = "/sdcard/BraroZa/";
	/**
	 * Computed once at class initialization, so KLClient and its data handler must be ready before
	 * this class is first used.
	 */
	private static final String PACKAGE_DIR = KLClient.getInstance().getDataHandler().getApplication().getCacheDir().getAbsolutePath() + "/BraroZa/";
	
	protected Context mContext;
	/**
	 * setParam skips null values and overwrites existing keys, while addParamNx keeps the first
	 * value.
	 */
	protected HashMap<String, Object> mParams = new HashMap<String, Object>(3);
	protected Object mUrl;
	protected boolean isPostContent = false;
	protected int mSocketTimeout = 20000, mConnectTimeout = 5000;
	protected boolean mNeedLoading = false, mNeedNotice = false;
	protected ILoadingListener mLoadingListener = null;
	protected AbsResponseListener mListener;
	/**
	 * Set by subclasses before handleResponse. With an empty body, 200 counts as success and 404
	 * selects the no-connect message.
	 */
	protected int statusCode;
	protected CacheType mCacheType = CacheType.NONE;
	protected int mRequestId = 0;
	protected Exception mException;
	public String mTimeoutMsg;  //超时提示信息
	/**
	 * Static and shared by every instance, so a key recorded by one request suppresses later
	 * ONCE_REQUEST calls with the same key until resetOnceRequstRecord.
	 */
	protected static HashMap<String, Boolean> mRequestedMap = new HashMap<String, Boolean>();
	/**
	 * Text read from the cache file. handleResult compares the fresh body with it so identical
	 * data is not delivered a second time.
	 */
	protected String mResultCache = null;
	protected String postContent;
	protected boolean isBuildDefaultParam = true;
	protected int mRequestType = 0;   //0为get请求，１为post请求
	protected final int TYPE_GET = 0;
	protected final int TYPE_POST = 1;
	private String mCacheKey;
	private boolean mDoubleCache;

	public AbstShortConnect(Object url) {
		mUrl = url;
	}

	public Object getUrl() {
		return mUrl;
	}
	
	public void setParam(String key, Object value) {
		if(value != null) {
			mParams.put(key, value);
		}
	}
	
	/**
	 * 当不存在时保存参数
	 */
	public void addParamNx(String key, Object value) {
		if(value != null && !mParams.containsKey(key)) {
			mParams.put(key, value);
		}
	}
	
	/**
	 * 不会加默认的参数，请求的时候
	 * 
	 * @param bool
	 */
	public void isBuildDefaultParam(boolean bool) {
		isBuildDefaultParam = bool;
	}
	
	public void setPostContent(String content) {
		postContent = content;
		isPostContent = true;
	}
	
	public void setSocketTimeout(int socketTimeout) {
		mSocketTimeout = socketTimeout;
	}
	
	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	// 要么出错提示，要么loging,超时后也是用此提示是否重试
	public void setNeedNotice(boolean needNotice) {
		KLLog.d(TAG, "needNotice:" + needNotice);
		mNeedNotice = needNotice;
	}
	
	public boolean getNeedLoading() {
		return mNeedLoading;
	}
	
	public void setNeedLoading(boolean needLoading) {
		setNeedLoading(needLoading, "");
	}
	
	/**
	 * The listener reads mContext when showLoading runs, so it uses whatever context is set at
	 * that moment. With needLoading false the listener is set to null.
	 */
	public void setNeedLoading(boolean needLoading, final String loadingTxt) {
		ILoadingListener loadingListener = null;
		if (needLoading) {
			loadingListener = new ILoadingListener() {
				@Override
				public void showLoading() {
					KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
					commonUiHandler.showLoading(mContext, loadingTxt);
				}
				
				@Override
				public void hideLoading() {
					KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
					commonUiHandler.hideLoading();
				}
			};
		}
		
		setNeedLoading(needLoading, loadingListener);
	}
	
	public void setTimeoutMsg(String timeoutMsg){
		this.mTimeoutMsg = timeoutMsg;
	}
	
	public void setNeedLoading(boolean needLoading,
			ILoadingListener loadingListener) {
		// Both values must agree, because handleResponse calls mLoadingListener.hideLoading
		// whenever mNeedLoading is true.
		mNeedLoading = needLoading;
		mLoadingListener = loadingListener;
	}
	
	public void setCacheType(CacheType type) {
		mCacheType = type;
	}
	
	public void setDoubleCache(boolean flag) {
		mDoubleCache = flag;
	}
	
	public void setRequestId(int requestId) {
		mRequestId = requestId;
	}
	
	public void setListener(AbsResponseListener listener) {
		// Copies the current context, flags and URL into the listener, so setContext,
		// setNeedLoading and setNeedNotice belong before setListener. Later changes are not pushed
		// to the listener.
		initLisener(listener);
		
		mListener = listener;
		if(mContext != null && mListener != null) {
			mListener.setContext(mContext);
		}
	}
	
	/**
	 * Checks the sdcard folder first and, with double cache, the app cache folder, returning the
	 * first existing file or null. A missing folder is created, and that location counts as a
	 * miss.
	 */
	private File getCacheFile(String cacheKey) {
		// A key without '?' or '://' has no element at index 1, and the lookup throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = cacheKey.split("\\?", 3);
		String[] categorys = parts[0].split("://", 3);
		String name = parts[1];
		String dir = SDCARD_DIR + categorys[1];
		// 首先检测SDCARD
		File filePath = new File(dir);
		File file;
		if (!filePath.exists()) {
			filePath.mkdirs();
		} else {
			file = new File(dir, name);
			if (file.exists()) {
				return file;
			}
		}
		
		if(mDoubleCache) {
			// 检测包空间
			dir = PACKAGE_DIR + categorys[1];
			File packagePath = new File(dir);
			if (!packagePath.exists()) {
				packagePath.mkdirs();
			} else {
				file = new File(dir, name);
				if (file.exists()) {
					return file;
				}
			}
		}
		
		return null;
	}
	
	protected String getCacheKey() {
		// Computed once and reused, so parameters added after the first call do not change the
		// key; setCacheKey replaces it.
		if (mCacheKey == null) {
			String getParam = Utility.encodeParameters(mParams);
			String url = mUrl.toString();
			mCacheKey = url + "?" +  MD5.toMd5(getParam);
		}
		return mCacheKey;
	}
	
	public void setCacheKey(String cacheKey) {
		String url = mUrl.toString();
		// The caller's value becomes the file name. Because the split limit is 3, any text after a
		// further '?' is dropped from the name.
		mCacheKey = url + "?" + cacheKey;
	}
	
	/**
	 * 从sd卡获取
	 * 
	 * @return json 缓存文件
	 */
	public String getCache() {
		String cacheKey = getCacheKey();
		File file = getCacheFile(cacheKey);
		String line = null;
		if (file != null && file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				BufferedReader br = new BufferedReader(reader);
				// Only the first line is read, which fits the single-line JSONObject.toString
				// output that setCache writes. Read failures are printed and yield null.
				line = br.readLine();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return line;
	}
	
	/**
	 * 从缓存中获取数据，并写入到mResultCache中
	 * @param listener
	 * @return 如果缓存存在，不会发送网络请求
	 */
	protected boolean getCache(AbsResponseListener listener) {
		// Returns true when the caller should skip the network request. Cached data is first
		// delivered to onSuccess with _fromCache set to true.
		boolean result = true;
		if (mCacheType != CacheType.NONE && listener != null) {
			try {
				mResultCache = getCache();
				if (mResultCache != null) { // 有缓存
					JSONObject objJson = new JSONObject(mResultCache);
					if (objJson != null) {
						objJson.put("_fromCache", true);
					}
					listener.onSuccess(mRequestId, objJson);			
				}
				
				if(mCacheType == CacheType.ONLY_CACHE) { // 仅仅需要缓存, 不需要发送请求
					return result;
				}
				
				String cacheKey = getCacheKey();
				// 要么不需要请求或，还没有请求又没有缓存的必须要发送请求
				if (mCacheType == CacheType.ONCE_REQUEST && 
						mRequestedMap.get(cacheKey) != null && 
						mResultCache != null) {
					// 发送过的并有缓存的肯定不用再发送请求
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when the cache type still needs a request or when parsing failed. A corrupt
			// cache file therefore falls through to a network request.
			result = false;
		} else {
			result = false;
		}
	
		return result;
	}
	
	public void setCache(JSONObject objJson) {
		String cacheKey = getCacheKey();
		setCache(cacheKey, objJson.toString());
	}
	
	public void removeCache() {
		String cacheKey = getCacheKey();
		File cacheFile = getCacheFile(cacheKey);
		if(cacheFile != null) {
			cacheFile.delete();
		}
		
		// getCacheFile returns the sdcard file whenever it exists, so the app-cache copy has to be
		// removed separately here.
		if(mDoubleCache) {
			// 同时删除包空间中的缓存
			String[] parts = cacheKey.split("\\?", 3);
			String[] categorys = parts[0].split("://", 3);
			File packageFile = new File(PACKAGE_DIR + categorys[1], parts[1]);
			if (packageFile.exists()) {
				packageFile.delete();
			}
		}
	}

	/**
	 * 将json保存到sd卡中
	 */
	public void setCache(String cacheKey, String json) {
		String[] parts = cacheKey.split("\\?", 3);
		String[] categorys = parts[0].split("://", 3);
		String name = parts[1];
		String dir = SDCARD_DIR + categorys[1];
		// The sdcard copy is always attempted; writeSdcard gives up quietly when its folder cannot
		// be created.
		writeSdcard(dir, name, json);
		
		if(mDoubleCache) {
			// 保存在缓存中
			dir = PACKAGE_DIR + categorys[1];
			writePackageCache(dir, name, json);
		}
	}
	
	private void writeSdcard(String dir, String name, String json) {
		try {
			File filePath = new File(dir);
			if (filePath.exists() || filePath.mkdirs()) {
				File file = new File(dir, name);
				if (file != null) {
					FileWriter writer = new FileWriter(file);
					try {
						writer.write(json);
					} finally {
						writer.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writePackageCache(String dir, String name, String json) {
		try {
			File filePath = new File(dir);
			if(!filePath.exists()) {
				filePath.mkdirs();
			}
			
			// 缓存情况下不用考虑是否写成功了
			File file = new File(dir, name);
			if (file != null) {
				FileWriter writer = new FileWriter(file);
				try {
					writer.write(json);
				} finally {
					writer.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 构建默认的请求参数 .
	 */
	protected void buildDefaultParam() {
		// Because setParam drops null values, data handler fields that return null are left out of
		// the request.
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		setParam("os", "android");
		setParam("country", dataHandler.getCountry());
		setParam("gameVersion", dataHandler.getGameVersion());
		setParam("sdkVersion", dataHandler.getSdkVersion());
		setParam("appId", dataHandler.getAppId());
		setParam("uid", dataHandler.getUid());
		setParam("uuid", dataHandler.getUuid());
		setParam("token", dataHandler.getToken());
		setParam("openId", dataHandler.getOpenId());
		setParam("openToken", dataHandler.getOpenToken());
		setParam("channel", dataHandler.getChannel());
		setParam("model", Build.MODEL);
		String lang = dataHandler.getLanguage();
		// Language auto is replaced by the device locale string, for example en_US. getLanguage
		// and getZoneCode must not return null, since equals is called on them.
		if(lang.equals("auto")) {
			lang = Locale.getDefault().toString();
		}
		
		if(!dataHandler.getZoneCode().equals("")) {
			setParam("zoneCode", dataHandler.getZoneCode());
		}
		setParam("__language", lang);
		
		// 验证码
		if (dataHandler.getVCode() != null) {
			setParam("imgVcode", dataHandler.getVCode());
			// Cleared once added, so the code goes into this parameter set only and is not added
			// again unless set anew.
			dataHandler.setVCode(null);
		}
	}
	
	protected boolean isTimeout() {
		// Either timeout type recorded by a subclass turns an empty response into onTimeout
		// instead of onError.
		return mException != null && (mException instanceof ConnectTimeoutException || mException instanceof SocketTimeoutException);
	}
	
	public abstract void get(AbsResponseListener listener);

	public abstract void post(AbsResponseListener listener);
	
	public abstract void multipartPost(AbsResponseListener listener);

	public abstract void abort();

	/**
	 * 处理返回结果
	 * 
	 * @param json
	 */
	protected void handleResponse(String json) {
		final KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		if (mListener != null) {
			try {
				// Hidden before any branch, so the indicator disappears for success, error and
				// timeout alike.
				if (mNeedLoading) {
					mLoadingListener.hideLoading();
				}

				// Example: a 404 with no body gives request_tip_no_connect, a 500 with an
				// exception gives that exception's message, and a 500 without one gives
				// request_tip_error.
				if (TextUtils.isEmpty(json)) {
					if (isTimeout()) {
						mListener.onTimeout(mRequestId,this);
					} else if(statusCode == 200) { // 成功
						mListener.onSuccess(mRequestId, null);
					} else {
						KLLog.e("http statusCode:" + statusCode + ", url:" + mUrl);
						if(statusCode == 404) {
							String msg = dataHandler.getApplication().getString(R.string.request_tip_no_connect);
							mListener.onError(mRequestId, 0, msg, null);
						} else if(mException != null) {
							String msg = mException.getMessage();
							mListener.onError(mRequestId, 0, msg, null);
						} else {
							String msg = dataHandler.getApplication().getString(R.string.request_tip_error);
							mListener.onError(mRequestId, 0, msg, null);
						}
					}
					return;
				}
				KLLog.d(TAG, "mRequestId:" + mRequestId + ", response:" + json);
				
				handleResult(json);
			} catch (Exception e) {
				e.printStackTrace();
				mListener.onError(mRequestId, 0, e.getMessage(), null);
			}
		}
	}
	
	private void handleResult(String json) {
		final KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		JSONObject objResult;
		try {
			// A body that is not a JSON object is reported as request_tip_error without a result
			// object.
			objResult = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			String msg = dataHandler.getApplication().getString(R.string.request_tip_error);
			mListener.onError(mRequestId, 0, msg, null);
			return;
		}

		// A positive result field means success. A missing field reads as 0 and is handled as a
		// failure.
		if (objResult.optInt("result", 0) > 0) {
			if (mCacheType == CacheType.ONCE_REQUEST) {
				/*
				 * 以缓存键为key 对应事项为Boolean类型 保存到HashMap中
				 * 当请求发送后并且返回结果时才保存。
				 */
				mRequestedMap.put(mCacheKey, true);
			}

			// When the body equals cached text already delivered by getCache(listener), onSuccess
			// is not called again and the file is not rewritten.
			if (mCacheType != CacheType.NONE) {
				// 对于已经有缓存比较第一条缓存数据
				if (!json.equals(mResultCache)) {
					/* 对于可配置缓存的数据，将返回的数据覆盖掉旧的数据 */
					mListener.onSuccess(mRequestId, objResult);
					// After clearing, no text equals mResultCache, so the next response on this
					// instance is always delivered and stored.
					setCache(mCacheKey, json);
					mResultCache = null;
				}
			} else {
				mListener.onSuccess(mRequestId, objResult);
			}
		} else {
			// Missing fields default to ret 0 and an empty message.
			int ret = objResult.optInt("ret", 0);
			String msg = objResult.optString("msg", "");
			
			// Opens a SecurityDialog. The entered code is stored in the data handler,
			// buildDefaultParam adds it as imgVcode, and the request is retried. Cancel goes to
			// onCancel.
			if (ret == -6001) { // 需要二次验证
				SecurityDialog dialog = new SecurityDialog(mContext, new OnSecurityClickListener() {
					@Override
					public void onSecurityClick(DialogInterface dialog,
							int taskId, String securityCode) {
						// 设置验证码
						dataHandler.setVCode(securityCode);
						AbstShortConnect.this.retryRequest();
						dialog.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog, int taskId) {
						mListener.onCancel(mRequestId);
					}
				});
				dialog.show();
			} else {
				try {
					// Example: msg Bad with ret 12 becomes Bad(12), which is also written back
					// into the JSON passed to onError.
					msg = msg + "(" + ret + ")";
					objResult.put("msg", msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mListener.onError(mRequestId, ret, msg, objResult);
			}
		}
	}

	/**
	 * 清除所有请求一次的接口纪录
	 */
	public static void resetOnceRequstRecord() {
		// Replaces the shared map, so every ONCE_REQUEST key sends a request again.
		mRequestedMap = new HashMap<String, Boolean>();
	}
	
	/**
	 * 初使化监听数据
	 */
	private void initLisener(AbsResponseListener listener) {
		if(listener != null) {
			listener.setContext(mContext);
			listener.setNeedLoading(mNeedLoading);
			listener.setNeedNotice(mNeedNotice);
			listener.setUrl(mUrl);
		}
	}
	
	/**
	 * Gives handleResponse a listener even when the caller supplied none. This listener's
	 * onSuccess ignores the result.
	 */
	private void makeDefaultListener() {
		if(mListener == null) {
			AbsResponseListener listener = new AbsResponseListener() {
				@Override
				public void onSuccess(int requestId, JSONObject objResult) {
				}

			};
			setListener(listener);
		}
	}

	public void get() {
		makeDefaultListener();
		get(mListener);
	}
	
	public void post() {
		makeDefaultListener();
		post(mListener);
	}
	
	public abstract void retryRequest();
}
