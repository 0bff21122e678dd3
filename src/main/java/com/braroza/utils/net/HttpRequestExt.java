/*
 * Extends AbstShortConnect to run one HTTP GET or POST with an Apache HttpClient on an AsyncTask,
 * handing the body to handleResponse. get and post add default parameters, may return early when
 * getCache finds a result, build the request into mHttpRequest and call execute. execute checks
 * connectivity, shows loading if asked and runs the request off the main thread. mHttpRequest is
 * shared by execute, abort and retryRequest, so abort cancels whichever request was built last.
 */
package com.braroza.utils.net;

import android.os.AsyncTask;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.data.KLDataHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class HttpRequestExt extends AbstShortConnect {
  /**
   * The request last built by get or post; execute sends it and abort cancels it.
   */
  private HttpUriRequest mHttpRequest = null;

  public HttpRequestExt(Object url) {
    super(url);
  }

  @Override
  public void get(AbsResponseListener listener) {
    mRequestType = TYPE_GET;
    buildDefaultParam();
    this.setListener(listener);
    boolean hasCache = getCache(mListener);
    if (hasCache) {
      return;
    }
    String getParamUrl = Utility.encodeParameters(mParams);
    String strUrl = mUrl.toString();
    strUrl += "?" + getParamUrl;
    mHttpRequest = new HttpGet(strUrl);
    mHttpRequest.setHeader("Content-Type",
        "application/x-www-form-urlencoded");
    KLLog.d("BraroZaNetwork", "get url=" + strUrl);
    this.execute();
  }

  @Override
  public void post(AbsResponseListener listener) {
    mRequestType = TYPE_POST;
    this.setListener(listener);
    String strUrl = mUrl.toString();
    mHttpRequest = new HttpPost(strUrl);
    mHttpRequest.setHeader("Content-Type",
        "application/x-www-form-urlencoded");
    if (!isPostContent) {
      buildDefaultParam();
      postContent = Utility.encodeParameters(mParams);
      boolean hasCache = getCache(mListener);
      if (hasCache) {
        return;
      }
    }
    KLLog.d("BraroZaNetwork", "post url:" + strUrl);
    KLLog.d("BraroZaNetwork", "param:" + postContent);
    byte[] data = null;
    try {
      data = postContent.getBytes("UTF-8");
      ByteArrayOutputStream outstream = new ByteArrayOutputStream(1024);
      outstream.write(data);
      data = outstream.toByteArray();
      outstream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    HttpEntity formEntity = null;
    formEntity = new ByteArrayEntity(data);
    ((HttpPost) mHttpRequest).setEntity(formEntity);
    this.execute();
  }

  @Override
  public void multipartPost(AbsResponseListener listener) {
    this.setListener(listener);
  }

  @Override
  public void abort() {
    if (mHttpRequest != null) {
      mHttpRequest.abort();
    }
  }

  /**
   * With no network, onError with the network-broken string resource is called only when a
   * listener exists, mResultCache is null and onNetBreak returns false; no request is sent in that
   * case.
   */
  protected void execute() {
    KLClient klClient = KLClient.getInstance();
    KLDataHandler dataHandler = klClient.getDataHandler();
    String networkType = SystemUtils.getNetworkSubType();
    if (SystemUtils.TYPE_NONE.equals(networkType)) {
      if (mListener != null && mResultCache == null
          && !mListener.onNetBreak(mRequestId, this)) {
        String msg = dataHandler.getApplication().getString(
            R.string.string_network_broken);
        mListener.onError(mRequestId, 0, msg, null);
      }
    } else {
      if (mNeedLoading && mResultCache == null) {
        mLoadingListener.showLoading();
      }
      HttpClient hc = null;
      try {
        // Each request gets a new client with this request's socket and connect timeouts; if it
        // cannot be created the error is reported and nothing is sent.
        hc = Utility.getNewHttpClient(dataHandler.getApplication(),
            this.mSocketTimeout, this.mConnectTimeout);
      } catch (Exception ex) {
        mListener.onError(mRequestId, 0, ex.getMessage(), null);
        ex.printStackTrace();
        return;
      }
      final HttpClient client = hc;
      new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... arg0) {
          String content = null;
          try {
            HttpResponse response = client.execute(mHttpRequest);
            StatusLine status = response.getStatusLine();
            statusCode = status.getStatusCode();
            if (statusCode == 200) {
              InputStream is = response.getEntity().getContent();
              StringBuffer str = new StringBuffer();
              BufferedReader bufferReader = new BufferedReader(
                  new InputStreamReader(is));
              String now = new String("");
              while ((now = bufferReader.readLine()) != null) {
                str.append(now);
              }

              content = str.toString();
            } else {
              KLLog.d("status=" + statusCode);
            }
          } catch (Exception e) {
            mException = e;
            e.printStackTrace();
          } finally {
            // The client is this request's own: shutting it down frees its connection.
            client.getConnectionManager().shutdown();
          }
          return content;
        }

        @Override
        protected void onPostExecute(String result) {
          handleResponse(result);
        };
      }.execute();
    }
  }

  @Override
  public void retryRequest() {
    if (this.mRequestType == TYPE_GET) {
      this.get(mListener);
    } else if (this.mRequestType == TYPE_POST) {
      this.post(mListener);
    }
  }
}
