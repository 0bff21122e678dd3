/*
 * Serves common page requests: image downloads through a bounded queue, HTTP GET and POST through
 * HttpRequestExt, reading local or asset files, and recording a scroll-to-bottom request. Every
 * path answers the page with sendResultToJs on a request object, either directly or through
 * ResponseListener, which turns network results into JSON strings. Image loading shares a queue
 * and a running-download counter between the public entry, the private worker and the download
 * callbacks. Each finished download pulls the next queued one.
 */
package com.braroza.webview.plugins;

import android.app.Dialog;
import android.view.View;

import com.braroza.utils.ImageRequest;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class KLCommonJsReqExecutor extends AbsJsReqExecutor {

    /**
     * Created lazily on the first loadImage call; it holds per-url request copies that have not
     * started downloading yet.
     */
    private Queue<KLJsRequest> imageInfos;
    /**
     * Counts downloads started but not yet finished; the worker increments it and the download
     * callbacks decrement it.
     */
    private int downloadingCount = 0;

    public void loadImage(final KLJsRequest jsRequest, final String url) {
        if (imageInfos == null) {
            imageInfos = new LinkedBlockingQueue<KLJsRequest>();
        }

        // the request waits with its own web view and id, so its answer goes to its own page
        KLJsRequest imageInfo = new KLJsRequest(jsRequest.getWebView(), jsRequest.getRequestId(),
                jsRequest.getFuncName(), new String[]{url});
        imageInfos.add(imageInfo);

        // at most 8 downloads run at once, the rest wait in the queue
        if (downloadingCount < 8) {
            // This starts the head of the queue, which is not necessarily the item just added when
            // others are already waiting.
            loadImage(jsRequest);
        }
    }

    private synchronized void loadImage(final KLJsRequest jsRequest) {

        // poll returns null on an empty queue, so a download that completes with nothing waiting
        // starts nothing new.
        final KLJsRequest imageRequest = imageInfos.poll();
        if (imageRequest != null) {
            downloadingCount++;
            ImageRequest imgReq = new ImageRequest();
            // Each queued copy carries exactly one param, the url.
            String imageUrl = imageRequest.getParams()[0];

            imgReq.loadImage(imageUrl, new ImageRequest.DownloadResultListener() {

                @Override
                public void onSuccess(String filepath, View imagev, Dialog dialog) {
                    // The path reaches the script wrapped in single quotes; /sdcard/a.png becomes
                    // '/sdcard/a.png'.
                    String arg = "'" + filepath + "'";
                    imageRequest.sendResultToJs(KLJsRequest.ResultStatus.SUCCES, arg);
                    // The next waiting download is started before this one is counted down.
                    loadImage(jsRequest);
                    downloadingCount--;

                }

                @Override
                public void onProgressUpdate(int percent, Dialog dialog) {

                }

                @Override
                public void onError(String filepath) {
                    imageRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, null);
                    loadImage(jsRequest);
                    downloadingCount--;
                }
            });

        }

    }

    public void post(final KLJsRequest jsRequest, final String actionUrl,
                     final String jsonParams, final String options) throws JSONException {

        // Both strings must parse as JSON objects, otherwise JSONException leaves this method
        // before any request is built.
        JSONObject objParams = new JSONObject(jsonParams);
        JSONObject objOptions = new JSONObject(options);

        HttpRequestExt reqExt = new HttpRequestExt(actionUrl);

        // Each top-level key becomes a request parameter, with its value passed as-is, nested
        // objects included.
        Iterator<String> iterKeys = objParams.keys();
        while (iterKeys.hasNext()) {
            String key = iterKeys.next();
            Object value = objParams.opt(key);
            reqExt.setParam(key, value);
        }
        reqExt.setContext(jsRequest.getActivity());

        //“不缓存”，“每次都缓存”，“只缓存一次”
        String cache = objOptions.optString("cache");
        // "true" caches every request and "must" caches once; any other value, or no value, leaves
        // the default cache type.
        if ("true".equals(cache))
            reqExt.setCacheType(CacheType.EVERY_REQUEST);
        else if ("must".equals(cache))
            reqExt.setCacheType(CacheType.ONCE_REQUEST);

        //是否需要process
        boolean noLoading = objOptions.optBoolean("noLoading", true);
        reqExt.setNeedLoading(!noLoading);

        //是否需要出错framework提示
        boolean needNotice = objOptions.optBoolean("needNotice", false);
        reqExt.setNeedNotice(needNotice);
        reqExt.setRequestId(jsRequest.getRequestId());

        reqExt.post(new ResponseListener(jsRequest));

    }

    public void get(final KLJsRequest jsRequest, final String actionUrl,
                    final String options) throws JSONException, IOException {
        JSONObject objOptions = new JSONObject(options);

        // Only http, https and file urls are handled; any other scheme sends no answer to the
        // page.
        if (actionUrl.startsWith("http://") || actionUrl.startsWith("https://")) {
            HttpRequestExt reqExt = new HttpRequestExt(actionUrl);

            //“不缓存”，“每次都缓存”，“只缓存一次”
            String cache = objOptions.optString("cache");
            if ("true".equals(cache))
                reqExt.setCacheType(CacheType.EVERY_REQUEST);
            else if ("must".equals(cache))
                reqExt.setCacheType(CacheType.ONCE_REQUEST);

            reqExt.setContext(jsRequest.getActivity());

            //是否需要process
            boolean noLoading = objOptions.optBoolean("noLoading", true);
            reqExt.setNeedLoading(!noLoading);
            reqExt.setRequestId(jsRequest.getRequestId());

            reqExt.get(new ResponseListener(jsRequest));
        } else if (actionUrl.startsWith("file://")) {
            readLocalFile(jsRequest, actionUrl);
        }

    }

    private void readLocalFile(final KLJsRequest jsRequest, final String actionUrl) throws IOException {
        InputStream is = null;

        if (actionUrl.contains("file:///android_asset/")) {

            String filePath = actionUrl.replace("file:///android_asset/", "");
            int pos = filePath.indexOf("?");
            if (pos != -1)
                filePath = filePath.substring(0, pos);

            is = jsRequest.getActivity().getAssets().open(filePath);

        } else {
            String filePath = actionUrl.replace("file://", "");
            int pos = filePath.indexOf("?");
            if (pos != -1)
                filePath = filePath.substring(0, pos);

            File file = new File(filePath);
            is = new FileInputStream(file);
        }

        byte[] buf = new byte[1024];
        int len = 0;
        ByteArrayOutputStream sb = new ByteArrayOutputStream();

        // The bytes collect in full before being decoded as UTF-8, so a multi-byte character split
        // across two 1024-byte chunks still decodes correctly.
        while ((len = is.read(buf)) > 0) {
            sb.write(buf, 0, len);
            buf = new byte[1024];
        }
        is.close();

        // The page receives {"result":1,"content":...} with status SUCCES.
        JSONObject content = new JSONObject();
        try {
            content.put("result", 1);
            content.put("content", sb.toString("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsRequest.sendResultToJs(KLJsRequest.ResultStatus.SUCCES, content.toString());
    }

    public void onScrollToBottom(final KLJsRequest jsRequest) {

        // Only stores the request id on the web view; a later call replaces an earlier one.
        jsRequest.getWebView().scrollToBottomEventId = jsRequest
                .getRequestId();

    }

    /**
     * Turns HttpRequestExt callbacks into a reply on the page request it was built with; the
     * requestId arguments are ignored.
     */
    static class ResponseListener extends AbsResponseListener {
        private KLJsRequest mJsRequest;

        public ResponseListener(KLJsRequest jsReq) {
            mJsRequest = jsReq;
        }

        private void sendResult(KLJsRequest.ResultStatus status, JSONObject objResult) {
            // A null result reaches the page as a null string argument.
            String str = null;

            if (objResult != null) {
                str = objResult.toString();
            }
            mJsRequest.sendResultToJs(status, str);
        }

        @Override
        public void onSuccess(int requestId, JSONObject objResult) {
            sendResult(KLJsRequest.ResultStatus.SUCCES, objResult);
        }

        @Override
        public void onError(int requestId, int errCode, String errMsg,
                            JSONObject objResult) {
            // When the server sent no body, the page still gets {"result":0,"msg":...}; a null
            // errMsg becomes the text "null" through String.valueOf.
            if (objResult == null) {
                try {
                    objResult = new JSONObject();
                    objResult.put("result", 0);
                    objResult.put("msg", String.valueOf(errMsg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            sendResult(KLJsRequest.ResultStatus.ERROR, objResult);
        }

        @Override
        public void onCancel(int requestId) {
            try {
                // A cancel is reported as an error with result 0; org.json's lenient parser
                // accepts the unquoted key.
                sendResult(KLJsRequest.ResultStatus.ERROR, new JSONObject("{result:0}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
