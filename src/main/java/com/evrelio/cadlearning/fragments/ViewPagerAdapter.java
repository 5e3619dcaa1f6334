/*
 * Supplies the home screen ViewPager with grid pages built from the shared hub categories, plus a
 * leading library tile when libraries exist. notifyDataSetChanged splits that combined list into
 * pages of AppDetails.ITEMS_PER_PAGE and resizes the dot indicator. setPrimaryItem and getItem
 * move the highlighted dot to the current position. Because getItemPosition always returns
 * POSITION_NONE, every change makes the pager discard and recreate all pages.
 */
package com.evrelio.cadlearning.fragments;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	FragmentManager fragmentManager;
	public ArrayList<PagerHomeScreenGridFragment> pages;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
		pages = new ArrayList<PagerHomeScreenGridFragment>();

	}

	public void reset() {
		pages.removeAll(pages);
	}

	/**
	 * Saved pager state is ignored, so pages always come from the pages list.
	 */
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (AppDetails.pagerFragment != null
				&& AppDetails.pagerFragment.indicator != null)
			if (AppDetails.pagerFragment.indicator.hasItems())
				AppDetails.pagerFragment.indicator.setSelected(position);

		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {

		Context context = AppDetails.appContext;

		// Pages are rebuilt only when there are hub categories or libraries; otherwise the
		// previous pages stay.
		if ((AppDetails.hubsController != null && AppDetails.hubsController
				.count() > 0)
				|| (AppDetails.evrelioController != null
						&& AppDetails.evrelioController.libraries.size() > 0)) {
			pages.removeAll(pages);
			int count = 0;
			ArrayList<HubsCategory> categories = new ArrayList<HubsCategory>();

			if (AppDetails.evrelioController != null
					&& AppDetails.evrelioController.libraries.size() > 0) {

				// The library tile uses type local_flipbook and hub id 000, which the grid pages
				// check in order to open library mode.
				HubsCategory library = new HubsCategory(context.getResources().getString(R.string.library), "l", "library", "#000000", "0","","","","","","", "", null, "threedissue://", "000", "local_flipbook", null);
				categories.add(library);

			}
			if (AppDetails.hubsController != null
					&& AppDetails.hubsController.getCategories().size() > 0) {
				categories.addAll(AppDetails.hubsController.getCategories());
			}

			ArrayList<HubsCategory> catsForPage = new ArrayList<HubsCategory>();

			for (int i = 0; i < categories.size(); i++) {
				HubsCategory cat = categories.get(i);

				catsForPage.add(cat);
				count++;
				// A page closes when it reaches ITEMS_PER_PAGE or at the last category. With 9 per
				// page, 20 categories give pages of 9, 9 and 2. With 0 per page, each category
				// gets its own page.
				if (count >= AppDetails.ITEMS_PER_PAGE || i == (categories.size() - 1)) {
					count = 0;

					PagerHomeScreenGridFragment page = PagerHomeScreenGridFragment
							.newInstance((pages.size() - 1), catsForPage,
									AppDetails.ITEMS_PER_ROW);
					pages.add(page);
					catsForPage = new ArrayList<HubsCategory>();
				}

			}
		}
		// Relies on AppDetails.pagerFragment having been set, which itemsPerPage does.
		if (AppDetails.pagerFragment.indicator != null)
			AppDetails.pagerFragment.indicator.setDots(pages.size());

		Log.d("ViewPagerAdapter", "Did finish notify");
		super.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {

		// Syncs the indicator to the requested position, then returns the prebuilt page for that
		// position.
		if (AppDetails.pagerFragment.indicator != null) {
			if (AppDetails.pagerFragment.indicator.hasItems())
				AppDetails.pagerFragment.indicator.setSelected(position);

		}
		return pages.get(position);
	}
}
