/*
 * Shows non-reader hub articles, flipbooks and social links in an IcsWebView inside a fragment.
 * loadArticle stores the article and category and, when the view is not built yet, sets
 * needsToLoad so onViewCreated can finish after it has configured the web view; continueLoading
 * then picks the URL by content type. The WebViewClient sends web links to other apps unless the
 * article is a social type, and mailto links to a mail chooser. close clears the stored article,
 * pops the back stack and hides the web panel, and saved state carries the article and category as
 * serialized bytes.
 */
package com.evrelio.cadlearning.hubs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.helper.IcsWebView;
import com.evrelio.cadlearning.hubs.HubsArticle;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.io.IOException;

@SuppressLint("NewApi")
public class HubsExternalLinkWebView extends Fragment {
    private HubsArticle article;
    private HubsCategory category;
    /**
     * Set when loadArticle shows the spinner; saved and restored with instance state, and while
     * true loadArticle leaves the spinner alone.
     */
    private Boolean loading=false;
    /**
     * True when an article arrived before onCreateView found the spinner; onViewCreated replays
     * the load and clears it.
     */
    private Boolean needsToLoad = false;
    /**
     * Set only for the social content types in continueLoading; while true, web links tapped in
     * the page stay inside this web view.
     */
    private Boolean loadLocal = false;
    private ProgressBar loader;
    private Boolean closedFromUserInput = false;

    /**
     * Passing null for either argument keeps the article and category already stored, which lets
     * onViewCreated call loadArticle(null, null) to replay a deferred load. A lone non-null
     * argument is ignored, and if nothing is stored only an error is logged.
     */
    public void loadArticle(HubsArticle article, HubsCategory category)
    {
        if(article != null && category != null)
        {
            this.article = article;
            this.category = category;
        }


        if(this.article != null && this.category != null)
        {
            if(!loading){
                // A null spinner means onCreateView has not run yet, so webView is missing too and
                // the load must wait.
                if(loader == null){
                    needsToLoad = true;
                }
                else{
                    loader.setVisibility(View.VISIBLE);
                    loading = true;
                }
            }
            Log.i("Acme Hubs ExternalArticleViewer", "Article type is: " + this.article.contentType);

            Log.i("Acme Hubs ExternalArticleViewer", "URL :"+ this.article.optionUrl);
            if(!needsToLoad)
                continueLoading();

        }
        else
        {
            Log.e("Acme Hubs ExternalArticleViewer",
                    "The Article you tried to load was null");
        }
    }

    /**
     * Needs webView, loader and article to be non-null. loadLocal is reset first so a previous
     * social article does not keep links inside the view for the next one.
     */
    private void continueLoading()
    {
        loadLocal = false;
        if(article.contentType.equalsIgnoreCase("twitter") || article.contentType.equalsIgnoreCase("google")  || article.contentType.equalsIgnoreCase("flickr") || article.contentType.equalsIgnoreCase("facebook") || article.contentType.equalsIgnoreCase("tumblr"))
        {
            Log.d("Opening article: ", article.toString());
            loadLocal = true;
            webView.loadUrl(article.optionUrl);
        }
        else if(article.contentType.equalsIgnoreCase("flipbook"))
        {
            // A flipbook URL without "html5/index.html" has every "index.html" rewritten to it,
            // then app-mode parameters are appended: "book/index.html" becomes
            // "book/html5/index.html?noapp&appmode=1".
            String url = article.optionUrl;
            if(!url.contains("html5/index.html"))
                url=url.replace("index.html", "html5/index.html");
            url = url+"?noapp&appmode=1";
            Log.d("Opening Flipbook URL: ", url);
            webView.loadUrl(url);
        }
        else
        {
            webView.loadUrl(article.optionUrl);
        }
        needsToLoad = false;
        // The spinner is hidden once the load is started; onPageStarted and onPageFinished then
        // show and hide it for each page.
        loader.setVisibility(View.GONE);
    }

    public void setClosedFromInput(){
        closedFromUserInput = true;
    }

    /**
     * Dropping article and category stops a later view creation from reloading the old article.
     * popBackStack removes the top entry, which undoes the "article_view" transaction from
     * HubsArticleViewFragment.loadArticle when that is the latest one.
     */
    public void close()
    {
        closedFromUserInput = true;
        article=null;
        category=null;
        FragmentManager fm=AppDetails.baseViewController.getSupportFragmentManager();
        fm.popBackStack();
        AppDetails.baseViewController.hideWebPanel();
    }

    public IcsWebView webView;

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Web view history is cleared before destruction; any exception, including a webView that was
     * never found, is dropped so super.onDestroy still runs.
     */
    @Override
    public void onDestroy()
    {
        try {
            if(closedFromUserInput){
                closedFromUserInput = false;
            }
            webView.clearHistory();
        } catch (Exception e) {
        }
        super.onDestroy();
        Log.d("HubsIcsWebViewExtArticleReader", "destroyed");

    }

    /**
     * HubsArticle is Serializable so AppDetails.serialize can turn it into bytes for the bundle;
     * an IOException only prints the stack trace and leaves those keys unset.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
        outstate.putBoolean("loading",loading);
        try
        {
            outstate.putByteArray("article",AppDetails.serialize(article));
            outstate.putByteArray("category",AppDetails.serialize(category));

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private ImageView backButton;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("Called", "on Create View HUBS ARTICLE VIEWER");

        View rootView = null;

        // Fragment's default onCreateView returns null, so on recreation the layout is inflated by
        // the null check below; only the loading flag is taken from saved state here.
        if (savedInstanceState != null)
        {
            rootView =super.onCreateView(inflater, container, savedInstanceState);
            loading = savedInstanceState.getBoolean("loading");
        }
        else
        {
            rootView = inflater.inflate(R.layout.hubs_webview, container,
                    false);
        }

        if (rootView == null)
            rootView = inflater.inflate(R.layout.hubs_webview, container,
                    false);
        
        backButton = (ImageView)rootView.findViewById(R.id.hubs_webview_expand_button);

        webView = (IcsWebView) rootView
                .findViewById(R.id.hubs_webview_webview);

        ImageView share = (ImageView) rootView
                .findViewById(R.id.hubs_webview_floating_button);
        share.setVisibility(View.GONE);

        loader = (ProgressBar) rootView
                .findViewById(R.id.webview_prog);
        
        // The web panel is opened every time this view is built, so callers that add this fragment
        // need not open it.
        AppDetails.baseViewController.showWebPanel();
         
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);
        // Lets HubsArticleViewFragment.scrollToCategory find and close this viewer;
        // AppDetails.hubsArticleFragment must already exist.
        AppDetails.hubsArticleFragment.externalArticleViewer = this;

        loader = (ProgressBar) view.findViewById(R.id.webview_prog);

        backButton = (ImageView)view.findViewById(R.id.hubs_webview_expand_button);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				close();
            }});

        // Both clients are installed before any URL is loaded, so progress and link handling apply
        // from the first page.
        webView.setWebChromeClient(setupChromeClient());

        webView.setWebViewClient(setupWebViewClient());


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.getSettings().setDatabaseEnabled(true);
        // Web database files go under the app's private files directory, in a "database" folder.
        String databasePath = webView.getContext().getFilesDir().getPath()
                + "/database";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        
        
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from API 11, so older devices keep the on-screen zoom
        // buttons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // These file-access settings exist from API 16; on those versions pages may read files,
        // but file URLs may not reach other files or origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setAlwaysDrawnWithCacheEnabled(true);

        // Restored bytes are turned back into the article and category; a failure prints the trace
        // and leaves the fields as they were.
        if(savedInstanceState != null)
        {
            try
            {
                article = (HubsArticle) AppDetails.deserialize(savedInstanceState.getByteArray("article"));
                category = (HubsCategory) AppDetails.deserialize(savedInstanceState.getByteArray("category"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            loading = savedInstanceState.getBoolean("loading");
        }
       if(loading == null)
           loading = false;
        // The deferred request from loadArticle is replayed now that the spinner and web view
        // exist.
        if(needsToLoad){
            needsToLoad = false;
            loadArticle(null,null);
        }
        if (article != null)
            continueLoading();
    }

    /**
     * Drives the spinner from page progress, and when a page goes full screen with a FrameLayout
     * whose focused child is a VideoView, takes that VideoView out of the frame and starts
     * playback.
     */
    private WebChromeClient setupChromeClient() {
        WebChromeClient wcc = new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if(view instanceof FrameLayout) {
                    FrameLayout frm = (FrameLayout) view;
                    if(frm.getFocusedChild() instanceof VideoView) {
                        VideoView vid = (VideoView) frm.getFocusedChild();

                        frm.removeView(vid);
                        vid.start();
                    }
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loader.setProgress(newProgress);
            }
        };
        return wcc;
    }

    public WebViewClient setupWebViewClient() {
        WebViewClient wwc = new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    String url) {
            	return super.shouldInterceptRequest(view, url);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean returnVal = true;
                if ((url.contains("http://") || url.contains("https://"))) {
                   if(!loadLocal) {
                		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));				
                		startActivity(intent);
                		return returnVal;
                    }
                } else {
                     // Mailto links open a chooser to send mail to the address after "mailto:"
                     // and are not loaded in the web view.
                     if (url.contains("mailto:")){
                        // Every "mailto:" is removed, so any query part after the address stays in
                        // the recipient string.
                        String emailAddressPart=url.replace("mailto:", "");
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/plain");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailAddressPart });
                        view.getContext().startActivity(Intent.createChooser(email,"Send mail..."));
                        return returnVal;
                	}
                }	

                returnVal = super.shouldOverrideUrlLoading(view, url);
                return returnVal;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner may be null if the view was never built, hence the check in both
                // page callbacks.
                if(loader != null)
                    loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(loader != null)
                    loader.setVisibility(View.GONE);
            }

        };
        return wwc;
    }

}
