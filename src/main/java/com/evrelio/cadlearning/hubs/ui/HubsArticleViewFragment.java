/*
 * Shows the hub's article grid in one of two modes and opens tapped articles in viewer fragments.
 * Hub mode binds the grid to AppDetails.articleGridAdapter and flipbook mode to
 * AppDetails.evrelioGridAdapter; both are static, shared across instances and created on first
 * need, and flipbookMode decides which one the methods use. A scroll requested before the grid
 * exists is parked in scrollToWhenLoaded and applied at the end of onViewCreated, which also
 * registers this instance as AppDetails.hubsArticleFragment. loadArticle pushes a reader or an
 * external web viewer onto the back stack, and scrollToCategory closes a visible one when
 * AppDetails.showWebView is set.
 */
package com.evrelio.cadlearning.hubs.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsArticle;
import com.evrelio.cadlearning.hubs.HubsCategory;
import com.evrelio.cadlearning.hubs.HubsCategoryInterface;
import com.evrelio.cadlearning.hubs.HubsController;
import com.evrelio.cadlearning.tdi.ui.TdiHubsListView;
import com.evrelio.cadlearning.tdi.ui.TdiSectionedArrayAdapter;

public class HubsArticleViewFragment extends Fragment {

    public String hubid;
    public HubsWebViewArticleReader articleViewer;
    public HubsExternalLinkWebView externalArticleViewer;
    public Button backButton;
    /**
     * Chooses the adapter for the grid, where false means hub mode. It is written to saved state
     * under "flipbookmode" and read back in onCreateView, so a recreated view keeps the mode.
     */
    public Boolean flipbookMode=false;
        @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("flipbookmode", flipbookMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only parks the category; onViewCreated scrolls to it and clears it, so a call made after the
     * view exists has no effect until the view is created again.
     */
    public void setCategoryForScroll(HubsCategory cat)
    {
        scrollToWhenLoaded = cat;
    }

    /**
     * True only after onViewCreated has found the grid and one of the two adapters has been set on
     * it.
     */
    public Boolean hasLoaded()
    {
        if(mGridView ==null || mGridView.getAdapter() == null)
            return false;
        else
            return true;

    }

    /**
     * The flag is set even when mContext is null, so the view built next still opens in flipbook
     * mode. Otherwise the grid switches to the shared evrelio adapter, which is created on first
     * use.
     */
    public void switchToEvrelioMode()
    {
        flipbookMode = true;
        if(mContext != null)
        {
        	if(AppDetails.evrelioGridAdapter== null)
        	{
        		AppDetails.evrelioGridAdapter=new TdiSectionedArrayAdapter(mContext);
        	}        		
           	mGridView.setAdapter(AppDetails.evrelioGridAdapter);
    		AppDetails.evrelioGridAdapter.notifyDataSetChanged();        	
        }
    }

    public Boolean hubMode(){
        return !flipbookMode;
    }
    
    public int positionToLoad=-1;

    /**
     * If the grid does not exist yet, the category is only parked for onViewCreated, and passing
     * null then clears any pending scroll. Otherwise the grid is rebound to the shared hub
     * adapter, created if needed, and scrolled when a category is given.
     */
    public void switchToHubMode(HubsCategory category)
    {
        flipbookMode = false;
        if(mGridView != null)
        {
            // Creating the adapter needs a context, so the application context from AppDetails is
            // used when this fragment has not recorded one.
            if(mContext == null)
                mContext = AppDetails.appContext;
         
            
        	if(AppDetails.articleGridAdapter== null)
        	{
        		AppDetails.articleGridAdapter=new HubsSectionedArrayAdapter(mContext);
        	}
        	mGridView.setAdapter(AppDetails.articleGridAdapter);
    		AppDetails.articleGridAdapter.notifyDataSetChanged();
            
            
            if(category!=null)
            {
                scrollToCategory(category);
            }
            else
            {
                Log.d("Hub Fragment", "Switched mode without scrolling");
            }
        }
        else
            scrollToWhenLoaded = category;
    }

    /**
     * Taken from the inflated view in onCreateView and used to build adapters in onViewCreated and
     * in the mode switches.
     */
    private Context mContext;
    private TdiHubsListView mGridView;
    /**
     * Category waiting for the grid to exist; set by setCategoryForScroll or switchToHubMode and
     * consumed once in onViewCreated.
     */
    private HubsCategory scrollToWhenLoaded;
    /**
     * Scrolls the grid back to the category held in the hub adapter's lastPosition before pausing.
     * Because scrollToCategory also closes a visible viewer when AppDetails.showWebView is set,
     * pausing can close it too. Any exception, such as a missing adapter or grid, is dropped so
     * super.onPause still runs.
     */
    @Override
    public void onPause()
    {
        try {
            if(AppDetails.articleGridAdapter.lastPosition!=null)
                scrollToCategory(AppDetails.articleGridAdapter.lastPosition);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The shared HubsController is built once, on the first view creation, from hubid, so
        // hubid must be set before the fragment is shown.
        if (AppDetails.hubsController == null)
            AppDetails.hubsController = new HubsController(
                    "http://content.example/", hubid);

        FragmentManager fm=AppDetails.baseViewController.getSupportFragmentManager();
        if (savedInstanceState != null)
        {
            articleViewer=(HubsWebViewArticleReader) fm.findFragmentByTag("articleViewer");
        	articleViewer=new HubsWebViewArticleReader();
        	Log.e("test",savedInstanceState.toString());
        	
            super.onCreateView(inflater, container, savedInstanceState);
            // The saved mode is read back here, before onViewCreated picks which adapter to bind.
            flipbookMode=savedInstanceState.getBoolean("flipbookmode");

        }
        
        View view = inflater.inflate(R.layout.hubs_article_list, container,
                false);

        if (view == null)
            view = inflater.inflate(R.layout.hubs_article_list, container,
                    false);

        // This context is what the adapters created in onViewCreated are built with.
        mContext = view.getContext();
 
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);    	
    }
    
    /**
     * Requires mGridView and the adapter of the current mode to exist. The index comes from that
     * adapter's firstIndexForCategory, and setSelection is posted to the grid so it runs after
     * pending layout instead of before the list has measured its rows.
     */
    public void scrollToCategory(HubsCategoryInterface cat)
    {
        //if there is a web view showing, close it
    	if(AppDetails.showWebView){
	        if(AppDetails.hubsArticleFragment.articleViewer != null && AppDetails.hubsArticleFragment.articleViewer.isVisible())
	        	AppDetails.hubsArticleFragment.articleViewer.close();
	        else if(AppDetails.hubsArticleFragment.externalArticleViewer != null && AppDetails.hubsArticleFragment.externalArticleViewer.isVisible())
	        	AppDetails.hubsArticleFragment.externalArticleViewer.close();
    	}
        
        // Kept final because the posted Runnable reads it later.
        final int position = !flipbookMode?AppDetails.articleGridAdapter.firstIndexForCategory(cat):AppDetails.evrelioGridAdapter.firstIndexForCategory(cat);
        mGridView.post(new Runnable() {
            public void run() {
                mGridView.setSelection(position);
            }
        });
    }

    public ImageView expandButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState )
    {

        super.onViewCreated(view, savedInstanceState);
        // Viewer fragments reach this instance through this static;
        // HubsExternalLinkWebView.onViewCreated writes into it, so it must be set before a
        // viewer's view is created.
        AppDetails.hubsArticleFragment = this;

        // The expand button lives in the activity layout, not in this fragment's view, and is
        // shown and wired only when neither tablet flag is set.
        expandButton = (ImageView)this.getActivity().findViewById(R.id.expand_button);
        if(!AppDetails.isTablet && !AppDetails.is7inchTablet )
        {
            expandButton.setVisibility(View.VISIBLE);
            expandButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Each tap flips AppDetails.isExpanded and runs the matching expand or
                    // collapse animation on the base controller.
                    if(!AppDetails.isExpanded == true)
                    {
                        AppDetails.isExpanded = true;
                        AppDetails.baseViewController.ExpandAnimation();
                    }
                    else if(AppDetails.isExpanded == true)
                    {
                        AppDetails.isExpanded = false;
                        AppDetails.baseViewController.CollapseAnimation();
                    }
                }
            });
        }
        else
        {
            expandButton.setVisibility(View.INVISIBLE);
        }

        mGridView = (TdiHubsListView) view
                .findViewById(R.id.hubs_article_grid);

        mGridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

            // Tile size is half of the grid width minus 5 pixels, for two tiles per row: a
            // 725-pixel grid gives 720 / 2 = 360, stored as the shared tile height. Before layout
            // getWidth can be 0, giving -5 / 2 = -2, and the check below then keeps the previous
            // height.
            ViewGroup.LayoutParams params = mGridView.getLayoutParams();
            mGridView.measure(params.width, params.height);
            int width = mGridView.getWidth()-5;
            // tiles are laid out two per row
            int tileWidth = width/2;
            // The spinner reference is refreshed on the hub adapter whenever it exists, even in
            // flipbook mode.
            if(AppDetails.articleGridAdapter!=null)
            {
                AppDetails.articleGridAdapter.articlesLoadingSpinner = (ProgressBar)getActivity().findViewById(R.id.articleLoadingSpinner);
            }

            if(tileWidth > 1)
                AppDetails.gridLayoutTileHeight = tileWidth;

        // On a fresh start the adapter matching the mode is created if missing, bound to the grid,
        // refreshed, given the activity's loading spinner, and the spinner is hidden.
        if(savedInstanceState == null)
        {
            if(!flipbookMode){
                    if(AppDetails.articleGridAdapter==null){
                        AppDetails.articleGridAdapter = new HubsSectionedArrayAdapter(mContext);
                    }
                    mGridView.setAdapter(AppDetails.articleGridAdapter);
                    AppDetails.articleGridAdapter.notifyDataSetChanged();
                    AppDetails.articleGridAdapter.articlesLoadingSpinner = (ProgressBar)this.getActivity().findViewById(R.id.articleLoadingSpinner);
                    AppDetails.articleGridAdapter.articlesLoadingSpinner.setVisibility(View.GONE);
            }
            else {
                  if(AppDetails.evrelioGridAdapter==null){
                  	AppDetails.evrelioGridAdapter = new TdiSectionedArrayAdapter(mContext);
                  }
                  mGridView.setAdapter(AppDetails.evrelioGridAdapter);
                  AppDetails.evrelioGridAdapter.notifyDataSetChanged();
                  AppDetails.evrelioGridAdapter.articlesLoadingSpinner = (ProgressBar)this.getActivity().findViewById(R.id.articleLoadingSpinner);
                  AppDetails.evrelioGridAdapter.articlesLoadingSpinner.setVisibility(View.GONE);
            }
        }
        else{
            // After a restore in hub mode, the existing adapter is reused and its spinner is only
            // hidden; after the process was restarted a new one is made.
            if(!flipbookMode)
            {
                if(AppDetails.articleGridAdapter==null){
                    AppDetails.articleGridAdapter = new HubsSectionedArrayAdapter(mContext);
                    AppDetails.articleGridAdapter.articlesLoadingSpinner = (ProgressBar)this.getActivity().findViewById(R.id.articleLoadingSpinner);
                }
                AppDetails.articleGridAdapter.articlesLoadingSpinner.setVisibility(View.GONE);
                // Only this restore path records the activity's background image view in
                // AppDetails.
                AppDetails.backgroundImage = (HubsWebImageView)this.getActivity().findViewById(R.id.backgroundImage);
                AppDetails.articleGridAdapter.notifyDataSetChanged();
                mGridView.setAdapter(AppDetails.articleGridAdapter);
            }
            else{
                if(AppDetails.evrelioGridAdapter==null){
                	AppDetails.evrelioGridAdapter = new TdiSectionedArrayAdapter(mContext);

                }
                mGridView.setAdapter(AppDetails.evrelioGridAdapter);
            	AppDetails.evrelioGridAdapter.notifyDataSetChanged();
                AppDetails.evrelioGridAdapter.articlesLoadingSpinner = (ProgressBar)this.getActivity().findViewById(R.id.articleLoadingSpinner);
                AppDetails.evrelioGridAdapter.articlesLoadingSpinner.setVisibility(View.GONE);

            }
        }

        // The parked scroll runs once, after an adapter is bound, and is cleared so a later view
        // creation does not repeat it.
        if(scrollToWhenLoaded!= null)
        {
            scrollToCategory(scrollToWhenLoaded);
            scrollToWhenLoaded = null;
            }
    	

    }

    /**
     * Without a network only a toast is shown. Otherwise the category is looked up by categoryId,
     * and contentType, which must be non-null, picks the viewer: the six reader types go to
     * HubsWebViewArticleReader in the sliding panel, and every other type goes to
     * HubsExternalLinkWebView. Each viewer is created when its field is null and reused otherwise,
     * and each open is pushed on the back stack as "article_view" so back or close returns to the
     * grid.
     */
    public void loadArticle(HubsArticle art)
    {
        if (AppDetails.isNetworkAvailable())
        {
            HubsCategory category = AppDetails.hubsController.getCategoryWithId(art.categoryId);
            
            if(art.contentType.equalsIgnoreCase("email") || art.contentType.equalsIgnoreCase("articles") || 
                    art.contentType.equalsIgnoreCase("youtube")
                    || art.contentType.equalsIgnoreCase("vimeo") || art.contentType.equalsIgnoreCase("slideshare")
                    || art.contentType.equalsIgnoreCase("google-alerts"))
            {
                if(articleViewer == null)
                	articleViewer = new HubsWebViewArticleReader();

                FragmentManager fm=AppDetails.baseViewController.getSupportFragmentManager();
                // Flushing earlier commits first makes isAdded reflect them, so a viewer committed
                // just before is shown rather than added a second time.
                fm.executePendingTransactions();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_UNSET);
                    if (!articleViewer.isAdded())
                    {
                        ft.replace(AppDetails.baseViewController.slidingPanel.getId(), articleViewer, "articleViewer");
                    }
                    else
                    {
                        ft.show(articleViewer);
                    }

                ft.addToBackStack("article_view");
                ft.commit();
                // The article is handed over right after commit, which runs later, so the viewer
                // may not have a view yet when this is called.
                articleViewer.loadArticle(art, category,true);

            }
            else {
                if (externalArticleViewer == null)
                    externalArticleViewer = new HubsExternalLinkWebView();


                FragmentManager fm = AppDetails.baseViewController.getSupportFragmentManager();
                fm.executePendingTransactions();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_UNSET);
                if (!externalArticleViewer.isAdded()) {
                    // A flipbook is added on top of the web panel, leaving the sliding panel's
                    // contents in place, while other external types replace the sliding panel's
                    // fragment.
                    if (art.contentType.equalsIgnoreCase("flipbook"))
                        ft.add(AppDetails.baseViewController.webViewPanel.getId(), externalArticleViewer, "webarticleViewer");

                    else
                        ft.replace(AppDetails.baseViewController.slidingPanel.getId(), externalArticleViewer, "webarticleViewer");
                } else {
                    ft.show(externalArticleViewer);
                    if (art.contentType.equalsIgnoreCase("flipbook")) {
                        // An already added viewer does not run onCreateView again, where the web
                        // panel is otherwise opened, so a flipbook shown again must open the panel
                        // here.
                        AppDetails.baseViewController.showWebPanel();
                    } 

                }
                ft.addToBackStack("article_view");
                ft.commit();
                // HubsExternalLinkWebView defers the real load until its view exists, so calling
                // it before the commit has run is handled there.
                externalArticleViewer.loadArticle(art, category);
            }
        }
        else
        {
            AppDetails.writeToast("We need internet to load this article!");
        }

    }

}
