/*
 * Holds one request's input and result and fills the result in place. send asks
 * injectionHttpCmdInfo for method and url, turns mInput into form parameters with
 * makeHttpParameters, hands them to AuroraHttpRequest, then sets httpStatus, ret and, through
 * parseResult, the subclass's fields on mResult. Every exit before a parsed JSON object leaves ret
 * at -1, which is how callers tell failure from the server's own ret. HttpCmdInfo is a plain
 * holder a subclass builds on each call.
 */
package com.prinorio.aurora.avatar.command;

import com.prinorio.aurora.avatar.command.input.HttpInput;
import com.prinorio.aurora.avatar.command.result.HttpResult;
import com.prinorio.aurora.avatar.util.log.AvtLog;
import com.prinorio.aurora.avatar.util.net.AuroraHttpRequest;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http命令基类.
 * <p>
 * send runs synchronously on the calling thread, so callers must already be off the main thread.
 * A subclass names its method and url in injectionHttpCmdInfo and reads its own reply fields in
 * parseResult; commands that need another transport override send instead.
 * </p>
 */
public abstract class BaseHttpCmd
{
    /** 读取超时(毫秒) */
    private static final int SOCKET_TIMEOUT = 20 * 1000;
    
    /** 连接超时(毫秒) */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    
    /** ret when no usable reply arrived, the same value DownloadImageHttpCmd sets. */
    private static final int RET_ERROR = -1;
    
    /**
     * May be null; send then sends no parameters.
     */
    protected HttpInput mInput;
    
    /**
     * Must not be null, as the constructor calls setRet on it; callers read it after send returns.
     */
    protected HttpResult mResult;
    
    /**
     * Sets the result's ret to -1, so a command that ends without reading a reply reports failure.
     * The avatar HttpResult would otherwise start at ret 0, which callers read as success.
     */
    public BaseHttpCmd(HttpInput input, HttpResult result)
    {
        mInput = input;
        mResult = result;
        mResult.setRet(RET_ERROR);
    }
    
    /** 由子类提供Http方法和URL */
    protected abstract HttpCmdInfo injectionHttpCmdInfo();
    
    /**
     * Sends the input's fields as form parameters (query string for GET, urlencoded body for POST)
     * and blocks until the reply is read. On HTTP 200 with a JSON object body, ret is the reply's
     * "ret" (0 when absent) and parseResult is called. No response, another status, an unreadable
     * or non-JSON body, or an exception in parseResult all leave ret at -1. httpStatus is set
     * whenever a response arrived.
     */
    public void send()
    {
        // Failure until a JSON reply has been read, also when a command is sent again.
        mResult.setRet(RET_ERROR);
        
        HttpCmdInfo httpCmdInfo = injectionHttpCmdInfo();
        // Without an url nothing is sent, ret stays -1 and httpStatus is not touched.
        if (httpCmdInfo == null || httpCmdInfo.getUrl() == null)
        {
            AvtLog.e("Http cmd has no url: " + getClass().getSimpleName());
            return;
        }
        
        // The map is built anew on every send, so field changes between sends are picked up.
        HashMap<String, Object> params = (mInput != null) ? mInput.makeHttpParameters() : new HashMap<String, Object>();
        String url = httpCmdInfo.getUrl();
        AuroraHttpRequest request = new AuroraHttpRequest();
        HttpResponse response;
        if (httpCmdInfo.getHttpMethod() == HttpCmdInfo.HttpMethod.GET)
        {
            AvtLog.d("Http GET, url=" + url + ", params=" + params.keySet());
            // Blocks up to 5 s to connect and 20 s for the read.
            response = request.get(url, params, SOCKET_TIMEOUT, CONNECT_TIMEOUT);
        }
        else
        {
            AvtLog.d("Http POST, url=" + url + ", params=" + params.keySet());
            response = request.post(url, params, SOCKET_TIMEOUT, CONNECT_TIMEOUT);
        }
        
        if (response == null)
        {
            AvtLog.e("Http error, no response, url=" + url);
            return;
        }
        
        // Stored before the status check, so on a 404 the caller sees both ret -1 and the status
        // 404.
        mResult.setHttpStatus(response.getStatusLine().getStatusCode());
        AvtLog.d("Http response, httpStatus=" + mResult.getHttpStatus());
        if (mResult.getHttpStatus() != 200)
        {
            return;
        }
        
        String body = null;
        try
        {
            // UTF-8 is used when the reply names no charset; a read failure leaves body null.
            body = EntityUtils.toString(response.getEntity(), "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        AvtLog.d("Http response, response=" + body);
        if (body == null)
        {
            return;
        }
        
        JSONObject resultObject;
        try
        {
            // A body that is a JSON array or plain text fails here and leaves ret -1.
            resultObject = new JSONObject(body);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        
        // Set before parseResult, which may test it (GetInfosHttpCmd does).
        mResult.setRet(resultObject.optInt("ret"));
        try
        {
            // E.g. {"ret":3} gives ret 3 and {} gives 0; parseResult runs in both cases.
            parseResult(resultObject);
        }
        catch (RuntimeException e)
        {
            // E.g. a key whose value is not an object in the getinfos reply.
            e.printStackTrace();
            // A subclass failure counts as no usable reply, even when the server's ret was 0.
            mResult.setRet(RET_ERROR);
        }
    }
    
    /**
     * Reads the command's own fields from a reply. ret and httpStatus are already set. The default
     * reads nothing more.
     */
    protected void parseResult(JSONObject resultObject)
    {
    }
    
    /**
     * Http命令信息: 请求方法和URL
     */
    public static class HttpCmdInfo
    {
        public enum HttpMethod
        {
            GET, POST
        }
        
        /** Anything but GET, null included, is sent as POST. */
        private HttpMethod httpMethod;
        
        /**
         * A null url makes send return before any request.
         */
        private String url;
        
        public HttpMethod getHttpMethod()
        {
            return httpMethod;
        }
        
        public void setHttpMethod(HttpMethod httpMethod)
        {
            this.httpMethod = httpMethod;
        }
        
        public String getUrl()
        {
            return url;
        }
        
        public void setUrl(String url)
        {
            this.url = url;
        }
    }
}
