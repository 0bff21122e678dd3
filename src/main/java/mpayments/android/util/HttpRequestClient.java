/*
 * Sends one HTTP GET or POST through the Apache HttpClient and keeps the status, reason phrase,
 * body and headers of the last response in fields for the getters to read. Callers add query
 * parameters and request headers first, then call send with 1 for GET or 2 for POST. send builds
 * the request, and execute runs it on a new client that is shut down afterwards. Parameters and
 * headers pile up across sends, since nothing here clears them, and checked exceptions leave send
 * unchecked through sneakyThrow.
 */
package mpayments.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestClient implements HttpRequestApi {

    /**
     * Name/value pairs that go into the URL query string for GET or into a form-encoded body for
     * POST. Entries are only ever appended, so every duplicate is sent.
     */
    private ArrayList<NameValuePair> queryParams;

    private ArrayList<NameValuePair> headers;

    /**
     * Replaced by execute with each response's headers; null until a request has completed.
     */
    private ArrayList<NameValuePair> responseHeaders;

    private String responseBody;

    private String url;

    /**
     * Stays 0 until the first response arrives.
     */
    private int statusCode;

    private String reasonPhrase;

    /**
     * 
     * 初始化
     * @param url
     */
    public HttpRequestClient(Context context, String url) {
        this.url = url;
        queryParams = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
    }

    /**
     * Reads the whole stream as text in the platform default charset and adds "\n" after every
     * line, so "a\r\nb" comes back as "a\nb\n". A read error is printed and rethrown, so no partial
     * text is returned as if it were whole.
     */
    private static String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        try {
            while ( ( line = reader.readLine() ) != null ) {
                stringBuilder.append( line + "\n" );
            }
        } catch ( IOException e ) {
            e.printStackTrace();
            throw sneakyThrow( e );
        } finally {
            try {
                inputStream.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    private void execute(HttpUriRequest request, String url) {
        DefaultHttpClient httpClient = null;
        try {

            // Each call builds new parameters and a new client, so no connection is reused between
            // sends. The 30 second timeouts apply separately to connecting and to each socket
            // read.
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
            HttpProtocolParams.setContentCharset( params, "UTF-8" );
            HttpProtocolParams.setUseExpectContinue( params, true );
            HttpProtocolParams.setUserAgent( params, "CENTILI-LIB/1.0.0" );

            ConnManagerParams.setMaxConnectionsPerRoute( params, new ConnPerRouteBean( 12 ) );
            ConnManagerParams.setMaxTotalConnections( params, 20 );

            HttpConnectionParams.setStaleCheckingEnabled( params, false );
            HttpConnectionParams.setConnectionTimeout( params, 30 * 1000 );
            HttpConnectionParams.setSoTimeout( params, 30 * 1000 );
            HttpConnectionParams.setSocketBufferSize( params, 8192 );

            // Redirects are not followed, so a 3xx status and its headers reach the caller
            // unchanged.
            HttpClientParams.setRedirecting( params, false );

            httpClient = new DefaultHttpClient( params );

            HttpResponse httpResponse = httpClient.execute( request );
            statusCode = httpResponse.getStatusLine().getStatusCode();
            reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

            HttpEntity entity = httpResponse.getEntity();
            // responseBody is null when the response has no entity, as before any send().
            responseBody = null;
            if ( entity != null ) {
                InputStream instream = null;
                try {
                    instream = entity.getContent();
                    responseBody = readStream( instream );
                } finally {
                    instream.close();
                }
            }

            // A new list is made for each response, so headers from an earlier request never mix
            // in. A response with no headers gives an empty list, not null.
            responseHeaders = new ArrayList<NameValuePair>();
            if ( httpResponse.getAllHeaders() != null && httpResponse.getAllHeaders().length > 0 ) {
                for ( Header h : httpResponse.getAllHeaders() ) {
                    responseHeaders.add( new BasicNameValuePair( h.getName(), h.getValue() ) );
                }
            }
            // The client's connections are released only after the body and headers have been
            // read.
            httpClient.getConnectionManager().shutdown();

        } catch ( Exception e ) {
            // The connection manager is shut down on failure too. The original exception is then
            // rethrown unchecked.
            if ( httpClient != null ) {
                httpClient.getConnectionManager().shutdown();
            }
            e.printStackTrace();
            throw sneakyThrow( e );
        }

    }

    @Override
    public String getBody() {
        return responseBody;
    }

    @Override
    public void addHeader(String name, String value) {
        headers.add( new BasicNameValuePair( name, value ) );

    }

    @Override
    public void send(int method) {
        // Any method other than 1 or 2 falls through to default and sends nothing, so the fields
        // from the previous response stay as they were.
        String queryParamsUrl = "";
        String encodeStr = "UTF-8";
        try {
            switch ( method ) {
            case 1: // GET
                if ( !queryParams.isEmpty() ) {
                    queryParamsUrl += "?";
                    for ( NameValuePair pair : queryParams ) {
                        // Only values are URL-encoded, as UTF-8; names go in as given. For
                        // example, pairs a="x y" and b="1" give "?a=x+y&b=1".
                        String param = pair.getName() + "=" + URLEncoder.encode( pair.getValue(), encodeStr );
                        // A length of 1 means the string is still just "?", which marks the first
                        // pair; every later pair needs a leading "&".
                        if ( queryParamsUrl.length() > 1 ) {
                            queryParamsUrl += "&" + param;
                        } else {
                            queryParamsUrl += param;
                        }
                    }
                }
                HttpGet request = new HttpGet( url + queryParamsUrl );
                for ( NameValuePair h : headers ) {
                    request.addHeader( h.getName(), h.getValue() );
                }
                execute( request, url );
                break;

            case 2: // POST, UrlEncodedFormEntity方式
                HttpPost postRequest = new HttpPost( url );
                for ( NameValuePair h : headers ) {
                    postRequest.addHeader( h.getName(), h.getValue() );
                }
                // With no parameters, the POST carries no body at all.
                if ( !queryParams.isEmpty() ) {
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity( queryParams, encodeStr );
                    postRequest.setEntity( formEntity );
                }
                execute( postRequest, url );
                break;

            default:
                break;
            }
        } catch ( UnsupportedEncodingException e ) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // rethrows unchecked so send declares nothing.
            throw sneakyThrow( e );
        }

    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void addQueryParam(String name, String value) {
        queryParams.add( new BasicNameValuePair( name, value ) );

    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public List getHeaders() {
        // Returns the internal list itself, so a caller's changes to it show in later calls until
        // the next response replaces it.
        return responseHeaders;
    }

    @Override
    public String getUrl() {
        return url;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts the throw
        // without a declaration, and the erased cast lets the original checked exception
        // propagate. The RuntimeException return type lets callers write "throw sneakyThrow(e)",
        // so the compiler knows that path ends.
        throw (T) thrown;
    }

}
