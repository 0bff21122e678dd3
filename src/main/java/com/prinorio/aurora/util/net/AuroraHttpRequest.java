/*
 * Builds and runs blocking Apache HttpClient GET and POST requests whose parameters are
 * URL-encoded form pairs. get and post store the URL, parameters and timeouts in instance fields,
 * build mHttpUriRequest, then call execute. execute makes a new client from the stored timeouts
 * and returns the response, or null on any exception. Because every call overwrites fields that
 * execute reads, calls on one instance must not overlap.
 */
package com.prinorio.aurora.util.net;

import com.prinorio.aurora.util.log.AuroraLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 封装HttpRequest操作，供所有的HTTP请求复用
 */
public class AuroraHttpRequest {
    //网络链接访问URL
    protected String mUrl = null;

    //参数数据
    protected HashMap<String, Object> mMapParameter = null;
    
    //HttpRequest请求对象
    protected HttpUriRequest mHttpUriRequest = null;
    
    //Socket读取超时时间
    protected int mSocketTimeout = 20000;
    
    //网络链接超时时间
    protected int mConnectTimeout = 5000;


    /**
     * HTTP Get访问
     * @param url                        访问地址
     * @param mapParameter               参数
     * @param socketTimeout              超时设置
     * @param connectTimeout             超时设置
     * @return                           服务端返回数据
     */
    public HttpResponse get(String url, HashMap<String, Object> mapParameter, int socketTimeout, int connectTimeout) {
        // The per-call values replace the field defaults of 20000 ms socket and 5000 ms connect,
        // so those defaults only apply if execute runs without get or post.
        mUrl = url;
        mMapParameter = mapParameter;
        mSocketTimeout = socketTimeout;
        mConnectTimeout = connectTimeout;

       // For GET the pairs go into the query string; for example, {"a": "x y"} gives url +
       // "?a=x+y". mUrl keeps the URL without them.
       if (mMapParameter != null && mMapParameter.size() > 0) {
           String strParameters = encodeParameters(mMapParameter);
           url = url + "?" + strParameters;
       }
        
        mHttpUriRequest = new HttpGet(url);
        // The form Content-Type header is set on GET as well, even though a GET request has no
        // body.
        mHttpUriRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        AuroraLog.d("get, url=" + url);
        // Runs on the calling thread, so it must not be called from the Android main thread;
        // AuroraHttpThreadPool is there to run such work.
        return execute();
    }
    
    
    /**
     * HTTP Post访问
     * @param url                        访问地址
     * @param mapParameter               参数
     * @param socketTimeout              超时设置
     * @param connectTimeout             超时设置
     * @return                           服务端返回数据
     */
    public HttpResponse post(String url, HashMap<String, Object> mapParameter, int socketTimeout, int connectTimeout) {
        mUrl = url;
        mMapParameter = mapParameter;
        mSocketTimeout = socketTimeout;
        mConnectTimeout = connectTimeout;
        
        // POST sends the pairs in the body, so the URL itself is sent unchanged.
        mHttpUriRequest = new HttpPost(mUrl);
        mHttpUriRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        String postContent = null;
        // With null or empty parameters no entity is set and the POST goes out with no body.
        if (mMapParameter != null && mMapParameter.size() > 0) {
            postContent = encodeParameters(mMapParameter);
            ((HttpPost) mHttpUriRequest).setEntity(buildByteArrarEntity(postContent));
        }
        
        AuroraLog.d("post, url=" + url);
        AuroraLog.d("params=" + postContent);
        
        return execute();
    }
    
    
    /**
     * 最终的网络请求执行函数
     * @return
     */
    protected HttpResponse execute() {
        HttpResponse response = null;
        HttpClient httpClient = createHttpClient();
        try {
            // A new client is built for every request, so no connection is reused between calls.
            response = httpClient.execute(mHttpUriRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a timeout or an unreachable host, becomes a null return, so
            // callers must check for null before reading the response.
            response = null;
        }
        return response;
    }
    
    
    /**
     * 返回ByteArrayEntity数据
     * @param content
     * @return
     */
    protected ByteArrayEntity buildByteArrarEntity(String content) {
        byte[] data = null;
        try {
            // The body is the UTF-8 bytes of the encoded string; passing them through
            // ByteArrayOutputStream gives back the same bytes.
            data = content.getBytes("UTF-8");
            ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
            os.write(data);
            data = os.toByteArray();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ByteArrayEntity(data);
    }

    
    /**
     * 将参数按UTF-8进行URL编码并拼接成串
     * @param params
     * @return
     */
    public static String encodeParameters(HashMap<String, Object> params) {
        // Empty or null input gives "", so callers never append a bare "?" or send an empty body.
        if (null == params || params.size() == 0) {
            return "";
        }
        
        StringBuilder buf = new StringBuilder();
        int j = 0;
        // The pair order follows HashMap iteration order, which is not defined, so the output
        // string cannot be expected in any fixed order.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            // j counts the pairs already written, so "&" goes only between pairs; {a=1, b=2} gives
            // "a=1&b=2" or "b=2&a=1".
            if (j != 0) {
                buf.append("&");
            }
            
            try {
                // Keys and values are encoded separately with URLEncoder, so "&" or "=" inside
                // them becomes %26 or %3D and cannot split a pair; values are turned into text
                // with toString.
                buf.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException nuee) { }
            
            j++;
        }
        
        return buf.toString();
    }
    
    
    protected HttpClient createHttpClient() {
        // Uses the timeouts stored by the latest get or post call.
        return createHttpClient(mSocketTimeout, mConnectTimeout);
    }


    public static HttpClient createHttpClient(int socketTimeout, int connectTimeout) {
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Both timeouts are in milliseconds: the connection timeout limits setting up the
        // connection, and the SO timeout limits each wait for data while reading.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        return new DefaultHttpClient(httpParameters);
    }
    
    
}
