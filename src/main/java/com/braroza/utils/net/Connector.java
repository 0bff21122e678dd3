/*
 * Sends HTTP requests for the app and returns the response body as a string. doPost sends
 * form-encoded parameters and doReportGet sends them as one Base64-encoded query string, both
 * through a fresh Apache HttpClient, with processHttpResponse turning a 200 response into its body
 * and anything else into an empty string. doMultipartPost builds a multipart/form-data body by
 * hand over HttpURLConnection: addImageContent writes the image parts, then the channel from
 * KLClient is added to the text fields that addFormField writes, then the closing boundary
 * follows. Network failures end in an empty string or a fixed error string.
 */
package com.braroza.utils.net;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.KLClient;
import com.braroza.utils.Base64;
import com.braroza.utils.BitmapTool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Connector {

  // constant for net
  private static final int CONNECTION_OUTIME = 8000;
  /**
   * Read timeout in milliseconds for the multipart upload, paired with the 8000 ms connect timeout
   * above; the Apache-based methods use neither.
   */
  private static final int DATAACCESS_OUTTIME = 30000;
  private static final String DEFAULT_CHARSET_NAME = "UTF-8";
  
  /**
   * Multipart line terminator; every part header line, the blank line before content and each
   * part's end use it.
   */
  private static final String CRLF = "\r\n";

  /**
   * Separates the multipart parts; it is sent bare in the Content-type header, and each delimiter
   * line prefixes it with two hyphens, so it must not occur inside any uploaded file or field
   * value.
   */
  private static final String BOUNDARY = "****************fD4fH3gL0hK7aI6";
  private static final String MULTIPART_FORM_DATA = "multipart/form-data";
  private static final String TWOHYPHENTS = "--";

  /**
   * Posts params as a UTF-8 application/x-www-form-urlencoded body and returns the body of a 200
   * response.
   */
  public static String doPost(String url, List<NameValuePair> params) {
    HttpPost httpRequest = new HttpPost(url);
    HttpEntity httpentity = null;
    try {
      httpentity = new UrlEncodedFormEntity(params, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    httpRequest.setEntity(httpentity);
    HttpClient httpclient = new DefaultHttpClient();
    HttpResponse httpResponse = null;
    IOException err = null;
    try {
      httpResponse = httpclient.execute(httpRequest);
    } catch (ClientProtocolException e) {
      err = e;
      e.printStackTrace();
    } catch (IOException e) {
      err = e;
      e.printStackTrace();
    }
    // processHttpResponse needs a response object, so a failed execute returns an empty string
    // here instead.
    if (err != null) {
      return "";
    }
    return processHttpResponse(httpResponse);
  }

  /**
   * Builds name=value pairs joined by '&' with URL-encoded values, e.g. [(a, "1 2"), (b, x)] gives
   * a=1+2&b=x, then sends that string as the query of a GET; with no params the URL is used
   * unchanged. Any exception from execute yields an empty string.
   */
  public static String doReportGet(String url, List<NameValuePair> params) {
    String gets = "";
    NameValuePair pair;
    for (int i = 0; i < params.size(); i++) {
      pair = params.get(i);
      if (i > 0) {
        gets += "&";
      }
      try {
        gets += pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

    }
    // the whole query string is sent Base64-encoded
    if (gets.length() > 0) {
      gets = Base64.encode(gets.getBytes());
      url += "?" + gets;
    }

    HttpGet httpRequest = new HttpGet(url);
    HttpClient httpclient = new DefaultHttpClient();
    HttpResponse httpResponse = null;
    Exception err = null;
    try {
      httpResponse = httpclient.execute(httpRequest);
    } catch (Exception e) {
      err = e;
    }
    if (err != null) {
      return "";
    }
    return processHttpResponse(httpResponse);
  }

  /**
   * Returns the entity text only for status 200; other statuses or a failed read give an empty
   * string, so callers see an empty body and an error the same way.
   */
  private static String processHttpResponse(HttpResponse httpResponse) {
    String res = "";
    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
      try {
        res = EntityUtils.toString(httpResponse.getEntity());
      } catch (ParseException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return res;
  }

  /**
   * Uploads the files in fileList and the texts map as one multipart/form-data request and returns
   * the 200 body, or a JSON-like string with result 0 and ret '-1' for other statuses and I/O
   * failures. texts is changed in place: its channel entry is set, replacing any existing value,
   * so the map must be mutable.
   */
  public static String doMultipartPost(String url, Map<String, String> texts, String[] fileList,
      boolean singleFile) {
    String ret = null;
    URL postUrl = null;
    HttpURLConnection urlConn = null;
    DataOutputStream out = null;
    BufferedReader in = null;
    try {
      postUrl = new URL(url);
      urlConn = (HttpURLConnection) postUrl.openConnection();
      urlConn.setConnectTimeout(CONNECTION_OUTIME);
      urlConn.setReadTimeout(DATAACCESS_OUTTIME);
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);
      urlConn.setRequestProperty("Connection", "Keep-Alive");
      urlConn.setRequestProperty("Charset", DEFAULT_CHARSET_NAME);
      String head = MULTIPART_FORM_DATA + ";" + " boundary=" + BOUNDARY;
      urlConn.setRequestProperty("Content-type", head);
      // Opening the output stream starts the request body; all parts must be written before
      // getResponseCode, which completes the request and waits for the reply.
      out = new DataOutputStream(urlConn.getOutputStream());
      // 发送图片
      addImageContent(singleFile, fileList, out);

      // 向服务器传递渠道标识
      KLClient klClient = KLClient.getInstance();
      String channel = klClient.getDataHandler().getChannel();
      texts.put("channel", channel);
      addFormField(texts, out);

      // Closing delimiter: --BOUNDARY-- marks the end of the last part.
      byte[] end_data = (TWOHYPHENTS + BOUNDARY + TWOHYPHENTS + CRLF).getBytes();
      out.write(end_data);
      out.flush();
      

      int responseCode = urlConn.getResponseCode();
      switch (responseCode) {
        case HttpStatus.SC_OK:
          in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
          StringBuilder buffer = new StringBuilder();
          String chars;
          // readLine drops line terminators, so a multi-line body comes back joined into one line.
          while ((chars = in.readLine()) != null) {
            buffer.append(chars);
          }
          ret = buffer.toString();
          break;
        // 414 and 413 both map to the image-size message, 408 to the timeout message and every
        // other non-200 status to a generic network message.
        case HttpStatus.SC_REQUEST_URI_TOO_LONG:
        case HttpStatus.SC_REQUEST_TOO_LONG:
          return "{result:0,ret:'-1',msg:'上传的图片超过大小限制，请选择合适的图片上传！'}";
        case HttpStatus.SC_REQUEST_TIMEOUT:
          return "{result:0,ret:'-1',msg:'网络请求超时，请检查网络连接情况！'}";
        default:
          return "{result:0,ret:'-1',msg:'网络请求异常，请确认联网正常然后重试！'}";
      }
    } catch (IOException e) {
      e.printStackTrace();
      return "{result:0,ret:'-1',msg:'网络请求创建失败，请稍后重试！'}";
    } finally {
      try {
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (urlConn != null) {
        urlConn.disconnect();
      }
    }
    return ret;
  }

  /**
   * Writes one file part per non-empty path. JPEG and PNG go through BitmapTool.loadResizedBitmap
   * with 480 and 800 and then BitmapTool.compressImage, GIF is sent as the raw file bytes, and any
   * other type leaves temp null so no part is written for it.
   */
  private static void addImageContent(boolean singleFile, String[] fileList, DataOutputStream out) {
    Log.v("GameCenter", "Come addImageContent: " + out.toString());
    for (int i = 0; i < fileList.length; i++) {
      byte[] temp = null;
      String str = fileList[i];
      Log.v("GameCenter", "Image: " + str);
      if (TextUtils.isEmpty(str)) {
        continue;
      }

      String mimeType = BitmapTool.getTypeFromPath(str);
      if (mimeType.equals("image/jpeg") || mimeType.equals("image/png")) {
        Bitmap bitmap = BitmapTool.loadResizedBitmap(str, 480, 800, true);
        temp = BitmapTool.compressImage(bitmap, mimeType);
        // The compressed bytes are already in temp, so the bitmap is freed right away instead of
        // being held during the upload.
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      } else if (mimeType.equals("image/gif")) {
        try {
          InputStream in = new FileInputStream(str);
          temp = new byte[in.available()];
          in.read(temp);
          in.close();
        } catch (FileNotFoundException e1) {
          e1.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      String name = null;
      // Field names come from the array index, not the count of parts sent: for ["", "/a/x.png"]
      // with singleFile false the one part is named image2.
      if (singleFile) {
        name = "image";
      } else {
        name = "image" + Integer.toString(i + 1);
      }
      // Keeps the text after the last slash, e.g. /sdcard/pic/a.png gives a.png; a path without a
      // slash gives pos -1 and is used whole.
      int pos = str.lastIndexOf('/');
      String filename = str.substring(pos + 1);
      Log.i("GameCenter", "ImagePath: " + str + "Image name: " + name + "Image filename: " + filename);
      try {
        name = new String(name.getBytes(DEFAULT_CHARSET_NAME));
        filename = new String(filename.getBytes(DEFAULT_CHARSET_NAME));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      StringBuilder split = new StringBuilder();
      split.append(TWOHYPHENTS + BOUNDARY + CRLF);
      split.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename
          + "\"" + CRLF);
      split.append("Content-Type: " + mimeType + CRLF);
      split.append(CRLF);

      // write content body
      if (temp != null) {
        // Header, bytes and trailing CRLF are written only when content exists; an IOException is
        // logged and the remaining files are still attempted.
        try {
          out.write(split.toString().getBytes());
          out.write(temp, 0, temp.length);
          out.write(CRLF.getBytes());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

  }

  /**
   * Adds one text part per map entry, in the map's iteration order, and sends them all in one
   * write; keys and values are converted with the platform default charset.
   */
  private static void addFormField(Map<String, String> fields, DataOutputStream out) {
    StringBuilder splite = new StringBuilder();
    Iterator<Entry<String, String>> iterator = fields.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<String, String> entry = iterator.next();
      splite.append(TWOHYPHENTS + BOUNDARY + CRLF);
      splite.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
      splite.append(CRLF);
      splite.append(entry.getValue() + CRLF);
    }

    try {
      out.write(splite.toString().getBytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
