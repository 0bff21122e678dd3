/*
 * Holds one call from page JavaScript: the source web view, a request id, the function name and
 * its string parameters. Results go back by loading a javascript: URL that calls
 * KLPlugin.succCallback[id] or KLPlugin.errorCallback[id], so the id picks which pending page
 * callback receives them.
 */
package com.braroza.webview.plugins;

import android.app.Activity;

import com.braroza.webview.KLWebView;

/**
 * KALAGAME的JS请求。 从JS发出的任何一个功能调用请求，都是一个JsRequest。JsRequest有功能名属性设置功能的名字。
 *
 */
public class KLJsRequest {

    protected KLWebView mWebView = null;
    /**
     * Index used in KLPlugin's callback arrays when the result is returned.
     */
    protected int mRequestId = 0; // 请求节点ID
    protected String mFuncName; // 功能名，JS上报给当前节点环境的功能名。
    protected String[] mParams; // 功能参数，JS上报给当前节点环境的功能参数。

    /**
     * 构建一个JS请求。
     *
     * @param webView      浏览节点。
     * @param requestId    请求的ID。
     * @param functionName 功能名称。
     * @param params       调用参数。
     */
    public KLJsRequest(final KLWebView webView, final int requestId,
                       final String functionName, final String[] params) {
        mWebView = webView;
        mRequestId = requestId;
        mFuncName = functionName;
        mParams = params;
    }

    /**
     * 获得请求来源的WebView。
     *
     * @return 返回 KLWebView。
     */
    public KLWebView getWebView() {
        return mWebView;
    }

    /**
     * 获得请求节点的ID。
     *
     * @return 返回请求节点的ID。
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * 获得请求的功能名称。
     *
     * @return 返回JS请求的功能名字。
     */
    public String getFuncName() {
        return mFuncName;
    }

    /**
     * 获得请求的功能参数。
     *
     * @return 返回JS请求的功能参数列表。
     */
    public String[] getParams() {
        return mParams;
    }

    public Activity getActivity() {
        // Returns the web view's context only when it is an Activity; without a web view, or with
        // a non-Activity context, it returns null, so callers must check.
        return (mWebView != null && mWebView.getContext() != null && mWebView.getContext() instanceof Activity) ? (Activity) mWebView
                .getContext() : null;
    }

    /**
     * 拼合结果
     *
     * @param result 要拼合的结果参数。
     * @return 返回拼合后的结果。
     */
    protected String mosaicResult(final String... result) {
        String strResult = "";
        for (int i = 0; i < result.length; i++) {
            if (result[i] instanceof String) {
                // Each value is quoted with backslashes escaped before single quotes, so a'b
                // becomes 'a\'b'. Values are joined with ", ", and an empty argument list gives
                // "".
                strResult += "'" + result[i].replace("\\", "\\\\").replace("'", "\\'") + "'";
            } else {
                strResult += result[i].toString();
            }
            if (i != (result.length - 1)) {
                strResult += ", ";
            }
        }
        return strResult;
    }

    /**
     * 返回结果给JS。
     *
     * @param status 是否返回成功还是失败回调函数，{@link KLJsRequest.ResultStatus}。
     * @param result 返回的结果(一般为JSON格式)。
     */
    protected void doSendResultToJs(final ResultStatus status, final String result) {
        // A null status falls back to the success callback. Example: id 3 and result {} give
        // javascript:KLPlugin.succCallback[3]({}); .
        String js =
                String.format("javascript:KLPlugin.%s[%d](%s); ", status == null ? ResultStatus.SUCCES.val
                        : status.val, mRequestId, result);
        // Skipped without error when there is no web view or it has been destroyed.
        if (mWebView != null && !mWebView.isDestroyed()) {
            mWebView.loadUrl(js);
        }
    }

    /**
     * 向JS传递复杂参数(多个)。 <br>
     * <br>
     * 当使用这个方法后，JS的回调函数的参数列表的参数格式为：参数1,参数2,参数3~~ <br>
     * 每个参数被'包住，参数之间以", "分隔
     *
     * @param status 是否返回成功还是失败回调函数，{@link KLJsRequest.ResultStatus}。
     * @param result 返回给JS的参数列表。
     */
    public void sendMultiResultToJs(final ResultStatus status, final String... result) {
        doSendResultToJs(status, mosaicResult(result));
    }

    /**
     * 向JS传递简单单个参数。
     *
     * @param status 是否返回成功还是失败回调函数，{@link KLJsRequest.ResultStatus}。
     * @param result 返回给JS的参数。
     */
    public void sendResultToJs(final ResultStatus status, final String result) {
        // The result is inserted unquoted, so it must already be a valid JavaScript expression
        // such as JSON text.
        doSendResultToJs(status, result);
    }

    /**
     * 结果状态，用来触发JSON中的成功或是失败函数。
     */
    public enum ResultStatus {
        SUCCES("succCallback"), ERROR("errorCallback");

        public String val = "";

        ResultStatus(final String val) {
            this.val = val;
        }
    }
}
