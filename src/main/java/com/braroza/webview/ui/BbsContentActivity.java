/*
 * Forum thread screen on the bottom-button layout. Its button opens a NormalActivity reply page
 * with the same param. A top-bar text button flips the reply order: it sends the current choice to
 * the page, saves the opposite state, and relabels itself.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.braroza.R;

public class BbsContentActivity extends BottomBtnActivity{
	
	private SharedPreferences mBbsOrder;
	private int nOrder;
    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState, false);
        mPage = "game-bbscontent";
        mBtnText = getResources().getString(R.string.bbscontent_btn);
        mBtnIcon = 0;
        mNeedFullScreen = false;
        initBottomBtn();

		mBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start new native activity
				Intent intent = new Intent(BbsContentActivity.this,
						NormalActivity.class);
				intent.putExtra("page", "game-subreply");
				intent.putExtra("needFullScreen", false);
				intent.putExtra("param",mParam);
				startActivityForResult(intent,0);
			}
		});
		
		// The preferences must be loaded before setViewOrderTitle reads them.
		mBbsOrder = getSharedPreferences("bbs_order",
				MODE_PRIVATE); 
		setViewOrderTitle();
		initBtnEvent();
    }
    
	/**
	 * nOrder holds the value the next click will send. A stored true gives 0 and the
	 * bbscontent_order label; false or unset gives 1 and the reverse label.
	 */
	public void setViewOrderTitle() {
		Boolean reversed = mBbsOrder.getBoolean("order", false);
		String strOrder;

		if (reversed) {
			nOrder = 0;
			strOrder = getResources().getString(R.string.bbscontent_order);
		} else {
			nOrder = 1;
			strOrder = getResources().getString(R.string.bbscontent_reverse_order);
		}
		
		TextView tv = (TextView)  findViewById(R.id.edit_btn2);
		tv.setText(strOrder);
		tv.setVisibility(View.VISIBLE);

		Log.d("GameCenter", "==========================order: "
				+ strOrder);
	}
	
	private void initBtnEvent(){
		TextView tv = (TextView)  findViewById(R.id.edit_btn2);
		
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Traced: stored false gives nOrder 1, so the page gets reverseReplies(1), true is
				// saved, and the refresh then sets nOrder to 0 for the next click.
				String js = String.format("javascript:gc.reverseReplies(%s);",nOrder);
				mWebview.loadUrl(js);
				mBbsOrder.edit().putBoolean("order", nOrder != 0).commit();
				setViewOrderTitle();
			}
		});
	}
 
}
