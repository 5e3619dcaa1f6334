/*
 * Builds the cells of a grid of hub articles, one cell per list entry, with a layout chosen by
 * each article's content type. getView settles the content type and hands off to one of the
 * layoutFor methods. It then fills the shared parts: fonts, plus either the web image or an HTML
 * summary. Each layoutFor method reuses a recycled cell only when the ViewHolder in its tag
 * records the same content type and, where a type has image and no-image variants, the same image
 * presence; otherwise it inflates a fresh layout. update replaces the article list, category and
 * grid, and a tap on a cell passes that cell's article to the article fragment held in AppDetails.
 */
package com.evrelio.cadlearning.hubs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsArticle;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This class implements the adapter for the grids that contain multiple cells of
 * articles, in multiple types (text articles, facebook posts, twitter posts, instagram,
 * etc etc)
 *
 */
public class HubsArticlesAdapter extends ArrayAdapter<HubsArticle> {

	/**
	 * Backing list read by getCount and getView. update swaps this reference, and because getCount
	 * is overridden to use it, the grid follows the new list rather than the one handed to
	 * ArrayAdapter's constructor.
	 */
	private ArrayList<HubsArticle> articles;
	
	// category shown by this grid
	private HubsCategory category;
	/**
	 * Category title kept next to category; the constructor and update always set both together.
	 * It is written into the header of article and flipbook cells when their layout has a header
	 * view.
	 */
	private String thisCat;
	
	/**
	 * Fetched once in the constructor from the context's LAYOUT_INFLATER_SERVICE and used by every
	 * layoutFor method. Cells are inflated with the grid as parent but with attachToRoot false,
	 * because the grid attaches the returned view itself.
	 */
	private LayoutInflater inflater;
	/**
	 * The grid this adapter feeds. The cast means the GridView passed in must be a
	 * NonScrollableGridView, or a ClassCastException is thrown. It gets the click listener in both
	 * the constructor and update.
	 */
	private NonScrollableGridView containerGrid;
	
	/**
	 * ArrayAdapter's own view inflation never runs, because getView is overridden without calling
	 * super. The category must be non-null, since its title is read straight away.
	 */
	public HubsArticlesAdapter(Context mContext, ArrayList<HubsArticle> articles, GridView gridView,
			HubsCategory c) {
		super(mContext, R.id.hubs_article_grid, articles);
		this.articles = articles;
		this.category = c;
		this.thisCat = category.getTitle();
		containerGrid = (NonScrollableGridView) gridView;
		// Field initializers run after super returns and before this line, so clickListener is
		// already assigned when it is attached.
		containerGrid.setOnItemClickListener(clickListener);
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	// Update the data, category and grid reference of this adapter
	public void update(Context c, ArrayList<HubsArticle> articles, GridView gridView, int w, HubsCategory cat) {
		// The category and its title are swapped first, then the list and grid.
		// notifyDataSetChanged runs last so that the grid's redraw calls getCount and getView
		// against the new list and category.
		this.category = cat;
		this.thisCat = category.getTitle();
		this.articles = articles;
		containerGrid = (NonScrollableGridView) gridView;
		containerGrid.setOnItemClickListener(clickListener);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The grid asks for this count to know how many cells to request; an empty list gives
		// zero, and no cell is requested.
		return articles.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/* View view is the 'cell view'
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final HubsArticle articleForCell = articles.get(position);
		// Cancel any running image loads
		if (convertView != null) {
			// A recycled cell carries the ViewHolder of the article it showed last. Stopping its
			// image view's load keeps a late download for that article from appearing in a cell
			// now bound to a different one. A tagless cell gets a new holder whose image is null,
			// so nothing is cancelled.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) 
				holder = new ViewHolder();
			if (holder.image != null) {
				holder.image.cancel();
			} 
		}

		// A missing content type is filled in and written back to the article, so later getView
		// calls for it skip this step. The category's own type wins unless it is null or "mixed":
		// under a category of type "youtube" the article becomes "youtube", and under "mixed" it
		// becomes "articles".
		if (articleForCell == null || articleForCell.contentType == null) {
            Log.e("Hubs Articles Adapter", "Problem with article");
			if (articleForCell.contentType == null) {
                // Check category type first
                if (category.type != null && !category.type.equalsIgnoreCase("mixed")) {
                    articleForCell.contentType = category.type;
                } else {
                    articleForCell.contentType = "articles";
                } 

			}
		}
		
		View cell;
		
		// Type names are matched case-insensitively, so "Twitter" and "twitter" pick the same
		// layout; "email" shares the general article layout with "articles".
		if (articleForCell.contentType.equalsIgnoreCase("articles")) {
			cell = layoutForArticles(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("trending")) {
			cell = layoutForTrendingArticle(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("twitter")) {
			cell = layoutForTwitter(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("facebook")) {
			cell = layoutForFacebook(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("vimeo")) {
			cell = layoutForVimeo(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("flickr")) {
			cell = layoutForFlickr(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("instagram")) {
			cell = layoutForInstagram(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("tumblr")) {
			cell = layoutForTumblr(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("youtube")) {
			cell = layoutForYoutube(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("slideshare")) {
			cell = layoutForSlideShare(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("google")) {
			cell = layoutForGooglePlus(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("flipbook")) {
			cell = layoutForFlipbook(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("email")) {
			cell = layoutForArticles(articleForCell, convertView, parent);
		} else if (articleForCell.contentType.equalsIgnoreCase("google-alerts")) {
			cell = layoutForAlerts(articleForCell, convertView, parent);					
		} else {
			// unknown content types show as plain articles
			cell = layoutForArticles(articleForCell, convertView, parent);
		}
		
		// Every layoutFor method stores its ViewHolder in the cell's tag before returning, so the
		// holder is found here. Setting article at this point covers all types, and the click
		// listener reads it back from this same tag.
		ViewHolder holder = (ViewHolder) cell.getTag();
		holder.article = articleForCell;
		
		// apply fonts here
		if (holder.fontsSet == false) {
			holder.fontsSet = true;
			AppDetails.setFont(holder.articleSummary,"Arimo-Regular"); 
			AppDetails.setFont(holder.articleTitle,"Arimo-Regular");
			AppDetails.setFont(holder.articleUrl, "Roboto-Regular");
			AppDetails.setFont(holder.header,"Roboto-Black");
		}
		
		// Any exception from the image or summary steps is printed and the cell is still returned,
		// so one article's data does not stop the grid from drawing.
		try {
			// An image counts as present only when the holder has an image view and imageURL is
			// neither empty nor the literal text "null", compared case-insensitively.
			if (holder.image != null && holder.article != null && !holder.article.imageURL.equalsIgnoreCase("null") &&
					!holder.article.imageURL.equalsIgnoreCase("")) {
				// There is a valid image!
				holder.image.setVisibility(View.VISIBLE);
				// set the placeholder if there's no image there yet
				// ... add the image
				if (holder.image.imageSet() == false)
					holder.image.setPlaceholderImage(R.drawable.loading);
								
				// The URL passed to the image view comes from getImageURI(), not from the imageURL
				// string tested above.
				holder.image.setImageUrl(holder.article.getImageURI().toString(), false, holder.article.getTitle());
			} else {
				
				// Without an image, a reused image view is hidden and the summary view shows the
				// summary rendered as HTML, or the title when the summary is empty.
				if (holder.image != null)
					holder.image.setVisibility(View.GONE);
				if (holder != null && holder.article != null)
				{
					if (holder.articleSummary != null && holder.article.getSummary() != null && !holder.article.getSummary().equalsIgnoreCase("") ) {
						holder.articleSummary.setText(Html.fromHtml(holder.article.getSummary()));
					} else {
						if (holder.articleSummary != null)
							holder.articleSummary.setText(Html.fromHtml(holder.article.getTitle()));
					}	
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return cell;
	}
	/**
	 *  Handle clicks on grid  
	 **/
	private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		// Runs for taps on any cell of containerGrid. The position is only logged; the article
		// comes from the tapped view's tag, which getView keeps in step with the article the cell
		// currently shows.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			Log.d("cell","tap on item with pos: "+position);
			
			// Pass through to parent
			ViewHolder holder = (ViewHolder) v.getTag();
			// AppDetails.hubsArticleFragment is a static reference that must be set before a cell
			// is tapped. It receives the article last bound to this view.
			AppDetails.hubsArticleFragment.loadArticle(holder.article);
		}
	};

	/**
	 * Caches a cell's child views so rebinding avoids findViewById. contentType records the type
	 * the cell was inflated for, and whether image is null records the no-image or image variant;
	 * the layoutFor methods compare both against the next article to decide on reuse. Fields a
	 * layout has no view for stay null, which is why the binding code checks header,
	 * articleSummary and articleUrl before use.
	 */
	private static class ViewHolder {
		public HubsArticle article;
		public LinearLayout articleLine;
		public TextView articleTitle;
		public TextView articleSummary;
		public TextView articleUrl;
		public TextView header;
		public HubsWebImageView image;
		
		public String contentType;
		public Boolean fontsSet = false;
		
		public WebView cellWebView;
		public ImageView playButtonImage;
	}	
	
	/*
	 * View Layouts for various published formats
	 */
	
	@SuppressLint("SimpleDateFormat")
	private View layoutForArticles(HubsArticle article, View cell, ViewGroup parent) {
		
		// Picks the image layout only when getImageURI() is non-null and imageURL is non-empty and
		// not "null"; otherwise it picks the no-image layout, which adds summary and header views.
		// A recycled cell is kept only if its contentType matches and its image presence fits the
		// chosen layout. For example, a recycled no-image "articles" cell given an article with an
		// image has image null, so it is replaced by a fresh image layout.
		ViewHolder holder;
		
		// use the image layout if it has an image
		if (article.getImageURI() != null && article.imageURL != null && !article.imageURL.equalsIgnoreCase("") && !article.imageURL.equalsIgnoreCase("null")) {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_general, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.general_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.general_article_title);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.general_article_url);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.general_article_image);
			} else {
				// Keeping the existing holder means its view references already belong to this
				// cell, so only the binding steps below run.
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) ||
						holder.image == null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_general, parent, false);
					holder = new ViewHolder();
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.general_image_line);
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.general_article_title);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.general_article_url);
					holder.image = (HubsWebImageView) cell
							.findViewById(R.id.general_article_image);
					holder.contentType = article.contentType;
				} 
			}
		} else {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_general_noimage, parent,
						false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.general_noimage_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.general_noimage_article_title);
				holder.articleSummary = (TextView) cell
						.findViewById(R.id.general_noimage_summary);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.general_noimage_article_url);
				holder.header = (TextView) cell
						.findViewById(R.id.general_noimage_header);
			} else {
				// Here the test is reversed: a recycled cell that holds an image view comes from
				// the image layout and is replaced, because this variant needs the summary and
				// header views.
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) ||
						holder.image != null ) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_general_noimage, parent, false);
					holder = new ViewHolder();
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.general_noimage_image_line);
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.general_noimage_article_title);
					holder.articleSummary = (TextView) cell
							.findViewById(R.id.general_noimage_summary);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.general_noimage_article_url);
					holder.header = (TextView) cell
							.findViewById(R.id.general_noimage_header);
					holder.contentType = article.contentType;
				} 
			}
		}
		// Binding runs on both new and reused cells and overwrites what the previous article set:
		// the color line, the title, and the header and summary where the layout has them.
		holder.articleLine.setBackgroundColor(article.getColor());
		
		holder.articleTitle.setText(article.getTitle());
		if (holder.header != null) {
			holder.header.setText(thisCat);
			holder.header.setTextColor(article.getColor());
		}
		if (holder.articleSummary != null) {
			holder.articleSummary.setText(article.getSummary());
		}
		
		// getDate must return a string of at least five characters, or charAt throws. A '-' at
		// index 4 marks the ISO form yyyy-MM-dd, whose year fills indexes 0 to 3; anything else is
		// treated as a long written date.
		String d = article.getDate();
		
		if (d.charAt(4) == '-') {

			// DateFormat.parse(String) stops once the pattern is matched, so text after the day,
			// such as a time, is ignored.
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = dt.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String dateFinal;			
			// Tablets get the full month name ("MMMM d") and phones the short one ("MMM d"). Both
			// use the device's default locale, so month names follow the user's language. The year
			// is dropped in this branch.
			if (AppDetails.isTablet)
			{
				SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
				dateFinal = dt1.format(date);
			} else {
				SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
				dateFinal = dt1.format(date);
			}
			holder.articleUrl.setText(dateFinal);
			
		} else {
		
			try {
				
				// The long form is expected as weekday, two-digit day with "th", month name and
				// year. Removing "th " lets the rest match "EEEE dd MMMM yyyy" with English names.
				// A day written with "st", "nd" or "rd" keeps its suffix, fails to parse, and ends
				// in the catch below.
				String d2 = article.getDate();
				d2 = d2.replace("th ", " ");
				
				SimpleDateFormat df  = null;
				String dateFinal;
				
				Date date = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH).parse(d2);
				if (AppDetails.isTablet)
					{
					 df = new SimpleDateFormat("MMMM d");
					 dateFinal = df.format(date);
					} else {
					 df = new SimpleDateFormat("MMM d");
					 dateFinal = df.format(date);
					}
				// The rebuilt label is month and day, then "th ", then the four-digit year from a
				// separate "yyyy" format, so this branch keeps the year that the ISO branch leaves
				// out.
				dateFinal = dateFinal + "th ";
				df = new SimpleDateFormat("yyyy");		
				dateFinal = dateFinal + df.format(date);
				
				holder.articleUrl.setText(dateFinal);
			} catch (ParseException e) {
				// On a parse failure the date string is shown unchanged.
				holder.articleUrl.setText(article.getDate());
			}	
	
		}
				
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	/**
	 * Flipbook cells always use the one image layout, and a recycled cell is reused only if its
	 * holder has the same contentType and an image view. The date follows the same two rules as
	 * layoutForArticles: ISO dates become month and day, long-form dates become month, day, "th"
	 * and year, and the raw string is shown if parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	private View layoutForFlipbook(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;	
		//  image first
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_flipbook, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.flipbook_image_line);
			
			holder.articleTitle = (TextView) cell.findViewById(R.id.flipbook_article_title);
			holder.articleUrl = (TextView) cell.findViewById(R.id.flipbook_article_url);
			holder.image = (HubsWebImageView) cell.findViewById(R.id.flipbook_article_image);
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType) ||
					holder.image == null) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_flipbook, parent, false);
				holder = new ViewHolder();
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.flipbook_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.flipbook_article_title);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.flipbook_article_url);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.flipbook_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());
		if (holder.header != null) {
			holder.header.setText(thisCat);
			holder.header.setTextColor(article.getColor());
		}
		if (holder.articleSummary != null) {
			holder.articleSummary.setText(article.getSummary());
		}	
		
		String d = article.getDate();
		if (d.charAt(4) == '-') {

			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = dt.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String dateFinal;			
			if (AppDetails.isTablet)
			{
				SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
				dateFinal = dt1.format(date);
			} else {
				SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
				dateFinal = dt1.format(date);
			}
			holder.articleUrl.setText(dateFinal);
			
		} else {
		
			try {
				
				String d2 = article.getDate();
				d2 = d2.replace("th ", " ");
				
				SimpleDateFormat df  = null;
				String dateFinal;
				
				Date date = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH).parse(d2);
				if (AppDetails.isTablet)
					{
					 df = new SimpleDateFormat("MMMM d");
					 dateFinal = df.format(date);
					} else {
					 df = new SimpleDateFormat("MMM d");
					 dateFinal = df.format(date);
					}
				dateFinal = dateFinal + "th ";
				df = new SimpleDateFormat("yyyy");		
				dateFinal = dateFinal + df.format(date);
				
				holder.articleUrl.setText(dateFinal);
			} catch (ParseException e) {
				holder.articleUrl.setText(article.getDate());
			}	
	
		}
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
		

	
	/**
	 * Trending cells use one layout that holds an image view, so reuse depends only on a matching
	 * contentType. Its ISO date may carry a time after the day, and a date that is not ISO is
	 * shown as given, with no long-form parsing.
	 */
	private View layoutForTrendingArticle(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_trending, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.trend_image_line);
			
			holder.articleTitle = (TextView) cell.findViewById(R.id.trend_article_title);
			holder.articleUrl = (TextView) cell.findViewById(R.id.trend_article_url);
			holder.image = (HubsWebImageView) cell.findViewById(R.id.trend_article_image);
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_trending, parent, false);
				holder = new ViewHolder();
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.trend_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.trend_article_title);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.trend_article_url);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.trend_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());
		
		if (holder.articleUrl != null) {
			String d = article.getDate();
			if (d.charAt(4) == '-') {
				SimpleDateFormat dt;
				// A ':' means a time follows the day, so the pattern with hours, minutes and
				// seconds is used; without one, only yyyy-MM-dd.
				if (d.contains(":")) {
					dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				} else {
					dt = new SimpleDateFormat("yyyy-MM-dd");
				}
				Date date = null;
				try {
					date = dt.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String dateFinal;			
				if (AppDetails.isTablet)
				{
					SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
					dateFinal = dt1.format(date);
				} else {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
					dateFinal = dt1.format(date);
				}
				holder.articleUrl.setText(dateFinal);
				
			} else {
				holder.articleUrl.setText(d);
			}
			
		}
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	/**
	 * Twitter cells pick between a layout with an image and a plain one. Only the plain one has a
	 * header, which shows the username after "@". A recycled cell is reused when contentType
	 * matches and its image presence fits the chosen layout.
	 */
	private View layoutForTwitter(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		// The image variant is used only when the image URI's text contains "http"; any other URI,
		// or none, gets the plain layout.
		if (article.getImageURI() != null && article.getImageURI().toString().contains("http")) {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_twitter_with_image, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.twitter_image_line);
				
				holder.articleUrl = (TextView) cell.findViewById(R.id.twitter_article_date);
				holder.articleSummary = (TextView) cell.findViewById(R.id.twitter_summary);
				holder.image = (HubsWebImageView) cell.findViewById(R.id.twitter_with_image_imageview);
			} else {
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) || 
						holder == null || holder.image == null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_twitter_with_image, parent, false);
					holder = new ViewHolder();
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.twitter_image_line);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.twitter_article_date);
					holder.articleSummary = (TextView) cell
							.findViewById(R.id.twitter_summary);
					holder.image = (HubsWebImageView) cell
							.findViewById(R.id.twitter_with_image_imageview);
					holder.contentType = article.contentType;
				} 
			}
		} else {
			
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_twitter, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.twitter_image_line);
				
				holder.articleUrl = (TextView) cell.findViewById(R.id.twitter_article_date);
				holder.articleSummary = (TextView) cell.findViewById(R.id.twitter_summary);
				holder.header = (TextView) cell.findViewById(R.id.twitter_header);
			} else {
				holder = (ViewHolder) cell.getTag();
				// A recycled cell from the image variant has a non-null image and is replaced, so
				// the plain layout's header view is available for the username.
				if (!holder.contentType.equalsIgnoreCase(article.contentType) || 
						holder == null || holder.image != null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_twitter, parent, false);
					holder = new ViewHolder();
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.twitter_image_line);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.twitter_article_date);
					holder.articleSummary = (TextView) cell
							.findViewById(R.id.twitter_summary);
					holder.header = (TextView) cell
							.findViewById(R.id.twitter_header);
					holder.contentType = article.contentType;
				} 
			}
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		if (holder.header != null) {
			holder.header.setTextColor(article.getColor());
			holder.header.setText("@"+article.username);
		}
		
		// The summary is wrapped in a div and parsed with Html.fromHtml, so markup in the post
		// text is rendered as styled text instead of being shown as tags.
		String html = "<div>" + article.getSummary() + "</div>";
		holder.articleSummary.setText(Html.fromHtml(html));
		
		if (holder.articleUrl != null)
		{
			String d = article.getDate();
			if (d.charAt(4) == '-') {
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = dt.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String dateFinal;			
				if (AppDetails.isTablet)
				{
					SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
					dateFinal = dt1.format(date);
				} else {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
					dateFinal = dt1.format(date);
				}
				holder.articleUrl.setText(dateFinal);
				
			} else {
			
				try {
					
					String dt = article.getDate();
					// Everything from " at" onward (the time part) is cut before parsing. A date
					// without " at" gives index -1, and the substring throws; the raw date shows.
					String d3 = dt.substring(0, d.indexOf(" at"));
					d3 = d3.replace("th ", " ");
					
					SimpleDateFormat df  = null;
					String dateFinal;
					
					Date date = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH).parse(d3);
					if (AppDetails.isTablet)
						{
						 df = new SimpleDateFormat("MMMM d");
						 dateFinal = df.format(date);
						} else {
						 df = new SimpleDateFormat("MMM d");
						 dateFinal = df.format(date);
						}
					dateFinal = dateFinal + "th ";
					df = new SimpleDateFormat("yyyy");		
					dateFinal = dateFinal + df.format(date);
					
					holder.articleUrl.setText(dateFinal);
				} catch (ParseException | StringIndexOutOfBoundsException e) {
					holder.articleUrl.setText(article.getDate());
				}	
			}
		}
		
		cell.setTag(holder);
		return cell;
	}
	
	/**
	 * Facebook cells choose the image or no-image layout with the same "http" test as Twitter. In
	 * the image layout the summary goes into the view with the title id. The no-image layout adds
	 * a title line naming the kind of post and a header with the username. Dates that are not ISO
	 * are read as a count of seconds since the epoch.
	 */
	private View layoutForFacebook(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (article.getImageURI() != null && article.getImageURI().toString().contains("http")) {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_facebook_with_image, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.facebook_with_image_image_line);
				
				holder.articleSummary = (TextView) cell.findViewById(R.id.facebook_with_image_article_title);
				
				holder.articleUrl = (TextView) cell.findViewById(R.id.facebook_image_article_url);
				holder.image = (HubsWebImageView) cell.findViewById(R.id.facebook_with_image_article_image);
			} else {
				holder = (ViewHolder) cell.getTag();
				// This test checks for a missing holder before anything else, so a recycled view
				// with no tag is re-inflated instead of being dereferenced.
				if (holder == null || !holder.contentType.equalsIgnoreCase(article.contentType) || holder.image == null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_facebook_with_image, parent, false);
					holder = new ViewHolder();
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.facebook_with_image_image_line);
					
					holder.articleSummary = (TextView) cell
							.findViewById(R.id.facebook_with_image_article_title);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.facebook_image_article_url);
					holder.image = (HubsWebImageView) cell
							.findViewById(R.id.facebook_with_image_article_image);
					holder.contentType = article.contentType;
				} 
			}
		} else {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_facebook, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				holder.articleTitle = (TextView) cell.findViewById(R.id.facebook_noimage_article_title);
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.facebook_noimage_image_line);
				
				holder.articleSummary = (TextView) cell.findViewById(R.id.facebook_noimage_summary);
				holder.articleUrl = (TextView) cell.findViewById(R.id.facebook_noimage_article_url);
				holder.header = (TextView) cell.findViewById(R.id.facebook_noimage_header);
			} else {
				holder = (ViewHolder) cell.getTag();
				// A recycled Facebook image cell is re-inflated when the article has no image.
				if (holder == null || !holder.contentType.equalsIgnoreCase(article.contentType) || holder.image != null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_facebook, parent, false);
					holder = new ViewHolder();
					holder.contentType = article.contentType;
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.facebook_noimage_article_title);
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.facebook_noimage_image_line);
	
					holder.articleSummary = (TextView) cell
							.findViewById(R.id.facebook_noimage_summary);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.facebook_noimage_article_url);
					holder.header = (TextView) cell
							.findViewById(R.id.facebook_noimage_header);
				} 
			}
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		
		// The caption comes from substrings of article.type: a type containing "status_update"
		// gives "Updated their Status", one containing "shared_story" gives "Shared a story", and
		// any other gives "Posted". Only the no-image layout has this view, and article.type must
		// be non-null when it does.
		if (holder.articleTitle != null) {
			if (article.type.contains("status_update")) {
				holder.articleTitle.setText("Updated their Status");
			} else if (article.type.contains("shared_story")) {
				holder.articleTitle.setText("Shared a story");
			} else {
				holder.articleTitle.setText("Posted");
        
			}
		}
		if (holder.header != null) {
			holder.header.setTextColor(article.getColor());
			holder.header.setText(article.username);  
		}

		// A missing or empty summary falls back to the trimmed title as plain text; a present one
		// is wrapped and rendered as HTML.
		if (article.getSummary() != null && !article.getSummary().equalsIgnoreCase("")) {
			String html = "<html><div>" + article.getSummary() + "</div></html>";
			holder.articleSummary.setText(Html.fromHtml(html));
		} else {
			holder.articleSummary.setText(article.getTitle().trim());
		}
		
		if (holder.articleUrl != null) {
			
			String d = article.getDate();
			if (d.charAt(4) == '-') {
				
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = dt.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String dateFinal;			
				if (AppDetails.isTablet)
				{
					SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
					dateFinal = dt1.format(date);
				} else {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
					dateFinal = dt1.format(date);
				}
				holder.articleUrl.setText(dateFinal);
				
			} else {
			
				try {
					String dt;
					
					// date given as seconds since the epoch
					Long dlong = Long.parseLong(article.getDate());
					Log.d("Formatting Date as Long:", ""+dlong);
					// The value is in seconds and Date expects milliseconds, so it is multiplied
					// by 1000: a stored 60 becomes 60000 ms, one minute past the epoch.
					Date date = new Date(dlong*1000);
					
					SimpleDateFormat df  = null;
					
					if (AppDetails.isTablet)
						{
						 df = new SimpleDateFormat("MMMM d");
						 dt = df.format(date);
						} else {
						 df = new SimpleDateFormat("MMM d");
						 dt = df.format(date);
						}
					// As in the long-form branches elsewhere, the label is month and day, then "th
					// ", then the year.
					dt = dt + "th ";
					df = new SimpleDateFormat("yyyy");		
					dt = dt + df.format(date);
					
					holder.articleUrl.setText(dt);
				} catch (Exception e) {
					// Exception is caught broadly here, so a non-numeric date and a formatting
					// error both end with the raw date.
					holder.articleUrl.setText(article.getDate());
				}	
			} 
		}
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
		
	
	
	/**
	 * Vimeo cells bind only the color line and title; getView loads the picture through the
	 * holder's image view. Reuse needs only a matching contentType, because this single layout
	 * always has an image view.
	 */
	private View layoutForVimeo(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_vimeo, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.vimeo_image_line);

			holder.articleTitle = (TextView) cell
					.findViewById(R.id.vimeo_article_title);

			holder.image = (HubsWebImageView) cell
					.findViewById(R.id.vimeo_article_image);
			
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_vimeo, parent, false);
				holder = new ViewHolder();
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.vimeo_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.vimeo_article_title);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.vimeo_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	
	/**
	 * Same shape as the Vimeo binding but with the Flickr layout: color line and title are set
	 * here, and getView loads the image afterwards.
	 */
	private View layoutForFlickr(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_flickr, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.flickr_image_line);

			holder.articleTitle = (TextView) cell
					.findViewById(R.id.flickr_article_title);

			holder.image = (HubsWebImageView) cell
					.findViewById(R.id.flickr_article_image);
			
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_flickr, parent, false);
				holder = new ViewHolder();
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.flickr_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.flickr_article_title);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.flickr_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	
	/**
	 * Instagram cells have no title view, so the title step is guarded. The date line shows ISO
	 * dates as month and day, and any other date string unchanged.
	 */
	private View layoutForInstagram(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_instagram, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.instagram_image_line);

			holder.articleUrl = (TextView) cell
					.findViewById(R.id.instagram_article_url);
			
			holder.image = (HubsWebImageView) cell
					.findViewById(R.id.instagram_article_image);
			
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_instagram, parent, false);
				holder = new ViewHolder();
				
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.instagram_image_line);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.instagram_article_url);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.instagram_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		if (holder.articleTitle != null)
			holder.articleTitle.setText(article.getTitle());
		
		if (holder.articleUrl != null) {
			String d = article.getDate();
			if (d.charAt(4) == '-') {

				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = dt.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String dateFinal;			
				if (AppDetails.isTablet) {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
					dateFinal = dt1.format(date);
				} else {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
					dateFinal = dt1.format(date);
				}
				holder.articleUrl.setText(dateFinal);
				
			} else {
				holder.articleUrl.setText(article.getDate());
			}
			
		}
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	

	/**
	 * The annotation covers the toLowerCase calls below, which use the device's default locale.
	 * The URL line joins the lowercased username, a period and space, and the date, formatted when
	 * ISO and raw otherwise; article.username must be non-null whenever the layout has that line.
	 */
	@SuppressLint("DefaultLocale")
	private View layoutForTumblr(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_tumblr, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.tumblr_image_line);
			
			holder.articleUrl = (TextView) cell.findViewById(R.id.tumblr_article_url);
			holder.image = (HubsWebImageView) cell.findViewById(R.id.tumblr_article_image);
		
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_tumblr, parent, false);
				holder = new ViewHolder();
				
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.tumblr_image_line);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.tumblr_article_url);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.tumblr_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());

		
		if (holder.articleUrl != null) {
			String d = article.getDate();
			if (d.charAt(4) == '-') {
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = dt.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String dateFinal;			
				if (AppDetails.isTablet)
				{
					SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
					dateFinal = dt1.format(date);
				} else {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
					dateFinal = dt1.format(date);
				}
				holder.articleUrl.setText(article.username.toLowerCase()+
						". "+dateFinal);
				
			} else {
				// For example, username "Blog" with a non-ISO date string gives "blog. " followed
				// by that string.
				holder.articleUrl.setText(article.username.toLowerCase()+
					". "+article.getDate());
			}
		}
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	
	
	/**
	 * YouTube cells bind the color line and title; getView loads the thumbnail through the
	 * holder's image view, and reuse needs only a matching contentType.
	 */
	private View layoutForYoutube(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_youtube, parent, false);
			holder = new ViewHolder();	
			holder.contentType = article.contentType;
			
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.youtube_image_line);
			
			holder.articleTitle = (TextView) cell
					.findViewById(R.id.youtube_article_title);

			holder.image = (HubsWebImageView) cell
					.findViewById(R.id.youtube_article_image);
									
		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_youtube, parent, false);
				holder = new ViewHolder();
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.youtube_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.youtube_article_title);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.youtube_article_image);
				holder.contentType = article.contentType;
			} 
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	

	/**
	 * SlideShare cells follow the same single-layout pattern: reuse on a matching contentType,
	 * bind the color line and title, and leave the image to getView.
	 */
	private View layoutForSlideShare(HubsArticle article, View cell,
			ViewGroup parent) {

		ViewHolder holder;

		if (cell == null) {
			cell = inflater.inflate(R.layout.hubscell_slideshare, parent, false);
			holder = new ViewHolder();
			holder.contentType = article.contentType;

			holder.articleLine = (LinearLayout) cell
					.findViewById(R.id.slideshare_image_line);

			holder.articleTitle = (TextView) cell
					.findViewById(R.id.slideshare_article_title);

			holder.image = (HubsWebImageView) cell
					.findViewById(R.id.slideshare_article_image);

		} else {
			holder = (ViewHolder) cell.getTag();
			if (!holder.contentType.equalsIgnoreCase(article.contentType)) {
				// inflate
				cell = inflater.inflate(R.layout.hubscell_slideshare, parent,
						false);
				holder = new ViewHolder();

				holder.articleLine = (LinearLayout) cell
						.findViewById(R.id.slideshare_image_line);
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.slideshare_article_title);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.slideshare_article_image);
				holder.contentType = article.contentType;
			}
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());

		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	
	/**
	 * Google+ cells pick the image layout with the "http" test on the image URI. Both layouts
	 * store the summary view in articleTitle and the date view in articleUrl, and only the
	 * no-image layout has a header for the username. Neither assigns articleLine, so this method
	 * sets no color line.
	 */
	private View layoutForGooglePlus(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (article.getImageURI() != null && article.getImageURI().toString().contains("http")) {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_googleplus, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				// The image layout uses the same summary and date view ids as the no-image layout,
				// so the binding below works on both variants.
				holder.articleTitle = (TextView) cell.findViewById(R.id.google_without_image_summary);
							
				holder.articleUrl = (TextView) cell.findViewById(R.id.google_without_image_article_date);
				holder.image = (HubsWebImageView) cell.findViewById(R.id.google_article_image);
			} else {
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) || holder.image == null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_googleplus, parent, false);
					holder = new ViewHolder();
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.google_without_image_summary);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.google_without_image_article_date);
					holder.image = (HubsWebImageView) cell
							.findViewById(R.id.google_article_image);
					holder.contentType = article.contentType;
				} 
			}
		} else {
			
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_googleplus_without_image, parent, false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				holder.articleTitle = (TextView) cell.findViewById(R.id.google_without_image_summary);
				holder.header = (TextView) cell.findViewById(R.id.google_without_image_header);				
				holder.articleUrl = (TextView) cell.findViewById(R.id.google_without_image_article_date);
			} else {
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) || holder.image != null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_googleplus_without_image, parent, false);
					holder = new ViewHolder();
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.google_without_image_summary);
					holder.header = (TextView) cell
							.findViewById(R.id.google_without_image_header);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.google_without_image_article_date);
					
					holder.contentType = article.contentType;
				} 
			}
		}
		
		// The summary, not the title, fills the articleTitle view, wrapped in a div and rendered
		// from HTML.
		String html = "<div>" + article.getSummary() + "</div>";
		holder.articleTitle.setText(Html.fromHtml(html));
		if (holder.header != null) {
			holder.header.setTextColor(article.getColor());
			holder.header.setText(article.username);  
		}
		
		if (holder.articleUrl != null)
		{
			String d = article.getDate();
			if (d.charAt(4) == '-') {
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = dt.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String dateFinal;			
				if (AppDetails.isTablet)
				{
					SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
					dateFinal = dt1.format(date);
				} else {
					SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
					dateFinal = dt1.format(date);
				}
				holder.articleUrl.setText(dateFinal);
				
			} else {
				// The raw date is shown first and replaced only if the part before " at" parses as
				// a long-form date. A missing " at" or a failed parse leaves the raw text, which
				// the catch sets again.
				holder.articleUrl.setText(d);
				try {
					String dt = article.getDate();
					String d3 = dt.substring(0, d.indexOf(" at"));
					d3 = d3.replace("th ", " ");
					
					SimpleDateFormat df  = null;					
					Date date = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH).parse(d3);
					if (AppDetails.isTablet)
						{
						 df = new SimpleDateFormat("MMMM d");
						 dt = df.format(date);
						} else {
						 df = new SimpleDateFormat("MMM d");
						 dt = df.format(date);
						}
					dt = dt + "th ";
					df = new SimpleDateFormat("yyyy");		
					dt = dt + df.format(date);
					
					holder.articleUrl.setText(dt);
				} catch (ParseException | StringIndexOutOfBoundsException e) {
					holder.articleUrl.setText(article.getDate());
				}	
			}
		}
		
		holder.article = article;
		cell.setTag(holder);
		return cell;
	}
	
	/**
	 * Alert cells choose the image layout whenever getImageURI() is non-null, without checking its
	 * text. The no-image layout adds a header showing the category title and a plain-text summary
	 * taken from the summary field.
	 */
	private View layoutForAlerts(HubsArticle article, View cell, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (article.getImageURI() != null) {
			// create image type
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_alerts, parent,
						false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.alert_image_line);
				
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.alert_article_title);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.alert_article_url);
				holder.image = (HubsWebImageView) cell
						.findViewById(R.id.alert_article_image);
			} else {
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) ||
						holder.image == null) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_alerts, parent, false);
					holder = new ViewHolder();
					
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.alert_image_line);
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.alert_article_title);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.alert_article_url);
					
					holder.image = (HubsWebImageView) cell
							.findViewById(R.id.alert_article_image);
					holder.contentType = article.contentType;
				} 
			}
		} else {
			if (cell == null) {
				cell = inflater.inflate(R.layout.hubscell_alerts_noimage, parent,
						false);
				holder = new ViewHolder();
				holder.contentType = article.contentType;
				
				holder.articleLine = (LinearLayout) cell.findViewById(R.id.alert_noimage_image_line);
				
				holder.articleTitle = (TextView) cell
						.findViewById(R.id.alert_noimage_article_title);
				holder.articleUrl = (TextView) cell
						.findViewById(R.id.alert_noimage_article_url);
				holder.articleSummary = (TextView) cell
						.findViewById(R.id.alert_noimage_summary);
				holder.header = (TextView) cell
						.findViewById(R.id.alert_noimage_header);
			} else {
				holder = (ViewHolder) cell.getTag();
				if (!holder.contentType.equalsIgnoreCase(article.contentType) ||
						holder.image != null ) {
					// inflate
					cell = inflater.inflate(R.layout.hubscell_alerts_noimage, parent, false);
					holder = new ViewHolder();
					
					holder.articleLine = (LinearLayout) cell.findViewById(R.id.alert_noimage_image_line);
					holder.articleTitle = (TextView) cell
							.findViewById(R.id.alert_noimage_article_title);
					holder.articleUrl = (TextView) cell
							.findViewById(R.id.alert_noimage_article_url);
					holder.articleSummary = (TextView) cell
							.findViewById(R.id.alert_noimage_summary);
					holder.header = (TextView) cell
							.findViewById(R.id.alert_noimage_header);
					holder.contentType = article.contentType;
				} 
			}
		}
		holder.articleLine.setBackgroundColor(article.getColor());
		holder.articleTitle.setText(article.getTitle());
		if (holder.header != null) {
			holder.header.setTextColor(article.getColor());
			holder.header.setText(category.getTitle());  
		}
		if (holder.articleSummary != null) {
			holder.articleSummary.setText(article.summary);
		}
		
		String d = article.getDate();
		if (d.charAt(4) == '-') {

			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = dt.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String dateFinal;			
			if (AppDetails.isTablet)
			{
				SimpleDateFormat dt1 = new SimpleDateFormat("MMMM d");
				dateFinal = dt1.format(date);
			} else {
				SimpleDateFormat dt1 = new SimpleDateFormat("MMM d");
				dateFinal = dt1.format(date);
			}
			holder.articleUrl.setText(dateFinal);
			
		} else {
		
				// The raw date is set before parsing, so it stays visible if parsing fails. Unlike
				// Twitter and Google+, the whole string is parsed with no cut at " at", and only
				// ParseException is caught.
				holder.articleUrl.setText(d);
				try {
					String dt = article.getDate();
					// Removing "th " leaves weekday, day, month name and year, the shape "EEEE dd
					// MMMM yyyy" reads with English names.
					dt = dt.replace("th ", " ");
					
					SimpleDateFormat df  = null;					
					Date date = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH).parse(dt);
					if (AppDetails.isTablet)
						{
						 df = new SimpleDateFormat("MMMM d");
						 dt = df.format(date);
						} else {
						 df = new SimpleDateFormat("MMM d");
						 dt = df.format(date);
						}
					dt = dt + "th ";
					df = new SimpleDateFormat("yyyy");		
					dt = dt + df.format(date);
					
					holder.articleUrl.setText(dt);
				} catch (ParseException e) {
					holder.articleUrl.setText(article.getDate());
				}	
	
		}
				
		holder.article = article;
		cell.setTag(holder);
		return cell;
		
	}
	
}
