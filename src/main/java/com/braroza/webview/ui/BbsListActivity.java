package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.ui.KLCommonUiHandler;

/**
 * Forum list screen. Its bottom button opens a NormalActivity post page. A message-tip button
 * added at the front of the edit button group shows an unread count, which page script updates
 * through updateMsgNum.
 */
public class BbsListActivity extends BottomBtnActivity {

	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		mPage = "game-bbslist";
		// The param carries the app id as gameId and a noCheckLogin flag.
		mParam = "&noCheckLogin=true&gameId="
				+ KLClient.getInstance().getDataHandler().getAppId();

		mBtnText = getResources().getString(R.string.bbslist_btn);
		mBtnIcon = R.drawable.braroza_bbslist_icon_post;
		initBottomBtn();
		// Must run in onCreate because it sets textView, which updateMsgNum dereferences.
		initMsgTipBtn();
		mBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start new native activity
				Intent intent = new Intent(BbsListActivity.this,
						NormalActivity.class);
				intent.putExtra("page", "game-subpost");
				intent.putExtra("needFullScreen", false);
				intent.putExtra("param", mParam);
				startActivityForResult(intent, 0);
			}
		});
	}

	public void initMsgTipBtn() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.editBtnGroup);
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup frameLayout = (ViewGroup) inflater.inflate(
				R.layout.braroza_message_tip, null);
		Button btnEdit = (Button) frameLayout.findViewById(R.id.msg_btn);
		textView = (TextView) frameLayout.findViewById(R.id.msg_tv);
		// Index 0 puts the tip button before any existing buttons in the group.
		linearLayout.addView(frameLayout, 0);

		btnEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A click is ignored when isTooFast(600) reports true. Otherwise the badge is
				// hidden and the page's editBtnCallback gets 0.
				if (KLCommonUiHandler.isTooFast(600) == false) {
					textView.setVisibility(View.GONE);
					mWebview.loadUrl("javascript:gc['editBtnCallback'](0);");
				}

			}
		});
	}

	public void updateMsgNum(String numStr) {
		// The exact string "0" hides the badge; any other string, such as "5", is shown as given.
		if (!numStr.equals("0")) {
			textView.setText(numStr);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

}
