/*
 * An ImageView that loads its picture from a URL on a background task and shows an optional
 * placeholder until then. setImageUrl starts a DownloadTask and cancels any earlier one. The task
 * may rewrite the URL with a scaler prefix and width, then looks it up in the disk cache, the
 * memory cache, or (for background images) a small LRU cache. Otherwise it downloads and decodes
 * the image and stores a compressed copy on disk. onPostExecute sets the image only if the view is
 * shown and the task is not cancelled, then caches it in memory for its mode.
 * setBackgroundColorAsync parses a colour string on a separate task.
 */
package com.evrelio.cadlearning.hubs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.content.SimpleDiskCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HubsWebImageView extends ImageView {
	private Drawable image;
	private Drawable placeholder;
	private InputStream is;
	/**
	 * The download currently tied to this view; each setImageUrl replaces it.
	 */
	private DownloadTask task = null;
	private Boolean isBackground;

    private String ref;

	public HubsWebImageView(Context context) {
		super(context);
	}

	public HubsWebImageView(Context context, AttributeSet attrs) { super(context, attrs); }

	public HubsWebImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	/**
	 * The placeholder is applied at once only while image is null.
	 */
	public void setPlaceholderImage(Drawable drawable) {
		placeholder = drawable;
		if (image == null)
			setImageDrawable(placeholder);
	}

	public void setPlaceholderImage(int resid) {
		placeholder = getResources().getDrawable(resid);
		if (image == null)
			setImageDrawable(placeholder);
	}

	public Boolean imageSet(){
		return (image != null)?true:false;
	}

	public void cancel(){
		if(task != null){
			// Passes true, so a running download thread may be interrupted.
			task.cancel(true);
		}
	}

	@SuppressLint("NewApi")
	public void setImageUrl(String url, Boolean background, String ref) {
		isBackground = background;
        this.ref = ref;
		// A view reused by a list may get a new URL while a download runs; the old task is
		// cancelled, so only the newest image is set.
		if(task == null){
			task = new DownloadTask();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			}else{
				task.execute(url);
			}
		}else {
			// Each status cancels the old task, which does nothing once it has finished, and
			// starts a new one for the new URL.
			switch(task.getStatus()){
                case FINISHED:
                case PENDING:
                case RUNNING:
                    task.cancel(true);
                    task = new DownloadTask();
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    }else{
                        task.execute(url);
                    }
                    break;
				default:
					break;
			}
		}
	}

    /**
     * An unparseable colour string is logged and falls back to black.
     */
    public void setBackgroundColorAsync(String color) { new ColorTask().execute(color); }

	/**
	 * Pairs the image with the URL actually fetched after any rewriting, so cache keys match
	 * lookups.
	 */
	private class TaskData {
		public String url;
		public BitmapDrawable image;

		public TaskData(String url, BitmapDrawable image){
			this.url = url;
			this.image = image;

		}

	}

	private class ColorTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected Integer doInBackground(String... strings){
			Integer color;
			try{
				color = Color.parseColor(strings[0]);
			}catch (Exception e){
				Log.e("Failed setting background color", "" + e.toString());
				color = Color.BLACK;

			}
			return color;
		}

		@Override
		protected void onPostExecute(Integer result){
			setBackgroundColor(result);
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, TaskData> {
		String imageUrl;
		// The mode this download was started in; a later URL for the view does not change it.
		final Boolean isBackground = HubsWebImageView.this.isBackground;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and creates the background cache lazily,
			// holding 10 entries.
			if(AppDetails.hubExtraImages == null && isBackground){
				AppDetails.hubExtraImages = new LruCache<String, BitmapDrawable>(10);
			}
		}

		@Override
		protected TaskData doInBackground(String... urls) {
			TaskData data = null;
			if(!isCancelled()){
				String url = urls[0];
				String find = "http://";
				int lastIndex = 0;
				int count = 0;
				try{
					if(url.substring(0,1).equalsIgnoreCase("/")){ url = "http:" + url; }
				}catch (Exception e){ }
				while(lastIndex != -1){

					lastIndex = url.indexOf(find,lastIndex);

					if(lastIndex != -1){
						count ++;
						lastIndex += find.length();
					}
				}

				find = "https://";
				lastIndex = 0;
				while(lastIndex != -1){

					lastIndex = url.indexOf(find,lastIndex);

					if(lastIndex != -1){
						count ++;
						lastIndex += find.length();
					}
				}

				if(!url.contains("&") && !url.contains("?") && count < 2){
					if(isBackground  || url.contains("img.newswhip.com") || url.contains("twimg.com") || url.contains("https://")){
						if(isBackground){	url = AppDetails.imageScalerURL + url + "&w=" + 1920; }
					}else{
						url = AppDetails.imageScalerURL + url + "&w=" + 350;
					}
				}

				imageUrl = url;

				BitmapDrawable image = null;
				URLConnection conn;
				try {
					// Foreground images try the disk cache when it has the key, otherwise the
					// memory cache. Background images try only hubExtraImages. A disk read that
					// throws IOException leaves image null, which leads to a download.
					if(AppDetails.diskCache != null && isBackground == false && AppDetails.diskCache.contains(imageUrl)) {
						try{
							SimpleDiskCache.BitmapEntry b = AppDetails.diskCache.getBitmap(imageUrl);
							if (b != null) {
								image = new BitmapDrawable(getResources(),b.getBitmap());
							}
						}catch(IOException e){/* Do nothing */}
					}else if (AppDetails.cache != null && isBackground == false){
						image = AppDetails.cache.get(imageUrl);
					}else if(AppDetails.hubExtraImages !=null && isBackground == true){
						image = AppDetails.hubExtraImages.get(imageUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (image != null) {
					data = new TaskData(imageUrl, image);
				}else {
					try {
						// Checked again so a download cancelled during the cache lookup makes no
						// network request.
						if(isCancelled()){ return null; }

						conn = new URL(imageUrl).openConnection();
						is = conn.getInputStream();
						if (is != null) {
							image = new BitmapDrawable(getResources(), is);
							is.close();
							try {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// The format follows the URL's extension. The quality of 90
								// affects JPEG, while PNG is lossless.
								if(!imageUrl.contains(".png") && !imageUrl.contains(".PNG")){
									image.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bos);
								}else{
									image.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, bos);
								}
								byte[] bitmapdata = bos.toByteArray();
								ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
								// A copy is written to disk only when the key is absent. Any
								// failure while caching is caught, and the downloaded image is
								// still returned.
								if(bs != null && AppDetails.diskCache.contains(imageUrl) == false && imageUrl != null){
									AppDetails.diskCache.put(imageUrl,bs);
								}
								bos.flush();
								bos.close();
								bs.close();
							}catch (Exception e) { e.printStackTrace(); }
							data = new TaskData(imageUrl, image);

						}

					} catch (Exception e) {
						Log.e("Hubs Web image view", "Exception with image url: "+imageUrl+"\n"+e.toString());
						e.printStackTrace();
					}
				}
			}else{
				data = null;
				Log.d("Hubs Web image view", "might be cancelled");
			}
			return data;
		}

		@Override
		protected void onPostExecute(TaskData result) {
			if(result != null){
				if(result.image != null){
					BitmapDrawable image = result.image;
					String url = result.url;
					// An image for a view that is hidden, or whose task was cancelled, is neither
					// shown nor put in memory.
					if (image != null && isShown() && !isCancelled() && url != null) {
						setImageDrawable(image);
						if (AppDetails.cache != null && url != null && image != null && isBackground == false) {
							AppDetails.cache.put(url, image);
						}
						// Background images go only to hubExtraImages, which onPreExecute created
						// for background tasks.
						if (url != null && image != null && isBackground == true) {
							AppDetails.hubExtraImages.put(url, image);
						}
					}
				}
			}
		}
	}


}
