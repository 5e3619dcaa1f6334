package com.evrelio.cadlearning.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.fragments.PagerFragment;
import com.evrelio.cadlearning.fragments.ViewPagerAdapter;
import com.evrelio.cadlearning.helper.BaseSidePanelAdapter;
import com.evrelio.cadlearning.hubs.HubsController;
import com.evrelio.cadlearning.hubs.ui.HubsArticleViewFragment;
import com.evrelio.cadlearning.hubs.ui.HubsSectionedArrayAdapter;
import com.evrelio.cadlearning.hubs.ui.HubsWebImageView;
import com.evrelio.cadlearning.tdi.TdiController;
import com.evrelio.cadlearning.tdi.ui.TdiSectionedArrayAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's shared state. The settings come first: a run may set them before BaseViewActivity
 * starts, and nothing overwrites them.
 */
public class AppDetails {

	// Settings
	public static String hubsCode = "";
	public static String baseURL = "http://content.example/";
	public static String urlScheme = "cadlearning://";
	public static String libraryServiceURL = "https://www.library-service.example/rest/apps/library?urlScheme=";
	public static String imageScalerURL = "http://img-scaler.example/imagescaler.php?src=";
	public static String adsURL = "http://content.example/ads.xml";
	public static boolean isAdEnabled = false;
	public static boolean iDark = false;

	// Device state, filled by BaseViewActivity
	public static boolean isTablet, is7inchTablet, is10inch, isKindle, landscape;
	public static Configuration config;
	public static boolean externalStorageWriteable;

	// Screen state
	public static boolean isExpanded = false;
	public static boolean showWebView = false;
	public static boolean firstLoad = true;
	public static boolean reloadFromWeb = false;
	/**
	 * 9 is three rows of ITEMS_PER_ROW.
	 */
	public static int ITEMS_PER_PAGE = 9;
	public static int ITEMS_PER_ROW = 3;
	public static int numberOfColumsinArticleFragment = 2;
	public static int gridLayoutTileHeight;
	/**
	 * White until a hub load sets another colour through updateTextColors.
	 */
	public static int sidepanelTextColor = Color.WHITE;
	public static String backgroundColor;
	public static String backgroundImageUri;
	public static HubsWebImageView backgroundImage;

	public static Context appContext;
	/**
	 * Replaced on each BaseViewActivity.onCreate, so it points at the newest activity.
	 */
	public static BaseViewActivity baseViewController;
	public static PagerFragment pagerFragment;
	public static ViewPagerAdapter pagerAdatper;
	public static HubsArticleViewFragment hubsArticleFragment;
	public static HubsController hubsController;
	public static TdiController evrelioController;
	public static HubsSectionedArrayAdapter articleGridAdapter;
	public static TdiSectionedArrayAdapter evrelioGridAdapter;
	public static BaseSidePanelAdapter sidePanelAdapter;

	public static LruCache<String, BitmapDrawable> cache;
	public static LruCache<String, BitmapDrawable> hubExtraImages;
	public static SimpleDiskCache diskCache;

	private static final String SAVE_FILE = "library.ser";
	/**
	 * A plain HashMap, unlike the synchronized maps below, so setFont must stay on one thread.
	 */
	private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();
	/**
	 * Final maps keep their contents for the life of the process; only their entries change.
	 */
	private static final Map<String, String> icons = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, String> spIcons = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Set<String> loadedArticles = Collections.synchronizedSet(new HashSet<String>());

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable() {
		// appContext is null until BaseViewActivity.onCreate runs, so calling this earlier throws
		// a NullPointerException.
		return isNetworkAvailable(appContext);
	}

	public static void writeToast(String text) {
		// Also needs appContext, and Toast.show belongs on a thread with a Looper.
		Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the typeface from the asset fonts/NAME.ttf, loading each font once. Cells pass views
	 * their layout lacks, so a null view is skipped.
	 */
	public static void setFont(TextView view, String name) {
		if (view == null)
			return;
		Typeface face = fonts.get(name);
		if (face == null) {
			// createFromAsset throws for a missing asset, so nothing is cached under that name.
			face = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + name + ".ttf");
			fonts.put(name, face);
		}
		view.setTypeface(face);
	}

	/** Icon html of a category, relative to the app's assets. */
	public static void addIcon(String categoryId, String html) {
		icons.put(categoryId, html);
	}

	public static String getIcon(String categoryId) {
		return icons.get(categoryId);
	}

	/** Icon html of a category, relative to the app's drawables. */
	public static void addSPIcon(String categoryId, String html) {
		spIcons.put(categoryId, html);
	}

	public static String getSPIcon(String categoryId) {
		return spIcons.get(categoryId);
	}

	public static void addLoadedArticle(String id) {
		loadedArticles.add(id);
	}

	/**
	 * Every object reachable from the argument must be Serializable.
	 */
	public static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closed before toByteArray so that buffered block data reaches the byte array.
		out.close();
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the library controller to the files dir, so that downloaded issues survive a restart.
	 */
	public static synchronized void save(Context context) {
		// Synchronized on the class, so save and restore never interleave within the process.
		try {
			Files.write(new File(context.getFilesDir(), SAVE_FILE).toPath(), serialize(evrelioController));
		} catch (IOException e) {
			Log.e("AppDetails", "Could not save the libraries: " + e);
		}
	}

	/**
	 * Reads back what save wrote, or null when nothing was saved or it cannot be read.
	 */
	public static synchronized TdiController restore(Context context) {
		File file = new File(context.getFilesDir(), SAVE_FILE);
		if (!file.exists())
			return null;
		try {
			return (TdiController) deserialize(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			Log.e("AppDetails", "Could not restore the libraries: " + e);
			return null;
		}
	}

	/** Called from background threads: the view is only reached through its async call. */
	public static void setBackgroundColor(String color) {
		// Kept in the field even when no view exists yet.
		backgroundColor = color;
		if (backgroundImage != null)
			backgroundImage.setBackgroundColorAsync(color);
	}

	/** Called from background threads: the view is only reached through its async call. */
	public static void setBackgroundImage(String url) {
		backgroundImageUri = url;
		if (backgroundImage != null)
			backgroundImage.setImageUrl(url, true, "background");
	}

	/** Stores the colour; BaseViewActivity.updateTextColors paints it on the UI thread. */
	public static void updateTextColors(int color) {
		sidepanelTextColor = color;
	}
}
