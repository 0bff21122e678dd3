/*
 * Adds a pull-down refresh header above this layout's content and handles the drag gestures that
 * reveal it. The header is added in the constructor with a negative top margin equal to its
 * height, so it starts out of sight. onInterceptTouchEvent takes the gesture once a downward drag
 * passes the threshold while the content child is at its top. onTouchEvent then moves the header
 * through responseToMove, and on release fling either hides it again or switches it to the loading
 * state. In the loading state it saves the refresh time in SharedPreferences, keyed by
 * Tool.getPageByWebview(webView), and calls the listener. lastY and moveStartY carry the drag
 * position from interception into onTouchEvent.
 */
package com.braroza.utils.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.utils.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class RefreshableLinearLayout extends LinearLayout {
	/**
	 * Called from fling only when the header has been pulled fully into view; left null, a release
	 * just shows the loading state.
	 */
	private RefreshListener refreshListener = null;
	/**
	 * Only used to build the SharedPreferences key for the refresh time; canScroll checks the
	 * content child itself, not this field.
	 */
	public WebView webView = null;
	// 刷新头完整高度（dip）
	private final int fullTopHeight = 80;
	// 刷新中显示的高度（dip）
	private final int resTopHeight = 28;
	// 触发刷新滑动灵敏度
	private final int sensibility = 60;
	/**
	 * Pixel form of fullTopHeight; a top margin of minus this value hides the whole header.
	 */
	private int topMarginHeight = 0;
	/**
	 * refresh sets the top margin to minus this value, so this many pixels stay above the top
	 * edge; with 80 and 28 dip, 52 dip of the header show while loading.
	 */
	private int resMarginHeight = 0;
	/**
	 * When false, both touch handlers skip all refresh logic and only return LinearLayout's own
	 * result.
	 */
	private boolean enableRefresh = true;
	/**
	 * Raw screen Y of the last down or handled move event, written by both touch handlers.
	 */
	private int lastY;
	/**
	 * Set to lastY at interception, so onTouchEvent can tell its first move from later ones by
	 * comparing lastY against it.
	 */
	private int moveStartY; // 记录开始下拉的坐标，防止上拉的时候影响整个屏幕
	private View refreshView;

	private ProgressBar bar;
	private TextView downTextView;
	private RotateAnimation mFlipAnimation; // 文件更新的箭头动画
	private RotateAnimation mReverseFlipAnimation; // 恢复原状的箭头的动画
	private ImageView indicatorView;

	/**
	 * True while the flip animation holds the arrow at 180 degrees, so each animation starts only
	 * when the state changes, not on every move.
	 */
	private boolean arrowState;

	// 上次刷新时间戳
	private long lastTime = 0;
	// 上一次刷新文本
	String timeText = "";

	private TextView timeTextView;

	public Context mContext;

	/**
	 * The header is added here, before any children inflated from XML, so it is child 0 and the
	 * content is child 1, which canScroll relies on.
	 */
	public RefreshableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public RefreshableLinearLayout(Context context) {
		this(context, null);
	}
	@SuppressLint("InflateParams")
	public void init() {
		//初始化箭头旋转动画，上箭头是历时0.3秒转弯180度。
		mFlipAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(300);
		mFlipAnimation.setFillAfter(true);
		//恢复原状的箭头历时0.3秒从180度转回0度。
		mReverseFlipAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(300);
		mReverseFlipAnimation.setFillAfter(true);
		//当前箭头角度为0度。
		arrowState = false;
		//将文件更新图标的完整高度和卡卡加载的显示的高度转换为像素能够识别的单位。
		topMarginHeight = Tool.dip2px(mContext, fullTopHeight);
		resMarginHeight = Tool.dip2px(mContext, resTopHeight);
		//加载文件更新的布局文件
		refreshView = LayoutInflater.from(mContext).inflate(R.layout.braroza_refresh_top_bar, null);
		indicatorView = (ImageView) refreshView.findViewById(R.id.indicator);
		bar = (ProgressBar) refreshView.findViewById(R.id.refresh_progress);
		downTextView = (TextView) refreshView.findViewById(R.id.refresh_hint);
		timeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);
		//设置刷新头的布局属性，上边距初始值为完整布局文件高度值的负值，宽度布满窗口
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, topMarginHeight);
		lp.topMargin = -topMarginHeight;
		lp.gravity = Gravity.CENTER;
		// Added as the first child; later children from layout XML come after it.
		addView(refreshView, lp);
	}
	//设置WebView对象
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public boolean isEnableRefresh() {
		return enableRefresh;
	}
	public void setEnableRefresh(boolean enableRefresh) {
		this.enableRefresh = enableRefresh;
	}
	//在touch事件被子组件拦截时取消拦截，所以onInterceptTouchEvent返回值是false的时候，子组件就会拦截所有事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture only on a move at least sensibility raw pixels below the down point
		// while the content is at its top. For example, down at 500 and move at 565 gives 65 ≥ 60,
		// so the gesture is taken. From then on, events go to onTouchEvent.
		if (enableRefresh)
		{
			int y = (int) ev.getRawY();
			switch (ev.getAction())
			{
				//按下
				case MotionEvent.ACTION_DOWN:
					lastY = y;//记录按下时的高度值
					break;
				//移动
				case MotionEvent.ACTION_MOVE:
					//没滚动到顶部时判断不需要出现下拉刷新布局
					if (y - lastY >= sensibility && canScroll())
					{
						moveStartY = lastY;
						return true;
					}
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	//判断是否滑到了列表顶部
	private boolean canScroll() {
		boolean flag = false;
		if (getChildCount() > 1)
		{
			View childView = getChildAt(1);
			if (childView instanceof ListView)
			{
				View firstChild = ((ListView) childView).getChildAt(0);
				int pad = ((ListView) childView).getListPaddingTop();
				// 空列表视为已在顶部
				int top = firstChild != null ? firstChild.getTop() : pad;
				// A 3-pixel tolerance around the list padding; an empty list gives a difference of
				// 0 and counts as at top if its first visible position is 0.
				if ((Math.abs(top - pad) < 3) && ((ListView) childView).getFirstVisiblePosition() == 0)
				{
					flag = true;
				} else
				{
					flag = false;
				}
			} else if (childView instanceof ScrollView)
			{
				if (((ScrollView) childView).getScrollY() == 0)
				{
					flag = true;
				} else
				{
					flag = false;
				}
			} else if (childView instanceof WebView)
			{
				if (((WebView) childView).getScrollY() == 0)
				{
					flag = true;
				} else
				{
					flag = false;
				}
			}
		}
		return flag;
	}
	/**
	 * 处理拖动事件
	 * 
	 * @param event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enableRefresh)
		{
			int y = (int) event.getRawY();
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN: // 按下
					lastY = y;
					break;
				case MotionEvent.ACTION_MOVE: // 移动
					// Movement since the previous event; responseToMove scales it by 0.6, so the
					// header follows the finger at reduced speed.
					int delta = y - lastY;
					// lastY still holds the ACTION_DOWN position from onInterceptTouchEvent, so
					// the first delta includes the distance used to trigger interception. That
					// position is also in moveStartY, so the threshold comes off this first delta.
					if (lastY == moveStartY)
					{
						delta = delta - sensibility;
					}
					this.responseToMove(delta); // 处理拖动事件
					// Storing the new position makes the next delta incremental and ends the
					// first-move adjustment above.
					lastY = y;
					break;
				case MotionEvent.ACTION_UP: // 抬起
					fling(); // 处理抬起事件
					break;
			}
		}
		return super.onTouchEvent(event);
	}
	//当屏幕滑动时，调整刷新头的位置，实现下拉的效果
	public void responseToMove(int y) {
		//刷新布局的TOP高度不能超过其自身的高度，所以获得宽和高，为了调整其位置，达到下拉效果。
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		// The margin always stays in [-topMarginHeight, 0]. For example, with a height of 240 px
		// and margin -240, a delta of 100 gives -240 + 60 = -180. The loading margin also lies in
		// this range, so the header can be dragged again while loading.
		if (lp.topMargin <= 0 && lp.topMargin >= -topMarginHeight)
		{
			lp.topMargin = Math.max(Math.min((int) (lp.topMargin + y * 0.6), 0), -topMarginHeight);
			refreshView.setLayoutParams(lp);
			invalidate();
		}
		bar.setVisibility(View.GONE);
		indicatorView.setVisibility(View.VISIBLE);
		downTextView.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(VISIBLE);
		Resources res = getResources();
		String updateString = res.getString(R.string.refresh_update);
		//获得上次刷新的时间
		if(lastTime <= 0)
		{
			String key = Tool.getPageByWebview(webView);
			if(key!=null)
			{
				SharedPreferences preferences = mContext.getSharedPreferences("refreshtime_record", Context.MODE_PRIVATE);
				lastTime = preferences.getLong(key, 0);
				if(lastTime>0)
				{
					long curTime = System.currentTimeMillis();
					timeText = formatTimeStamp(lastTime, curTime) + updateString;
				}
			}
		}
		else
		{
			long curTime = System.currentTimeMillis();
			timeText = formatTimeStamp(lastTime, curTime) + updateString;
		}
		timeTextView.setText(timeText);
		String text = null;
		// The margin only reaches 0 when the header is fully shown; below that the pull hint and
		// unflipped arrow show, at 0 the release hint and flipped arrow.
		if (lp.topMargin < 0)
		{
			text = res.getString(R.string.refresh_down_text);
			downTextView.setText(text);
			if (arrowState == true)
			{
				indicatorView.clearAnimation();
				indicatorView.startAnimation(mReverseFlipAnimation);
				arrowState = false;
			}

		} else
		{
			text = res.getString(R.string.refresh_release_text);
			downTextView.setText(text);
			if (arrowState == false)
			{
				indicatorView.clearAnimation();
				indicatorView.startAnimation(mFlipAnimation);
				arrowState = true;
			}
		}
		refreshView.invalidate();
	}
	//在抬起时判断文件更新的布局头是否显示完整，若显示完整则启动刷新动画，调用刷新函数，设置顶部的文件更新图表不在显示
	private void fling() {
		// refresh runs before the time is saved and before the listener is called, so the listener
		// sees the layout already in the loading state.
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		if (lp.topMargin < 0)
		{
			returnInitState();
		} else
		{
			refresh();
			long curTime = System.currentTimeMillis();
			String key = Tool.getPageByWebview(webView);
			SharedPreferences p = mContext.getSharedPreferences("refreshtime_record", Context.MODE_PRIVATE);
			Editor edit = p.edit();
			edit.putLong(key, curTime);
			// commit writes synchronously on this UI thread before the listener runs.
			edit.commit();
			lastTime = curTime;
			if (refreshListener != null)
			{
				refreshListener.onRefresh(this);
			}
		}
	}

	/**
	 * Swaps the arrow for the progress bar and parks the header at the loading margin, where it
	 * stays until returnInitState or another drag moves it.
	 */
	private void refresh() {
		indicatorView.clearAnimation();
		indicatorView.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		timeTextView.setText(timeText);
		String text = getResources().getString(R.string.refresh_loading_text);
		downTextView.setText(text);
		refreshView.invalidate();

		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		Log.v("GameCenter", "lp.topMargin2: " + lp.topMargin);
		lp.topMargin = -(resMarginHeight);
		refreshView.setLayoutParams(lp);
		invalidate();
	}

	/**
	 * Public so callers can hide the header after a refresh finishes; nothing in this class calls
	 * it after a refresh.
	 */
	public void returnInitState() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		lp.topMargin = -topMarginHeight;
		refreshView.setLayoutParams(lp);
		indicatorView.clearAnimation();
		bar.clearAnimation();
		refreshView.invalidate();
		invalidate();
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	/**
	 * 时间戳格式化方法
	 * 
	 * @param lastRefreshTime
	 *            上次刷新时间
	 * @param currentTime
	 *            当前时间
	 */
	private String formatTimeStamp(long lastRefreshTime, long currentTime) {
		Resources res = getResources();
		// Elapsed whole seconds select the text, checking the largest unit first: over 365 days a
		// full date, over 7 days the week string, then month and day, hours, minutes, else the
		// seconds string. For example, 5400 s gives 0 days and 1 hour, so the result is "1" plus
		// time_hour.
		int total_seconds = (int) ((currentTime - lastRefreshTime) / 1000);
		String timeStr = "";
		if (total_seconds / (60 * 60 * 24) > 365)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = new Date(lastRefreshTime);
			timeStr = formatter.format(date) + " ";
		} else if (total_seconds / (60 * 60 * 24) > 7)
		{
			timeStr = res.getString(R.string.time_week);
		} else if (total_seconds / (60 * 60 * 24) > 0)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
			Date date = new Date(lastRefreshTime);
			timeStr = formatter.format(date) + " ";
		} else if (total_seconds / (60 * 60) > 0)
		{
			timeStr = total_seconds / (60 * 60) + res.getString(R.string.time_hour);
		} else if (total_seconds / 60 > 0)
		{
			timeStr = total_seconds / 60 + res.getString(R.string.time_minute);
		} else
		{
			timeStr = res.getString(R.string.time_second);
		}
		return timeStr;
	}
	/**
	 * 刷新监听接口
	 * 
	 */
	public interface RefreshListener {
		/**
		 * Called on the touch-handling thread right after the header enters the loading state.
		 */
		public void onRefresh(RefreshableLinearLayout layout);
	}
}
