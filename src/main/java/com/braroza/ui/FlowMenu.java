/*
 * Slide-in menu of BBS, recharge, FAQ and account entries paired with a FlowBtn. A back-key
 * release, a tap on the surrounding layer, or picking an entry each hides the menu and shows the
 * button again. itemMap maps each menu flag to its icon and label. getView inflates a row only for
 * flags present in the data handler's menu-item mask, and records each row by flag in viewMap so
 * updateMsgTip can toggle its tip from MenuHelper counts. Picking an entry opens its screen,
 * zeroes its count and sends MenuHelper's update broadcast. show and hide play left or right slide
 * animations chosen by gravity.
 */
package com.braroza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.contant.KLConstant;
import com.braroza.data.KLDataHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.net.AbsResponseListener;

import org.json.JSONObject;

/**
 * 提供菜单
 * 
 * 
 *
 */
public class FlowMenu extends FlowView {

	/**
	 * SparseArray keeps keys sorted, so keyAt(0..3) walks the four flags in ascending order. Each
	 * value is {drawable id, string id}.
	 */
	private SparseArray<Integer[]> itemMap;
	/**
	 * Holds only the rows actually added, keyed by flag, and is filled in getView. Until the first
	 * show, showMsgTip and hideMsgTip find nothing and do nothing.
	 */
	private SparseArray<View> viewMap;
	private FlowBtn mFlowBtn;
	/**
	 * Set in getView. hide and the listeners use it because they receive no activity of their own.
	 */
	private Activity mActivity;
	public FlowMenu(int xMargin, int yMargin,int gravity,FlowBtn flowBtn) {
		super(xMargin, yMargin, gravity);
		mFlowBtn = flowBtn;
		initData();
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		viewMap = new SparseArray<View>();
		itemMap = new SparseArray<Integer[]>();
		Integer[] bbsValue = new Integer[]{
				R.drawable.braroza_flowmenu_ic_bbs,
				R.string.flowmenu_text_bbs
		};
		itemMap.append(KLConstant.MENU_BBS,bbsValue);
		Integer[] rechargeValue = new Integer[]{
				R.drawable.braroza_flowmenu_ic_recharge,
				R.string.flowmenu_text_recharge
		};
		itemMap.append(KLConstant.MENU_RECHARGE,rechargeValue);
		Integer[] faqValue = new Integer[]{
				R.drawable.braroza_flowmenu_ic_faq,
				R.string.flowmenu_text_faq
		};
		itemMap.append(KLConstant.MENU_FAQ,faqValue);
		Integer[] accountValue = new Integer[]{
				R.drawable.braroza_flowmenu_ic_account,
				R.string.flowmenu_text_account
		};
		itemMap.append(KLConstant.MENU_ACCOUNT,accountValue);
	}

	@Override
	public View getView(Activity ac) {
		mActivity = ac;
		mView = LayoutInflater.from(ac).inflate(R.layout.braroza_float_menu, null);

		// 初始化布局内容
		ViewGroup container = (ViewGroup) mView.findViewById(R.id.container);
		View.OnClickListener listener = getClickListener(ac);
		int count = itemMap.size();
		// Left-aligned menus add items in ascending key order, others in descending, so the first
		// item is nearest the screen edge. needHide marks the last call, which hides the divider of
		// the item added last.
		if((KLClient.getInstance().getDataHandler().getFlowMenuGravity() & Gravity.LEFT) == Gravity.LEFT)
		{
			for (int i = 0; i < count; i++) {
				initMenuItem(ac, container, listener, i,i==count-1);
			}
		}
		else
		{
			for (int i = count-1; i >=0; i--) {
				initMenuItem(ac, container, listener, i,i==0);
			}
		}
		// 设置菜单的点击消失
		mLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean back = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					hide();
					mFlowBtn.show(mActivity);
					// Consumes the back release so it is not also handled elsewhere once the
					// button is shown again.
					back = true;
				}
				return back;
			}
		});

		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the overload with 300 rather than the default debounce used by item clicks.
				if(!KLCommonUiHandler.isTooFast(300)){
					hide();
					mFlowBtn.show(mActivity);
				}
			}
		});
		
		return mView;
	}

	@Override
	public void show(Activity ac) {
		super.show(ac);
		// Runs after super.show so viewMap is filled on the first show.
		updateMsgTip();
		int aniId;
		if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
			aniId = R.anim.braroza_flowmenu_left_show;
		} else {
			aniId = R.anim.braroza_flowmenu_right_show;
		}
		Animation ani = AnimationUtils.loadAnimation(ac, aniId);
		mView.startAnimation(ani);
	}

	@Override
	public void hide() {
		if (mView != null) {
			int aniId;
			if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
				aniId = R.anim.braroza_flowmenu_left_hide;
			} else {
				aniId = R.anim.braroza_flowmenu_right_hide;
			}
			// mView being non-null means getView has run, so mActivity is set.
			Animation ani = AnimationUtils.loadAnimation(mActivity, aniId);
			mView.startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The layer stays visible until the slide-out finishes, then becomes GONE;
					// base hide would hide it at once.
					mLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	public void updateMsgTip() {
		
		if(MenuHelper.bbsMsgCount > 0){
			showMsgTip(KLConstant.MENU_BBS);
		} else {
			hideMsgTip(KLConstant.MENU_BBS);
		}
		
		if(MenuHelper.faqMsgCount > 0){
			showMsgTip(KLConstant.MENU_FAQ);
		} else {
			hideMsgTip(KLConstant.MENU_FAQ);
		}
		
		if(MenuHelper.rechargeMsgCount > 0){
			showMsgTip(KLConstant.MENU_RECHARGE);
		} else {
			hideMsgTip(KLConstant.MENU_RECHARGE);
		}
		
	}
	
	private void showMsgTip(int key) {
		View view = viewMap.get(key);
		if(view != null) {
			view.findViewById(R.id.msg_tip).setVisibility(View.VISIBLE);
		}
	}

	private void hideMsgTip(int key) {
		View view = viewMap.get(key);
		if(view != null) {
			view.findViewById(R.id.msg_tip).setVisibility(View.GONE);
		}
	}
	
	private void initMenuItem(Activity ac, ViewGroup container,View.OnClickListener listener,int i,boolean needHide) {
		int key = itemMap.keyAt(i);
		// Any shared bit enables the row, unlike FlowBtn.containItem, which needs every bit of the
		// flag.
		if ((KLClient.getInstance().getDataHandler().getMenuItems() & key) > 0) {
			View item = LayoutInflater.from(ac).inflate(R.layout.braroza_float_menu_item, null);
			ImageView btn = (ImageView) item.findViewById(R.id.msg_btn);
			btn.setImageResource(itemMap.get(key)[0]);

			TextView msgTv = (TextView) item.findViewById(R.id.msg_tv);
			Resources res = KLClient.getInstance().getAppHandler()
					.getResources();
			String text = res.getString(itemMap.get(key)[1]);
			msgTv.setText(text);

			container.addView(item);
			item.setOnClickListener(listener);
			// The click listener reads this flag back to choose the action.
			item.setTag(key);
			// The row built on the last call drops its divider so the list ends without a trailing
			// line.
			if(needHide){
				item.findViewById(R.id.msg_divider).setVisibility(View.GONE);
			}
			viewMap.append(key, item);
		} else if (needHide && container.getChildCount() > 0) {
			container.getChildAt(container.getChildCount() - 1).findViewById(R.id.msg_divider).setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener getClickListener(final Activity ac) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KLDataHandler dataHandler=KLClient.getInstance().getDataHandler();
				if (!KLCommonUiHandler.isTooFast()) {
					// The tag is unboxed from the Integer set in initMenuItem.
					int key = (Integer) v.getTag();
					KLKalaUiHandler kalaUiHandler = KLClient.getInstance()
							.getKalaUiHandler();
					if (key == KLConstant.MENU_BBS) {
						kalaUiHandler.openBbs(ac);
						// The count is passed before it is zeroed. Zeroing first would make
						// cleanCount skip the server request.
						cleanCount(ac,"bbs",MenuHelper.bbsMsgCount);
						
						MenuHelper.bbsMsgCount = 0;
					} else if (key == KLConstant.MENU_RECHARGE) {
						// Setting this flag stops FlowBtn.updateMsgTip from raising the recharge
						// count again.
						dataHandler.setValue(KLConstant.SP_KEY_FLOWMENU_RECHARGE, true);
						kalaUiHandler.openCharge(ac);
						
						MenuHelper.rechargeMsgCount = 0;
					} else if (key == KLConstant.MENU_FAQ) {
						kalaUiHandler.openFAQ(ac);
						cleanCount(ac,"question",MenuHelper.faqMsgCount);
						
						MenuHelper.faqMsgCount = 0;
					} else if (key == KLConstant.MENU_ACCOUNT) {
						kalaUiHandler.openAccount(ac);
					} else {
						// An unknown tag returns early, so no broadcast is sent and the menu stays
						// open.
						KLLog.d("strange click.");
						return;
					}
					MenuHelper.sendUpdateBroadcast();
					hide();
					mFlowBtn.show(ac);
				}
			}
		};
	}

	private void cleanCount(Activity ac,String type, int count) {
		// Requests a server-side clear only when there was something to clear. The response is
		// ignored.
		if(count > 0) {
			KLClient.getInstance().getAppHandler().cleanMessageCountSdk(ac, type, new AbsResponseListener(){
				@Override
				public void onSuccess(int requestId, JSONObject objResult) {
				}
			});
		}
	}

}
