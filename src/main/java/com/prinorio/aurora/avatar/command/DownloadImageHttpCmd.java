/*
 * Downloads one image by key and decodes it into a Bitmap. send fills a fixed URL template with
 * the input key. downloadImage then issues a GET through a new DefaultHttpClient and decodes the
 * body only on status 200. Finally send sets ret 0 on the result together with the bitmap, or ret
 * -1 with no image. The HTTP status is recorded whenever a response arrives, including non-200
 * replies.
 */
package com.prinorio.aurora.avatar.command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinorio.aurora.avatar.command.input.DownloadImageHttpInput;
import com.prinorio.aurora.avatar.command.result.DownloadImageHttpResult;
import com.prinorio.aurora.avatar.util.log.AvtLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImageHttpCmd extends BaseHttpCmd
{
    
    public DownloadImageHttpCmd(DownloadImageHttpInput input, DownloadImageHttpResult result)
    {
        super(input, result);
    }
    
    /**
     * Returns null because the overridden send builds its own request and never reads this info.
     */
    @Override
    protected HttpCmdInfo injectionHttpCmdInfo()
    {
        return null;
    }
    
    @Override
    public void send()
    {
        // The key is inserted verbatim; the key abc gives a URL ending in /abc.jpg.
        String imageUrl = "http://images.example/${key}.jpg"
                .replace("${key}", ((DownloadImageHttpInput) mInput).getKey());
        // A null result here covers a non-200 status, a network or protocol exception, and a body
        // that BitmapFactory cannot decode.
        Bitmap image = downloadImage(imageUrl);
        DownloadImageHttpResult result = (DownloadImageHttpResult) mResult;
        if (image != null)
        {
            result.setImage(image);
            result.setRet(0);
        }
        else
        {
            result.setRet(-1);
        }
    }
    
    private Bitmap downloadImage(String imageUrl)
    {
        AvtLog.d("Http POST, DownLoadImage, url=" + imageUrl);
        
        HttpGet httpRequest = new HttpGet(imageUrl);
        HttpClient httpclient = new DefaultHttpClient();
        InputStream is = null;
        
        try
        {
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Set before the 200 check, so a 404 reply leaves httpStatus 404 alongside ret -1; if
            // execute throws, httpStatus is not set here.
            mResult.setHttpStatus(httpResponse.getStatusLine().getStatusCode());
            AvtLog.d("Http response, httpStatus=" + mResult.getHttpStatus());
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                return bitmap;
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each download has its own client: releases its connection, also when the body was
            // not read.
            httpclient.getConnectionManager().shutdown();
        }
        
        AvtLog.d("Http POST, DownLoadImage error.");
        
        return null;
    }
}
