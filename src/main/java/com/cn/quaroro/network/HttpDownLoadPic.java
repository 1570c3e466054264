/*
 * Downloads an image into a cache folder on external storage, then decodes it on a background
 * thread and sets it as a view's background on the UI thread, optionally storing the drawable in a
 * caller's map keyed by the image path. getImage fetches or reuses the cached file and returns its
 * file URI, and setImage decodes that file at half size. The volatile stop flag is shared between
 * the caller and the worker: stopDownLoadImg suppresses posting a result that has not yet been
 * posted. setImagesmall separately decodes straight from any URL.
 */
package com.cn.quaroro.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class HttpDownLoadPic {
	
	private Activity mMainActivity;
	/**
	 * Reset by each downLoadImage call and set on the worker thread just before posting, even when
	 * decoding gave a null bitmap.
	 */
	private boolean ishasDownLoad;
	/**
	 * Volatile because the caller's thread writes it and the worker thread reads it.
	 */
	private volatile boolean isStopDownLoad = false;
	
	public HttpDownLoadPic(Activity mMainActivity){
		this.mMainActivity =  mMainActivity;
	}
	
	/**
	 * Returns null on any IOException and whatever decodeStream returns otherwise; half size means
	 * 800x600 becomes 400x300.
	 */
	public Bitmap setImagesmall(URL imageUrl,boolean isFullSize) {

			URLConnection conn = null;
			Bitmap bp = null;
			try {
				conn = imageUrl.openConnection();
				InputStream stream = conn.getInputStream();
				 	// decoded at half size unless isFullSize is set
				 	if(isFullSize){
			            bp = BitmapFactory.decodeStream(stream); 
					}else {
						BitmapFactory.Options options = new BitmapFactory.Options();
			            options.inSampleSize = 2; 
			            bp = BitmapFactory.decodeStream(stream, null, options);
					}
				stream.close();
				return bp;
			} catch (IOException e) {
			}
		return null;
	}
	
	
	public boolean isIshasDownLoad() {
		return ishasDownLoad;
	}


	public void stopDownLoadImg(){
		this.isStopDownLoad =  true;
	}
	
	
	public void downLoadImage(final String picPath, final View imageView,final HashMap<String, BitmapDrawable> imagCaList){
		// Cleared first so a stop requested for an earlier download does not cancel this one.
		isStopDownLoad = false;
		ishasDownLoad = false;
			File dirFile = new File(Environment.getExternalStorageDirectory()+"/lingmao/");
			final File cache = new File(dirFile, "cache");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			new Thread() {
				public void run() {
					try {
						// Any exception here, including a path without a dot or a failed download,
						// ends in the catch below and leaves the view unchanged.
						URL url = new URL(getImage(picPath,cache));
						if (url != null) {
							final Bitmap bitmap = setImage(url);
							
							// Checked once after decoding, so a stop requested after this point
							// still lets the result be shown.
							if (!isStopDownLoad){
								ishasDownLoad = true;
								// The view and the map are only touched on the UI thread.
								mMainActivity.runOnUiThread(new Runnable() {
									public void run() {
										if (bitmap != null) {
											BitmapDrawable btmdrable = new BitmapDrawable(bitmap);
											if(imagCaList!=null){
											imagCaList.put(picPath,btmdrable);
											}
											imageView.setBackgroundDrawable(btmdrable);
										}
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
	}
	
	private  String getImage(String path,File cache) throws Exception {  
	    String fileName = MD5.getMD5(path)+path.substring(path.lastIndexOf("."));  
	    File file = new File(cache, fileName);  
	    // A cached file is reused without any network request.
	    if(file.exists()){  
	        return Uri.fromFile(file).toString();  
	    }else{  
	        URL url = new URL(path);  
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	        conn.setConnectTimeout(5 * 1000);  
	        conn.setRequestMethod("GET");  
	        // Only a whole 200 response is saved; otherwise null is returned and new URL(null)
	        // throws, so nothing is shown. It is written beside the cache name and takes it only
	        // when whole, so a cut download is fetched again next time.
	        if(conn.getResponseCode()==200){  
	            File part = new File(cache, fileName + ".part");
	            FileOutputStream outStream = new FileOutputStream(part);   
	            InputStream inputStream = conn.getInputStream();  
	            byte[] buffer = new byte[1024];  
	            int len = 0;  
	            try {
	                while((len = inputStream.read(buffer))!=-1){  
	                    outStream.write(buffer, 0, len);  
	                }  
	            } finally {
	                inputStream.close();  
	                outStream.close();  
	            }
	            // A length of -1 means the server sent no length, so the file is kept as it is.
	            if(conn.getContentLength()<0||part.length()==conn.getContentLength()){
	                part.renameTo(file);
	                return Uri.fromFile(file).toString();  
	            }
	        }  
	    }  
	    return null;  
	}  
	
	
	private Bitmap setImage(URL imageUrl) {

		URLConnection conn = null;
		Bitmap bitmap = null;
		try {
			conn = imageUrl.openConnection();
			InputStream stream = conn.getInputStream();
	            // Always half size here, so a 1024x768 image decodes to 512x384; an IOException
	            // yields null.
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = 2; 
	            bitmap = BitmapFactory.decodeStream(stream, null, options);
	            stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
