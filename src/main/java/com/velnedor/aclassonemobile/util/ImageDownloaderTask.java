/*
 * Downloads one image on a background thread, passes it through ImageClipper, saves the result as
 * a PNG file and hands it to a listener on the UI thread. The URL is the first argument to
 * execute; the target directory, file name and listener are fixed at construction. The listener is
 * called once per run, with null when the response is not HTTP 200, when any step throws, or when
 * the task was cancelled.
 */
package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private String path;
	private String fileName;
	private ImageCompleteListener imageCompleteListener;
	
	public ImageDownloaderTask(String path, String fileName, ImageCompleteListener imageCompleteListener) {
		this.path = path;
		this.fileName = fileName;
		this.imageCompleteListener = imageCompleteListener;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		return downloadBitmap(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A result that arrives after cancel is dropped, but the listener still gets a call, with
		// null.
		if (isCancelled ()) {
			bitmap = null;
		}
		
		imageCompleteListener.onImageSaveComplete(bitmap);
	}
	
	private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            
            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
            	Bitmap resultBitmap = null;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Only the bitmap returned by Clip with 158 and 234 is saved and returned; the
                // decoded original stays local.
                resultBitmap = new ImageClipper().Clip(158f, 234f, bitmap);
                
                // A failed file write is only printed, and the clipped bitmap is still returned to
                // the caller.
                try
    			{
    				File scanResultFile = new File(path, fileName);
    				FileOutputStream out = new FileOutputStream(scanResultFile);
    				try
    				{
    					// PNG is lossless, so the quality value 100 has no effect; close sits in
    					// finally so the stream is released even if compress or flush throws.
    					resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    					out.flush();
    				}
    				finally
    				{
    					out.close();
    				}
    			}
    			catch (FileNotFoundException fe)
    			{
    				fe.printStackTrace();
    			}
    			catch (IOException e)
    			{
    				e.printStackTrace();
    			}
                
                return resultBitmap;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null) urlConnection.disconnect();
        }
        finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return null;
    }
}
