/*
 * Feeds the side-panel list from its own objects list rather than ArrayAdapter's internal one,
 * which is why getCount is overridden. reload copies a new list in and resets highlight state.
 * getView binds each row's title, its icon or capital letter, and a click listener that sends the
 * row's item to AppDetails.hubsArticleFragment.scrollToCategory. The highlightCell overloads find
 * an item's row among the children of AppDetails.baseViewController.listView, paint it, and
 * restore the background of the row painted before. Rows scrolled off screen are not children, so
 * highlighting only reaches rows that are currently laid out.
 */
package com.evrelio.cadlearning.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsCategory;
import com.evrelio.cadlearning.hubs.HubsCategoryInterface;
import com.evrelio.cadlearning.tdi.TdiPublication;

import java.util.ArrayList;
import java.util.Locale;

public class BaseSidePanelAdapter extends ArrayAdapter<HubsCategory>
{
	/**
	 * The one row highlightCell painted last, kept so the next highlight can restore its
	 * background; reload drops it because rows get rebound.
	 */
	private View lastHighlightedView;

	/**
	 * Default row background, fully transparent, used to restore a row that loses the highlight.
	 */
	private int backgroundColor = Color.parseColor("#00FFFFFF");
	public TextView rtxt;
	/**
	 * Reassigned in each getView call to the WebView of the row just bound.
	 */
	public WebView mLImage;

	Context mContext;

	int textViewResourceId;

	/**
	 * Backing list for every position lookup; null until the first reload, during which time
	 * getCount reports 0.
	 */
	public ArrayList<HubsCategoryInterface> objects;

	public BaseSidePanelAdapter(Context context)
	{
		// Only the row layout is passed up, so ArrayAdapter's internal list stays empty and all
		// data lives in objects.
		super(context, R.layout.sidepanel_row);
		mContext = context;
	}

	/**
	 * Returns true only when the item's row is on screen and was painted with the category's
	 * colorString; otherwise no row is painted and false is returned.
	 */
	public boolean highlightCell(HubsCategory cat)
	{
		boolean wasHighLighted = false;
		
		if (getCount() != 0)
		{
			// indexOf matches by equals; an item not in objects gives -1.
			int wantedPosition = objects.indexOf(cat);

			try
			{
				// Header rows take list positions before the data, so they are subtracted to turn
				// the first visible position into a data index. Example: first visible position 8
				// with one header gives 7, so data item 10 is child 3.
				int firstPosition = AppDetails.baseViewController.listView.getFirstVisiblePosition()
						- AppDetails.baseViewController.listView.getHeaderViewsCount(); // This is the same as child #0
				int wantedChild = wantedPosition - firstPosition;
				// Say, first visible position is 8, you want position 10, wantedChild will now be 2
				// So that means your view is child #2 in the ViewGroup:
				if (wantedChild < 0 || wantedChild >= AppDetails.baseViewController.listView.getChildCount())
				{
					// Row is not currently visible
				}
				else
				{
					// Could also check if wantedPosition is between listView.getFirstVisiblePosition() and
					// listView.getLastVisiblePosition() instead.

					View view = AppDetails.baseViewController.listView.getChildAt(wantedChild);
					// The old row is restored before the new one is painted, so only one row
					// carries this adapter's highlight at a time.
					if (lastHighlightedView != null)
					{
						lastHighlightedView.setBackgroundColor(backgroundColor);
					}
					// parseColor throws IllegalArgumentException on a malformed colorString; the
					// catch below logs it and false is returned.
					view.setBackgroundColor(Color.parseColor(cat.colorString));
					lastHighlightedView = view;
					wasHighLighted = true;
				}
			}
			catch (Exception e)
			{
				// Any failure, such as a null list view or a bad colour string, is logged and
				// leaves wasHighLighted false.
				Log.w("Problem highlighting item", e.toString());
			}
		}

		return wasHighLighted;
	}
	/**
	 * Same row lookup as the HubsCategory overload, but the row is painted a fixed colour instead
	 * of a per-item one.
	 */
	public boolean highlightCell(TdiPublication cat)
	{
		boolean wasHighLighted = false;
		
		if (getCount() != 0)
		{
			// The publication is looked up in a list of HubsCategoryInterface, so it is found only
			// if some element equals it.
			int wantedPosition = objects.indexOf(cat);

			try
			{
				int firstPosition = AppDetails.baseViewController.listView.getFirstVisiblePosition()
						- AppDetails.baseViewController.listView.getHeaderViewsCount(); // This is the same as child #0
				int wantedChild = wantedPosition - firstPosition;
				// Say, first visible position is 8, you want position 10, wantedChild will now be 2
				// So that means your view is child #2 in the ViewGroup:
				if (wantedChild < 0 || wantedChild >= AppDetails.baseViewController.listView.getChildCount())
				{
					// Row is not currently visible
				}
				else
				{
					// Could also check if wantedPosition is between listView.getFirstVisiblePosition() and
					// listView.getLastVisiblePosition() instead.

					View view = AppDetails.baseViewController.listView.getChildAt(wantedChild);
					if (lastHighlightedView != null)
					{
						lastHighlightedView.setBackgroundColor(backgroundColor);
					}
					view.setBackgroundColor(Color.parseColor("#80000000"));
					lastHighlightedView = view;
					wasHighLighted = true;
				}
			}
			catch (Exception e)
			{
				Log.w("Problem highlighting item", e.toString());
			}
		}

		return wasHighLighted;
	}

	/**
	 * Copies obj element by element into the existing list, or a new one on the first call, so
	 * later changes to the caller's list don't reach the adapter; a null obj throws from the loop.
	 * notifyDataSetChanged then makes the list rebind its rows through getView.
	 */
	public void reload(ArrayList<HubsCategoryInterface> obj)
	{
		// Cleared because after the rebind the remembered view may be showing a different item.
		lastHighlightedView = null;

		if (objects != null)
		{
			objects.clear();
		}
		else
		{
			objects = new ArrayList<HubsCategoryInterface>();
		}

		for (HubsCategoryInterface c : obj)
		{
			objects.add(c);
		}
		notifyDataSetChanged();
	}

	/**
	 * The row tag is set in getView, so the click position always matches the item last bound to
	 * the row. Library rows (TdiPublication) scroll to their publication the same way.
	 */
	View.OnClickListener tileListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;

			final HubsCategoryInterface cat = objects.get(position);
			// The bound item itself, category or publication, goes to the article fragment.
			AppDetails.hubsArticleFragment.scrollToCategory(cat);
		}
	};

	/**
	 * Caches a row's child views, found once at inflation, plus the data position last bound to
	 * it; stored as the row's tag.
	 */
	public static class ViewHolder
	{
		public TextView displayItem;
		public WebView imgItem;
		public TextView letterItem;
		public int position;

		public ViewHolder()
		{
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// position indexes objects directly, matching getCount.
		HubsCategoryInterface item = objects.get(position);

		View view = convertView;
		ViewHolder holder = null;

		// html1 and html2 wrap an image file name in a page that centres a square, full-width
		// image on a transparent background; the name goes inside the img src attribute between
		// them.
		String html1 = "<html> <style> \r\n body{bakground-color:transparent;} .placer { display: table; position: absolute; height: 100%; width: 100%; } body{margin:0;align:center;}\r\n div.wrapper{display: table-cell; vertical-align: middle;margin-left:auto; margin-right:auto; width:100%;}\r\n div.outer{float: middle;position: relative; width:100% margin-left:auto; margin-right:auto; max-width:100% !important;}\r\n div.outer:before{ content: ''; display: block; padding-top: 100%;} \r\n div.inner{padding:0;position:absolute; top: 0;left: 0;bottom: 0;right: 0; background-color:transparent; margin-left:auto; margin-right:auto; width:100%;} </style> \r\n<body> \r\n<div class='placer'>\r\n<div class='wrapper'>\r\n<div class='outer'> \r\n<div class='inner'><img src=\"\r\n";
		String html2 = "\"  style='width:100%; height:100%; max-width:100% !important; max-height:100% !important;'/></div>\r\n  </div>\r\n </div>\r\n  </div>\r\n </body>\r\n</html>";
		// Base URL for the wrapped pages, so the bare file name in src resolves against the app's
		// drawable resources.
		String baseUrl = "file:///android_res/drawable/";

		// A new row is inflated and its views looked up once; a recycled row brings its holder
		// back through the tag set at the end of this method.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.sidepanel_row, parent, false);

			holder = new ViewHolder();
			holder.displayItem = (TextView) view.findViewById(R.id.menuListTitle);
			holder.imgItem = (WebView) view.findViewById(R.id.menuListImage);
			holder.letterItem = (TextView) view.findViewById(R.id.textIcon);
			// On API levels before KitKat the icon WebView is put on a software layer before its
			// background is made transparent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				holder.imgItem.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			holder.imgItem.setBackgroundColor(Color.TRANSPARENT);

			// Fonts are set only at inflation; recycled rows keep them.
			AppDetails.setFont(holder.displayItem, "Roboto-Regular");
			AppDetails.setFont(holder.letterItem, "Roboto-Black");
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		mLImage = (WebView) view.findViewById(R.id.menuListImage);
		// Rows with an empty category ID skip every icon lookup and show the letter.
		if (!item.getCategoryID().contentEquals(""))
		{
			String Cid = item.getCategoryID();
			// Icon lookup order: AppDetails.getIcon, then getSPIcon, then a built-in image chosen
			// by title, then the capital letter.
			if(AppDetails.getIcon(Cid) != null)
			{
				String  html = AppDetails.getIcon(Cid);
				String mime = "text/html";
				String encoding = "utf-8";			
				// getIcon's HTML resolves against the app's assets folder, while getSPIcon's below
				// uses the drawable base URL.
				holder.imgItem.loadDataWithBaseURL("file:///android_asset/", html, mime, encoding, null);
				// Each branch sets both visibilities because a recycled row may still show the
				// other form.
				holder.imgItem.setVisibility(View.VISIBLE);
				holder.letterItem.setVisibility(View.INVISIBLE);
			}
			else if(AppDetails.getSPIcon(Cid) != null)
			{
				String  html =AppDetails.getSPIcon(Cid);
				String mime = "text/html";
				String encoding = "utf-8";			
				holder.imgItem.loadDataWithBaseURL(baseUrl, html, mime, encoding, null);
				holder.imgItem.setVisibility(View.VISIBLE);
				holder.letterItem.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Titles compare case-insensitively, so "YouTube" matches "youtube" and loads
				// videos_icon.png. Several titles share an image: vimeo with youtube, and flickr,
				// slideshare and instagram with pictures_icon.png.
				if (item.getTitle().equalsIgnoreCase("Industry News"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "industry_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("ebooks"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "ebooks_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("News"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "news_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("Tutorials"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "tutorials_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("Knowledge Base"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "knowledge_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("twitter"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "twitter_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("facebook"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "facebook_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("youtube"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "videos_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("vimeo"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "videos_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("flickr"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "pictures_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("tumblr"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "tm_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}

				else if (item.getTitle().equalsIgnoreCase("google"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "gl_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}

				else if (item.getTitle().equalsIgnoreCase("slideshare"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "pictures_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("local_flipbook"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "flipbooks_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("flipbook"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "flipbooks_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else if (item.getTitle().equalsIgnoreCase("instagram"))
				{
					holder.imgItem.loadDataWithBaseURL(baseUrl, html1 + "pictures_icon.png" + html2, "text/html", "utf-8", "");
					holder.imgItem.setVisibility(View.VISIBLE);
					holder.letterItem.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.imgItem.setVisibility(View.INVISIBLE);
					holder.letterItem.setVisibility(View.VISIBLE);
					// Falls back to the item's capital letter, upper-cased in the default locale.
					holder.letterItem.setText(item.getCapitalLetter().toUpperCase(Locale.getDefault()));
				}
			}			
		}
		else
		{
			holder.imgItem.setVisibility(View.INVISIBLE);
			holder.letterItem.setVisibility(View.VISIBLE);
			holder.letterItem.setText(item.getCapitalLetter().toUpperCase(Locale.getDefault()));
		}

		// Text colours are read on every bind so recycled rows pick up the current
		// AppDetails.sidepanelTextColor.
		holder.displayItem.setTextColor(AppDetails.sidepanelTextColor);
		holder.letterItem.setTextColor(AppDetails.sidepanelTextColor);
		
		holder.displayItem.setText(item.getTitle());

		// Stored with the tag so tileListener maps a tap back to this item's position in objects.
		holder.position = position;

		view.setTag(holder);
		view.setOnClickListener(tileListener);
		
		// A backgroundColor of -1 is replaced with the row's drawing-cache background colour.
		if (backgroundColor == -1)
		{
			backgroundColor = view.getDrawingCacheBackgroundColor();
		}

		// Applied to every bound row, which also clears any highlight a recycled row still
		// carried.
		view.setBackgroundColor(backgroundColor);

		return view;
	}

	/**
	 * Loads the circle drawable and recolours it flat: two equal gradient stops on Jelly Bean and
	 * later, setColor before. mutate() gives this instance its own state so other users of the
	 * resource keep their colour. Any exception, such as the resource not being a
	 * GradientDrawable, yields null.
	 */
	@SuppressLint("NewApi")
	private GradientDrawable getCircleWithColor(Resources resources, int color)
	{
		GradientDrawable gradDrawable;
		try
		{
			gradDrawable = (GradientDrawable) resources.getDrawable(R.drawable.circle);
			gradDrawable.mutate();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				gradDrawable.setColors(new int[] { color, color });
			}
			else
			{
				gradDrawable.setColor(color);
			}
		}
		catch (Exception e)
		{
			gradDrawable = null;
		}

		return gradDrawable;

	}

	/**
	 * Reads objects, so the list shows nothing until reload has been called.
	 */
	@Override
	public int getCount()
	{
		if (objects == null)
		{
			return 0;
		}
		else
		{
			return objects.size();
		}
	}
	
	

}
