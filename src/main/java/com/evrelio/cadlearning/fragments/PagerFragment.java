/*
 * Hosts the home screen's paged grid of hub categories. It inflates a ViewPager with a dot
 * indicator. After layout, it converts its width to dp to work out how many items fit per row and
 * per page, writes those counts to AppDetails and rebuilds the shared adapter. When a hubs code is
 * set, it creates the shared HubsController if needed and loads categories on a background task,
 * showing a spinner or a network panel and refreshing the adapter with the result. Much of its
 * state lives in static AppDetails fields that the adapter and the grid pages also read.
 */
package com.evrelio.cadlearning.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsCategory;
import com.evrelio.cadlearning.hubs.HubsController;

public class PagerFragment extends Fragment {

	static final int NUM_ITEMS = 10;

	int nColumns;
	int nRows;

	Context mContext;
	int ITEMS_PER_PAGE;
	float screenWidth;
	int numItemsPerRow;

	int padding = 0;
	Button retry;
	ProgressBar spinner;
	View network;
	public ViewPager pager;

	public PagerIndicatorController indicator;
	/**
	 * Set at the end of onCreateView; the layout listener waits for it before sizing the pages.
	 */
	Boolean created;
	Boolean needsReload = false;
	/**
	 * Stops a second error dialog from opening while one is up; it is cleared in onCreateView and
	 * when Close is pressed.
	 */
	Boolean showingDiaglog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Shows at most one alert at a time, and its only button closes the app through the base view
	 * controller.
	 */
	public void showErrorDialog(String text, String title) {
		
		if(!showingDiaglog)
		{
			showingDiaglog = true;
			new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setMessage(text)
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Stop the activity
									showingDiaglog = false;
									AppDetails.baseViewController.closeApp();
								}
	
							}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	/**
	 * Registers this fragment in AppDetails, converts the measured width to dp and allows 110 dp
	 * per item. A 1080 px width at 480 xdpi gives 1080 / 3 = 360 dp, so 3 items per row. A phone
	 * in portrait has 3 rows, which gives 9 items per page. Tablets and any landscape screen use 2
	 * rows.
	 */
	public void itemsPerPage(float measuredWidth) {

		AppDetails.pagerFragment = this;

		screenWidth = pixelsToDp(AppDetails.appContext, measuredWidth);
		numItemsPerRow = (int) (screenWidth / 110);

		if (AppDetails.isTablet) {
			nRows = 2;
			padding = 60;

		}
		if (!AppDetails.isTablet) {
			if (AppDetails.is7inchTablet
					&& AppDetails.config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				nRows = 2;
				padding = 25;
			} else if (AppDetails.config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				nRows = 2;
				padding = 25;

			} else {
				nRows = 3;

			}

		}

		AppDetails.ITEMS_PER_PAGE = numItemsPerRow * nRows;
		AppDetails.ITEMS_PER_ROW = numItemsPerRow;

		// The adapter rebuilds its pages from the new counts and is then set on the pager again so
		// the pager repopulates.
		AppDetails.pagerAdatper.notifyDataSetChanged();
		pager.setAdapter(AppDetails.pagerAdatper);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {

		// With saved state, the base class gets the first chance to supply a view; otherwise, or
		// if it returns none, the layout is inflated.
		View view = null;
		if (savedInstance != null)
			view = super.onCreateView(inflater, container, savedInstance);

		if (view == null) {
			view = inflater.inflate(R.layout.baseview_hubs_view_pager,
					container, false);
		}

		mContext = view.getContext();
		showingDiaglog = false;
	
		LinearLayout l = (LinearLayout) view.findViewById(R.id.indicatorLayout);
		// Starts with one dot, which setDots keeps hidden until there is more than one page.
		indicator = new PagerIndicatorController(l);
		indicator.setDots(1);
		

		pager = (ViewPager) view.findViewById(R.id.pager);
		 
	
		// The adapter is stored in AppDetails so that the loader and the layout step can both
		// rebuild it.
		AppDetails.pagerAdatper = buildAdapter();
		pager.setAdapter(AppDetails.pagerAdatper);

		ViewTreeObserver vto = view.getViewTreeObserver();
		// Page size depends on the real width, which is only known after layout. The listener acts
		// once it sees a nonzero width after onCreateView has finished, then removes itself so
		// later layouts do not rebuild the pages.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				float fragmentWidth = PagerFragment.this.getView().getWidth();
				if(fragmentWidth > 0 &&  PagerFragment.this.created)
				{
					PagerFragment.this.itemsPerPage(fragmentWidth);
					PagerFragment.this.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		// Hubs load only for a hubs code that is not null, empty or a single space; the
		// HubsController is created once and kept in AppDetails.
		if (AppDetails.hubsCode != null
				&& !AppDetails.hubsCode.equalsIgnoreCase("")
				&& !AppDetails.hubsCode.equalsIgnoreCase(" ")) {
			if (AppDetails.hubsController == null) {
				AppDetails.hubsController = new HubsController(
						AppDetails.baseURL, AppDetails.hubsCode);
			}
			
			// Loads when nothing is cached yet or a web reload was requested; the flag is cleared
			// first so the next view creation uses the cache.
			if (AppDetails.hubsController.count() == 0
					|| AppDetails.reloadFromWeb) {
				AppDetails.reloadFromWeb = false;

				spinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
				network = view.findViewById(R.id.networkPanel);

				retry = (Button) view.findViewById(R.id.btnHomeRetry);
				if (retry != null) {

					// Retry refreshes the libraries as well as re-running the hub load.
					retry.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AppDetails.evrelioController != null)
								AppDetails.evrelioController.refreshLibrariesAsync();
							loadHub();
						}

					});
				}

				loadHub();
			}
		}

		// A library refresh also shows the spinner.
		if(AppDetails.evrelioController != null && AppDetails.evrelioController.needsRefresh())
		{
			AppDetails.evrelioController.refreshLibrariesAsync();
			Log.i("DISSUECONTROLLER", "TASK LAUNCHED");
			spinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
			spinner.setVisibility(View.VISIBLE);
		}

		ImageView mImageView = (ImageView) view
				.findViewById(R.id.homescreen_background);

		// Only a tablet in landscape gets the landscape background; every other case uses the
		// portrait image.
		if (AppDetails.isTablet
				&& (AppDetails.landscape || !AppDetails.isTablet)) {
			mImageView.setImageResource(R.drawable.hs_background);
		}
		else
		{
			mImageView.setImageResource(R.drawable.hs_background_portrait);
		}

		created = true;

		return view;
	}

	public void hideSpinner() {
		BaseViewActivity.hideLogo();
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the spinner, hides the network panel left by an earlier failure and starts a new
	 * CategoryLoader. The spinner and panel are only looked up in onCreateView, so either may be
	 * null.
	 */
	private void loadHub() {
		if (spinner != null)
			spinner.setVisibility(View.VISIBLE);

		if (network != null)
			network.setVisibility(View.GONE);

		new CategoryLoader().execute();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		Log.i("PagerFragment", "OnViewCreated");

		// A background image takes precedence; the color is applied only when no image URI is set.
		if (AppDetails.backgroundImageUri != null && !AppDetails.backgroundImageUri.equalsIgnoreCase(""))
			AppDetails.setBackgroundImage(AppDetails.backgroundImageUri);
		else if(AppDetails.backgroundColor != null && !AppDetails.backgroundColor.equalsIgnoreCase(""))
			AppDetails.setBackgroundColor(AppDetails.backgroundColor);

	}
	
	/**
	 * Divides by xdpi over the default 160 dpi and rounds to a whole dp. It reads
	 * AppDetails.appContext rather than the context argument and returns 0 when that is null,
	 * which leads to zero items per row.
	 */
	public static float pixelsToDp(Context context, float pixels) {
		float dp;
		if (AppDetails.appContext == null) {
			dp = 0;
		} else {
			Resources r = AppDetails.appContext.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			dp = Math.round(pixels / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		}
		return dp;
	}

	private ViewPagerAdapter buildAdapter() {
		return new ViewPagerAdapter(getChildFragmentManager());
	}

	/**
	 * Runs the category fetch off the main thread with rotation paused. It returns 2 when there is
	 * no hubs code, -1 when there is no network, and otherwise the controller's own code.
	 */
	private class CategoryLoader extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			if (AppDetails.hubsCode == null
					|| AppDetails.hubsCode.equalsIgnoreCase("")
					|| AppDetails.hubsCode.equalsIgnoreCase(" "))
				return 2;
			if (!AppDetails.isNetworkAvailable())
				return -1;

			return AppDetails.hubsController.loadCategoriesForPublication();

		}

		@Override
		protected void onProgressUpdate(String... strings) {
		}

		@Override
		protected void onPreExecute() {
			AppDetails.baseViewController.pauseRotate();

		}

		@Override
		protected void onPostExecute(Integer result) {

			AppDetails.setBackgroundColor(AppDetails.backgroundColor);
			AppDetails.baseViewController.updateTextColors();

			// -1 reveals the network panel with its retry button and -2 shows a toast. 0 and 1
			// rebuild the pages. 2 or any other code only hides the spinner.
			switch (result) {
			case -1:
				network.setVisibility(View.VISIBLE);
				break;
			case -2:
				AppDetails.writeToast("Somthing went wrong, the hub failed to load");
				break;
			case 0:
				PagerFragment.this.pager.getAdapter().notifyDataSetChanged();
				break;
			case 1:
				AppDetails.pagerAdatper.notifyDataSetChanged();
				break;

			default:
				break;
			}
			if (spinner != null) {
				spinner.setVisibility(View.GONE);
			}

			//Get the first item of the home screen adapter and if its a hub jump into it.
			if (!AppDetails.pagerAdatper.pages.isEmpty()) {
				PagerHomeScreenGridFragment firstPage = AppDetails.pagerAdatper.pages
						.get(0);
				// Opens the sole category directly only when the first page holds exactly one and
				// there are no libraries to show alongside it.
				if (firstPage.categories.size() == 1) {
					HubsCategory category = firstPage.categories.get(0);
					if (AppDetails.evrelioController == null || AppDetails.evrelioController.libraries.size() == 0)
						firstPage.loadHubsArticleFragmentAsHub(category);
				}
			}

			// Rotation resumes here, matching the pause in onPreExecute.
			BaseViewActivity.hideLogo();
			AppDetails.baseViewController.continueRotate();

		}

	}
}
