/*
 * Handles named function calls from web page JavaScript; each call gets a KLJsRequest carrying the
 * source web view and its host activity. UI helpers forward to the client's common UI handler.
 * Navigation and top-bar state follow per-page WebPageConfig entries. Account and session fields
 * go into the shared KLDataHandler and are passed on to any registered PlatformListener. Forum
 * posts and avatar uploads run multipart posts on an AsyncTask and return results by loading
 * javascript: URLs that call the page's gc object. The only instance state is historyList, which
 * redirectPage updates across calls to decide whether the back control is shown.
 */
package com.braroza.webview.plugins;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.openapi.listener.PlatformListener;
import com.braroza.utils.KLLog;
import com.braroza.utils.KLUtil;
import com.braroza.utils.Tool;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.Connector;
import com.braroza.utils.ui.OnSecurityClickListener;
import com.braroza.utils.ui.RefreshableLinearLayout;
import com.braroza.utils.ui.SecurityDialog;
import com.braroza.webview.WebPageConfig;
import com.braroza.webview.ui.BootupActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KALAGAME的JS请求执行器。
 *
 */
public class KLJsReqExecutor extends AbsJsReqExecutor {

    /**
     * Maximum age of an SMS that checkSmsInbox will read a code from: 172800000 ms is 48 hours.
     */
    private static final long OUTDATE_MILLIS = 172800000L;

    /**
     * Matched as a substring of the SMS sender address, because checkSmsInbox wraps it in % for a
     * LIKE query.
     */
    private static final String SERVER_ADDR = "10690000000000";

    /**
     * Page keys recorded by redirectPage on this executor instance. Its size decides whether the
     * back control is visible, and it is replaced by a one-item list whenever a page disallows
     * history back.
     */
    private ArrayList<String> historyList = new ArrayList<String>();

    public KLJsReqExecutor() {
    }

    public void showLoading(final KLJsRequest jsRequest, final String loadingText) {
        KLClient.getInstance().getCommonUiHandler().showLoading(jsRequest.getActivity(), loadingText);
    }

    public void hideLoading(final KLJsRequest jsRequest) {
        KLClient.getInstance().getCommonUiHandler().hideLoading();
    }

    public void showTip(final KLJsRequest jsRequest, final String msg) {
        KLClient.getInstance().getCommonUiHandler().showTip(jsRequest.getActivity(), msg);
    }

    public void showTip(final KLJsRequest jsRequest, final String msg, final String timeout) {
        // timeout is parsed as a decimal integer, so a non-numeric string throws
        // NumberFormatException back to the caller.
        KLClient.getInstance().getCommonUiHandler().showTip(jsRequest.getActivity(), msg, Integer.parseInt(timeout));
    }

    /**
     * 关闭活动
     */
    public void closeWebView(final KLJsRequest jsRequest) {
        // getActivity returns null when the web view's context is not an Activity, and then
        // nothing is finished.
        if (null != jsRequest.getActivity()) {
            jsRequest.getActivity().finish();
        }
    }

    /**
     * 返回上一页
     */
    public void historyBack(final KLJsRequest jsRequest) {
        // Finishes the host activity only when the web view has no earlier page, so the user
        // leaves the screen instead of getting a no-op. With no activity, the else branch runs
        // goBack.
        if (null != jsRequest.getActivity() && !jsRequest.getWebView().canGoBack()) {
            jsRequest.getActivity().finish();
        } else {
            jsRequest.getWebView().goBack();
        }
    }

    public void loadPageReady(final KLJsRequest jsRequest) {
        // Hides the loading indicator first, so the page is visible by the time listeners and
        // receivers react.
        hideLoading(jsRequest);

        // The page-ready listener is optional; when present it gets the web view and its current
        // URL.
        if (jsRequest.getWebView().mOnPageReadyListener != null) {
            jsRequest.getWebView().mOnPageReadyListener.onPageReady(jsRequest.getWebView(),
                    jsRequest.getWebView().getUrl());
        }

        // A broadcast with a fixed action lets receivers elsewhere in the app learn that the page
        // finished loading. It is sent through the activity.
        Intent intent = new Intent("action_braroza_load_page_ready");
        jsRequest.getActivity().sendBroadcast(intent);
    }

    public void redirectPage(final KLJsRequest jsRequest, final String page) {
        // page is a key into the web view's config map. An unknown key only logs and returns,
        // leaving title, history and buttons unchanged.
        WebPageConfig webPageConfig = jsRequest.getWebView().mWebPageConfigs.get(page);
        if (webPageConfig == null) {
            Log.d("GameCenter", "redirectPage(): params webPageConfig is null!");
            return;
        }
        TextView tv = (TextView) jsRequest.getActivity().findViewById(R.id.bar_title);
        // Title, history tracking, back control and the extra buttons are all updated only when
        // the title view exists in the activity's layout.
        if (tv != null) {
            tv.setText(webPageConfig.title);

            // 处理historyback
            int size = historyList.size();
            // With two or more entries, page is never appended; if it equals the second-to-last
            // entry, the last one is removed. Example: [a, b] then page a gives [a]. With zero or
            // one entry, page is appended: [a] then page b gives [a, b].
            if (size > 1) {
                // 最后两个地址相同 移除 最后一个
                String lastPage = historyList.get(size - 2);
                if (page.equals(lastPage)) {
                    historyList.remove(size - 1);
                }
            } else {
                historyList.add(page);
            }

            View back = jsRequest.getActivity().findViewById(R.id.ll_top_bar_left_back);
            String allowBack = webPageConfig.allowHistoryback;
            // "true" shows back only when history holds more than one entry, and "must" always
            // shows it. Any other value resets history to this page alone and hides back.
            // allowHistoryback is compared with equals, so it must be non-null.
            if (allowBack.equals("true") || allowBack.equals("must")) {
                if (historyList.size() > 1 || allowBack.equals("must")) {
                    back.setVisibility(View.VISIBLE);
                } else {
                    back.setVisibility(View.GONE);
                }
            } else {
                // After the reset, later pages build their history starting from this page.
                historyList = new ArrayList<String>();
                historyList.add(page);
                back.setVisibility(View.GONE);
            }

            // otherItems supplies the optional keys editBtn and pullToRefresh, which the two
            // helpers below read.
            Map<String, String> otherItems = webPageConfig.otherItems;
            controlEditButton(jsRequest, otherItems);
            controlPullToRefresh(jsRequest, otherItems);
        }
    }

    /**
     * editBtn holds up to two labels separated by '#'. "Edit#Delete" shows both buttons with those
     * labels, and "Edit" shows only the first. "#Delete" keeps the first button's existing text
     * but shows both. A missing key hides both buttons.
     */
    private void controlEditButton(final KLJsRequest jsRequest, Map<String, String> otherItems) {
        TextView editButton = (TextView) jsRequest.getActivity().findViewById(R.id.edit_btn);
        TextView editButton1 = (TextView) jsRequest.getActivity().findViewById(R.id.edit_btn1);
        String editButtonText = otherItems.get("editBtn");
        if (editButtonText != null) {
            // String.split drops trailing empty strings, so "Edit#" yields one element and the
            // second button is hidden.
            String[] btnTexts = editButtonText.split("#");
            if (!btnTexts[0].equals("")) {
                editButton.setText(btnTexts[0]);
            }
            editButton.setVisibility(View.VISIBLE);
            if (btnTexts.length > 1) {
                if (!btnTexts[1].equals("")) {
                    editButton1.setText(btnTexts[1]);
                }
                editButton1.setVisibility(View.VISIBLE);
            } else {
                editButton1.setVisibility(View.GONE);
            }
        } else {
            editButton.setVisibility(View.GONE);
            editButton1.setVisibility(View.GONE);
        }
    }

    private void controlPullToRefresh(final KLJsRequest jsRequest, Map<String, String> otherItems) {
        String pullToRefresh = otherItems.get("pullToRefresh");
        RefreshableLinearLayout layout =
                (RefreshableLinearLayout) jsRequest.getActivity().findViewById(R.id.braroza_refreshable_layout);
        // Only the exact string "true" enables pull to refresh; a missing key or any other value
        // disables it.
        if (pullToRefresh != null && pullToRefresh.equals("true")) {
            layout.setEnableRefresh(true);
        } else {
            layout.setEnableRefresh(false);
        }
    }

    public void getTelNum(final KLJsRequest jsRequest) {
        String js;
        TelephonyManager tel = (TelephonyManager) jsRequest.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null, and in that case the page gets no callback.
        String telephoneNum = tel.getLine1Number();
        if (telephoneNum != null) {
            int len = telephoneNum.length();
            // Longer numbers keep only their last 11 characters; a 14-character value loses its
            // first 3.
            if (telephoneNum.length() > 11) {
                telephoneNum = telephoneNum.substring(len - 11);
            }
            // The number is placed inside single quotes in the JavaScript call without escaping.
            js = String.format("javascript:gc.getTelNum('%s')", telephoneNum);
            jsRequest.getWebView().loadUrl(js);
        }
    }

    public void checkSmsInbox(final KLJsRequest jsRequest) {
        Uri uri = Uri.parse("content://sms/inbox");
        // Inbox query filtered on sender address and sorted by date descending, so the first row
        // is the newest matching message.
        Cursor cursor =
                jsRequest.getActivity().getContentResolver()
                        .query(uri, new String[]{"_id", "address", "body", "date"}, " address like ?",
                                new String[]{"%" + SERVER_ADDR + "%"}, "date desc");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String msgBody = cursor.getString(cursor.getColumnIndex("body"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            // Only a message younger than OUTDATE_MILLIS is used; for an older one the page gets
            // no callback.
            if (System.currentTimeMillis() - date < OUTDATE_MILLIS) {
                // The first run of six consecutive digits in the body becomes the code; a body
                // containing "code 123456" yields 123456.
                String regex = "\\d{6}";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(msgBody);
                if (m.find()) {
                    String vCode = m.group();
                    String js = String.format("javascript:gc.checkRegister('%s')", vCode);
                    jsRequest.getWebView().loadUrl(js);
                }
            }
        }
        // The cursor is closed whether or not a row was read.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * session登陆后设置必要信息
     */
    public void setCheckLogin(final KLJsRequest jsRequest, final String json) {
        // Absent fields fall back to optString's "" and optInt's 0, so the token and coin amount
        // are always overwritten. Malformed JSON only prints a stack trace and stores nothing.
        try {
            JSONObject objJSON = new JSONObject(json);
            KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
            dataHandler.setToken(objJSON.optString("token"));
            dataHandler.setCoinAmount(objJSON.optInt("coinAmount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置必要信息
     */
    protected void setDefaultData(JSONObject objJSON) {
        // token and uid are always written, as "" when absent. openId, openToken, userId, status
        // and coinAmount are written only when their key exists, so earlier values survive a
        // partial JSON.
        KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
        dataHandler.setToken(objJSON.optString("token"));
        dataHandler.setUid(objJSON.optString("uid"));
        dataHandler.setToken(objJSON.optString("token"));
        if (objJSON.has("openId")) {
            dataHandler.setOpenId(objJSON.optString("openId"));
        }
        if (objJSON.has("openToken")) {
            dataHandler.setOpenToken(objJSON.optString("openToken"));
        }
        if (objJSON.has("userId")) {
            dataHandler.setValue("userId", objJSON.optString("userId"));
        }
        if (objJSON.has("status")) {
            dataHandler.setStatus(objJSON.optInt("status"));
        }
        if (objJSON.has("coinAmount")) {
            dataHandler.setCoinAmount(objJSON.optInt("coinAmount"));
        }
    }

    public void session(final KLJsRequest jsRequest, final String json) {
        try {
            // Closes the current screen unless it is the BootupActivity, which stays open. This
            // runs before parsing, so malformed JSON can finish the screen without the user
            // handler ever receiving the session.
            if (null != jsRequest.getActivity() && null != jsRequest.getWebView()
                    && !(jsRequest.getActivity() instanceof BootupActivity)) {
                jsRequest.getActivity().finish();
            }
            JSONObject objJSON = new JSONObject(json);
            KLClient.getInstance().getUserHandler().session(jsRequest.getActivity(), objJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindAccount(final KLJsRequest jsRequest, final String json) {
        try {
            JSONObject objJSON = new JSONObject(json);
            // Account fields are stored first so the listener below reads the new openId and
            // openToken from the data handler.
            setDefaultData(objJSON);

            if (null != jsRequest.getActivity() && null != jsRequest.getWebView()
                    && !(jsRequest.getActivity() instanceof BootupActivity)) {
                jsRequest.getActivity().finish();
            }

            KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
            // Without a registered PlatformListener the bound account is stored but not reported
            // anywhere.
            if (dataHandler.getPlatformListener() != null) {
                dataHandler.getPlatformListener()
                        .onBindAccountSuccess(dataHandler.getOpenId(), dataHandler.getOpenToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRegisterSuccess(final KLJsRequest jsRequest, final String json) {
    }

    public void onAvatarChanged(final KLJsRequest jsRequest) {
        KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
        if (dataHandler.getPlatformListener() != null) {
            dataHandler.getPlatformListener().onAvatarChanged();
        }
    }

    public void onPaySuccess(final KLJsRequest jsRequest, final String clientParam) {
        KLLog.d("GameCenter", "onPaySuccess clientParam:" + clientParam);
    }

    public void onPayFail(final KLJsRequest jsRequest, final String code, final String msg) {
    }

    /**
     * Forwards the charge result to the platform listener only when one is registered.
     */
    public void onChargeSuccess(final KLJsRequest jsRequest) {
        KLLog.d("GameCenter", "onChargeSuccess!");
        PlatformListener listener = KLClient.getInstance().getDataHandler().getPlatformListener();
        if (listener != null) {
            listener.onChargeSuccess();
        }
    }

    public void requestTimeout(final KLJsRequest jsRequest) {
    }

    public void logout(final KLJsRequest jsRequest) {
        // Hands the activity to the user handler, which performs the logout.
        KLClient.getInstance().getUserHandler().logout(jsRequest.getActivity());
    }

    public void openCharge(final KLJsRequest jsRequest) {
        KLClient.getInstance().getKalaUiHandler().onWebpageOpenCharge(jsRequest.getWebView());
    }

    public void openUrl(final KLJsRequest jsRequest, final String url) {
        KLLog.d("=============================opening url: " + url);
        jsRequest.getWebView().loadUrl(url);
    }

    public void score(final KLJsRequest jsRequest) {
        // Opens this app's own store listing through a market: URI built from the activity's
        // package name.
        Uri uri = Uri.parse("market://details?id=" + jsRequest.getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        jsRequest.getActivity().startActivity(intent);
    }

    /**
     * Builds form fields from the page's JSON and resolves image URIs to local paths. It then
     * posts them to forum/createPost on a background thread and passes the raw server response to
     * gc.msgCallback. Malformed input JSON only logs and returns.
     */
    public void createPost(final KLJsRequest jsRequest, final String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e1) {
            KLLog.v("GameCenter", "CreatPost JsonString Error!");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", jsonObj.optString("appId"));
        params.put("uid", jsonObj.optString("uid"));
        params.put("token", jsonObj.optString("token"));
        try {
            // Subject and content are encoded as UTF-8 bytes and rebuilt as Strings with the
            // platform default charset.
            params.put("subject", new String(jsonObj.optString("subject").getBytes("UTF-8")));
            params.put("content", new String(jsonObj.optString("content").getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("imgVcode", jsonObj.optString("imgVcode"));
        KLLog.v("GameCenter", "params: " + params.keySet());
        JSONArray jsonArray = jsonObj.optJSONArray("images");
        // A missing images array gives zero paths, so only the text fields are posted.
        int len = jsonArray == null ? 0 : jsonArray.length();
        final String[] imagePaths = new String[len];
        for (int i = 0; i < len; i++) {
            Uri uri = Uri.parse(jsonArray.optString(i));
            // Each array entry is a URI string resolved to a file path through the activity.
            imagePaths[i] = KLUtil.getPicPathByUri(jsRequest.getActivity(), uri);
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... arg0) {
                String url = ApiUrlDef.getBbsApiUrl() + "forum/createPost";
                String response = Connector.doMultipartPost(url, params, imagePaths, false);
                KLLog.v("GameCenter", "Response: " + response);
                return response;
            }

            @Override
            protected void onPostExecute(final String response) {
                JSONObject object;
                try {
                    // A response that does not parse as JSON ends here and the page gets no
                    // callback.
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A ret of -6001 shows the security-code dialog. Any other value, including a
                // missing ret that defaults to 0, forwards the response to the page.
                if (object.optInt("ret", 0) == -6001) {
                    SecurityDialog dialog =
                            new SecurityDialog(jsRequest.getActivity(), new OnSecurityClickListener() {
                                @Override
                                public void onSecurityClick(final DialogInterface dialog, final int taskId,
                                                            final String securityCode) {
                                    dialog.dismiss();
                                    // Saves the entered code and calls createPost again with the
                                    // original JSON plus imgVcode, repeating the whole upload.
                                    // Each further -6001 response shows the dialog again.
                                    KLClient.getInstance().getDataHandler().setVCode(securityCode);
                                    try {
                                        JSONObject objParam = new JSONObject(jsonString);
                                        objParam.put("imgVcode", securityCode);
                                        createPost(jsRequest, objParam.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(final DialogInterface dialog, final int taskId) {
                                    // Cancelling the dialog reports result 0 to the page's
                                    // callback.
                                    String js = "javascript:gc.msgCallback({result:0})";
                                    if (null != jsRequest.getWebView()) {
                                        jsRequest.getWebView().loadUrl(js);
                                    }
                                }
                            });
                    dialog.show();
                } else {
                    // The response text is inserted verbatim as the JavaScript argument, so the
                    // page receives it as an object literal.
                    String js = String.format("javascript:gc.msgCallback(%s)", response);
                    if (null != jsRequest.getWebView()) {
                        jsRequest.getWebView().loadUrl(js);
                    }
                }
            }
        }.execute();

    }

    /**
     * Follows the same flow as createPost but posts to forum/replyPost, sends postId and boardId
     * and no subject. A security-code retry calls createReply.
     */
    public void createReply(final KLJsRequest jsRequest, final String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e1) {
            KLLog.v("GameCenter", "CreatPost JsonString Error!");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", jsonObj.optString("appId"));
        params.put("uid", jsonObj.optString("uid"));
        params.put("token", jsonObj.optString("token"));
        params.put("postId", jsonObj.optString("postId"));
        params.put("boardId", jsonObj.optString("boardId"));
        try {
            params.put("content", new String(jsonObj.optString("content").getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("imgVcode", jsonObj.optString("imgVcode"));
        KLLog.v("GameCenter", "params: " + params.keySet());
        JSONArray jsonArray = jsonObj.optJSONArray("images");
        int len = jsonArray == null ? 0 : jsonArray.length();
        final String[] imagePaths = new String[len];
        for (int i = 0; i < len; i++) {
            Uri uri = Uri.parse(jsonArray.optString(i));
            imagePaths[i] = KLUtil.getPicPathByUri(jsRequest.getActivity(), uri);
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... arg0) {
                // Runs on the AsyncTask background thread; only onPostExecute touches the dialog
                // and web view.
                String url = ApiUrlDef.getBbsApiUrl() + "forum/replyPost";
                String response = Connector.doMultipartPost(url, params, imagePaths, false);
                KLLog.v("GameCenter", "Response: " + response);
                return response;
            }

            @Override
            protected void onPostExecute(final String response) {
                JSONObject object;
                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Same -6001 branch as createPost: show the security-code dialog, otherwise
                // forward the response.
                if (object.optInt("ret", 0) == -6001) {
                    SecurityDialog dialog =
                            new SecurityDialog(jsRequest.getActivity(), new OnSecurityClickListener() {
                                @Override
                                public void onSecurityClick(final DialogInterface dialog, final int taskId,
                                                            final String securityCode) {
                                    dialog.dismiss();
                                    KLClient.getInstance().getDataHandler().setVCode(securityCode);
                                    try {
                                        JSONObject objParam = new JSONObject(jsonString);
                                        objParam.put("imgVcode", securityCode);
                                        createReply(jsRequest, objParam.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(final DialogInterface dialog, final int taskId) {
                                    String js = "javascript:gc.msgCallback({result:0})";
                                    if (null != jsRequest.getWebView()) {
                                        jsRequest.getWebView().loadUrl(js);
                                    }
                                }
                            });
                    dialog.show();
                } else {
                    String js = String.format("javascript:gc.msgCallback(%s)", response);
                    if (null != jsRequest.getWebView()) {
                        jsRequest.getWebView().loadUrl(js);
                    }
                }
            }
        }.execute();

    }

    @SuppressLint("NewApi")
    public void getPicture(final KLJsRequest jsRequest, final String onSuccess, final String onFail,
                           final String needCrop) {
        // Stores the page's success and failure callback names in the "select_image" preferences
        // for whatever later handles the picked image. commit writes them synchronously, before
        // any picker opens.
        SharedPreferences preferences = jsRequest.getActivity().getSharedPreferences("select_image", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("onSuccess", onSuccess);
        edit.putString("onFail", onFail);
        edit.commit();
        // "true" (any case) offers a choice of album or camera, and "false" opens the album
        // directly. Any other value saves the callbacks but opens nothing.
        if (needCrop.equalsIgnoreCase("true")) {
            Resources res = KLClient.getInstance().getAppHandler().getResources();
            String album = res.getString(R.string.userinfo_text_album);
            String camera = res.getString(R.string.userinfo_text_camera);
            String[] text = {album, camera};
            AlertDialog.Builder builder = null;
            // The theme-taking Builder constructor is used only above API level 10; older levels
            // use the default theme.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                builder = new AlertDialog.Builder(jsRequest.getActivity(),
                        AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(jsRequest.getActivity());
            }
            String title = res.getString(R.string.userinfo_text_setavatar);
            String cancel = res.getString(R.string.cancel);
            builder.setTitle(title).setItems(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // which is the index into text: 0 is the album entry, 1 the camera entry.
                    switch (which) {
                        case 0:
                            dialog.dismiss();
                            Tool.openPhotoAlbum(jsRequest.getActivity(), needCrop);
                            break;

                        case 1:
                            dialog.dismiss();
                            Tool.openCamera(jsRequest.getActivity());
                            break;

                        default:
                            break;
                    }
                }
            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (needCrop.equalsIgnoreCase("false")) {
            Tool.openPhotoAlbum(jsRequest.getActivity(), needCrop);
        }
    }

    public void uploadAvatar(final KLJsRequest jsRequest, final String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e1) {
            KLLog.v("GameCenter", "CreatPost JsonString Error!");
            return;
        }
        // The single image value is sent as the file path exactly as received, with no URI
        // resolution as in createPost.
        final String imagePath = jsonObj.optString("image");
        String imgVcode = jsonObj.optString("imgVcode");
        final String[] imagePaths = {imagePath};
        Map<String, String> params = new HashMap<String, String>();

        params.put("uid", jsonObj.optString("uid"));
        params.put("token", jsonObj.optString("token"));
        params.put("openId", jsonObj.optString("openId"));
        params.put("openToken", jsonObj.optString("openToken"));
        params.put("index", jsonObj.optString("index"));
        params.put("appId", jsonObj.optString("appId"));

        // imgVcode is posted only when non-empty, so a first attempt sends no code field at all.
        if (!TextUtils.isEmpty(imgVcode)) {
            params.put("imgVcode", imgVcode);
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... arg0) {
                String url = ApiUrlDef.getUserApiUrl() + "detail/uploadIcon";
                String response = Connector.doMultipartPost(url, params, imagePaths, true);
                KLLog.v("GameCenter", "Response: " + response);
                // The JavaScript call is built on the background thread. Every response, whatever
                // its ret, is forwarded without a security-code dialog.
                return String.format("javascript:gc.msgCallback(%s)", response);
            }

            @Override
            protected void onPostExecute(String js) {
                jsRequest.getWebView().loadUrl(js);
            }
        }.execute();

    }

    public void onExit(final KLJsRequest jsRequest) {
        // Finishes the screen first, then notifies the platform listener's onExit when one is
        // registered.
        if (null != jsRequest.getActivity()) {
            jsRequest.getActivity().finish();
        }
        KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
        if (dataHandler.getPlatformListener() != null) {
            dataHandler.getPlatformListener().onExit();
        }
    }

}
