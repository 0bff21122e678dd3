/*
 * Executes UI requests from page script. These show selection and confirm dialogs whose results go
 * back to the page, start native screens with page and param extras, and adjust the host
 * activity's title bar, orientation, reply button, message badge, stored forum order and soft
 * keyboard. Each method reaches the activity or web view through the KLJsRequest passed first. The
 * closeRefresh and updateNewMsgCount methods cast the activity to NormalActivity or
 * BbsListActivity, so calling them from any other screen throws ClassCastException.
 */
package com.braroza.webview.plugins;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.ui.ImageScaleActivity;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.webview.ui.BbsContentActivity;
import com.braroza.webview.ui.BbsListActivity;
import com.braroza.webview.ui.FaqContentActivity;
import com.braroza.webview.ui.NormalActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLUiJsReqExecutor extends AbsJsReqExecutor {

    /**
     * Reads optMenuType (default normal), value, title and a data array of {text, name} entries
     * from strJson. The normal type shows a plain list; any other type shows a single-choice list
     * with the matching entry pre-checked. A tap sends name, then text, back as a success result.
     * A missing data array shows nothing, and malformed JSON is only printed.
     */
    @SuppressLint("NewApi")
    public void showSelectDialog( KLJsRequest jsRequest, String strJson ){
        String value = null;
        try {
            JSONObject json = new JSONObject(strJson);
            String type = json.optString("optMenuType", "normal");
            // An absent value becomes the literal text null, so it only pre-checks an entry whose
            // name is that text.
            value = json.optString("value", "null");
            JSONArray jsonArray = json.optJSONArray("data");
            String title = json.optString("title");
            String cancelTxt = KLClient.getInstance().getAppHandler().getResources().getString(R.string.cancel);
            AlertDialog.Builder builder;
            // The themed Builder constructor needs API 11 or newer, so older devices get the
            // default-styled dialog.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                builder = new AlertDialog.Builder(jsRequest.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(jsRequest.getActivity());
            }

            if ("normal".equals(type)) {
                if (jsonArray != null) {
                    // Each row holds {text, name} at the same index as the shown label, so the
                    // tapped index `which` picks its row directly.
                    final String[][] items = new String[jsonArray.length()][2];
                    String[] texts = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each data entry must be a JSON object, because optJSONObject yields null
                        // otherwise and the next line dereferences it.
                        JSONObject jsonItem = jsonArray.optJSONObject(i);
                        items[i][0] = jsonItem.optString("text");
                        items[i][1] = jsonItem.optString("name");
                        texts[i] = items[i][0];
                    }

                    builder.setTitle(title).setItems(texts, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            jsRequest.sendMultiResultToJs(KLJsRequest.ResultStatus.SUCCES, items[which][1], items[which][0]);
                        }
                    }).setNegativeButton(cancelTxt, null).show();
                }

            }
            else {
                if (jsonArray != null) {
                    final String[][] items = new String[jsonArray.length()][2];
                    String[] texts = new String[jsonArray.length()];
                    // The first entry is checked when nothing matches. With duplicate names the
                    // last match wins; for example, value b with names a, b, b checks index 2.
                    int checked = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.optJSONObject(i);
                        items[i][0] = jsonItem.optString("text");
                        items[i][1] = jsonItem.optString("name");
                        if (value != null && value.equals(items[i][1])) {
                            checked = i;
                        }
                        texts[i] = items[i][0];
                    }

                    builder.setTitle(title).setSingleChoiceItems(texts, checked,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    jsRequest.sendMultiResultToJs(KLJsRequest.ResultStatus.SUCCES, items[which][1], items[which][0]);
                                    // Single-choice lists stay open after a tap, so the dialog is
                                    // dismissed here.
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(cancelTxt, null).show();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing without an activity. The page's index is 1-based and is shifted to 0-based, so
     * index 3 becomes target 2, and 0 or a missing index stays 0. The viewer gets each list
     * entry's normal field. A missing or empty list passes imgs as null.
     */
    public void startBigImgActivity( KLJsRequest jsRequest, String strJson ){

        if (jsRequest.getActivity() != null) {
            String imgs[] = null;
            int target = 0;
            try {
                JSONObject json = new JSONObject(strJson);
                target = json.optInt("index", 0);
                if (target > 0) {
                    target--;
                }
                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null && !(jsonArray.toString().equals("[]"))) {
                    imgs = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgs[i] = jsonArray.optJSONObject(i).optString("normal");
                    }
                }
                Intent intent = new Intent(jsRequest.getActivity(), ImageScaleActivity.class);
                intent.putExtra("imgs", imgs);
                intent.putExtra("target", target);
                jsRequest.getActivity().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts NormalActivity for the given page name and param.
     */
    public void openActivity( KLJsRequest jsRequest, String page, String param ){
        Intent intent = new Intent(jsRequest.getActivity(), NormalActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("param", param);
        jsRequest.getActivity().startActivity(intent);
    }

    public void openFaqContentActivity( KLJsRequest jsRequest, String page, String param ){
        Intent intent = new Intent(jsRequest.getActivity(), FaqContentActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("param", param);
        jsRequest.getActivity().startActivity(intent);
    }
    /**
     * Only param is passed, because BbsContentActivity sets its own page name in onCreate.
     */
    public void openBbsContentActivity( KLJsRequest jsRequest, String page, String param ){
        Intent intent = new Intent(jsRequest.getActivity(), BbsContentActivity.class);
        intent.putExtra("param", param);
        jsRequest.getActivity().startActivity(intent);
    }
    /**
     * Button labels come comma-separated: the first labels button one and the second, if present,
     * button two. Any click loads a javascript: URL that calls callback with 1 for the positive
     * button and 2 for any other. For example, callback onAsk with a positive click runs
     * javascript:onAsk(1).
     */
    public void confirm( KLJsRequest jsRequest, String msg, final String callback, String title, String strButtonLabels ){
        // split always returns at least one element for a non-null string, so strArray[0] exists
        // even for an empty label string.
        String[] strArray = strButtonLabels.split(",");
        String buttonText2 = null;
        if (strArray.length > 1) {
            buttonText2 = strArray[1];
        }
        KLCommonUiHandler uiHandler = KLClient.getInstance().getCommonUiHandler();
        uiHandler.showConfirm(jsRequest.getActivity(), title, msg, strArray[0], buttonText2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ){
                int index = 2;
                if(which == DialogInterface.BUTTON_POSITIVE){
                    index = 1;
                }
                String js = String.format("javascript:%s(%s)", callback, index);
                jsRequest.getWebView().loadUrl(js);
            }
        });

    }
    /**
     * Sets the bar title only while the bar is empty, so the first title set keeps its place.
     */
    public void setBarTitle( KLJsRequest jsRequest, String title ){
        TextView tv = (TextView)jsRequest.getActivity().findViewById(R.id.bar_title);
        if(tv!=null){
            String acTitle =  (String)tv.getText();
            if(acTitle==null || acTitle.length()==0){
                tv.setText(title);
            }
        }
    }

    public void setPortrait( KLJsRequest jsRequest ){
        jsRequest.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void closeRefresh( KLJsRequest jsRequest ){
        if(jsRequest.getActivity()!=null){
            ((NormalActivity)jsRequest.getActivity()).closeRefresh();
        }
    }
    public void showReplyBtn( KLJsRequest jsRequest ){
        jsRequest.getActivity().findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(View.VISIBLE);
    }

    public void hideReplyBtn( KLJsRequest jsRequest ){
        jsRequest.getActivity().findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(View.GONE);
    }
    public void updateNewMsgCount( KLJsRequest jsRequest, String newMsgCount ){
        ((BbsListActivity)jsRequest.getActivity()).updateMsgNum(newMsgCount);
    }
    @SuppressWarnings("static-access")
    public void updateBbsOrder( KLJsRequest jsRequest, String order ){
        SharedPreferences bbsOrder = jsRequest.getActivity().getSharedPreferences
            ("bbs_order", jsRequest.getActivity().MODE_PRIVATE);
        boolean reverse = order.equals("1") ? true : false;
        bbsOrder.edit().putBoolean("order", reverse).commit();
    }
    public void openSoftInput( KLJsRequest jsRequest ){
        InputMethodManager imm = (InputMethodManager)jsRequest.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled only when the input method manager reports it is active.
        if(imm.isActive()){
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
