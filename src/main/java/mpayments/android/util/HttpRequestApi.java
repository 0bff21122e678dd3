/*
 * Describes a reusable HTTP request: set the URL, add query parameters and headers, and call send.
 * Status, reason phrase, headers and body then describe the last send, so send must run before
 * they are read.
 */
package mpayments.android.util;

import java.util.List;

/**
 * An HTTP request to one URL: query or form parameters and headers in, status, reason phrase,
 * headers and body of the last response out.
 */
public interface HttpRequestApi {

    String getBody();

    void addHeader(String name, String value);

    /**
     * @param method
     * 1 for a GET with the parameters in the query string, 2 for a POST with them in a form body.
     */
    void send(int method);

    void setUrl(String url);

    /**
     * These parameters end up in the query string when sent with method 1, and in the form body
     * when sent with method 2.
     */
    void addQueryParam(String name, String value);

    int getStatusCode();

    String getReasonPhrase();

    /**
     * @return the response headers as name/value pairs.
     */
    List getHeaders();

    String getUrl();

}
