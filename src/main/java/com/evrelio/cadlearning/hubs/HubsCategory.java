/*
 * Holds one hub category's display settings and its list of articles, and fetches more articles
 * from the hub server in pages of NUM_TO_LOAD. getMoreArticles builds a request keyed by the last
 * loaded article's id, reads the JSON rows and items, and passes each item to addArticle, which
 * builds a HubsArticle according to the item's content type and appends it by swapping in a grown
 * copy of the list. The article grid calls getArticle(position, view); near the end of the loaded
 * list it starts a CatLoader in the background, and the working flag keeps a second load from
 * starting meanwhile. When the load finishes, the loader clears the flag and deQueue refreshes the
 * grid adapter. getArticles pages through the list with the currentArticle cursor, which reset and
 * update set back to -1.
 */
package com.evrelio.cadlearning.hubs;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evrelio.cadlearning.content.AppDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every field type kept here, including the article list and the featured
 * article, must serialize for the object to be written out.
 */
public class HubsCategory implements HubsCategoryInterface, Serializable {
	private static final long serialVersionUID = 137051112912395802L;
	/**
	 * Icon settings and sizes are kept as the raw strings given to the constructor or to update.
	 */
	public String title, iconBgColor, hubsUrl, icon, iconType, colorString, iconShape, iconBorder, iconOuterSize, iconInnerSize, hubId, type;

	private String cat_id, pub_id, cap_latter;
	public int numArticles;
	// Replaced, never changed in place, so the article list can read it while more load.
	private volatile ArrayList<HubsArticle> articles;
	/**
	 * Cursor for getArticles: the index of the last article handed out, with -1 meaning none yet.
	 */
	private int currentArticle;
	/**
	 * Parsed once from colorString so each article built by addArticle can be given the category
	 * colour as an int.
	 */
	private int color;
	private HubsArticle featuredArticle;
	/**
	 * Views that asked for an article that was not yet available; deQueue empties this list when a
	 * load completes.
	 */
	private ArrayList<WeakReference<View>> viewQueue = new ArrayList<WeakReference<View>>();
	/**
	 * True from the moment getArticle starts a CatLoader until that loader's onPostExecute, so
	 * only one background load runs at a time.
	 */
	private Boolean working = false;
	public ArrayList<ArrayList<Integer>> indexesPerCell; //this holds the indexes of the items which are loaded in for each cell
	/**
	 * Page size used both in the server request and in each batch returned by getArticles.
	 */
	private static final int NUM_TO_LOAD = 2;

	public HubsCategory(String title, String cap_letter, String cat_id, String color, String numArticles, String iconType, String icon,
			String iconBgColor, String iconShape, String iconBorder, String iconOuterSize, String iconInnerSize, ArrayList<HubsArticle> arts,
			String hubsUrl, String hubId, String type, HubsArticle featured) {
		this.title = title;
		cap_latter = cap_letter;
		this.cat_id = cat_id;
		// Integer.parseInt throws NumberFormatException on a non-numeric count, and
		// Color.parseColor below throws IllegalArgumentException on an unknown colour string, so
		// construction fails on either.
		this.numArticles = Integer.parseInt(numArticles);
		this.articles = arts;
		this.iconType = iconType;
		this.icon = icon;
		this.iconBgColor = iconBgColor;
		this.colorString = color;
		this.iconShape = iconShape;
		this.iconBorder = iconBorder;
		this.iconOuterSize = iconOuterSize;
		this.iconInnerSize = iconInnerSize;
		this.color = Color.parseColor(color);
		this.hubsUrl = hubsUrl;
		this.hubId = hubId;
		this.type = type;
		// Starts the getArticles cursor before the first article.
		this.currentArticle = -1;
		this.featuredArticle = featured;
	}

	public HubsArticle getFeaturedArticle() {
		return featuredArticle;
	}

	public void removeFeaturedArticle() {
		featuredArticle = null;
	}

	public long CountArticles() {
		return articles.size();
	}

	/**
	 * Linear, case-insensitive scan of the current list that returns the first match, or null when
	 * no id matches.
	 */
	public HubsArticle getArticleWithId(String id) {
		Iterator<HubsArticle> iterator = articles.iterator();
		while (iterator.hasNext()) {
			HubsArticle article = iterator.next();
			if (article.article_id.equalsIgnoreCase(id)) {
				return article;
			}
		}
		return null;
	}

	/**
	 * Refreshes every field in place so existing holders of this object see the new data; the
	 * article list is replaced and the getArticles cursor goes back to the start.
	 */
	public void update(String title, String cap_letter, String cat_id, String color, String numArticles, String iconType, String icon,
			String iconBgColor, String iconShape, String iconBorder, String iconOuterSize, String iconInnerSize, ArrayList<HubsArticle> arts,
			String hubsUrl, String hubId, String type, HubsArticle featured) {
		this.title = title;
		cap_latter = cap_letter;
		this.cat_id = cat_id;
		this.numArticles = Integer.parseInt(numArticles);
		this.articles = arts;
		this.iconType = iconType;
		this.icon = icon;
		this.iconBgColor = iconBgColor;
		this.iconShape = iconShape;
		this.iconBorder = iconBorder;
		this.iconOuterSize = iconOuterSize;
		this.iconInnerSize = iconInnerSize;
		this.colorString = color;
		this.color = Color.parseColor(color);
		this.hubsUrl = hubsUrl;
		this.hubId = hubId;
		this.type = type;
		this.currentArticle = -1;
		// The featured article is replaced only when the controller's feature section is this
		// category; otherwise the previous featured article stays as it was.
		if (AppDetails.hubsController.featureSection != null && AppDetails.hubsController.featureSection.equals(cat_id)) {
			this.featuredArticle = featured;
		}
	}

	public Boolean canLoadMore() {
		// numArticles is the server's total for the category, so this is true while fewer than
		// that many have been fetched.
		if (articles.size() < numArticles)
			return true;
		return false;
	}

	public HubsArticle nextArticle(HubsArticle article) {
		// indexOf returns -1 for an article not in the list, so index + 1 is 0 and the first
		// article comes back whenever the list is not empty.
		int index = articles.indexOf(article);
		if (articles.size() > index + 1)
			return articles.get(index + 1);
		else
			return null;

	}

	@Override
	public int numToLoad() {
		// The only accessor here that allows a null list; it reports the count already loaded.
		return articles == null ? 0 : articles.size();
	}

	public String getCategoryId() {
		return cat_id;
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getCapitalLetter() {
		return cap_latter;
	}
	
	@Override
	public String getCategoryID() {
		return cat_id;
	}

	public String getPublicationID() {
		return pub_id;
	}

	@Override
	public int getColor() {
		return color;
	}

	public int getNumArticles() {
		return numArticles;
	}

	public String getIconType() {
		return iconType;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	public String getIconShape() {
		return iconShape;
	}

	public String getIconBorder() {
		return iconBorder;
	}

	public String getIconOuterSize() {
		return iconOuterSize;
	}

	public String getIconInnerSize() {
		return iconInnerSize;
	}

	public void reset() {
		currentArticle = -1;
	}

	public int currentDownloadedArticles() {
		return articles.size();
	}

	/**
	 * Returns the next NUM_TO_LOAD articles after the cursor and moves the cursor past them, or
	 * null if any of them cannot be read.
	 */
	public HubsArticle[] getArticles() {
		HubsArticle[] articles = null;

		try {
			articles = new HubsArticle[NUM_TO_LOAD];
			// With the cursor at -1, -1 + 2 = 1 is not above 1, so the first call uses the
			// articles already held; every later call fetches another page first, on the calling
			// thread.
			if ((currentArticle + NUM_TO_LOAD) > 1) {
				getMoreArticles();
			}
			for (int i = 0; i < NUM_TO_LOAD; i++) {
				// Reading past the end throws IndexOutOfBoundsException, which the catch below
				// turns into a null result, and the cursor is left on the last index that did
				// succeed.
				articles[i] = this.articles.get(currentArticle + 1);
				currentArticle++;
			}
		} catch (Exception e) {
			Log.e("Hubs Category", "Problem loading articles for category " + e.toString());
			articles = null;
		}

		return articles;
	}

	/**
	 * Same as getArticles() except the cursor is first set to position, so the batch starts at
	 * position + 1.
	 */
	public HubsArticle[] getArticles(int position) {
		HubsArticle[] articles = null;
		currentArticle = position;
		try {
			articles = new HubsArticle[NUM_TO_LOAD];
			if ((currentArticle + NUM_TO_LOAD) > 1) {
				getMoreArticles();
			}
			for (int i = 0; i < NUM_TO_LOAD; i++) {
				articles[i] = this.articles.get(currentArticle + 1);
				currentArticle++;
			}
		} catch (Exception e) {
			Log.e("Pressjack Category", "Problem loading articles for category " + e.toString());
			articles = null;
		}

		return articles;
	}

	public int positionOfArticle(HubsArticle article) {
		return articles.indexOf(article);
	}

	public HubsArticle getArticle(int position) {
		// Bounds and null are checked here, so out-of-range positions give null instead of
		// throwing.
		if (position >= 0 && articles != null && position < articles.size()) {
			return articles.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Called per grid cell; it returns null whenever it starts a load or the article is not loaded
	 * yet, and the cell is filled later when deQueue refreshes the adapter.
	 */
	public HubsArticle getArticle(int position, WeakReference<View> view) {
		HubsArticle article = null;
		// Example: with 10 loaded and a column count of 2, the threshold is 10 - 3 = 7, so
		// position 7 or higher starts a load, provided none is running and fewer than numArticles
		// are held; position 7 then gets null even though it is loaded.
		if (position >= ((articles.size() - (AppDetails.numberOfColumsinArticleFragment + 1))) && !working && articles.size() < numArticles) {
			//near the end of the loaded items and no request is running yet, so queue the view and start downloading more
			viewQueue.add(view);
			working = true;
			new CatLoader().execute();
		} else if (position < articles.size()) {
			//if the position is less than the size of the articles then lets load the item at that position
			article = articles.get(position);
		} else {
			// Reached when the position is past the loaded list and a load is already running or
			// nothing more can be loaded.
			viewQueue.add(view);
		}
		return article;
	}
	
	/**
	 * Fetches one page of NUM_TO_LOAD articles after the last loaded one and returns an empty
	 * string on success, the HTTP reason phrase on a non-200 status, or the exception text on any
	 * failure.
	 */
	public String getMoreArticles() {
		// The page starts after the id of the last article held, or "00" when the list is empty,
		// so the server continues from where the list ends.
		String requestString = hubsUrl + hubId + "/category/" + cat_id + "/articles/"
				+ (articles.size() > 0 ? articles.get(articles.size() - 1).getID() : "00") + "/" + NUM_TO_LOAD + "?appkey="
				+ "YOUR_HUBS_APP_KEY";
		// The log keeps only the part before "?appkey=", leaving the query out.
		Log.d("Hub Category", "Loading more articles with Request to: " + requestString.substring(0, requestString.indexOf("?appkey=")));
		try {
			URI url = new URI(requestString);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "3dissue-hubs-app");
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", "3dissue-hubs-app");
			request.setHeader("Accept", "application/json");
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				InputStream is;
				is = response.getEntity().getContent();
				BufferedReader input = new BufferedReader(new InputStreamReader(is));
				String line = "";
				StringBuilder sb = new StringBuilder();
				// Each line gets a newline appended, which JSON parsing ignores.
				while ((line = input.readLine()) != null) {
					sb.append(line + "\n");
				}
				httpclient.getConnectionManager().shutdown();
				String jsonString = sb.toString();
				JSONObject jObject = new JSONObject(jsonString);

				// The response must be an object with a "rows" array whose entries each hold an
				// "items" array; a missing key throws and ends up in the catch below.
				JSONArray rows = jObject.getJSONArray("rows");
				JSONObject row, t;
				if (rows.length() > 0) {
					for (int i = 0; i < rows.length(); i++) {
						// Rows and items are read as strings and parsed again into JSONObjects
						// before use.
						row = new JSONObject(rows.getString(i));
						JSONArray items = row.getJSONArray("items");
						Log.d("HubCategory", "Attempting to add " + items.length() + " articles");
						for (int k = 0; k < items.length(); k++) {
							t = new JSONObject(items.getString(k));
							addArticle(t);
						}
					}
				} else {
					Log.d("No more rows!", "");
				}
			} else {
				Log.e("PressjackCategory", "Failed to download more articles: " + statusLine.getReasonPhrase());
				return statusLine.getReasonPhrase();
			}
		} catch (Exception e) {
			Log.e("Problem", "JOSN DID NOT LOAD: " + e.toString());
			return e.toString();
		}

		return "";
	}

	// Builds an article from the JSON item according to its content type and adds it to this category
	public void addArticle(JSONObject t) {
		HubsArticle articleToAdd = null;
		String imageURL = null;

		try {
			// Image keys are tried in order image, image_w500, image_url; any error simply leaves
			// the image URL null.
			if (t.has("image")) {
				imageURL = t.get("image").toString();
			} else if (t.has("image_w500")) {
				imageURL = t.get("image_w500").toString();
			} else if (t.has("image_url")) {
				imageURL = t.get("image_url").toString();
			}
		} catch (Exception e) {

		}

		try {
			String tempTypeString = type;
			// The item's own item_type takes precedence over the category type, which lets a mixed
			// category hold several kinds.
			if (t.has("item_type")) {
				tempTypeString = t.get("item_type").toString();
			}
			String description = "";
			// The description falls back from summaryText to title to an empty string, and the
			// branches below use it when their own text field is missing.
			if (!t.has("summaryText")) {
				if (!t.has("title")) {
					description = "";
				} else {
					description = t.get("title").toString();
				}
			} else {
				description = t.get("summaryText").toString();
			}
			// Each branch reads a preferred key and a fallback key per field; if both are missing,
			// JSONObject.get throws JSONException, the catch logs it, and the item is not added.
			if (tempTypeString.equalsIgnoreCase("articles")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("display_title").toString(), t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("article_id").toString(), color, description, "");
			} else if (tempTypeString.equalsIgnoreCase("twitter")) {
				articleToAdd = new HubsArticle("", t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(), color, t.has("text") ? t.get("text").toString()
								: description, t.has("item_type") ? t.get("item_type").toString() : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("tweet_url").toString();
			} else if (tempTypeString.equalsIgnoreCase("facebook")) {
				String id = "";
				if (t.has("id")) {
					id = t.get("id").toString();
				} else {
					id = t.get("item_id").toString();
				}
				articleToAdd = new HubsArticle(t.has("text") ? t.get("text").toString() : description, t.has("item_date") ? t.get("item_date")
						.toString() : t.get("friendly_ts").toString(), imageURL, id, color,
						t.has("fb_description") ? t.get("fb_description").toString() : description, "");
				// Photo uploads take the link from fb_link_url, other Facebook posts from fb_url,
				// when no url key is present.
				if (t.has("fb_status_type") && t.get("fb_status_type").toString().equalsIgnoreCase("added_photos")) {
					//User uploaded a new image, so get the link url
					articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("fb_link_url").toString();
				} else {
					articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("fb_url").toString();
				}
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.type = t.has("item_type") ? t.get("item_type").toString() : t.get("fb_status_type").toString();

			} else if (tempTypeString.equalsIgnoreCase("vimeo")) {
				articleToAdd = new HubsArticle(t.get("title").toString(), t.has("item_date") ? t.get("item_date").toString() : t
						.get("friendly_ts").toString(), imageURL, t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(), color,
						t.has("description") ? t.get("description").toString() : description, "");
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("video_url").toString();
				articleToAdd.videoId = t.has("item_id") ? t.get("item_id").toString() : t.get("video_id").toString();
			} else if (tempTypeString.equalsIgnoreCase("flickr")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("caption").toString(),
						t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(), color, "", t.has("item_type") ? t.get("item_type")
								.toString() : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("link").toString();
			} else if (tempTypeString.equalsIgnoreCase("tumblr")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("tlr_text_body").toString(),
						t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(), color, "", t.has("item_type") ? t.get("item_type")
								.toString() : t.get("tlr_type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("tlr_name").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("tlr_post_url").toString();
			} else if (tempTypeString.equalsIgnoreCase("youtube")) {
				articleToAdd = new HubsArticle(t.get("title").toString(), t.has("item_date") ? t.get("item_date").toString() : t
						.get("friendly_ts").toString(), imageURL, t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(), color,
						t.has("description") ? t.get("description").toString() : description, t.has("item_type") ? t.getString("item_type") : t
								.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.videoId = t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString();
			} else if (tempTypeString.equalsIgnoreCase("slideshare")) {
				articleToAdd = new HubsArticle(t.get("title").toString(), t.has("item_date") ? t.get("item_date").toString() : t
						.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("slide_id").toString(), color,
						t.has("description") ? t.get("description").toString() : description, t.has("item_type") ? t.getString("item_type") : t
								.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.get("url").toString();
			} else if (tempTypeString.equalsIgnoreCase("google")) {
				articleToAdd = new HubsArticle(t.get("title").toString(), t.has("item_date") ? t.get("item_date").toString() : t
						.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("g_id").toString(), color,
						t.has("obj_content") ? t.get("obj_content").toString() : description, t.has("item_type") ? t.get("item_type").toString()
								: t.get("g_kind").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.get("url").toString();
			} else if (tempTypeString.equalsIgnoreCase("instagram")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.getString("title") : t.get("caption").toString(), t.has("item_date") ? t.get(
						"item_date").toString() : t.get("friendly_ts").toString(), imageURL, t.has("item_id") ? t.get("item_id").toString() : t
						.get("id").toString(), color, "", t.has("item_type") ? t.get("item_type").toString() : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("link").toString();
			} else if (tempTypeString.equalsIgnoreCase("flipbook")) {
				// Flipbook items ignore the shared imageURL and read image_url or flipbook_img_url
				// directly, and they require an image_type key.
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("flipbook_pub_name").toString(), t.has("item_date")
						? t.get("item_date").toString() : t.get("flipbook_pub_date").toString(), t.has("image_url") ? t.get("image_url").toString()
						: t.get("flipbook_img_url").toString(), t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(), color, "",
						t.get("image_type").toString());
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("flipbook_pub_url").toString();
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("flipbook_url").toString();
			} else if (tempTypeString.equalsIgnoreCase("email")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("display_title").toString(), t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("article_id").toString(), color, description, "");
			} else if (tempTypeString.equalsIgnoreCase("google-alerts")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("display_title").toString(), t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(), imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("article_id").toString(), color, description, "");
				articleToAdd.optionUrl = t.get("url").toString();
			}

			// An unrecognised type leaves articleToAdd null, so this line throws, the catch logs
			// it, and nothing is added.
			AppDetails.addLoadedArticle(articleToAdd.article_id);
			if (tempTypeString == null) {
				tempTypeString = type;
			}
			articleToAdd.contentType = tempTypeString;
			if (articleToAdd.contentType == null){
				if (type != null && !type.equalsIgnoreCase("mixed")) {
					articleToAdd.contentType = type;
				}
				else if (t.has("item_type")) {
					articleToAdd.contentType = t.get("item_type").toString();
				}
			}

		} catch (Exception e) {
			Log.e("Hub Category Problem parsing json item", "" + e.toString());
		}
		// Only a built article with a content type is added, tagged with this category's id.
		if(articleToAdd != null && articleToAdd.contentType != null){
			articleToAdd.categoryId = cat_id;
			// The grown copy is published in one assignment, so a reader still holding the old
			// list is not disturbed, and each accepted item grows the list by one.
			ArrayList<HubsArticle> grown = new ArrayList<HubsArticle>(articles);
			grown.add(articleToAdd);
			articles = grown;
		}
		else{
			Log.e("Failed to add article", "Because "+(articleToAdd == null ? "the article was null" : "the content type was not set:\n "+t.toString()));
		}	
	}

	/** Views queued while more articles loaded get them through a refresh of the article list. */
	private void deQueue() {
		// Only the queue is cleared; the waiting cells get their articles when the adapter rebinds
		// them, and nothing is redrawn if no adapter is set.
		viewQueue.clear();
		if (AppDetails.articleGridAdapter != null)
			AppDetails.articleGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs getMoreArticles off the main thread and then releases the working flag on the main
	 * thread.
	 */
	private class CatLoader extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// working was set by getArticle before this loader started.
			getMoreArticles();
			// The result of getMoreArticles is not used, so a failed load finishes the same way as
			// a successful one.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean p) {
			// Cleared on both success and failure so a later getArticle call can start another
			// load.
			working = false;
			deQueue();
		}
	}

	@Override
	public String getType() {
		return type;
	}
}
