/*
 * Hosts a web view that loads a local HTML page whose address carries app and session data, and
 * passes native events to the page by running JavaScript on a global gc object. onCreate runs
 * init, which reads intent extras into fields, builds the address with getUrl, inflates the
 * layout, loads the page and then wires the top bar and pull-to-refresh in initEvent. Lifecycle
 * callbacks are forwarded to the web view while it exists. Image picks come back through
 * onActivityResult and are reported to the page through callback names stored in the
 * "select_image" preferences.
 */
package com.braroza.webview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.ui.KalaActivity;
import com.braroza.ui.SelectImageActivity;
import com.braroza.utils.BitmapTool;
import com.braroza.utils.KLLog;
import com.braroza.utils.KLUtil;
import com.braroza.utils.ui.RefreshableLinearLayout;
import com.braroza.utils.ui.RefreshableLinearLayout.RefreshListener;
import com.braroza.webview.BraroZaWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * just a braroza normal webview activity
 * 
 */
public class NormalActivity extends KalaActivity {
	/**
	 * Request codes matched in onActivityResult; SELECT_CHARGE_CHANNEL and MOBILE_CARD_PAY have no
	 * case there, so their results pass through the switch with no effect.
	 */
	public static final int SELECT_IMAGE_ALBUM = 10;
	public static final int SELECT_IMAGE_CAMERA = 11;
	public static final int SELECT_IMAGE_FORUM = 12;
	public static final int SELECT_IMAGE_REQUEST = 15;
	public static final int SELECT_CHARGE_CHANNEL = 16;
	public static final int MOBILE_CARD_PAY = 17;
	/**
	 * Static, so it is shared by every instance; the next getUrl call appends it once and resets
	 * it to false.
	 */
	public static boolean needLogout = false;
	/**
	 * Filled from the "page", "param" and "title" extras and left null when an extra is missing,
	 * in which case getUrl writes "page=null".
	 */
	protected String mPage;
	protected String mParam;
	protected String mTitle;
	private BroadcastReceiver mReceiver;
	/**
	 * Defaults that initIntent replaces only when the matching extra is present.
	 */
	protected boolean mNeedBackBtn = false;
	protected boolean mNeedAndroidTopBar = true;
	protected boolean mNeedFullScreen = true;
	RefreshableLinearLayout mRefreshableLayout;
	BraroZaWebView mWebview;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing true builds the page; a subclass can call the two-argument form with false to
		// set up its own content instead.
		onCreate(savedInstanceState, true);
	}

	public void onCreate(Bundle savedInstanceState,
			boolean needBraroZaInterface) {
		super.onCreate(savedInstanceState);
		// Without init, mWebview stays null, which is why every lifecycle method below checks it
		// first.
		if (needBraroZaInterface) {
			init();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (mWebview != null)
			mWebview.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		if (mWebview != null)
			mWebview.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mWebview != null) {
			mWebview.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mWebview != null) {
			mWebview.onStop();
		}
	}

	public void init() {
		initIntent();
		String url = this.getUrl(mPage, mParam);
		// Without the native top bar the page file is swapped, e.g.
		// ".../androidIndex.html#!appId=..." becomes ".../androidIndex2.html#!appId=...".
		if (!mNeedAndroidTopBar) {
			url = url.replaceFirst("androidIndex.html",
					"androidIndex2.html");
		}
		// The layout must be set before findViewById, or mWebview and every view used in initEvent
		// would be null.
		setContentView(R.layout.braroza_normal_webview);
		mWebview = (BraroZaWebView) findViewById(R.id.braroza_webview);
		if (mTitle != null) {
			setTitle(mTitle);
		}
		mWebview.loadUrl(url);
		initEvent();

		// Using the same value as flag and mask turns the fullscreen flag on and leaves the other
		// window flags as they were.
		if (mNeedFullScreen) {
			final int params =WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setFlags(
					params,
					params);
		}
	}

	protected void initIntent() {
		Intent intent = this.getIntent();
		if (intent.hasExtra("page")) {
			mPage = intent.getStringExtra("page");
		}

		if (intent.hasExtra("param")) {
			mParam = intent.getStringExtra("param");
		}

		if (intent.hasExtra("title")) {
			mTitle = intent.getStringExtra("title");
		}

		if (intent.hasExtra("needAndroidTopBar")) {
			mNeedAndroidTopBar = intent.getBooleanExtra("needAndroidTopBar",
					mNeedAndroidTopBar);
		}

		if (intent.hasExtra("needBackBtn")) {
			mNeedBackBtn = intent.getBooleanExtra("needBackBtn", mNeedBackBtn);
		}
		
		if (intent.hasExtra("needFullScreen")) {
			mNeedFullScreen = intent.getBooleanExtra("needFullScreen", mNeedFullScreen);
		}
	}

	private void initEvent() {
		if (mNeedAndroidTopBar) {
			View backBtnLayout = this
					.findViewById(R.id.ll_top_bar_left_back);
			if (mNeedBackBtn) {
				backBtnLayout.setVisibility(View.VISIBLE);
			} else {
				backBtnLayout.setVisibility(View.GONE);
			}

			ImageButton backBtn = (ImageButton) this
					.findViewById(R.id.back_btn);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks within 300 ms of the last accepted one are dropped: with oldTime at
					// 1000, a click at 1250 gives a span of 250 and is ignored, while a click at
					// 1300 runs and sets oldTime to 1300.
					long cur = new Date().getTime();
					long span = cur - oldTime;
					if (span < 300) {
						KLLog.d("webview is busy. span:" + span);
						return;
					}

					oldTime = cur;
					// Calls the page's own gc.historyBack when a global gc exists and falls back
					// to browser history otherwise.
					mWebview.loadUrl("javascript:window.gc ? gc.historyBack() : history.back()");
				}
			});

			View editBtn = this.findViewById(R.id.edit_btn);
			editBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Assumes the loaded page defines gc with an editBtnCallback entry; the
					// argument is always 0.
					mWebview.loadUrl("javascript:gc['editBtnCallback'](0);");
				}
			});

			this.findViewById(R.id.main_top_bar).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.main_top_bar).setVisibility(View.GONE);
		}

		// The returned receiver is kept so that onDestroy can unregister it.
		mReceiver = KLUtil.initStatusBar(this);
		
		mRefreshableLayout = (RefreshableLinearLayout)findViewById(R.id.braroza_refreshable_layout);
		// Pull-to-refresh starts disabled, but the layout still gets the web view and a listener
		// that asks the page to run gc.pullToRefresh.
		mRefreshableLayout.setEnableRefresh(false);
		mRefreshableLayout.setWebView(mWebview);
		mRefreshableLayout
		.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh(RefreshableLinearLayout view) {
				String js = String.format("javascript:gc.pullToRefresh()");
				mWebview.loadUrl(js);
			}
		});
	}
	
	/**
	 * Time in milliseconds of the last accepted back click; starting at 0 lets the first click
	 * always pass.
	 */
	long oldTime = 0;

	/**
	 * Relies on initEvent having set mRefreshableLayout.
	 */
	public void closeRefresh(){
	    mRefreshableLayout.returnInitState();
	}
	
	/**
	 * Reads the SIM country code through the application's telephony service.
	 */
	private static String getSimCountry(){
    		TelephonyManager tm =(TelephonyManager)KLClient.getInstance().getDataHandler().getApplication().getSystemService(Context.TELEPHONY_SERVICE);  
		return tm.getSimCountryIso();
	}

	@SuppressLint("NewApi")
	public static String getUrl(String page, String param) {
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		String domain = String.format("%s/BraroZa/www", dataHandler.getResPath());
		String indexUrl = domain + "/androidIndex.html";		
		StringBuilder sb = new StringBuilder();
		sb.append(indexUrl);
		sb.append("#!appId=" + dataHandler.getAppId());
		sb.append("&channel=" + dataHandler.getChannel());
		sb.append("&lang=" + dataHandler.getFixedLanguage());
		sb.append("&clientKey=" + dataHandler.getClientKey());
		sb.append("&page=" + page);
		// param is inserted as it is, so it may carry several pairs.
		if(param != null && param.isEmpty() == false ){
			sb.append("&" + param);
		}
		sb.append("&gameVersion=" + dataHandler.getGameVersion());
		sb.append("&sdkVersion=" + dataHandler.getSdkVersion());
		sb.append("&SDKType=" + dataHandler.getSDKType());
		sb.append("&country=" + dataHandler.getCountry());
		sb.append("&debug=" + dataHandler.isDebug());
		sb.append("&simCountry=" + getSimCountry());
		sb.append("&os=android");
		
		String uid = dataHandler.getUid();
		String token = dataHandler.getToken();

		// uid, token and status are added only when both uid and token are non-empty; the open
		// pair below follows the same rule.
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
			sb.append("&uid=" + uid);
			sb.append("&token=" + token);
			sb.append("&status="+dataHandler.getStatus());
		}

		String openId = dataHandler.getOpenId();
		String openToken = dataHandler.getOpenToken();

		if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openToken)) {
			sb.append("&openId=" + openId);
			sb.append("&openToken=" + openToken);
		}
		
		// Because the flag is cleared here, only the first address built after it is set carries
		// needLogout.
		if(needLogout){
			sb.append("&needLogout=true");
			needLogout = false;
		}
		
		// env is added only when non-empty; length() is called directly, so getEvn must not return
		// null.
		String env = dataHandler.getEvn();
		if (env.length() > 0) {
			sb.append("&env=" + env);
		}
		

		return sb.toString();
	}

	/**
	 * Writes to the top bar's own text view rather than the window title.
	 */
	public void setTitle(String title) {
		TextView tv = (TextView) this.findViewById(R.id.bar_title);
		tv.setText(title);
	}

	/**
	 * The failure callback name is stored under "onFail" and defaults to "onFail"; it runs as
	 * gc.<name>() with no arguments.
	 */
	private void onSelectImageFail() {
		SharedPreferences preferences = getSharedPreferences("select_image",
				Context.MODE_PRIVATE);
		String onFail = preferences.getString("onFail", "onFail");
		String js = String.format("javascript:gc." + onFail + "();");
		mWebview.loadUrl(js);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String forumFilePath = "";
		// Camera and album results are handed to SelectImageActivity with action 1 or 2, and its
		// result returns here as SELECT_IMAGE_REQUEST; forum picks are processed directly.
		switch (requestCode) {
		case SELECT_IMAGE_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, SelectImageActivity.class);
				intent.putExtra("action", 1);
				this.startActivityForResult(intent, SELECT_IMAGE_REQUEST);
			} else {
				onSelectImageFail();
			}
			break;
		case SELECT_IMAGE_ALBUM:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Intent intent = new Intent(this, SelectImageActivity.class);
				intent.putExtra("action", 2);
				intent.setData(data.getData());
				this.startActivityForResult(intent, SELECT_IMAGE_REQUEST);
			} else {
				onSelectImageFail();
			}
			break;
		case SELECT_IMAGE_FORUM:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri temUri = data.getData();
				String filePath = KLUtil.getPicPathByUri(this, temUri);
				String type = BitmapTool.getTypeFromPath(filePath);
				// JPEG and PNG picks are resized and re-encoded as a JPEG named by the current
				// time, in the yyyyMMdd_HHmmss.jpg pattern, inside the download directory.
				if (type.equals("image/jpeg") || type.equals("image/png")) {
					Bitmap bitmap = BitmapTool.loadResizedBitmap(filePath, 480,
							800, true);

					String imageCache = KLClient.getInstance().getDataHandler().getDownloadDir();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					Date lastDate = new Date(System.currentTimeMillis());
					String imageName = formatter.format(lastDate) + ".jpg";
					// The directory string and the file name are joined with no separator added.
					forumFilePath = imageCache + imageName;
					BitmapTool.creatJPGFromBitmap(bitmap, forumFilePath);
				} else if (type.equals("image/gif")) {
					// 直接上传gif图片
					forumFilePath = filePath;
				} else {
					Toast toast = Toast.makeText(this,
							"不支持这种格式的图片，请重新上传^.^",
							Toast.LENGTH_LONG);
					toast.show();
					onSelectImageFail();
					// Leaving the switch here skips the success callback.
					break;
				}

				SharedPreferences preferences = getSharedPreferences(
						"select_image", Context.MODE_PRIVATE);
				String onSuccess = preferences.getString("onSuccess",
						"onSuccess");
				String js = String.format("javascript:gc." + onSuccess
						+ "('%s');", "file://" + forumFilePath);
				mWebview.loadUrl(js);
			} else {
				onSelectImageFail();
			}
			break;
		case SELECT_IMAGE_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				SharedPreferences preferences = getSharedPreferences(
						"select_image", Context.MODE_PRIVATE);
				String onSuccess = preferences.getString("onSuccess",
						"onSuccess");
				String imagePath = data.getStringExtra("image_path");
				String js = String.format("javascript:gc." + onSuccess
						+ "('%s');", imagePath);
				mWebview.loadUrl(js);

			} else {
				onSelectImageFail();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebview != null) {
			// Emptying the parent detaches the web view before it is destroyed; this clears every
			// child of that parent.
			ViewGroup parent = (ViewGroup) mWebview.getParent();
			parent.removeAllViews();

			mWebview.removeAllViews();

			mWebview.onDestroy();
			mWebview = null;
		}

		// Checked for null because init, which registers the receiver, may not have run.
		if (mReceiver != null) {
			// 注销状态栏广播接收器
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
