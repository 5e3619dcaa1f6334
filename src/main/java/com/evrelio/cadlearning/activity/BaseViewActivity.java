/*
 * Sets up the app at each start or recreation, then drives its navigation. onCreate fills the
 * static AppDetails fields with device state and picks the tablet or phone layout, whose views
 * `find` looks up by the matching id. It then wires the side panel and the Home row, prepares the
 * memory and disk image caches and the library controller, and on a fresh launch only, it queues
 * ads, handles an app-scheme link and adds the PagerFragment. Navigation works on the visibility
 * of pagerPanel and webViewPanel together with the fragment back stack, and the home screen
 * returns when that stack empties. Other classes reach this instance through
 * AppDetails.baseViewController, which the static hideLogo also uses.
 */
package com.evrelio.cadlearning.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AdQueue;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.content.SimpleDiskCache;
import com.evrelio.cadlearning.fragments.PagerFragment;
import com.evrelio.cadlearning.helper.BaseSidePanelAdapter;
import com.evrelio.cadlearning.hubs.ui.HubsWebImageView;
import com.evrelio.cadlearning.tdi.TdiController;

import java.io.File;
import java.io.IOException;

/**
 * The start: fills the device state, builds the home screen with its side panel, and hosts the
 * article list, the readers and the web panel above it.
 */
public class BaseViewActivity extends FragmentActivity {

	/**
	 * Set to GONE while a fragment covers the home screen and back to VISIBLE when the back stack
	 * empties; the tests read it directly.
	 */
	public View pagerPanel;
	/**
	 * Only its X translation changes, through ExpandAnimation and CollapseAnimation.
	 */
	public View slidingPanel;
	public View webViewPanel;
	public ListView listView;
	private View menuPanel;
	private TextView menuTitle;
	private TextView homeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These statics outlive the activity, so each new onCreate, such as after a rotation,
		// points them at the new instance and configuration.
		AppDetails.appContext = getApplicationContext();
		AppDetails.baseViewController = this;
		AppDetails.config = getResources().getConfiguration();
		// The smallest width stays the same under rotation. For example, 599 gives a phone, 600 a
		// 7-inch tablet, and 720 or more a 10-inch tablet.
		int smallestWidth = AppDetails.config.smallestScreenWidthDp;
		AppDetails.isTablet = smallestWidth >= 600;
		AppDetails.is7inchTablet = smallestWidth >= 600 && smallestWidth < 720;
		AppDetails.is10inch = smallestWidth >= 720;
		// Read once per onCreate, so it is only current because a rotation recreates the activity.
		AppDetails.landscape = AppDetails.config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		AppDetails.isKindle = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
		// True only for MEDIA_MOUNTED; a read-only mount gives false.
		AppDetails.externalStorageWriteable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// Stays true until hideLogo clears it.
		AppDetails.firstLoad = true;

		// The layout chosen here decides which half of each id pair `find` uses below.
		setContentView(AppDetails.isTablet ? R.layout.tablet_baseview_fragment : R.layout.phone_baseview_fragment);
		pagerPanel = find(R.id.tablet_pagerPanel, R.id.pagerPanel);
		slidingPanel = find(R.id.tablet_slidingPanel, R.id.slidingPanel);
		webViewPanel = find(R.id.tablet_webViewPanel, R.id.webViewPanel);
		listView = (ListView) find(R.id.tablet_left_drawer, R.id.left_drawer);
		menuPanel = find(R.id.tablet_menuPanel, R.id.menuPanel);
		menuTitle = (TextView) find(R.id.tablet_menu_title, R.id.menu_title);
		homeText = (TextView) find(R.id.tablet_homeText, R.id.homeText);
		AppDetails.backgroundImage = (HubsWebImageView) find(R.id.tablet_backgroundImage, R.id.backgroundImage);

		// Kept static so that updateTextColors can refresh it later.
		AppDetails.sidePanelAdapter = new BaseSidePanelAdapter(this);
		listView.setAdapter(AppDetails.sidePanelAdapter);
		find(R.id.tablet_home_frame, R.id.home_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		// The null checks keep both caches across recreations. With LruCache's default size of one
		// per entry, this cache holds at most 50 drawables.
		if (AppDetails.cache == null)
			AppDetails.cache = new LruCache<String, BitmapDrawable>(50);
		if (AppDetails.diskCache == null) {
			try {
				// 10 * 1024 * 1024 = 10485760 bytes under cacheDir/images, with app version 1. On
				// an IOException diskCache stays null, and the next onCreate tries to open it
				// again.
				AppDetails.diskCache = SimpleDiskCache.open(new File(getCacheDir(), "images"), 1, 10 * 1024 * 1024);
			} catch (IOException e) {
				Log.e("BaseViewActivity", "No disk cache for images: " + e);
			}
		}

		// A controller already in memory is kept. Otherwise the one saved in library.ser is
		// restored, and a new one is made when nothing can be read.
		if (AppDetails.evrelioController == null) {
			AppDetails.evrelioController = AppDetails.restore(this);
			if (AppDetails.evrelioController == null)
				AppDetails.evrelioController = new TdiController();
		}
		// Runs on every onCreate, whether the controller was kept, restored or newly made.
		AppDetails.evrelioController.setNeedsRefresh();

		// savedInstanceState is null only on a fresh launch. On recreation the FragmentManager
		// restores the PagerFragment itself, so adding it again would stack a second one, and the
		// ads and the link would be handled twice.
		if (savedInstanceState == null) {
			if (AppDetails.isAdEnabled)
				new AdQueue(AppDetails.adsURL).loadAdsFromSource();

			// A link of the app's own scheme names a list of libraries to add
			String link = getIntent().getDataString();
			if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && link != null && link.startsWith(AppDetails.urlScheme))
				AppDetails.evrelioController.readOfflineXML(link, this, findViewById(android.R.id.content));

			AppDetails.pagerFragment = new PagerFragment();
			// Not added to the back stack, so back never removes the pager and onBackPressed
			// counts only what was opened above it.
			getSupportFragmentManager().beginTransaction().add(pagerPanel.getId(), AppDetails.pagerFragment).commit();
		}
	}

	/** The activity's views carry a tablet_ id in the tablet layout. */
	private View find(int tabletId, int phoneId) {
		// In the layout not chosen, the id is absent and findViewById returns null.
		return findViewById(AppDetails.isTablet ? tabletId : phoneId);
	}

	public void hideHomeScreen() {
		pagerPanel.setVisibility(View.GONE);
	}

	private void showHomeScreen() {
		pagerPanel.setVisibility(View.VISIBLE);
		// Returning home also closes any open web panel.
		hideWebPanel();
	}

	/** The side panel's Home row: everything opened from the home screen closes. */
	private void goHome() {
		// A null name with INCLUSIVE pops every entry, and it happens right away, so the screen is
		// empty before showHomeScreen runs.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The flag is cleared before the slide back, so a second goHome does not collapse again.
		if (AppDetails.isExpanded) {
			AppDetails.isExpanded = false;
			CollapseAnimation();
		}
		showHomeScreen();
	}

	/** Back closes one thing at a time; the home screen shows once nothing is left open. */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// With nothing on the stack, the default back handling leaves the activity.
		if (fm.getBackStackEntryCount() == 0) {
			super.onBackPressed();
			return;
		}
		// The immediate pop makes the count below already reflect the removal; an asynchronous
		// popBackStack would still report the old count.
		fm.popBackStackImmediate();
		if (fm.getBackStackEntryCount() == 0)
			showHomeScreen();
	}

	public void showWebPanel() {
		webViewPanel.setVisibility(View.VISIBLE);
		// The flag mirrors the panel's visibility for other code to read.
		AppDetails.showWebView = true;
	}

	public void hideWebPanel() {
		webViewPanel.setVisibility(View.GONE);
		AppDetails.showWebView = false;
	}

	public void pauseRotate() {
		// LOCKED holds the current orientation until continueRotate hands the choice back to the
		// system with UNSPECIFIED, so the two calls are used in pairs.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void continueRotate() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** Paints AppDetails.sidepanelTextColor, which the hub load may have changed. */
	public void updateTextColors() {
		// Must run on the UI thread, since it touches views.
		menuTitle.setTextColor(AppDetails.sidepanelTextColor);
		homeText.setTextColor(AppDetails.sidepanelTextColor);
		AppDetails.sidePanelAdapter.notifyDataSetChanged();
	}

	/** Phones: slides the article panel aside to show the side panel beneath it. */
	public void ExpandAnimation() {
		// The menu width is read at call time. Before layout it is 0 and nothing moves; with a 240
		// px menu, the panel slides 240 px to the right.
		slidingPanel.animate().translationX(menuPanel.getWidth());
	}

	public void CollapseAnimation() {
		slidingPanel.animate().translationX(0);
	}

	/** Hides the start splash once the first content is in. */
	public static void hideLogo() {
		// Cleared even when no activity exists, so a later start does not show the splash.
		AppDetails.firstLoad = false;
		BaseViewActivity activity = AppDetails.baseViewController;
		if (activity == null)
			return;
		activity.findViewById(R.id.Logo).setVisibility(View.GONE);
		activity.findViewById(R.id.poweredBy).setVisibility(View.GONE);
		activity.findViewById(R.id.companyName).setVisibility(View.GONE);
	}

	public void closeApp() {
		finish();
	}
}
