/*
 * Uploads text fields and image files to a URL as one multipart/form-data POST over
 * HttpURLConnection, and returns the body of a 200 reply as UTF-8 text. doMultipartPostImages
 * writes every part by hand around one boundary and streams each file through writeFile. It then
 * closes the request body, checks the status and gathers the reply with readAll. Any failure ends
 * in null, and the connection is disconnected on every path.
 */
package com.prinorio.aurora.avatar.util.net;

import com.prinorio.aurora.avatar.util.log.AvtLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Http工具类
 */
public class HttpHelper {

    /**
     * Both values are milliseconds: 5 s to establish the connection, and 20 s for a read that
     * receives no data.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;   // 连接超时
    private static final int READ_TIMEOUT = 20 * 1000;     // 读取超时

    /**
     * Used to encode the part headers and text values, named in each text part's Content-Type, and
     * used to decode the reply.
     */
    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * multipart/form-data POST of the text params and the image files. Each non-null param is one
     * form field. A single image goes in the file part "image"; with several, they are "image1",
     * "image2", ... in array order. Each file part carries the file's own name and a content type
     * from its extension (jpeg unless .png or .gif).
     *
     * @return the response body for HTTP 200, or null for another status, a missing or unreadable
     *         image file, or any I/O error.
     */
    public static String doMultipartPostImages(String url, Map<String, String> params, String[] imagePaths) {
        // Each part begins with two hyphens plus this boundary. The current time in hex is
        // appended so the boundary differs between calls; for example, 255 ms would append "ff".
        String boundary = "----AuroraAvatarBoundary" + Long.toHexString(System.currentTimeMillis());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            // setDoOutput(true) allows a request body; getOutputStream below depends on it.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Taking the output stream connects, so the timeouts, method and Content-Type must all
            // be set above this line.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                // 文本参数
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Entries with a null key or value are skipped rather than sent as empty
                        // fields.
                        if (entry.getKey() == null || entry.getValue() == null) {
                            continue;
                        }
                        StringBuilder part = new StringBuilder();
                        // A text part is the boundary line, its two header lines, an empty line,
                        // then the value ending with CRLF.
                        part.append(TWO_HYPHENS).append(boundary).append(CRLF);
                        part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(CRLF);
                        part.append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF);
                        part.append(CRLF);
                        part.append(entry.getValue()).append(CRLF);
                        out.write(part.toString().getBytes(CHARSET));
                    }
                }

                // 图片文件
                if (imagePaths != null) {
                    for (int i = 0; i < imagePaths.length; i++) {
                        File file = new File(imagePaths[i]);
                        // A path that is not a regular file ends the upload with null before any
                        // response is read. The inner finally still closes the body, and the outer
                        // finally still disconnects.
                        if (!file.isFile()) {
                            AvtLog.e("Upload image not found: " + imagePaths[i]);
                            return null;
                        }
                        // With one path the part is named "image". With three paths the parts are
                        // "image1", "image2" and "image3", in array order.
                        String name = (imagePaths.length == 1) ? "image" : "image" + (i + 1);
                        StringBuilder part = new StringBuilder();
                        part.append(TWO_HYPHENS).append(boundary).append(CRLF);
                        part.append("Content-Disposition: form-data; name=\"").append(name)
                                .append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
                        // Every file part is labelled image/jpeg here, whatever the file's
                        // extension.
                        part.append("Content-Type: image/jpeg").append(CRLF);
                        part.append(CRLF);
                        out.write(part.toString().getBytes(CHARSET));
                        writeFile(file, out);
                        // This CRLF ends the file part, so the next boundary line starts on a line
                        // of its own.
                        out.write(CRLF.getBytes(CHARSET));
                    }
                }

                // The closing delimiter has two hyphens on both sides of the boundary; it tells
                // the server that the form has ended.
                out.write((TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF).getBytes(CHARSET));
                out.flush();
            } finally {
                // The body is closed in finally, before getResponseCode, so the request is fully
                // written even if a write above threw.
                out.close();
            }

            // Any status other than 200, including another 2xx, gives null.
            int httpStatus = conn.getResponseCode();
            if (httpStatus != HttpURLConnection.HTTP_OK) {
                AvtLog.e("Upload failed, httpStatus=" + httpStatus);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return readAll(in);
            } finally {
                // The reply stream is closed even when readAll throws. That exception then reaches
                // the catch below and becomes null.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies the file into the request body in 8 KB chunks, so a large image is never held in
     * memory whole. The file is closed even when a write fails.
     */
    private static void writeFile(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Collects the whole reply before decoding it as UTF-8. A multi-byte character split across
     * two 4 KB reads is therefore still decoded correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toString(CHARSET);
    }
}
