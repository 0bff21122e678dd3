/*
 * Sends one HTTP GET or POST through Apache HttpClient with form-urlencoded parameters. get and
 * post store the url, parameters and timeouts in the instance fields, build the request and call
 * execute. execute builds a fresh client from those timeouts and returns its response, or null
 * when sending throws. Parameters become key=value pairs joined by &, placed in the query string
 * for GET and in a UTF-8 body for POST. Each call overwrites the fields that execute and
 * createHttpClient read, so these always reflect the latest get or post.
 */
package com.prinorio.aurora.avatar.util.net;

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
import org.apache.http.params.HttpParams;

/**
 * Mp HttpRequest
 */
public class AuroraHttpRequest {
	
	/**
	 * Request built by the latest get or post; execute sends this one.
	 */
	protected HttpUriRequest			mHttpUriRequest;
	protected HashMap<String, Object>	mMapParameter;  //参数
	protected String	mUrl;
	/**
	 * Timeouts in milliseconds; these defaults apply only until a get or post replaces them with
	 * its own arguments.
	 */
	protected int	mSocketTimeout = 20 * 1000;  // 默认超时
	protected int	mConnectTimeout = 5 * 1000;  // 默认连接超时
    
    /**
     * HTTP GET
     * @param url
     * @param mapParameter
     * @return
     */
    public HttpResponse get(String url, HashMap<String, Object> mapParameter, int socketTimeout, int connectTimeout) {
    	
    	// mUrl keeps the url without the query string, while the local url receives the encoded
    	// parameters.
    	mUrl = url;
    	mMapParameter = mapParameter;
    	mSocketTimeout = socketTimeout;
    	mConnectTimeout = connectTimeout;
        // A null or empty map leaves the url untouched; e.g. base url "base" with {id=42} becomes
        // "base?id=42".
        if (mMapParameter != null && mMapParameter.size() > 0) {
            String strParameters = encodeParameters(mMapParameter);
            url += "?" + strParameters;
        }
        
        mHttpUriRequest = new HttpGet(url);
        mHttpUriRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        return execute();
    }
    
    /**
     * HTTP POST
     * @param url
     * @param mapParameter
     * @return
     */
    public HttpResponse post (String url, HashMap<String, Object> mapParameter, int socketTimeout, int connectTimeout) {
    	
    	mUrl = url;
    	mMapParameter = mapParameter;
    	mSocketTimeout = socketTimeout;
    	mConnectTimeout = connectTimeout;
        mHttpUriRequest = new HttpPost(mUrl);
        mHttpUriRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        // Without parameters the POST goes out with no entity at all.
        if (mMapParameter != null && mMapParameter.size() > 0) {
            String postContent = encodeParameters(mMapParameter);
            ((HttpPost) mHttpUriRequest).setEntity(buildByteArrarEntity(postContent));
        }
        
        return execute();
    }
   
    /**
     * execute the Apache HttpUriRequest
     */
    protected HttpResponse execute() {	
    	
        HttpClient httpClient = createHttpClient();
        HttpResponse res = null;
        try {
            // Any failure, including connect or read timeouts, is printed and swallowed, so
            // callers must handle a null response.
            res = httpClient.execute(mHttpUriRequest);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return res;
    }
    
    
    /**
     * create ByteArrayEntity 
     * @param content - unicode all Letters
     * @return ByteArrayEntity
     */
    protected ByteArrayEntity buildByteArrarEntity(String content) {
       
    	byte[] data = null;
    	
        try {
            // UTF-8 bytes of text that is already percent-encoded; the stream round-trip yields
            // the same bytes.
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
     * encode Parameters
     * @param params
     * @return all Letters
     */
    protected String encodeParameters(HashMap<String, Object> params) {

    	if (params == null || params.size() == 0)
    	{
    		return "";
    	}
    	
        StringBuilder buf = new StringBuilder();
        
        int j = 0;
        // HashMap iteration order is unspecified, so pair order may vary between calls; j only
        // decides whether a separator goes before the pair.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
        	
            String key = entry.getKey();
            
            if (j != 0) {
                buf.append("&");
            }
            
            try {
                // Key and value are both UTF-8 percent-encoded, the value via toString; e.g.
                // {name="a b"} gives "name=a+b".
                buf.append(URLEncoder.encode(key, "UTF-8")).append("=")
				    .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException neverHappen) {
            }
            
            ++j;
        }
        
        return buf.toString();
    }
    
    /**
     * create HttpClient
     * @return
     */
    protected HttpClient createHttpClient() {
        
    	// Each request gets a new client carrying the timeouts stored by the latest get or post.
    	HttpParams httpParameters = new BasicHttpParams();
        
    	// Set the timeout in milliseconds until a connection is established.
    	// The default value is zero, that means the timeout is not used.         
    	HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectTimeout);
    	
    	// Set the default socket timeout (SO_TIMEOUT)  
    	// in milliseconds which is the timeout for waiting for data.
    	HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);
    	
    	return new DefaultHttpClient(httpParameters);
    }
}
