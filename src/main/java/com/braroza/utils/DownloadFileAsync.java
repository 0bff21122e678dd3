/*
 * Downloads one URL into a file with the Apache HTTP client, either as an AsyncTask or by calling
 * downLoad directly. doInBackground runs downLoad with progress on, and each percent it publishes
 * reaches onProgressUpdate on the UI thread. Progress and the final outcome are posted to the
 * handler as named messages through Tool.sendMessage. The name is onPostExecute on success and
 * onDownloadError on failure, matching ImageRequest's methods of the same names.
 */
package com.braroza.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

	long total = 0;
	Handler handler = null;
	
	String url = null;
	String path = null;
	String fileName = null;

	public DownloadFileAsync(String url, String path, String fileName) {
		this(url, path, fileName, null);
	}
	
	public DownloadFileAsync(String url, String path, String fileName, Handler handler) {
		this.url = url;
		this.path = path;
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url) {
		
		// The execute arguments are ignored; the URL and the target file come from the
		// constructor. null tells onPostExecute the download failed.
		return downLoad(true) ? fileName : null;
	}

	/**
	 * Updating progress bar
	 * */
	@Override
	protected void onProgressUpdate(String... progress) {
		
		// progress holds one string, the integer percent computed in downLoad, and
		// ImageRequest.onProgressUpdate parses it back with Integer.parseInt.
		Tool.sendMessage(handler, "onProgressUpdate", progress);
	}

	/**
	 * After completing background task
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		
		Tool.sendMessage(handler, file_url != null ? "onPostExecute" : "onDownloadError");
	}
	
	/**
	 * Runs on the calling thread, so a direct call blocks until the copy ends, and passing false
	 * skips publishProgress. Returns false on a request failure, a status other than 200, or an
	 * error while copying. Returns true once the body has been written to path/fileName.
	 */
	public boolean downLoad(boolean needProgress) {
		
		Log.d("DownloadFileAsync", "downLoad: " + url);
		
		HttpClient client = new DefaultHttpClient();
		
		HttpGet method = new HttpGet(url);
		
		HttpResponse response = null;

		try {
			
			response = client.execute(method);

			
		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			
			e.printStackTrace();
			return false;
		}
		
		int retCode = response.getStatusLine().getStatusCode();

		if(retCode != 200) {
			
			Log.e("DownloadFileAsync", "Http status: " + retCode);
			
			return false;
		}

		InputStream is = null;
		FileOutputStream output = null;
		try {
		
			HttpEntity entity = response.getEntity();
			// getContentLength gives -1 when the length is unknown, and the long is cast to int
			// here.
			int lenghOfFile = (int) entity.getContentLength();
			
			is = response.getEntity().getContent();
			
			// Output stream
			File file = new File(path, fileName);
			output = new FileOutputStream(file);

			byte data[] = new byte[1024];
	
			long total = 0;
			
			int count = 0;
			// read returns -1 at end of stream, which ends the loop, and each pass copies at most
			// 1024 bytes.
			while ((count = is.read(data)) > 0) {
				
				total += count;
				// publishing the progress....
				int precent = (int) ((total*100)/lenghOfFile);

				// With no length sent (-1) there is no percent to publish.
				if(needProgress && lenghOfFile > 0)
					publishProgress(""+precent);

				// writing data to file
				output.write(data, 0, count);
			}
			
			output.close();
			
			is.close();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		finally
		{
			// Closes the streams on the error paths that skip the closes above.
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return true;
	}
}
