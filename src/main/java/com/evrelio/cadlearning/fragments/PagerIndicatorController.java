/*
 * Draws the pager's page dots inside a given LinearLayout. It keeps a list of Dot holders parallel
 * to the layout's children, each inflated from the pageindicator layout. To mark the current page,
 * it swaps an active or inactive drawable on each dot's image, and lastSelected records which dot
 * is lit so a move changes only two images. The pager fragment and adapter set the dot count, and
 * the adapter moves the highlight as pages change.
 */
package com.evrelio.cadlearning.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;

import java.util.ArrayList;

public class PagerIndicatorController {

	private ArrayList<Dot> dots;
	private LinearLayout layout;
	private LayoutInflater inflater;
	private Drawable activeImage;
	private Drawable inActiveImage;
	/**
	 * -1 means no dot is lit; every rebuild resets it to that.
	 */
	private int lastSelected = -1;

	private class Dot {
		public View view;
		public ImageView image;
		public FrameLayout frame;

		public Dot() {
		}
	}
	
	/**
	 * Builds numDots dots at once and always uses the light dot images, whereas the other
	 * constructor picks dark images when AppDetails.iDark is set.
	 */
	public PagerIndicatorController (int numDots, LinearLayout l) {
		
		if(l == null)
		{
			throw new NullPointerException("Layout cannot be null");
		}
		
		layout = l;		
		layout.removeAllViews();
		dots = new ArrayList<Dot>();
		inflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = layout.getResources();
		activeImage = resources.getDrawable(R.drawable.activedot);
		inActiveImage = resources.getDrawable(R.drawable.inactivedot);
		
		for(int i = 0; i < numDots; i++)
		{
			addDot();
		}
		
	}
	
	/**
	 * Starts with no dots and picks dark or light images from AppDetails.iDark; setDots must run
	 * before any dot can be highlighted.
	 */
	public PagerIndicatorController (LinearLayout l) {
		
		if(l == null)
		{
			throw new NullPointerException("Layout cannot be null");
		}
		
		layout = l;
		inflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.removeAllViews();
		Resources resources = layout.getResources();
		
		if(AppDetails.iDark){
			activeImage = resources.getDrawable(R.drawable.activedot_dk);
			inActiveImage = resources.getDrawable(R.drawable.inactivedot_dk);
		} 
		else {
			activeImage = resources.getDrawable(R.drawable.activedot);
			inActiveImage = resources.getDrawable(R.drawable.inactivedot);
		}

		dots = new ArrayList<Dot>();
	}
	
	/**
	 * Sets the given number of dots and highlights the selected.
	 * @param num
	 * @param selected
	 */
	public void setDots(int num, int selected) {
		// Rebuilding clears the dots and the selection, so the selected dot is highlighted again.
		dots.removeAll(dots);
		layout.removeAllViews();
		lastSelected = -1;
		
		// A selected index at or past num raises an exception before any dot is added, after the
		// old dots have already been cleared.
		if(selected >= num)
			throw new NullPointerException("Selected index cannot be greater than the number of dots");
		
		for(int i = 0; i < num; i++)
		{
			addDot();
			// The highlight is applied right after that dot is added, so the bounds check in
			// highlightDot passes.
			if(i == selected)
			{
				highlightDot(selected);
			}
		}
		// A single dot hides the strip but keeps its space; with zero or several dots, a hidden
		// strip is made visible again.
		if(num == 1)
			layout.setVisibility(View.INVISIBLE);
		else if(layout.getVisibility() == View.INVISIBLE)
			layout.setVisibility(View.VISIBLE);
		
	}
	
	public void setSelected(int index) {
		
		highlightDot(index);
		
	}
	
	/**
	 * Rebuilds without lighting any dot; the highlight comes later through setSelected.
	 */
	public void setDots(int num) {
		dots.removeAll(dots);
		layout.removeAllViews();
		lastSelected = -1;
		
		
		for(int i = 0; i < num; i++)
		{
			addDot();
		}
		
		if(num == 1)
			layout.setVisibility(View.INVISIBLE);
		else if(layout.getVisibility() == View.INVISIBLE)
			layout.setVisibility(View.VISIBLE);
	}

	public Boolean hasItems()
	{
		return (dots.size() > 0);
	}
	
	/**
	 * Adds a dot to the end of the indicator.
	 */
	private void addDot() {
		
		Log.i("Pager Indicator","adding dot");
		if(layout == null)
		{
			throw new NullPointerException("Layout cannot be null");
		}
		
		Dot dot = new Dot(); 
	
		dot.view = inflater.inflate(R.layout.pageindicator, layout, false);
		dot.frame = (FrameLayout) dot.view.findViewById(R.id.indicatorFrame);

		dot.image = (ImageView) dot.frame.findViewById(R.id.dot_image);
		dots.add(dot);
		
		layout.addView(dot.view);
	}
	
	/**
	 * Highlights the dot at the specified index
	 * @param index
	 */
	private void highlightDot(int index) {
		
		// An index at or past the dot count raises an exception.
		if(index >= dots.size())
			throw new NullPointerException("Index of Dot is larger than the number of dots in the view");
		
		// Re-selecting the current dot does nothing.
		if(index == lastSelected)
			return;
		
		// The previously lit dot is dimmed only while its index is still in range.
		if(lastSelected > -1 && lastSelected < dots.size())
			dots.get(lastSelected).image.setImageDrawable(inActiveImage);
		
		Dot dot = dots.get(index);
		dot.image.setImageDrawable(activeImage);
		lastSelected = index;
		
	}

}
