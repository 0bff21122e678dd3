/*
 * Floating button that sits in its own full-screen layer over an activity and takes turns on
 * screen with the FlowMenu it creates, which shares its margins and gravity and holds a reference
 * back to it. Tapping the button shows the menu and hides the button; when the first-click check
 * passes, a welcome dialog comes first and its button opens the menu. On a show where the
 * first-show check passes, the button swaps to the menu after one second, and the menu swaps back
 * after another. The red tip sums MenuHelper counts, counting only items enabled in the menu-item
 * bit mask.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.contant.KLConstant;
import com.braroza.data.KLDataHandler;

/**
 * 提供悬浮按钮信息
 * 
 * 
 * 
 */
public class FlowBtn extends FlowView {

	public FlowMenu mMenu;

	public FlowBtn(int xMargin, int yMargin, int gravity) {
		super(xMargin, yMargin, gravity);
		mMenu = new FlowMenu(xMargin, yMargin, gravity, this);
	}

	/**
	 * True only when every bit of flag is set in the mask: with mask 0b0110, flag 0b0010 gives
	 * true and flag 0b0001 gives false.
	 */
	private boolean containItem(int flag) {
		return (KLClient.getInstance().getDataHandler().getMenuItems()& flag) == flag;
	}

	private int totalCount;
	public void updateMsgTip() {
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		View msgTip = mView.findViewById(R.id.msg_tip);
		// Reset on each call so the tip reflects only the current counts, not earlier calls.
		totalCount = 0;
		// 所有可能提供信息的功能按钮的信息汇总
		if (this.containItem(KLConstant.MENU_FAQ)) {
			totalCount += MenuHelper.faqMsgCount;
		}
		if (this.containItem(KLConstant.MENU_BBS)) {
			totalCount += MenuHelper.bbsMsgCount;
		}
		// While recharge is enabled and its clicked flag is unset, each call raises the shared
		// recharge count by one. FlowMenu shows the recharge tip whenever that count is above
		// zero, and a recharge click resets it.
		boolean rechargeClicked = dataHandler.getBooleanValue(KLConstant.SP_KEY_FLOWMENU_RECHARGE);
		if (this.containItem(KLConstant.MENU_RECHARGE) && !rechargeClicked) {
			MenuHelper.rechargeMsgCount++;
			totalCount++;
		}

		if (totalCount > 0) {
			msgTip.setVisibility(View.VISIBLE);
		} else {
			msgTip.setVisibility(View.GONE);
		}
	}

	public void show(final Activity ac) {
		// super.show creates or reuses the layer and mView before updateMsgTip looks up msg_tip
		// inside mView.
		super.show(ac);
		updateMsgTip();
		String key = KLConstant.SP_KEY_FLOWBTN_FIRST_SHOW;
		// 首次显示图标
		if (KLClient.getInstance().getDataHandler().getIsFirst(key)) {
			// The check runs again when displayMenu calls show a second later, so the swap repeats
			// for as long as getIsFirst keeps returning true.
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					FlowBtn.this.hide();
					displayMenu(ac);
				}
			}, 1000);
		}
	}

	public void setGravity(int xMargin, int yMargin, int gravity) {
		super.setGravity(xMargin, yMargin, gravity);
		mMenu.setGravity(xMargin, yMargin, gravity);
	}

	private void displayMenu(final Activity ac) {
		mMenu.show(ac);
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMenu.hide();
				show(ac);
			}
		}, 1000);
	}

	public View getView(final Activity ac) {
		// 初始界面布局
		mView = LayoutInflater.from(ac).inflate(R.layout.braroza_float_btn, null);
		View btn = mView.findViewById(R.id.msg_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces taps so a quick double tap does not open the dialog or menu twice.
				if (!KLCommonUiHandler.isTooFast()) {
					String key = KLConstant.SP_KEY_FLOWBTN_FIRST_CLICK;
					if (KLClient.getInstance().getDataHandler()
							.getIsFirst(key)) {
						showWelcomeDialog(ac);
					} else {
						showFlowMenu(ac);
					}
				}
			}

		});

		// A back-key release hides the button. Returning false leaves the key event unconsumed for
		// other handlers.
		mView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP)
				{
					hide();
				}
				return false;
			}
		});
		return mView;
	}

	private void showWelcomeDialog(final Activity ac) {
		String title = KLClient.getInstance().getAppHandler().getResources()
				.getString(R.string.flowbtn_dialog_title);
		String msg = KLClient.getInstance().getAppHandler().getResources()
				.getString(R.string.flowbtn_dialog_msg);
		KLClient.getInstance().getCommonUiHandler()
				.showDialog(ac, title, msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showFlowMenu(ac);
					}
				}
				);
	}

	private void showFlowMenu(Activity ac) {
		// Shows the menu before hiding the button, and is reached both from a direct tap and from
		// the welcome dialog's click.
		mMenu.show(ac);
		hide();
	}

	public void hideAll() {
		hide();
		mMenu.hide();
	}
}
