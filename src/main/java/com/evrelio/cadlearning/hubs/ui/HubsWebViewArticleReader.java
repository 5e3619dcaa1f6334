/*
 * Shows hub articles one at a time in a WebView inside a fragment. loadArticle starts a background
 * fetch of the article's JSON, processHtml wraps the result in a full page (header, date bar,
 * share bar and an "Up Next" link), and continueLoadingWithHTML loads that page with the app's
 * assets as its base URL. After each page, preCacheNext fetches and builds the following article
 * and ImageCacher inlines its images, so loadNext can swap the page in at once or show a timed ad
 * when the AdQueue asks for one. Taps on links pass through shouldOverrideUrlLoading, which routes
 * the custom schemes that processHtml and getloadMoreString write into the markup. The fields
 * article, category, nextArticle, loading and prefetchedHtml are shared between UI handlers and
 * AsyncTask callbacks, and "loading", "lastHtml", "article" and "category" are carried through the
 * saved-state bundle.
 */
package com.evrelio.cadlearning.hubs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.Ad;
import com.evrelio.cadlearning.content.AdQueue;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.helper.IcsWebView;
import com.evrelio.cadlearning.hubs.HubsArticle;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HubsWebViewArticleReader extends Fragment {

	/**
	 * Refreshed from AppDetails.hubsCode, the category and the current article on every link tap
	 * in shouldOverrideUrlLoading; loadFB and loadTWT read shareURL, which is built from these
	 * ids.
	 */
	public String artID;
	public String catID;
	public String hubID;
	public String shareURL;
	private RelativeLayout containerAll;
	private Button continueBtn;
	private TextView continueIn;
	private TextView downArrow;
	private TextView adTitle;
	/**
	 * Set true in onPause and false in onResume.
	 */
	public Boolean paused;
	/**
	 * True from the moment loadArticle shows the loader until continueLoadingWithHTML finishes;
	 * while true, loadArticle leaves the loader and needsToLoad as they are. It is saved in and
	 * restored from the bundle.
	 */
	private Boolean loading = false;
	/**
	 * Set when loadArticle runs before onViewCreated has found the loader; onViewCreated then
	 * clears it and calls loadArticle(null, null, false) so the stored article is fetched.
	 */
	private Boolean needsToLoad = false;
	private ProgressBar loader, spinner;
	/**
	 * The article after the current one in the category, or null at the end of the downloaded
	 * list; it is the target of the precache and of the "Up Next" link.
	 */
	private HubsArticle nextArticle;
	private ImageView backButton;
	private ImageView floatButton;
	private HubsArticle article;
	/**
	 * Finished page for nextArticle with images inlined. preCacheNext resets it to empty, and
	 * loadNext uses it only when it is non-empty.
	 */
	private String prefetchedHtml;
	private HubsCategory category;
	private Boolean addToHistory;
	private View topBar;
	public float padding = 0;
	public IcsWebView webView;
	/**
	 * HTML of the "Up Next" block; processHtml rebuilds it wrapped in the upnext div, and
	 * NextArticleLoader rebuilds just the inner link.
	 */
	private String loadMoreString = "";
    private ArrayList<String> tags;
	/**
	 * onDestroy hides the base controller's web panel only when this is set, which close and
	 * setClosedFromInput do.
	 */
	private Boolean closedFromUserInput = false;
	/**
	 * Last page built by continueLoadingWithHTML; kept across view recreation so onViewCreated can
	 * show it again.
	 */
	private String lastHtml = "";
	/**
	 * Copied from the ad shown by loadNext; when true, the next http or https link opens in an
	 * outside app and the flag is cleared.
	 */
	private Boolean extWeb = false;
    /**
     * True once an http or https page is opened inside the WebView; the floating button then
     * blanks the view and moves to the next article instead of closing.
     */
    private Boolean internalView = false;
    /**
     * Set after an ad is shown so the following loadNext restarts articlesShown at 0 instead of
     * counting up.
     */
    public Boolean adReset = false;
    /**
     * Number of loadNext calls since the last ad; needToShowAd compares it with the queue's
     * threshold.
     */
    private long articlesShown = 0;
    public static Toast m_currentToast;

	/**
	 * Compresses the bitmap as PNG (the quality value does not affect PNG) and returns it as
	 * Base64 with the DEFAULT flags, which wrap the output in lines; ImageCacher puts the result
	 * after a data:image/png prefix.
	 */
	public String encodeTobase64PNG(Bitmap image) {
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		immagex.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		return imageEncoded;
	}

	/**
	 * Same as encodeTobase64PNG but as JPEG at quality 100, used for URLs containing ".jpg".
	 */
	public String encodeTobase64JPEG(Bitmap image) {
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		return imageEncoded;
	}

	/**
	 * Null arguments keep the stored article and category, which is how the deferred load from
	 * onViewCreated works. With both set it shows the progress views and starts ArticleLoader, or
	 * only sets needsToLoad while the view is missing; then it asks the category for more articles
	 * when the reader is close to the end of what has been downloaded.
	 */
	public void loadArticle(HubsArticle hArticle, HubsCategory hCategory, Boolean addToHistory) {

		this.addToHistory = addToHistory;
		// Cleared so a stale block is not reused; processHtml builds a new one for the page.
		loadMoreString = "";

		// Both must be non-null to replace the stored pair; otherwise the previous article and
		// category are loaded again.
		if (hArticle != null && hCategory != null) {
			article = hArticle;
			category = hCategory;
		}

		if (article != null && category != null) {
			// If a load is already running, this block is skipped and needsToLoad stays false, so
			// another ArticleLoader still starts below.
			if (!loading) {
				if (loader == null) {
					needsToLoad = true;
				} else {
					loader.setVisibility(View.VISIBLE);
					if (spinner != null){
					   spinner.setVisibility(View.VISIBLE);
					}
					loading = true;
				}
			}
			// Without a view yet, onViewCreated starts the load
			if (!needsToLoad)
				new ArticleLoader().execute(article);
		} else {
			// Reached when neither the arguments nor the stored fields supply an article and
			// category; nothing is loaded.
			Log.e("3D Issue Hubs ArticleViewer",
					"The Article you tried to load was null");
		}

		// Loads the next article if there is a possibility for the user to view
		// it.
		if (hArticle != null) {
			// Uses the stored category, so when only hArticle is given the lookup runs against the
			// previous category.
			nextArticle = category.nextArticle(hArticle);
			if (nextArticle != null) {
				// For example, with 10 downloaded articles, a next article at position 8 or lower
				// starts a fetch of more.
				int size = category.currentDownloadedArticles();
				if (category.canLoadMore()
						&& category.positionOfArticle(nextArticle) <= (size - 2)) {
					Log.d("Hub Article Reader",
							"Should be downloading more articles ahead of user");
					// Argument 0 makes NextArticleLoader only refresh the article grid afterwards.
					new NextArticleLoader()
							.execute(new Long[] { (long) 0 });
				}
			} else {
				// No next article yet: if the category can still load more, argument 1 makes
				// NextArticleLoader work out the new next article and patch the shown page's
				// upnext block.
				int size = category.currentDownloadedArticles();

				if (category.canLoadMore()
						&& category.positionOfArticle(hArticle) <= size) {
					Log.d("Hub Article Reader",
							"Should be downloading more articles ahead of user");
					new NextArticleLoader().execute(new Long[] { (long) 1 });
				}
			}
		}
	}

	/**
	 * Both back methods need webView, which exists only after onCreateView.
	 */
	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * Clearing history here means canGoBack reports no earlier pages after the fragment resumes;
	 * the WebView's own onPause pauses its processing.
	 */
	@Override
	public void onPause() {
		super.onPause();

		paused = true;

		webView.stopLoading();
		webView.clearHistory();
		webView.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("HubsWebViewArticleReader", "onstart");
	}

	@Override
	public void onResume() {
		super.onResume();

		paused = false;

		Log.d("HubsWebViewArticleReader", "resumed");
	}
	
	/**
	 * The blank page replaces the article while stopped; onViewCreated reloads lastHtml when the
	 * view is built again.
	 */
	@Override
	public void onStop() {
		webView.loadUrl("about:blank");
		super.onStop();
		Log.d("HubsWebViewArticleReader", "stopped");
	}

	/**
	 * Errors are swallowed, for example when webView was never created. The web panel shown in
	 * onCreateView is hidden here only when the user closed the reader.
	 */
	@Override
	public void onDestroy() {
		try {
			if (closedFromUserInput) {
				AppDetails.baseViewController.hideWebPanel();
				closedFromUserInput = false;
			}
			
			webView.clearHistory();
		} catch (Exception e) {

		}

		super.onDestroy();
		Log.d("HubsWebViewArticleReader", "destroyed");
	}

	private String getloadMoreString(String artId, String imgurl, String title)
	{
		String loadMoreString = "<br/>" + "<a href=\"nexthub://" + artId +

                              "\"><div class='upNextContainer' style='background-image:url("+imgurl+");'><div class='upNextOverlay'><span class='upNextText'>Up Next:</span><div class='upNextTitle'>" + title +"</div></div></div>" +

               "</a>";

		return loadMoreString;
	}

	private void continueLoadingWithHTML(String... html) {
		if (webView == null) {
			Log.e("HubsWebViewArticleReader", "Web View is null");
			AppDetails
					.writeToast("An error occurred and we could not continue opening the article");
		} else {

			// A missing second argument becomes an empty string; a null passed as html[1] is used
			// as it is.
			String add = "";
			if (html.length > 1){
			    add = html[1];
		    }

			String webString = processHtml(html[0],add,article, nextArticle);
			
			if (addToHistory){
			    webView.loadDataWithBaseURL("file:///android_asset/", webString, "text/html", "UTF-8", "article://"+article.article_id);
			}else{
			    webView.loadDataWithBaseURL("file:///android_asset/", webString, "text/html", "UTF-8", null);
			}
			
			// Runs after the page is loaded so the next article is fetched while the user reads
			// this one.
			preCacheNext();

			// Kept for onSaveInstanceState and for reloading in onViewCreated.
			lastHtml = webString;

			loader.setVisibility(View.GONE);

			loading = false;
		}
	}

	/**
	 * WebView state goes in the same bundle as the flags; article and category are stored as byte
	 * arrays from AppDetails.serialize and are left out if serialising throws.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("loading", loading);
		outState.putString("lastHtml", lastHtml);
		webView.saveState(outState);

		try {
			outState.putByteArray("article", AppDetails.serialize(article));
			outState.putByteArray("category", AppDetails.serialize(category));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads lastHtml and loading from the bundle, inflates the layout and wires the ad controls;
	 * WebView settings and the remaining listeners are set in onViewCreated, which runs after
	 * this.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("HubsWebViewArticleReader", "on Create View");

		if (savedInstanceState != null) {
			lastHtml = savedInstanceState.getString("lastHtml");
			loading = savedInstanceState.getBoolean("loading");
		}

		final View view = inflater.inflate(R.layout.hubs_webview, container, false);

		backButton = (ImageView) view.findViewById(R.id.hubs_webview_expand_button);
		webView = (IcsWebView) view.findViewById(R.id.hubs_webview_webview);
        floatButton = (ImageView) view.findViewById(R.id.hubs_webview_floating_button);
        // Keeps the floating button drawn above the WebView in the layout.
        floatButton.bringToFront();
		floatButton.setVisibility(View.VISIBLE);
		topBar = view.findViewById(R.id.hubs_container);
		topBar.setVisibility(View.GONE);
        containerAll = (RelativeLayout) view.findViewById(R.id.hubs_article_list);

        continueBtn = (Button) view.findViewById(R.id.hubs_webview_continue);
        // The continue button is shown only when an ad countdown ends. Its click runs loadNext
        // (adReset is still true, so the counter restarts) and puts back the white background and
        // article controls that the ad branch of loadNext changed.
        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	loadNext();
            	continueBtn.setVisibility(View.INVISIBLE);
            	adTitle.setVisibility(View.INVISIBLE);
            	containerAll.setBackgroundColor(Color.WHITE);
            	webView.setBackgroundColor(Color.WHITE);
            	floatButton.setVisibility(View.VISIBLE);
            	downArrow.setVisibility(View.INVISIBLE);
            }
        });

        continueIn = (TextView) view.findViewById(R.id.hubs_webview_continue_in);
        adTitle = (TextView) view.findViewById(R.id.ad_title);
        downArrow = (TextView)  view.findViewById(R.id.hubs_webview_downArrow);

		// Paired with hideWebPanel in onDestroy, which runs only when closedFromUserInput is set.
		AppDetails.baseViewController.showWebPanel();

		return view;
	}

	/**
	 * Runs after onViewCreated, which has already restored the WebView from the same bundle.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null && webView != null) {
			webView.restoreState(savedInstanceState);
		}
	}

	/**
	 * Lets callers mark the reader as closed by the user without popping the back stack, so
	 * onDestroy hides the web panel.
	 */
	public void setClosedFromInput() {
		closedFromUserInput = true;
	}

	/**
	 * Clearing lastHtml stops a recreated view from showing this page again; popping the back
	 * stack takes the fragment off screen.
	 */
	public void close() {
		closedFromUserInput = true;
		lastHtml = "";
		webView.stopLoading();
		getFragmentManager().popBackStack();
	}

	/**
	 * Finds the progress views, wires the back and floating buttons, sets up the WebView, restores
	 * bundle state, then runs any deferred load and re-shows the last page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("HubsWebViewArticleReader", "On View Created");

		// Once loader is non-null, loadArticle starts fetches straight away instead of deferring
		// them.
		loader = (ProgressBar) view.findViewById(R.id.webview_prog);
		spinner = (ProgressBar) view.findViewById(R.id.web_pinner);

		backButton = (ImageView) view.findViewById(R.id.hubs_webview_expand_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				close();
			}
		});

		floatButton = (ImageView) view.findViewById(R.id.hubs_webview_floating_button);
        // With an outside page open inside the reader, the button blanks it and calls loadNext
        // after 2000 ms; otherwise it closes the reader.
        floatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            if(internalView) {
				webView.loadUrl("about:blank");
				internalView = false;

				Handler handler = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						loadNext();
					}
				};

				handler.postDelayed(r, 2000);
			}

			else {
				close();
			}
            }
        });

		// Both clients read loader, and the view client also reads article and category, so those
		// should be set before pages start to load.
		webView.setWebChromeClient(setupChromeClient());

		webView.setWebViewClient(setupWebViewClient());

		// JavaScript is needed by share.js (showSharePanel, hideSharePanel) and by the javascript:
		// URLs that onPageFinished and NextArticleLoader load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		
		
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);

		// Web database files go in a "database" subfolder of the app's files directory.
		webView.getSettings().setDatabaseEnabled(true);
		String dbName = webView.getContext().getFilesDir()
				.getPath() +
						"/" + "database";
		webView.getSettings().setDatabasePath(dbName);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setAllowFileAccess(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            } catch (Exception e) {}
        }
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);




		// If deserialising fails, article and category keep whatever values they already had.
		if (savedInstanceState != null) {

			try {

				article = (HubsArticle) AppDetails.deserialize(savedInstanceState
						.getByteArray("article"));
				category = (HubsCategory) AppDetails.deserialize(savedInstanceState
						.getByteArray("category"));

			} catch (Exception e) {
				e.printStackTrace();
			}

			loading = savedInstanceState.getBoolean("loading");
			lastHtml = savedInstanceState.getString("lastHtml");

			webView.restoreState(savedInstanceState);
		}

		if (loading == null) {

			loading = false;
		}

		// getString gives null when the key is absent, so a missing value becomes an empty string
		// before equalsIgnoreCase is called below.
		if (lastHtml == null) {
			lastHtml = "";
		}

		// By now loader is set, so the call starts ArticleLoader for the article stored before the
		// view existed.
		if (needsToLoad) {
			needsToLoad = false;
			loadArticle(null, null, false);
		}

		// lastHtml is non-empty only after continueLoadingWithHTML ran with article set, so
		// article.article_id is available for the history URL here.
		if (!lastHtml.equalsIgnoreCase("")) {
			webView.loadData(lastHtml, "text/html", "UTF-8");
			webView.loadDataWithBaseURL("file:///android_asset/", lastHtml, "text/html", "UTF-8", "article://"+article.article_id);
			loader.setVisibility(View.GONE);
			webView.reload();
		}
	}

	/**
	 * Builds the chrome client that handles full-screen video and drives the progress bar.
	 */
	private WebChromeClient setupChromeClient() {
		WebChromeClient chromeClient = new WebChromeClient() {

			// When full-screen content arrives as a FrameLayout whose focused child is a
			// VideoView, the video is taken out of the frame and started.
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {

				super.onShowCustomView(view, callback);
				if (view instanceof FrameLayout) {

					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView) {

						VideoView video = (VideoView) frame.getFocusedChild();

						frame.removeView(video);

						video.start();

					}

				}
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
			}
			
			// WebView reports progress from 0 to 100, which is passed straight to the loader bar.
			@Override
			public void onProgressChanged(WebView view, int progress) {
				loader.setProgress(progress);
			}
		};

		return chromeClient;
	}
	
	/**
	 * Opens the URL in the YouTube app when it is installed, otherwise with any app that handles
	 * VIEW.
	 */
	public static void viewYoutube(Context baseActivity, String url) {
		String yPack = "com.google.android.youtube";
		viewWithPackageName(baseActivity, url, yPack);
	}
	/**
	 * The intent is restricted to the package only when isAppInstalled finds it; if starting
	 * fails, the same URL is tried again without a package, and that second start is not guarded.
	 */
	public static void viewWithPackageName(Context baseActivity, String url, String pack) {
		try {
			Intent ytI = new Intent("android.intent.action.VIEW", Uri.parse(url));
			if (isAppInstalled(baseActivity, pack)) {
				ytI.setPackage(pack);
			}

			baseActivity.startActivity(ytI);
		} catch (Exception e) {
			Intent browserIntent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			baseActivity.startActivity(browserIntent);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, which is turned into
	 * false.
	 */
	public static boolean isAppInstalled(Context context,String packagename){
		boolean b=false;
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        b= true;
	    } catch (PackageManager.NameNotFoundException e){
	        b= false;
	    }

		return b;
	}

	/**
	 * Builds the client that reacts to page starts and ends and routes every link the page opens.
	 */
	public WebViewClient setupWebViewClient() {
		WebViewClient viewClient = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.contains("article://")) {

					String id = url.replace("article://", "");

					HubsArticle art = category.getArticleWithId(id);

					if (art != null) {
						loadArticle(art, category, false);
					} else {
						Log.e("Web View", "Closing to avoid crash");
						close();
					}
				}
				if (loader != null) {
					loader.setVisibility(View.VISIBLE);
				}
			}

			// Runs for every page, including ads and about:blank, and reads the current article's
			// content type each time.
			@Override
			public void onPageFinished(WebView view, String url) {
				
				//Used to fix overlay when youtube video is playing
				if (article.contentType.equalsIgnoreCase("youtube") || article.contentType.equalsIgnoreCase("vimeo") || article.contentType.equalsIgnoreCase("slideshare"))
				{
					// For each iframe the script adds a transparent, absolutely placed div of the
					// same size and position inside a link to the iframe's src, so a tap reaches
					// shouldOverrideUrlLoading, which opens youtube.com and player.vimeo URLs
					// outside the reader.
					String javascript = "javascript:var iframes = document.getElementsByTagName('iframe');for (var i = 0, l = iframes.length; i < l; i++) {   var iframe = iframes[i],   a = document.createElement('a');   a.setAttribute('href', iframe.src);   d = document.createElement('div');   d.style.width = iframe.offsetWidth + 'px';   d.style.height = iframe.offsetHeight + 'px';   d.style.top = iframe.offsetTop + 'px';   d.style.left = iframe.offsetLeft + 'px';   d.style.position = 'absolute';   d.style.opacity = '0';   d.style.filter = 'alpha(opacity=0)';   d.style.background = 'black';   a.appendChild(d);   iframe.offsetParent.appendChild(a);}";
					view.loadUrl(javascript);
				}

				if (loader != null) {
					loader.setVisibility(View.INVISIBLE);
				}



				super.onPageFinished(view, url);

			}

            // Returns the default response, so every request loads as normal.
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return super.shouldInterceptRequest(view, url);
            }

			// Every path returns true, so the WebView never follows a link on its own; pages are
			// opened here, either in another app or by an explicit loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

			    hubID = AppDetails.hubsCode;
                catID = category.getCategoryId();
                artID = article.article_id;
                shareURL = "http://hubs.example/"+hubID+"/section/"+catID+"/article/"+artID;

                Log.i("Hubs Article Reader", "Checking url for loading: " + url);
                Log.d("EXTERNAL BROWSER", extWeb.toString());

                // Plain http(s) links reach this point mostly from single-quoted hrefs and from
                // ads, because processHtml rewrites double-quoted ones to
                // threedissueinternal(s)://. The check uses contains, so a scheme anywhere in the
                // URL, such as in a query string, also matches.
                if(url.contains("http://") || url.contains("https://")) {

                    // An ad marked external sends its link to the browser and ends handling here.
                    if (extWeb) {
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(browserIntent);
                        extWeb = false;
                        return true;
                    }
                    // Undoes the ad styling and sets internalView so the floating button later
                    // returns to the article flow instead of closing.
                    continueBtn.setVisibility(View.INVISIBLE);
                    adTitle.setVisibility(View.INVISIBLE);
                    containerAll.setBackgroundColor(Color.WHITE);
                    webView.setBackgroundColor(Color.WHITE);
                    floatButton.setVisibility(View.VISIBLE);
                    downArrow.setVisibility(View.INVISIBLE);
                    internalView = true;
                }

				// Branches are tested in order and only the first match runs; for example a
				// single-quoted youtube.com link that is not tel, article or share goes to
				// viewYoutube.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent("android.intent.action.DIAL", Uri
							.parse(url));
					startActivity(intent);
				} else if (url.contains("article://")) {

					String id = url.replace("article://", "");

					HubsArticle art = category.getArticleWithId(id);

					if (art != null) {
						loadArticle(art, category, false);
					} else {
						close();
					}

				} else if (url.contains("file://") && !url.contains("file:///")) {
					// Malformed file links are ignored
				} else if (url.contains("nexthub://")) {
					loadNext();
				}
                else if (url.contains("fbshare://")) {
                    loadFB();
                }
                else if (url.contains("tweet://")) {
                    loadTWT();
                }
				else if(url.contains("plus.google.com")) {
					Intent shareArtIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(shareArtIntent);
				}

                else if(url.contains("http://pinterest.com")){
                	
                	Log.i("ASDASDASD", "PIN PIN");

                    Intent shareArtIntent = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse(url));
                    startActivity(shareArtIntent);
                }
                else if (url.contains("threedissueinternal://")) {
                    url = url.replace("threedissueinternal://", "http://");
                    Log.i("Hubs Article Reader", "Found external link: " + url);
                    Intent i1 = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    startActivity(i1);
                }
                else if (url.contains("threedissueinternals://")) {
                    url = url.replace("threedissueinternals://", "https://");
                    Log.i("Hubs Article Reader", "Found external link: " + url);
                    Intent i2 = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    startActivity(i2);
                } else if (url.contains("youtube.com")) {
		             // AppDetails.baseViewController serves as the Context for starting the
		             // activity.
		             viewYoutube(AppDetails.baseViewController, url);
		        } else if (url.contains("player.vimeo")) {

					Intent VmeoVideo = new Intent(Intent.ACTION_VIEW);
					VmeoVideo.setData(Uri.parse(url));
					startActivity(VmeoVideo);
				} else {
					// Any other URL, including plain http links from ads that are not external, is
					// opened inside the reader.
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (url.contains("file://") && !url.contains("file:///")) {
					url = url.replace("file://", "http://");
				}
				super.onLoadResource(view, url);
			}
		};

		return viewClient;
	}

    private void loadFB() {
        Log.d("FBSHARE", "fbShare");
        String facebookUrl = "https://www.facebook.com/sharer/sharer.php?u=" + shareURL;
        Uri uri = Uri.parse(facebookUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Summaries of 100 characters or more are cut to 97 characters plus "...", giving 100; a
     * 150-character summary becomes 100 and a 99-character one is unchanged.
     */
    private void loadTWT() {

        String msg = article.getSummary();

        if (msg.length() >= 100)
        {
            msg = msg.substring(0, 97);
            msg = msg + "...";

        }

        String twitterURL = "https://twitter.com/intent/tweet?text=" + msg + "&url=" + shareURL;
        Uri uri = Uri.parse(twitterURL);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

    }

    /**
     * True when at least the queue's threshold of articles has been shown and the queue has ads
     * for this category's title; with a threshold of 3, the third loadNext after a reset shows an
     * ad.
     */
    private Boolean needToShowAd(){
        AdQueue aq = AdQueue.getInstance();
        long afterArt = aq.showAdAfterNArticles();

        if (articlesShown >= afterArt && aq.hasAdsForSection(category.getTitle())){
            return true;
        }

        return false;
    }

    /**
     * Runs for numSecs plus one seconds, ticking every second with the whole seconds left; at the
     * end the countdown text hides and the continue button appears. A timeout of 5 gives a 6000 ms
     * timer.
     */
    private void adCountDown(long numSecs){
        CountDownTimer adTimer = new CountDownTimer(1000*(1+numSecs), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                continueIn.setVisibility(View.VISIBLE);
                continueIn.setText("Seconds remaining: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                continueIn.setVisibility(View.INVISIBLE);
                continueBtn.setVisibility(View.VISIBLE);
            }
        };

        adTimer.start();
    }

    /**
     * Starts the ad countdown as a side effect, then builds a page whose image (landscape or
     * portrait source, chosen by AppDetails.landscape) links to the ad URL, so a tap goes through
     * shouldOverrideUrlLoading and the extWeb rule.
     */
    private String getAdHtml (Ad adIn){
        Log.d("AD SOURCEP", adIn.getSourceP());
        Log.d("AD SOURCEL", adIn.getSourceL());

        adCountDown(adIn.getTimeout());

        String html;

        if(AppDetails.landscape){
            html = "<html><body><div align='center' style='max-height: 80% !important; max-width:100% !important; display: block;margin-left: auto;margin-right: auto;'><a href='"+adIn.getUrl()+"'><img width='100%' height='100%' src='"+adIn.getSourceL()+"'/></a></div></body></html>";
        }
        else {
            html = "<html><body><div align='center' style='max-height: 80% !important;'><a href='" + adIn.getUrl() + "'><img width='100%' height='100%' src='" + adIn.getSourceP() + "'/></a></div></body></html>";
        }

        return html;
    }

	/**
	 * Moves forward by one of three routes: an ad page when one is due, the prefetched page when
	 * it is ready, or a fresh loadArticle of nextArticle.
	 */
	private void loadNext() {

        // Right after an ad the counter restarts at 0, so the ad itself is not counted as an
        // article.
        if(adReset){
            articlesShown = 0;
            adReset = false;
        }else {
            articlesShown++;
        }

        // Ad branch: the view is blanked, slid up from below, filled with the ad page and styled
        // with the ad's colours.
        if(AppDetails.isAdEnabled && needToShowAd()){
            webView.loadUrl("about:blank");

            // The measured height is used as the starting Y offset, so the view starts one full
            // height below and slides up.
            webView.measure(webView.getWidth(), webView.getHeight());
            float height = webView.getMeasuredHeight();

            adTitle.setVisibility(View.VISIBLE);

            // Slide up webview
            TranslateAnimation slide;
            // The end offset differs by orientation, and setFillAfter keeps the view at that
            // offset after the animation.
            if(AppDetails.landscape){
                slide = new TranslateAnimation(0, 0, height, 14);
            }else{
                slide = new TranslateAnimation(0, 0, height, 180);
            }

            slide.setDuration(900);
            slide.setFillAfter(true);

            webView.startAnimation(slide);

            Ad adUp = AdQueue.getInstance().getNextAdForSection(category.getTitle());
            webView.loadDataWithBaseURL("file:///android_asset/", getAdHtml(adUp), "text/html", "UTF-8", "advert://");


            // Saved so the ad's link can open in an outside app.
            extWeb = adUp.isExternal();
            Log.d("EXTERNAL BROWSER", extWeb.toString());

            // Color.parseColor throws IllegalArgumentException on text it cannot read, so the ad's
            // colour strings must be in a form it accepts.
            adTitle.setTextColor(Color.parseColor(adUp.getTextColour()));
            adTitle.setText(adUp.getHeadText());
            continueBtn.setTextColor(Color.parseColor(adUp.getTextColour()));
            downArrow.setTextColor(Color.parseColor(adUp.getTextColour()));

            downArrow.setVisibility(View.VISIBLE);
            continueBtn.setText(adUp.getSkipText());
            containerAll.setBackgroundColor(Color.parseColor(adUp.getBackground()));
            webView.setBackgroundColor(Color.parseColor(adUp.getBackground()));
            floatButton.setVisibility(View.INVISIBLE);

            // Makes the next loadNext, normally from the continue button, restart the article
            // counter.
            adReset = true;

        }

        else if(prefetchedHtml != null && !prefetchedHtml.equalsIgnoreCase("")) {

            // Prefetched branch: the page built by preCacheNext is shown at once with a slide from
            // below to its normal position.
            webView.loadUrl("about:blank");

            webView.measure(webView.getWidth(), webView.getHeight());
            float height = webView.getMeasuredHeight();

            // Slide up webview
            TranslateAnimation slide = new TranslateAnimation(0, 0, height, 0);
            slide.setDuration(900);
            slide.setFillAfter(true);

            webView.startAnimation(slide);

            addToHistory = true;
            loadMoreString = "";

            // nextArticle becomes the current article before the prefetched page is loaded under
            // its id.
            if (nextArticle != null && category != null) {
                article = nextArticle;
            }

            if (article != null && category != null) {
                if (!loading) {
                    if (loader == null) {
                        needsToLoad = true;
                    } else {
                        loader.setVisibility(View.VISIBLE);
                        loading = true;
                    }
                }
                // prefetchedHtml was built for the old nextArticle, which is now article, so the
                // page and its history id match.
                webView.loadDataWithBaseURL("file:///android_asset/", prefetchedHtml, "text/html", "UTF-8", "article://" + article.article_id);
            }

            // Loads the next article if there is a possibility for the user to
            // view it.
            if (article != null) {
                nextArticle = category.nextArticle(article);
                if (nextArticle != null) {
                    int size = category.currentDownloadedArticles();
                    if (category.canLoadMore()
                            && category.positionOfArticle(nextArticle) <= (size - 2)) {
                        new NextArticleLoader().execute(new Long[]{(long) 0});
                    }
                } else {
                    int size = category.currentDownloadedArticles();

                    if (category.canLoadMore()
                            && category.positionOfArticle(article) <= size) {
                        new NextArticleLoader().execute(new Long[]{(long) 1});
                    }
                }
                // Once nextArticle is the one after the article now shown
                preCacheNext();
            }
        }else{
            // No ready page: fetch nextArticle now, which also starts a new precache once it has
            // loaded.
            loadArticle(nextArticle, category, true);
        }
	}

	/**
	 * Clearing prefetchedHtml first stops loadNext from showing a page built for an earlier next
	 * article while the new fetch runs; with no next article nothing is prefetched.
	 */
	private void preCacheNext() {
	    prefetchedHtml = "";
		if (nextArticle != null) {
            ArticleLoader preCacheTask = new ArticleLoader();
            // Must be set before execute because onPreExecute and onPostExecute read it.
            preCacheTask.preCache = true;
			preCacheTask.execute(new HubsArticle[]{nextArticle});
		}
    }

    /**
     * Builds the page for nextArticle with the article after it as its "Up Next", then inlines its
     * images on a background thread before storing it.
     */
    private void postPreCache(String... html){
	    String add = "";
        if (html.length > 1){
            add = html[1];
        }

	    String webString = processHtml(html[0], add, nextArticle, category.nextArticle(nextArticle));

        new ImageCacher().execute(webString);
	}

	/**
	 * Last step of the precache chain; from here loadNext can use the page.
	 */
	private void postImageCache(String... html){
		prefetchedHtml = html[0];
	}

	/**
	 * The article and nextArticle parameters hide the fields of the same names, so this builds
	 * either the current page or a prefetched one. It also overwrites the loadMoreString field as
	 * it goes.
	 */
	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	private String processHtml(String html, String add, HubsArticle article, HubsArticle nextArticle) {
		String origDate = article.getDate();
		String finalDate = origDate;
		String topImage = "";

		String fontcss = "<style type='text/css'>" + "@font-face {"
				+ "font-family:'Roboto-Black';"
				+ "src: url('fonts/Roboto-Black.ttf');" + "}" + "@font-face {"
				+ "font-family:'Roboto-Light';"
				+ "src: url('fonts/Roboto-Light.ttf');" + "}" + "@font-face {"
				+ "font-family:'Roboto-Bold';"
				+ "src: url('fonts/Roboto-Bold.ttf');"
				+ "  font-weight: bold;" + "}" + "@font-face {"
				+ "font-family:'Arimo';"
				+ "src: url('fonts/Arimo-Regular.ttf');" + "}" + "</style>";

		// The wrapper id upnext is what NextArticleLoader targets to fill the block in later.
		if (nextArticle != null) {

			String imgurl = "";

			if (nextArticle.getImageURI() != null)
			{

				imgurl = nextArticle.getImageURI().toString();

			}

			loadMoreString = "<div id='upnext'>" + getloadMoreString(nextArticle.getID(), imgurl,
					nextArticle.getTitle()) + "</div>";
		}
		else
		{

			loadMoreString = "<div id='upnext'></div>";
		}

		// Reformat date
		if (origDate.charAt(4) == '-') {
			// A dash at index 4 marks a yyyy-MM-dd date, with or without a time; it is shown as
			// "MMMM d" on tablets and "MMM d" on phones, in the default locale.
			SimpleDateFormat dt;
			if (origDate.contains(":"))
			{

				dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			}
			else
			{

				dt = new SimpleDateFormat("yyyy-MM-dd");
			}

			Date date = null;
			try {

				date = dt.parse(origDate);

			} catch (ParseException e) {

				e.printStackTrace();
				// A time in another form, such as "2024-05-01T10:00:00", still gives the day.
				date = new SimpleDateFormat("yyyy-MM-dd").parse(origDate, new ParsePosition(0));
			}
			String dateFinal;
			// If both parses fail, date is null and format throws.
			if (AppDetails.isTablet) {
				dt = new SimpleDateFormat("MMMM d");
				dateFinal = dt.format(date);

			} else {
				dt = new SimpleDateFormat("MMM d");
				dateFinal = dt.format(date);
			}

			finalDate = dateFinal;
		} else {
			// Long dates are read as "EEEE dd MMMM yyyy" in English after "th " is removed, then
			// shown as day, "th " and year. A suffix other than "th" makes parsing fail, and the
			// original text is kept.
			try {
				origDate = origDate.replace("th ", " ");
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy",
						Locale.ENGLISH);

				Date date = sdf.parse(origDate);


				if (AppDetails.isTablet) {
					SimpleDateFormat df = new SimpleDateFormat("MMMM d");
					origDate = df.format(date);
					
				} else {
					SimpleDateFormat df = new SimpleDateFormat("MMM d");
					origDate = df.format(date);
				}


				origDate += "th ";
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				origDate += df.format(date);

				finalDate = origDate;

			} catch (ParseException e) {

				
			}
		}

		// An image URI containing "//" selects the tablet header, the video header or the phone
		// header with a coloured band; without one a plain text header is used.
		String headerString;

		// In every variant titles longer than 180 characters are cut to 180 plus "...", so a
		// 200-character title shows as 183.
		if (article.getImageURI() != null
				&& article.getImageURI().toString().contains("//")) {
			if (AppDetails.isTablet) {
				headerString = "<div class='headContainer2'>"
						+ "<div style='padding-bottom:26px;'>" +

						"<div class=\"catname\" style='color:"
						+ category.colorString
						+ "; padding-top:55px;'>"
						+ category.getTitle()
						+ "</div>" +

						"<div class=\"arttitle\" >"
						+
				// Needs to have limited title length for tablet
						(article.title.length() > 180 ?

								article.title
										.substring(0, 180)
										+ "..."
								: article.title)
						+ "</div>"

						+ "</div>" + "</div>";
			} else if (article.contentType.equalsIgnoreCase("youtube")
					|| article.contentType.equalsIgnoreCase("vimeo") || article.contentType.equalsIgnoreCase("slideshare")) {
				headerString = "<div class='headContainer2'>"
						+ "<div style='padding-bottom:1px;'>" +

						"<div class=\"catname\" style='color:"
						+ category.colorString
						+ "; padding-top:55px;'>"
						+ category.getTitle()
						+ "</div>" +

						"<div class=\"arttitle\" >"
						+
						(article.title.length() > 180 ?

								article.title
										.substring(0, 180)
										+ "..."
								: article.title)
						+ "</div>"

						+ "</div>" + "</div>";
			} else {
				headerString = "<div class='headContainer'>"
						+ "<div style='background-color:"
						+ category.colorString
						+ "; padding-left:4px;'>"
						+

						"<div class='headTextContainer'>" +

						"<div class=\"arttitle\" >" +

						(article.title.length() > 180 ?

								article.title
										.substring(0, 180)
										+ "..."
								: article.title)

						+ "</div>" + "</div>" + "</div>" + "</div>";
			}

		} else {
			headerString = "<div class='headContainer2'>"
					+ "<div style='padding-bottom:1px;'>" +

					"<div class=\"catname\" style='color:"
					+ category.colorString + "; padding-top:55px;'>"
					+ category.getTitle() + "</div>" +

					"<div class=\"arttitle\" >" +

					(article.title.length() > 180 ?
							// Needs to have limited title length

							article.title
									.substring(0, 180) + "..."
							: article.title)

					+ "</div>"

					+ "</div>" + "</div>";
		}

                //Set Optional Url if present
                String link;
                        // The share link is optionUrl when set, else a URL built from
                        // AppDetails.baseURL, the hub code, category id and article id.
                        if(article.optionUrl != null && !article.optionUrl.equalsIgnoreCase(""))
                        {
                                link = article.optionUrl;
                        }
                        else
                        {
                                link = AppDetails.baseURL+AppDetails.hubsCode+"/section/"+category.getCategoryId()+"/article/"+article.getID();
                        }
				// The image is empty when the article has none.
				String imgUrl = "";
				
				if (article.imageURL != null && !article.imageURL.equalsIgnoreCase("")) {
					imgUrl = article.imageURL;
				}
		
				// The whole string, including its own "&media=" and "&description=" parts, is
				// URL-encoded, so those parameters travel inside the single url value of the share
				// link.
				String urlParams = link + "&media=" + imgUrl + "&description=" + article.summary;
				
                try {
                        // UTF-8 is always supported, so this catch is not expected to run.
                        urlParams = URLEncoder.encode(urlParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }

		String close    = "<td class='dateCell' onClick='hideSharePanel()'><img class='Tableicon' src='shareWIcons/sc_close.png'/></td>";
		String facebook = "<td class='dateCell'>" +
                                  "<a class='stealth' href='fbshare://"+article.getID()+"'>" +
                                  "<img class='Tableicon' src='shareWIcons/sc_facebook.png'/></a></td>";
                String twitter	= "<td class='dateCell'>" +
									"<a class='stealth' href='tweet://"+article.getID()+"'>" +
									"<img class='Tableicon' src='shareWIcons/sc_twitter.png'/></a></td>";
		String google   = "<td class='dateCell'>" +
                                  "<a class='stealth'" +
				                  "href='https://plus.google.com/share?url="+(link)+"'>" +
	                              "<img class='Tableicon' src='shareWIcons/sc_google.png'/></a></td>";
		String pinterest = "<td class='dateCell'>"
                                  +"<a class='stealth' href='http://pinterest.com/pin/create/button/?url="+(urlParams)+"'>"
                                  +"<img class='Tableicon' src='shareWIcons/sc_pinterest.png'/></td>";

		String shareBar = "<div class='sharediv' id='sharePanel'><table class='dateTable' height='100%%'>"
                                  +close+facebook+twitter+google+pinterest
                                  +"<tr class='dateRow'></tr></table></div>";



		String dateString;

		// An optionUrl containing "//" adds a third cell linking to the original article.
		if (article.optionUrl != null && article.optionUrl.contains("//")){


			dateString = "<div id='mainDiv' class='dateContainer'>"
			+ "<div class='tableHolder' id='tablePanel'><table class='dateTable' height='100%'><tr class='dateRow'><td class='dateCell' style='padding-right:17px;'>"
			+"<img class='Tableicon' src='shareWIcons/calendar.png' style='margin-left:0px !important;'/>"
			+finalDate+"</td>"
			+"<td class='dateCell' onClick='showSharePanel()' >"
			+"<img class='Tableicon' src='shareWIcons/share_android.png'/></td>"
			+"<td class='dateCell'>"
			+"<a class='stealth' href='"+article.optionUrl+"'>"
			+"<img class='Tableicon' src='shareWIcons/original_article.png'/></a></td>"
			+"</tr></table>"
			+"</div>"
			+shareBar
			+"</div>";
		}else{
					dateString = "<div id='mainDiv' class='dateContainer'>"
					+ "<div class='tableHolder' id='tablePanel'><table class='dateTable' height='100%'><tr class='dateRow'><td class='dateCell' style='padding-right:17px;'>"
					+"<img class='Tableicon' src='shareWIcons/calendar.png' style='margin-left:0px !important;'/>"
					+finalDate+"</td>"
					+"<td class='dateCell' onClick='showSharePanel()' >"
					+"<img class='Tableicon' src='shareWIcons/share_android.png'/></td>"
					+"</tr></table>"
					+"</div>"
					+shareBar
					+"</div>";

		}
			
		// Video and slideshare articles get no top image, since their content already shows one.
		if (article.imageURL != null
				&& !article.imageURL.equalsIgnoreCase("")
				&& !article.contentType.equalsIgnoreCase("youtube")
				&& !article.contentType.equalsIgnoreCase("vimeo")
				&& !article.contentType.equalsIgnoreCase("slideshare")) {
			// The "tdinoscale " token is removed from the URL before it is used as a CSS
			// background.
			String image = article.imageURL.replaceAll("tdinoscale ", "");
			topImage = "<div class='topImage' style=\"background-image:url("
					+ image + ");\"></div>";
		}

        // Set height for vimeo and youtube videos
        String vidHeight = "280px";
        // Video height is 280px on phones and 7-inch tablets in portrait, and 480px on other
        // tablets.
        if (AppDetails.isTablet){
            if(AppDetails.is7inchTablet && !AppDetails.landscape){
                vidHeight = "280px";
            }
            else{
                vidHeight = "480px";
            }
        }

		// FOR EMAIL AND ARTICLES
		if (article.contentType.equalsIgnoreCase("articles")
				|| article.contentType.equalsIgnoreCase("email")
				|| article.contentType.equalsIgnoreCase("google-alerts")) {
			String image = "";
			// Only tablets get the inline image for text content.
			if (AppDetails.isTablet) {
				if (article.imageURL != null)
					image = article.imageURL.replace("tdinoscale ", "");
				
				// Only the first 540 characters are checked for ".article_fluid"; Math.min keeps
				// shorter content safe, so a 300-character body is checked whole.
				if (!(html.substring(0, Math.min(540, html.length())).contains(".article_fluid"))){

					String inlineimage;
	
					if (AppDetails.is10inch) {
						inlineimage = "<div class='inlineImagebox' style='max-height: 60% !important;'><div class='inlineImage' style=\"background-image:url("
								+ image + "); max-height: 80% !important;\"></div></div>";
					} else {
					
						inlineimage = "<div class='inlineImagebox'><div class='inlineImage' style=\"background-image:url("
								+ image + ");\"></div></div>";
					}
				
				
					html = inlineimage + html;
				}
			}
		}
		else if (article.contentType.equalsIgnoreCase("youtube")) {

			// For YouTube, html holds the video id from ArticleLoader and add the description; the
			// id is used for a thumbnail image and a watch link.
			String yt = html;

			yt = "<div class=\"ytvideo\" width=\"100%\" height='"+vidHeight+"' /><img src=\"http://img.youtube.com/vi/"
					+ yt
					+ "/0.jpg\"/><a href=\"https://www.youtube.com/watch?v="
					+ yt + "\"/></a></div>";

			String des = add;
			html = "<div><div align='center'>" + yt + "</div>" + des + "</div>";

		} else if (article.contentType.equalsIgnoreCase("vimeo")) {
			// For Vimeo, html holds the video id, placed in a player iframe sized to vidHeight.
			String yt = html;
			yt = "<iframe src=\"http://player.vimeo.com/video/"
					+ yt
					+ "\" width=\"100%\" height='"+vidHeight+"' frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>";

			String des = add;

			html = "<div><div align='center'>" + yt + "</div>" + des + "</div>";

		} else if (article.contentType.equalsIgnoreCase("slideshare")){
           // For slideshare, add (the description) becomes the link text, and getImageURI must be
           // non-null here.
           String url = add;

          	String yt = "<div width='100%' style='height:"+vidHeight+" !important;'>"
			+"<a class='stealth' href='" + article.optionUrl + "'><img style='height:100%; width='100%; !important;' src='" 
			+ article.getImageURI().toString() + "'/></a>"
			+ "</div>";

           String des = "<br/><a class=\"slide\" href=\"" + article.optionUrl + "\" target=\"_blank\">" + url
                                  + "</a> from <a class=\"slideuser\" href=\"http://www.slideshare.net/"+article.title+"\">"+article.username+"</a> ";

           html = "<div><div align='center'>" + yt + "</div>" + des + "</div>";
       }

		// Empty block placed after the content inside mainContainer.
		String push = "<div class='push' ></div>";

		// The wrapper is added for every content type.
		html = "<div class='contentWrapper'>" + html + "</div>";

		// Phones use mobile.css and tablets tablet.css, both loaded from assets.
		String cssName = "mobile.css";

		if (AppDetails.isTablet) {
			cssName = "tablet.css";
		}

		//add javascript for sharing buttons
		String webString = "<html>"
				+ "<head><script src='share.js'></script>"
				+ fontcss
				+ "<link rel='stylesheet' type='text/css' href='"
				+ cssName
				+ "'>"
				+ "</head>"
				+ "<body>"
				+ "<div class='mainContainer'>"
				+ topImage
				+ headerString
				+ dateString
				+ " <div class=\"t4\">"
				+ html
				+ "</div>"
				+ push
				+ "</div>" + loadMoreString + "</body>"
				+ "</html>";

		webString = webString.replace("href=\"http://", "href=\"threedissueinternal://");
		webString = webString.replace("href=\"https://", "href=\"threedissueinternals://");
		webString = webString.replace("src=\"//", "src=\"http://");
		webString = webString.replace("src='//", "src='http://");
		webString = webString.replace("url(//", "url(http://");
		// Removing target="_blank" keeps those links in the same window.
		return webString.replace("target=\"_blank\"", "");
	}

	/**
	 * Runs cacheImages off the UI thread and hands the finished page to postImageCache.
	 */
	private class ImageCacher extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String html = cacheImages(params[0]);

            return html;
        }

        @Override
        protected void onPostExecute(String html) {
            if (html != null) {
               postImageCache(html);
            }
        }

        /**
         * Replaces remote PNG and JPEG images in src attributes with Base64 data URIs so the
         * prefetched page needs no network for them; CSS url() backgrounds are not matched and
         * stay remote.
         */
        private String cacheImages(String html) {

          String output = html;

            // Matches src= with either quote; m.group() keeps the whole match, which the loop
            // strips down to the bare URL.
            Pattern p = Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]",
                        Pattern.CASE_INSENSITIVE);

            String sourceOfPage = html;
            ArrayList<String> allMatches = new ArrayList<String>();
            Matcher m = p.matcher(sourceOfPage);
            while (m.find()) {
              allMatches.add(m.group());
            }

           for (String imgSrc :allMatches ) {
               if (imgSrc.contains("http")) {
                   imgSrc = imgSrc.replace("src=", "");
                   imgSrc = imgSrc.replace("\"", "");
                   imgSrc = imgSrc.replace("'", "");
                   imgSrc = imgSrc.replace(">", "");
                   imgSrc = imgSrc.replace("<", "");
                   String newURL = imgSrc;
                   // URLs containing ".png" become PNG data URIs and any other match with ".jpg"
                   // becomes JPEG.
                   if (newURL.contains(".png") || newURL.contains(".jpg")) {
                       Log.e("Image Cacher", "Found URL" + newURL);

                       try {
                           URL url = new URL(newURL);
                           URLConnection conn = url.openConnection();
                           InputStream is = conn.getInputStream();
                           Bitmap bmp = BitmapFactory.decodeStream(is);
                           is.close();
                           if (newURL.contains(".png")) {
                               String base = encodeTobase64PNG(bmp);
                               newURL = "data:image/png;base64," + base;
                           } else {
                               String base = encodeTobase64JPEG(bmp);
                               newURL = "data:image/jpeg;base64," + base;
                           }

                           // Every occurrence of the URL in the page is replaced. Any failure,
                           // such as a network error or an image that fails to decode, leaves that
                           // URL unchanged.
                           output = output.replace(imgSrc, newURL);
                       } catch (Exception e) {
                       }
                   }
               }
           }

            return output;
        }
    }

	/**
	 * Fetches one article's content for either the visible page or the precache, chosen by
	 * preCache, and stores any extra field in extraData for the page builder.
	 */
	private class ArticleLoader extends AsyncTask<HubsArticle, String, String> {

		private HubsArticle inputArticle;
		private String extraData;
		/**
		 * Set by preCacheNext; a precache shows no spinner and sends its result to postPreCache
		 * instead of the view.
		 */
		private Boolean preCache = false;

		/**
		 * Only a visible load shows the spinner.
		 */
		@Override
		protected void onPreExecute() {
			if (spinner != null && !preCache) {
				spinner.setVisibility(View.VISIBLE);
			} else {
				Log.i("Web View", "not showing spinner because"+ (spinner != null ? " this is a precache event" : "because the spinner is null"));
			}
		}

		@Override
		protected String doInBackground(HubsArticle... params) {

			inputArticle = params[0];

			// Slideshare ids get an "s" suffix in the request, so id "42" is requested as "42s".
			String id = inputArticle.article_id;

			if (inputArticle.contentType.equals("slideshare"))
			{
				id = id + "s";
				
			}

			// The URL is built from the category's hubsUrl, hub id and category id plus the
			// article id.
			String jsonUrl = category.hubsUrl
					+ category.hubId + "/category/"
					+ category.getCategoryId() + "/article/"
					+ id + "?appkey="
					+ "YOUR_APP_KEY";

			String html = getHtml(jsonUrl);

			return html;
		}

		@Override
		protected void onProgressUpdate(String... strings) {

		}

		/**
		 * Results are routed three ways: a visible load goes to continueLoadingWithHTML, a
		 * precache to postPreCache, and a failed visible load shows a toast and closes the reader.
		 */
		@Override
		protected void onPostExecute(String html) {
			// extraData was set in doInBackground on the same task, so it goes with its html.
			if (html != null && !preCache) {
				if (spinner != null) {
					spinner.setVisibility(View.GONE);
				}
				continueLoadingWithHTML(html, extraData);
			} else if (html != null && preCache && inputArticle == nextArticle) {
				// A page fetched ahead is kept only while its article is still the next one
				postPreCache(html, extraData);
			} else {
				// A failed precache is dropped silently; only a failed visible load closes the
				// reader.
				if (inputArticle != null && !preCache) {
					Toast toast = Toast.makeText(
                            AppDetails.baseViewController.getBaseContext(),
                            "Sorry, the article failed to load",
                            Toast.LENGTH_SHORT);
					toast.show();
					setClosedFromInput();
					close();
				}
			}

		}

		/**
		 * Returns the content string for the article's type, or null when the request is not
		 * answered with 200, when any exception is thrown, or when the content is empty.
		 */
		private String getHtml(String urlString) {
			String result = null;

			try {
				JSONObject item = null;

				// Only these six types fetch JSON; any other type builds a link to optionUrl
				// without a network call.
				if (inputArticle.contentType.equals("articles")
						|| inputArticle.contentType.equals("email")
						|| inputArticle.contentType.equals("google-alerts")
						|| inputArticle.contentType.equals("youtube")
						|| inputArticle.contentType.equals("vimeo") || inputArticle.contentType.equals("slideshare")) {
					URI url = new URI(urlString);

					HttpClient httpclient = new DefaultHttpClient();

					httpclient.getParams().setParameter("http.useragent", "3dissue-hubs-app");

					HttpGet request = new HttpGet(url);
					request.setHeader("User-Agent", "3dissue-hubs-app");
					request.setHeader("Accept", "application/json");

					HttpResponse response = httpclient.execute(request);

					// Any status other than 200 ends the fetch with null, which onPostExecute
					// treats as a failure.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						Log.d("Hubs Article Reader",
								"Failed to load Article html. Using url: "
										+ urlString);
						return null;
					}

					InputStream is = response.getEntity().getContent();

					BufferedReader input = new BufferedReader(
							new InputStreamReader(is));

					String line = null;
					StringBuilder tvData = new StringBuilder();
					while ((line = input.readLine()) != null) {
						tvData.append(line + "\n");
					}
					// The connection manager is shut down once the body is read.
					httpclient.getConnectionManager().shutdown();

					String jsonString = tvData.toString();

					JSONObject jObject = new JSONObject(jsonString);

					// Every type's fields are read from the "item" object of the response.
					item = (JSONObject) jObject.get("item");
				}

				String html;

				// For articles the replaceFirst pattern runs twice, removing the first two img
				// tags (opening or closing), and a link to the source URL is added at the end.
				if (inputArticle.contentType.equals("articles")) {
					String content = item.get("bodyZ").toString();

					extraData = item.get("url").toString();

					String additional = "<div style='width:100% !important; height:26px !important;'>"
							+"<a href='"
							+ extraData
							+"' class='stealth'>"
							+"<img class='orgArticleAlert' src='shareWIcons/ga.png'/></a></div>";
					html = item.get("bodyZ").toString();
					html = html.replaceFirst("[<](/)?img[^>]*[>]", "");

					content = html;
					content = content.replaceFirst("[<](/)?img[^>]*[>]", "");

					html = content;

					html += additional;

				} else if (inputArticle.contentType.equals("email")) {

					html = item.get("bodyZ").toString();

					extraData = "";

				} else if (inputArticle.contentType.equals("google-alerts")) {

					// Google alerts lose only the first img tag and get the same source link
					// appended.
					extraData = item.get("url").toString();

					String additional = "<div style='width:100% !important; height:26px !important;'>"
						+"<a href='"
						+ extraData
						+"' class='stealth'>"
						+"<img class='orgArticleAlert' src='shareWIcons/ga.png'/></a></div>";
					html = item.get("bodyZ").toString();

					String yt = html;

					yt = yt.replaceFirst("[<](/)?img[^>]*[>]", "");

					html = yt;

					html += additional;

				} else if (inputArticle.contentType.equals("youtube")) {
					// Video types return just the id as html, with the description in extraData;
					// processHtml turns them into players.
					html = item.get("yt_video_id").toString();

					extraData = item.get("description").toString();

				} else if (inputArticle.contentType.equals("vimeo")) {
					html = item.get("video_id").toString();

					extraData = item.get("description").toString();
				}
				else if (inputArticle.contentType.equals("slideshare")) {
					html = item.get("image").toString();

					extraData = item.get("description").toString();
				}
				else {

					// Other types show a link to optionUrl.
					html = "<div><a href='" + inputArticle.optionUrl
							+ "'>Click here to open the article</a></div>";

				}

				// An empty result becomes null so callers treat it as a failure.
				result = html.equalsIgnoreCase("") ? null : html;

			} catch (Exception e) {
			}

			return result;
		}
	}

	/**
	 * Fetches more articles for the category off the UI thread; the Long argument is passed
	 * through as the result to choose what happens afterwards.
	 */
	private class NextArticleLoader extends AsyncTask<Long, String, Long> {

		@Override
		protected Long doInBackground(Long... params) {

			// Adds articles to the shared category object, which the grid adapter and nextArticle
			// read afterwards.
			category.getMoreArticles();

			return params[0];
		}

		@Override
		protected void onProgressUpdate(String... strings) {

		}

		/**
		 * Refreshes the article grid if its fragment is added or visible; with result 1 it also
		 * works out the new next article and patches the shown page. Any exception, such as
		 * nextArticle still being null, is swallowed.
		 */
		@Override
		protected void onPostExecute(Long result) {

			try {

				if (AppDetails.articleGridAdapter != null) {
					if (AppDetails.hubsArticleFragment.isAdded()
							|| AppDetails.hubsArticleFragment.isVisible()) {
						AppDetails.articleGridAdapter
								.notifyDataSetChanged();
					}
				}

				if (result == 1) {

					nextArticle = category.nextArticle(article);

					// A missing image gives an empty background URL in the card.
					String imgurl = nextArticle.getImageURI() == null ? "" : nextArticle.getImageURI().toString();

					loadMoreString = ""
							+ getloadMoreString(nextArticle.getID(), imgurl,
									nextArticle.getTitle());

					// Update the "up next" block of the page already shown
					String javascript = "javascript:document.getElementById('upnext').innerHTML = "
							+ "'"
							+ loadMoreString.replace("'", "\\'")
							+ "';";

					// Single quotes were escaped with a backslash so the card fits inside the
					// script's single-quoted string; the upnext div from processHtml receives it.
					webView.loadUrl(javascript);

				}
			} catch (Exception e) {
			}
		}
	}

}
