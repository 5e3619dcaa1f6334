/*
 * An ImageView that loads a scaled picture on a background AsyncTask. It looks first in the shared
 * cache from AppDetails, then in a local file, then downloads through the image scaler URL. A
 * result is drawn only if the view is still shown and the task was not cancelled. It is then kept
 * in image, written to the local path if no file is there yet, and put in the cache. A placeholder
 * is drawn only while no loaded image has been set.
 */
package com.evrelio.cadlearning.tdi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class TdiWebImageView extends ImageView {
	/**
	 * The most recent task started by setImageUrl.
	 */
	private DownloadTask task = null;
	
	/**
	 * The last drawable a task drew; nothing in this class clears it, so imageSet stays true after
	 * the first successful load.
	 */
	private Drawable image;
	private Drawable placeholder;

	public TdiWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TdiWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TdiWebImageView(Context context) {
		super(context);
	}

	public void setPlaceholderImage(Drawable drawable) {
		placeholder = drawable;
		if (image == null) setImageDrawable(placeholder);
	}

	public void setPlaceholderImage(int resid) {
		placeholder = getResources().getDrawable(resid);
		if (image == null) setImageDrawable(placeholder);
	}
	
	public Boolean imageSet() {
		return (image != null) ? true : false;
	}
	
	
	@SuppressLint("NewApi")
	public void setImageUrl(String url, String savePath) {

		// Each call starts a new task, and only the newest is kept in task. A running task is
		// cancelled, so only the newest result is drawn.
		if (task == null) {
			task = new DownloadTask();
			// THREAD_POOL_EXECUTOR lets several views load at once rather than queueing behind the
			// single serial executor used by execute.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, savePath);
			} else {
				task.execute(url, savePath);
			}
		} else {
			switch(task.getStatus()) {
			case RUNNING:
			case PENDING:
			case FINISHED:
				// cancel(true) may interrupt a running download thread and has no effect on a
				// finished task.
				task.cancel(true);
				task = new DownloadTask();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, savePath);
				} else {
					task.execute(url, savePath);
				}
				break;
			}
		}
	}

	/**
	 * Takes {source url, local file path} and returns a TaskData, or null when nothing could be
	 * loaded or the task was cancelled.
	 */
	private class DownloadTask extends AsyncTask<String, Void, TaskData> {
		String imageUrl;

		protected void onPreExecute() {
		}

		@Override
		protected TaskData doInBackground(String... params) {
			TaskData data = null;

			if (isCancelled()) return data;
			
			String url = params[0];
			String localPath = params[1];
			
			String scaleUrl = AppDetails.imageScalerURL;
			int scaleWidth = 300;
			
			// The cache key and the download address are both the scaler URL. Example: source
			// "a/b.jpg" becomes "...imagescaler.php?src=a/b.jpg&w=300".
			url = scaleUrl + url + "&w=" + scaleWidth;
			imageUrl = url;
			
			BitmapDrawable image = null;
			
			// The cache key is the full scaler URL, so the same source at another width would be a
			// separate entry.
			if (AppDetails.cache != null) {
				image = AppDetails.cache.get(imageUrl);
			}
			
			if (image != null) {
				return new TaskData(imageUrl, (BitmapDrawable) image, localPath);
			}
			
			// check local path
			File outputFile = new File(localPath);
			
            // A file that exists is used in place of a download.
            if (outputFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(localPath);

        		// A file that does not decode is downloaded again.
        		image = new BitmapDrawable(getResources(), myBitmap);
        		if (myBitmap != null) {
        			return new TaskData(imageUrl, (BitmapDrawable) image, localPath);
        		}
            } 		
			
			try {				
				// The whole stream is decoded into a BitmapDrawable. Any failure, or a cancel
				// after connecting, leaves data null, so nothing is drawn and the placeholder
				// stays.
				URLConnection conn = new URL(imageUrl).openConnection();
				InputStream is = conn.getInputStream();
				if (!isCancelled()) {
					data = new TaskData(imageUrl, new BitmapDrawable(getResources(), is), localPath);
				} 
				is.close();
			} catch (Exception e) { /* nothing to do */ }
			
			return data;
		}

		@Override
		protected void onPostExecute(TaskData data) {
			if (data == null) return;
		
			BitmapDrawable image = (BitmapDrawable) data.image;
			String url = data.url;
			String localPath = data.localPath;

			// A view no longer on screen, for example one scrolled away, ignores the result and
			// neither saves nor caches it.
			if (image == null || !isShown() || isCancelled() || url == null) {
				return;
			}
			
			setImageDrawable(image);		
			TdiWebImageView.this.image = image;
			
			// Images from the cache or from the local file also reach here; they are put in the
			// cache again, and a file is written only when none exists at localPath.
			if (AppDetails.cache != null && url != null && image != null) {
				File outputFile = new File(localPath);
					
				if (!outputFile.exists()) {
					String l = localPath;
					try {
					    
						// Example: ".../issue7/1.jpg" gives the directory ".../issue7", which
						// mkdirs creates with its parents before the file is made.
						l = l.replace("/1.jpg", "");
						
						File outputDirectory = new File(l);
						outputDirectory.mkdirs();
						
						// Save the image in local path
						outputFile.createNewFile();
						OutputStream output = new FileOutputStream(outputFile);
	
						// compress into output
						image.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, output);
						output.close();
					} catch (Exception e) {
					    // a partly written file is not kept
					    outputFile.delete();
					}
				}
		        // store this image in the cache
				AppDetails.cache.put(url, image);
			}
		}
	}
	
	/**
	 * Carries a loaded drawable with its cache key and save path from the background thread to
	 * onPostExecute.
	 */
	private class TaskData {
		public BitmapDrawable image;
		public String url;
		public String localPath;
		
		public TaskData(String url, BitmapDrawable image, String localPath) {
			this.url = url;
			this.image = image;
			this.localPath = localPath;
		}
	}
}
