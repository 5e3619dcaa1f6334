/*
 * Shows one page of the home screen as a grid of category tiles. The pager adapter builds each
 * page through newInstance, which puts the page number, column count and category list into the
 * arguments and also sets the list field directly. onCreate reads these values back and
 * onCreateView binds them to a HomeScreenAdapter. Tapping a tile opens the shared
 * HubsArticleViewFragment kept in AppDetails, either in library mode for the built-in library tile
 * or in hub mode scrolled to the chosen category.
 */
package com.evrelio.cadlearning.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsCategory;
import com.evrelio.cadlearning.hubs.ui.HubsArticleViewFragment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class PagerHomeScreenGridFragment extends Fragment {

	int mNum;
	GridView gridView;
	HomeScreenAdapter adapter;
	String hubsCode;
	public ArrayList<HubsCategory> categories;
	int numColumns;

	/**
	 * Create a new instance of PagerHomeScreenGridFragment, providing "num" as an argument.
	 */
	static PagerHomeScreenGridFragment newInstance(int num,
			ArrayList<HubsCategory> categories, int columns) {
		PagerHomeScreenGridFragment f = new PagerHomeScreenGridFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// Negative numbers become 0; the adapter passes one less than its current page count, so
		// the first page's -1 is stored as 0.
		args.putInt("num", num < 0 ? 0 : num);
		args.putInt("columns", columns);
		args.putSerializable("categories", categories);
		f.setArguments(args);
		// Callers read the categories of a page before the pager has created it
		f.categories = categories;

		return f;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, the page number defaults to 1 and the column count to 1.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;

		Serializable s = null;
		if (getArguments() != null)
			s = getArguments().getSerializable("categories");

		// Categories are taken from the arguments only when they are exactly an ArrayList;
		// otherwise the field set in newInstance is kept, or an empty list is used.
		if (s.getClass() == ArrayList.class) {
			categories = (ArrayList<HubsCategory>) s;
		}
		if (categories == null)
			categories = new ArrayList<HubsCategory>();
		
		numColumns = getArguments() != null ? getArguments().getInt("columns") : 1;

		Log.d("Grid Fragment", "onCreate");
	}

	/**
	 * Saves nothing and does not call the base method.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Drop the child fragment manager so a stale one is not reused after re-attaching.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// A missing field or a refused access is rethrown as a RuntimeException.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the grid of categories shown on this page.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (savedInstanceState != null)
			view = super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.baseview_hubs_pager_grid_frag,
					container, false);
		}

		gridView = (GridView) view.findViewById(R.id.pager_grid_view);

		gridView.setNumColumns(numColumns);
		Log.i("Pager grid fragment", "number of colums set to: " + numColumns);
			
		// The adapter is made once per fragment and reused when the view is recreated, so it keeps
		// showing the same categories list.
		if (adapter == null) {
			
			adapter = new HomeScreenAdapter(gridView.getContext(), categories);
			Log.i("PagerHomeScreenGridFragment","Created adapter for grid with " + categories.size() + "categories");
			
		}
		if(gridView.getAdapter() == null) {
			gridView.setAdapter(adapter);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HubsCategory category = categories.get(position);
			
				
				// The library tile is recognised by type local_flipbook and hub id 000, the values
				// the pager adapter gives its library entry.
				if(category.getType().equalsIgnoreCase("local_flipbook") && category.hubId.equalsIgnoreCase("000"))
				{
					loadHubsArticleFragmentAsEvrelio();
				}
				else
				{
					loadHubsArticleFragmentAsHub(category);
				}

				Log.d("Grid Click!", "Grid Item was Clicked!");

			}

		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	
	}
	
	/**
	 * Shares one article fragment through AppDetails. popBackStackImmediate with flags 0 pops back
	 * to the entry named hubs and keeps it, returning true when that entry exists. Only when it
	 * does not exist is the fragment added under the hubs tag and pushed. A fragment that has
	 * loaded and is not in flipbook mode just scrolls to the category; otherwise it is first
	 * switched to hub mode.
	 */
	public void loadHubsArticleFragmentAsHub(HubsCategory category) {
		if(AppDetails.hubsArticleFragment == null) {
			AppDetails.hubsArticleFragment = new HubsArticleViewFragment();
		}
		
		
		boolean fragmentPopped = AppDetails.baseViewController.getSupportFragmentManager().popBackStackImmediate ("hubs", 0);
		 
		if (!fragmentPopped){ //fragment not in back stack, create it.
			FragmentTransaction ft = AppDetails.baseViewController.getSupportFragmentManager().beginTransaction();

			ft.setCustomAnimations(R.animator.slide_in, R.animator.slide_out_left);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			// Tablets host the article view in their own sliding panel
			if(AppDetails.isTablet == true)
				ft.add(R.id.tablet_slidingPanel, AppDetails.hubsArticleFragment, "hubs");
			else
				ft.add(R.id.slidingPanel, AppDetails.hubsArticleFragment, "hubs");
			
			ft.addToBackStack("hubs");
			ft.commit();

		}
		
		// The home screen is hidden whether the fragment was popped back or newly added.
		AppDetails.baseViewController.hideHomeScreen();
		
		if ((!AppDetails.hubsArticleFragment.flipbookMode) && (AppDetails.hubsArticleFragment.hasLoaded())) {
			AppDetails.hubsArticleFragment.setCategoryForScroll(category);
		} else {
			AppDetails.hubsArticleFragment.switchToHubMode(category);
			AppDetails.hubsArticleFragment.setCategoryForScroll(category);
		}
	}
	
	/**
	 * Opens the same shared article fragment in library mode. Unlike the hub path it uses replace,
	 * so any fragment already in the panel is removed before this one goes in.
	 */
	public void loadHubsArticleFragmentAsEvrelio() {
		
		if(AppDetails.hubsArticleFragment == null) {
			AppDetails.hubsArticleFragment = new HubsArticleViewFragment();
		}
		
		
		boolean fragmentPopped = AppDetails.baseViewController.getSupportFragmentManager().popBackStackImmediate ("hubs", 0);

		 
		if (!fragmentPopped){ //fragment not in back stack, create it.
			FragmentTransaction ft = AppDetails.baseViewController.getSupportFragmentManager().beginTransaction();

			ft.setCustomAnimations(R.animator.slide_in, R.animator.slide_out_left);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			// Tablets host the article view in their own sliding panel
			if(AppDetails.isTablet == true)
				ft.replace(R.id.tablet_slidingPanel, AppDetails.hubsArticleFragment, "hubs");
			else
				ft.replace(R.id.slidingPanel, AppDetails.hubsArticleFragment, "hubs");
			
			ft.addToBackStack("hubs");
			ft.commit();

		}
		
		AppDetails.baseViewController.hideHomeScreen();
		AppDetails.hubsArticleFragment.switchToEvrelioMode();
	}

}
