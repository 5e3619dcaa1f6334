/*
 * Loads a hub's categories and their articles from a JSON web service over HTTP and serves them to
 * callers by index or by id. loadCategoriesForPublication fetches one document and builds each
 * category through addCategory and articleFromJson. It orders the categories with sortCategories,
 * attaches loose items to their category by id, then writes the layout's background image and
 * colors into the shared AppDetails settings. getCategoryAtIndex tracks a current category, and
 * getArticleText later uses its title when it fetches one article's HTML body and wraps it. The
 * working flag is raised for the length of a load, so callers can poll isWorking.
 */
package com.evrelio.cadlearning.hubs;

import android.graphics.Color;
import android.util.Log;

import com.evrelio.cadlearning.content.AppDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the loaded categories and the URL parts that each request is built from; every HTTP client
 * is created and used inside a single method rather than kept as state.
 */
public class HubsController implements Serializable{

	private static final long serialVersionUID = -6956573061050881612L;
	
	/**
	 * Replaced with a fresh list during each load that gets a 200 response, and again by
	 * sortCategories, so a caller holding an older reference keeps the older list.
	 */
	public ArrayList<HubsCategory> currentCategories = new ArrayList<HubsCategory>();
	
	/**
	 * Set only when the layout gives a usable background image; otherwise it keeps its previous
	 * value.
	 */
	public String hubBackgroundUrl;
	
	/**
	 * hubsUrl is the base that the hub id and request paths are appended to.
	 */
	private String hubsUrl;
	/**
	 * Re-read from AppDetails.hubsCode at the start of every load, so a change there is picked up
	 * by the next load.
	 */
	private String hubsId;
	/**
	 * Boxed, which is why isWorking maps a null value to false.
	 */
	private Boolean working;
	
	/**
	 * -1 means no category has been selected yet; only getCategoryAtIndex changes it.
	 */
	private int currentCat = -1;
	/**
	 * Id of the last category whose featured article parsed without error; null until that
	 * happens.
	 */
	public String featureSection;
	
	public HubsController(String hubUrl, String publicationId){
		hubsUrl = hubUrl;
		hubsId = AppDetails.hubsCode;
		working = false;
	}
	
	public HubsController(){
		working = false;
	}
	
	public Boolean isWorking(){
		return (working == null) ? false : working;
	}
	
	/**
	 * Returns a status code: 1 after a 200 response is fully parsed, -1 for any other HTTP status,
	 * 0 when an exception is thrown while categories are present, and -2 when an exception is
	 * thrown and there are none. The request runs on the calling thread and blocks it until the
	 * body is read.
	 */
	public Integer loadCategoriesForPublication(){

		hubsId = AppDetails.hubsCode;
		working = true;
		Integer result = -1;
		String appKey = "?appkey=YOUR_APP_KEY";
		// The request URL is the base, then the hub id, then the appkey query, with nothing
		// inserted between them.
		String jsonUrl = hubsUrl+hubsId+appKey;
		
		try{

			URI url = new URI(jsonUrl);
			HttpClient httpclient = new DefaultHttpClient();
			
			// The user agent is set twice, once as a client parameter and once as a request
			// header.
			httpclient.getParams().setParameter("http.useragent","sample-reader-app");
			
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent","sample-reader-app");
			request.setHeader("Accept","application/json");
			HttpResponse response = httpclient.execute(request);
			StatusLine httpStatus = response.getStatusLine();
	        int statusCode = httpStatus.getStatusCode();
	        // Only status 200 counts as success; any other code, including other 2xx codes and
	        // redirects that reach this point, takes the else branch and returns -1.
	        if (statusCode == HttpStatus.SC_OK) {
	        	HttpEntity entity = response.getEntity();
	        	
	        	InputStream is = entity.getContent();
				
				// Read result from the server
				BufferedReader input = new BufferedReader(new InputStreamReader(is));
				// A newline is appended after every line read; the JSON parser ignores that
				// whitespace.
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = input.readLine()) != null) {
				    sb.append(line + "\n");
				}
				// The connection manager is shut down once the body has been read, which ends this
				// client's use.
				httpclient.getConnectionManager().shutdown();
				String result2 = sb.toString();
		
				
				JSONObject jObject = new JSONObject(result2);
				
				// The list is reset before parsing. An exception after this point leaves a partial
				// list and gives 0 rather than -2. A network failure before it leaves the previous
				// categories in place, so a reload that fails after an earlier success also
				// returns 0.
				currentCategories = new ArrayList<HubsCategory>();
				
				// "categories" is required; if it is absent, getJSONArray throws and the method
				// ends in the catch.
				JSONArray categories = jObject.getJSONArray("categories");
				
				JSONArray items = null;
				if(jObject.has("items")){ 
					items=jObject.getJSONArray("items");
				}
				
				for(int i =0;i<categories.length();i++){
					// getString on an object element yields its JSON text, which is then parsed
					// again into an object.
					JSONObject t = new JSONObject(categories.getString(i));
					// addCategory catches its own errors, so one bad category is logged and left
					// out without stopping the loop.
					addCategory(t);
				}
				// Sorting happens before items are attached; attachment looks categories up by id,
				// so the new order does not affect it.
				sortCategories();
				
				//After the initial load we need to parse out the articles
				//and attach each one to its category by its category id
				if(items != null && items.length() >0){
					Log.i("HubsController","Adding " + items.length() + " articles from items array");
					for(int i =0;i<items.length();i++){
						JSONObject t = new JSONObject(items.getString(i));
						
						if(t.has("category_id")){
							// The lookup compares category ids without regard to case.
							String parent_id = t.getString("category_id");
							getCategoryWithId(parent_id).addArticle(t);
						}
						else{
							Log.e("HubController", "Article to add did not have a category id");
						}
					}
					// This pass runs only when the items array was non-empty. Each category's
					// extra fetch is caught on its own, so one failure does not stop the remaining
					// categories.
					for (HubsCategory cat : currentCategories){
						try{
							//if we missed loading articles for a category, go fetch more for it
							if(cat.CountArticles() == 0){
								Log.e("HubsController", "category: "+cat.title+" Had no articles");
								// The returned string is only logged; this method's return code
								// does not depend on it.
								String syncResult = cat.getMoreArticles();
								Log.d("Hub Controller", "Result for get more articles: "+syncResult);
							}
						}
						catch(Exception e){
							Log.e("Hubs Controller", "Problem occured while attempting to load additional articles for sections: "+e.toString());
						}
					}
				}
				

				// "layout" is required. If it is missing, the exception reaches the outer catch
				// after the categories are built, so the method returns 0 and no background or
				// colors are applied.
				JSONObject layout = jObject.getJSONObject("layout");
				// A JSON null becomes the text "null" through toString, so that text counts as
				// absent, along with "none" and the empty string.
				String t = layout.get("background_image").toString();
				if(!(t == null || (t.equalsIgnoreCase("null") || t.equalsIgnoreCase("none") || t.equalsIgnoreCase("")))){
					Log.i("Backgound image",t);
					hubBackgroundUrl = "http:"+t;
					AppDetails.setBackgroundImage("http:"+t);
				}

				//Added support for getting the background color
				try{
					if(layout.has("menu_background_color")){
						t = layout.get("menu_background_color").toString();
						if(!(t == null || (t.equalsIgnoreCase("")))){
							// A value such as "rgb(255, 8, 0)" is stripped to "255,8,0", each part
							// becomes two hex digits ("ff", "08", "00"), and the result is
							// "#FF0800". "rgba(" does not contain "rgb(", so rgba values fall
							// through to the next branch.
							if(t.contains("rgb(")){
								t = t.replace("rgb(", "");
								t = t.replace(")", "");
								t = t.replace(" ","");
								// Fewer than three parts makes the array index throw, and the
								// catch below logs it.
								String[] rgbValues = t.split(",");
								int red = Integer.parseInt(rgbValues[0]);
								int green = Integer.parseInt(rgbValues[1]);
								int blue = Integer.parseInt(rgbValues[2]);

								String redHex = Integer.toHexString(red);
								String greenHex = Integer.toHexString(green);
								String blueHex = Integer.toHexString(blue);

								// Single-digit hex is zero-padded so each channel takes two
								// characters; for example, 5 becomes "05".
								if(redHex.length() == 1){redHex = "0" + redHex;}
								if(greenHex.length() == 1){greenHex = "0" + greenHex;}
								if(blueHex.length() == 1){blueHex = "0" + blueHex;}

								String colString = "#" + redHex+greenHex+blueHex;
								// Uppercased with the device's default locale.
								colString = colString.toUpperCase(Locale.getDefault());
								Log.i("Backgound color",colString);
								AppDetails.setBackgroundColor(colString);
							} else if(t.contains("rgba(")){
								t = t.replace("rgba(", "");
								t = t.replace(")", "");
								t = t.replace(" ","");
								String[] rgbValues = t.split(",");
								int red = Integer.parseInt(rgbValues[0]);
								int green = Integer.parseInt(rgbValues[1]);
								int blue = Integer.parseInt(rgbValues[2]);
								// Alpha becomes transparency times 255, truncated, and is placed
								// first (#AARRGGBB). For example, "rgba(0,0,0,0.5)" gives alpha
								// 127, which is 0x7F, so the result is "#7F000000".
								float transparency = Float.parseFloat(rgbValues[3]);
								int alphaInt = (int)(transparency * 255);
								String alphaHex = Integer.toHexString(alphaInt);

								String redHex = Integer.toHexString(red);
								String greenHex = Integer.toHexString(green);
								String blueHex = Integer.toHexString(blue);

								// Alpha is padded the same way; a transparency of 0.02 gives 5,
								// which becomes "05".
								if(alphaHex.length() == 1){alphaHex = "0" + alphaHex;}
								if(redHex.length() == 1){redHex = "0" + redHex;}
								if(greenHex.length() == 1){greenHex = "0" + greenHex;}
								if(blueHex.length() == 1){blueHex = "0" + blueHex;}

								String colString = "#" + alphaHex+redHex+greenHex+blueHex;
								colString = colString.toUpperCase(Locale.getDefault());
								Log.i("Backgound color",colString);
								AppDetails.setBackgroundColor(colString);
							} //Hex and the other color formats are not handled here
						}	
					}
				}
				catch(Exception e){Log.e("Setting background color failed",""+e.toString());}

				// Parses the text color the same way as the background color, but passes the
				// result through Color.parseColor into updateTextColors. A missing key, or any
				// failure, sets the side panel text color to white instead.
				try{
					if(layout.has("menu_text_color")){
						t = layout.get("menu_text_color").toString();
						if(!(t == null || (t.equalsIgnoreCase("")))){
							if(t.contains("rgb(")){
								t = t.replace("rgb(", "");
								t = t.replace(")", "");
								t = t.replace(" ","");
								String[] rgbValues = t.split(",");
								int red = Integer.parseInt(rgbValues[0]);
								int green = Integer.parseInt(rgbValues[1]);
								int blue = Integer.parseInt(rgbValues[2]);

								String redHex = Integer.toHexString(red);
								String greenHex = Integer.toHexString(green);
								String blueHex = Integer.toHexString(blue);

								if(redHex.length() == 1){redHex = "0" + redHex;}
								if(greenHex.length() == 1){greenHex = "0" + greenHex;}
								if(blueHex.length() == 1){blueHex = "0" + blueHex;}

								String colString = "#" + redHex+greenHex+blueHex;
								colString = colString.toUpperCase(Locale.getDefault());
								Log.i("Backgound color",colString);
								// Color.parseColor accepts both "#RRGGBB" and "#AARRGGBB", so both
								// branches can pass their strings straight in.
								AppDetails.updateTextColors(Color.parseColor(colString));
							} else if(t.contains("rgba(")){
								t = t.replace("rgba(", "");
								t = t.replace(")", "");
								t = t.replace(" ","");
								String[] rgbValues = t.split(",");
								int red = Integer.parseInt(rgbValues[0]);
								int green = Integer.parseInt(rgbValues[1]);
								int blue = Integer.parseInt(rgbValues[2]);
								float transparency = Float.parseFloat(rgbValues[3]);

								// A transparency of 1.0 gives 255, which is "ff". A transparency
								// above 1, such as 1.1, gives 280, which is "118"; the string then
								// has ten characters, parseColor throws, and the catch sets white.
								int alphaInt = (int)(transparency * 255);
								String alphaHex = Integer.toHexString(alphaInt);

								String redHex = Integer.toHexString(red);
								String greenHex = Integer.toHexString(green);
								String blueHex = Integer.toHexString(blue);

								if(alphaHex.length() == 1){alphaHex = "0" + alphaHex;}
								if(redHex.length() == 1){redHex = "0" + redHex;}
								if(greenHex.length() == 1){greenHex = "0" + greenHex;}
								if(blueHex.length() == 1){blueHex = "0" + blueHex;}

								String colString = "#" + alphaHex+redHex+greenHex+blueHex;
								colString = colString.toUpperCase(Locale.getDefault());
								Log.i("Backgound color",colString);
								AppDetails.updateTextColors(Color.parseColor(colString));
							} //Hex and the other color formats are not handled here
						}	
					}
					else{
						AppDetails.sidepanelTextColor = Color.WHITE;
					}
				}
				catch(Exception e){
					Log.e("Sidepanel font color", "failed to get sidepanel font color");
					AppDetails.sidepanelTextColor = Color.WHITE;
					e.printStackTrace();
				}

				// working is cleared on each of the three exits: here, in the non-200 branch and
				// in the catch.
				working = false;
				result = 1;
	        }
	        else{
	        	Log.d("Hubs Category Loader", "Failed to load categories: " +httpStatus.getReasonPhrase());	
	        	working = false;
	        	result = -1;
	        }

			
		}
		catch(Exception e){
			working = false;
			e.printStackTrace();
			// Whether categories are present decides between 0 and -2; see the reset before
			// parsing for when a partial or previous list is what is counted.
			if(currentCategories != null && currentCategories.size() > 0){
				result = 0;
			}
			else{
				result = -2;
			}
		}
		return result;
	}
	
	//The following methods are used to establish the number of categories
	public int count(){
		// Returns 0 for a null list; getCategoryAtIndex uses this value for its bounds check.
		return (currentCategories == null) ? 0 : currentCategories.size();
	}
	
	/**
	 * Returns the field itself rather than a copy, so callers see later changes to this list until
	 * a load or sort replaces it.
	 */
	public ArrayList<HubsCategory> getCategories(){
		return currentCategories;
	}
	
	/**
	 * A linear scan that compares ids case-insensitively and returns the first match, or null when
	 * none matches. addCategory calls it to decide between updating and adding, and the load calls
	 * it once for each item.
	 */
	public HubsCategory getCategoryWithId(String cat_id){
		HubsCategory goal = null;
		for (HubsCategory cat : currentCategories) {
	        if(cat.getCategoryId().equalsIgnoreCase(cat_id)){
	        	goal = cat;
	        	break;
	        }
	    }
		return goal;
	}
	
	/**
	 * An index past the end throws NullPointerException; a negative index is not checked here and
	 * fails inside ArrayList.get. The previously current category is reset before switching, even
	 * when the same index is requested again. For example, with current 2, a request for 0 resets
	 * category 2 and makes 0 current.
	 */
	public HubsCategory getCategoryAtIndex(int index){
		//If we are moving out of a category, reset it
		if(index>count()-1){throw new NullPointerException("You requested a category at index: "+index+". But the Valid Indexes in this Publication are: 0 to "+(count()-1));}
		if(currentCat>=0 && currentCat<count()){
			currentCategories.get(currentCat).reset();
		}
		currentCat = index;
		return currentCategories.get(index);
	}
	
	/**
	 * Returns -1 until getCategoryAtIndex has been called.
	 */
	public int getIndexOfCurrentCategory(){
		return currentCat;
	}
	
	//The following methods parse out the JSON
	private void addCategory(JSONObject category) {
		try{
			Boolean featured = false;
			HubsArticle featuredArticle = null;
			// featured is optional and stays false when the key is missing or its value cannot be
			// read as a boolean.
			try{ 
				featured = category.getBoolean("featured");
			}
			catch(Exception e){
				Log.e("Hub Controller", "Could not find feature: "+e.toString());
			}
			
			String cat_id = category.get("id").toString();
			String title = category.get("title").toString();
			if (title.equalsIgnoreCase("The Verge")) {
				Log.e("VERGE", category.toString());
			}
			String cap_letter = category.get("capitalized_letter").toString();
			String icon = "none";
			String color = category.get("color").toString();
			String numArts = category.get("article_count").toString();
			String type = category.get("type").toString();
			String iconType = category.get("icon_type").toString();
			
			// icon is optional and stays "none" when the key is absent.
			try{
				icon = category.get("icon").toString();
			}
			catch(Exception e){
				//no icon provided, keep the default
			}
			
			String iconBGColor = category.getString("icon_bg_color");
			String iconShape = category.getString("icon_shape");
			String iconBorder = category.getString("icon_border");
			String iconOuterSize = category.getString("icon_outer_size");
			String iconInnerSize = category.getString("icon_inner_size");

			ArrayList<HubsArticle> arts = new ArrayList<HubsArticle>();
			
			// main_article is parsed with featured set to true. On success, featureSection is set
			// to this category's id, so when several categories are featured, the last one read
			// wins.
			if(featured){
				try{ 
					JSONObject t = new JSONObject(category.getString("main_article"));
					featuredArticle = articleFromJson(t, type, color, true);
					featuredArticle.contentType = type;
					featuredArticle.categoryId = cat_id;
					featureSection = cat_id;
				}
				catch(Exception e){
					Log.e("Hub Controller", "There should be a featured article but we got an error: "+e.toString());
				}
			}

			
			try{
				// Articles come from the nested rows[].items[] arrays; items that articleFromJson
				// cannot build come back null and are skipped.
				JSONArray rows = category.getJSONArray("rows");
				for(int i =0;i<rows.length();i++){
					JSONObject row = new JSONObject(rows.getString(i));
					JSONArray items=row.getJSONArray("items");
					for(int k =0;k<items.length();k++){
						JSONObject t = new JSONObject(items.getString(k));
						
						HubsArticle articleToAdd = articleFromJson(t, type, color, false);
						
						if (articleToAdd != null) {
							articleToAdd.categoryId = cat_id;
							arts.add(articleToAdd);
						}
					}
				}
			}
			catch(Exception e){ 
				//missing or unreadable rows, the category is kept with the articles read so far
			}
			
			//This is the first place we should check for if the category already exists
			//if so this is an update so update it, no need to create it
			if(getCategoryWithId(cat_id) != null){
				// An existing category is updated in place, so a repeated id in the response
				// updates the category already in the list rather than adding a second one.
				HubsCategory cat = getCategoryWithId(cat_id);
				cat.update(title, cap_letter, cat_id, color, numArts,iconType,icon,iconBGColor,iconShape,iconBorder,iconOuterSize,iconInnerSize,arts,hubsUrl,hubsId,type,featuredArticle);
				
			}
			else{
				// New categories keep the response's order until sortCategories runs.
				currentCategories.add(new HubsCategory(title,cap_letter,cat_id,color,numArts,iconType,icon,iconBGColor,iconShape,iconBorder,iconOuterSize,iconInnerSize,arts,hubsUrl,hubsId,type,featuredArticle));
			}
	
		}
		catch(Exception e){
			Log.e("Problem adding category to array","" + e.toString());
			Log.d("JSON ITEM:",category.toString());
		}
	}

	/**
	 * Builds a new list: the first category found with a featured article, if any, goes first,
	 * then every category without one follows in its existing order. For example, [A, B*, C]
	 * becomes [B*, A, C].
	 */
	public void sortCategories(){
		ArrayList<HubsCategory> temp = new ArrayList<HubsCategory>();
		for (HubsCategory cat : currentCategories) {
			if(cat.getFeaturedArticle() != null){
				temp.add(cat);
				break;
			}
	    }
		
		for (HubsCategory cat : currentCategories) {
			if(cat.getFeaturedArticle() == null){
				temp.add(cat);
			}
	    }
		
		currentCategories =temp;
	}
	
	/**
	 * Builds one HubsArticle from an item object and returns null for an unknown type or on any
	 * parse error. The id of each article it builds is registered with
	 * AppDetails.addLoadedArticle.
	 */
	public HubsArticle articleFromJson(JSONObject t, String type, String color, boolean featured){
		
		// Image keys are checked in order: image, then image_w500, then image_url; if none is
		// present, the URL is null.
		String imageURL = null;
		try {
			if (t.has("image")){
				imageURL = t.get("image").toString();
			} else if (t.has("image_w500")){
				imageURL = t.get("image_w500").toString();
			} else if (t.has("image_url")) {
				imageURL = t.get("image_url").toString();
			} else {
				imageURL = null;
			}
		} 
		catch (Exception e) {
			
		}
		
		HubsArticle articleToAdd = null;
		String desc;
		// Everything below runs in one try, so a missing required key, or a category color that
		// Color.parseColor rejects, ends parsing of this item.
		try {
			
			String articleType = type;
			// When the category type is "mixed" or null, each item supplies its own type through
			// item_type, which is then required.
			if (type == null || type.equalsIgnoreCase("mixed")) {
				articleType = t.get("item_type").toString();
			}
			
			// desc is summaryText, otherwise title, otherwise the empty string; most branches use
			// it only as a fallback.
			if (!t.has("summaryText")) {
				if (!t.has("title")) {
					desc = "";
				} else {
					desc = t.get("title").toString();
				}
			} else {
				desc = t.get("summaryText").toString();
			}
			
			// Featured articles skip the type switch, require title and article_id, and get an
			// empty date.
			if (featured) {
				articleToAdd = new HubsArticle(t.get("title").toString(), "", imageURL,
						t.get("article_id").toString(),
						Color.parseColor(color), desc, "");
				AppDetails.addLoadedArticle(t.get("article_id").toString());
				
			} else if (articleType.equalsIgnoreCase("articles")) {

				
				// Each branch prefers the generic keys (title, item_date, item_id, url, author)
				// and falls back to the source-specific ones. If neither key is present, get
				// throws and the item is dropped.
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("display_title").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("article_id").toString(),
											   Color.parseColor(color), desc, "");
				
			} else if (articleType.equalsIgnoreCase("twitter")) {
				
				articleToAdd = new HubsArticle("",
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
											   Color.parseColor(color),
											   t.has("text") ? t.get("text").toString() : desc,
											   t.has("item_type") ? t.get("item_type").toString() : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("tweet_url").toString();
				
			} else if (articleType.equalsIgnoreCase("facebook")) {
				
				String id;
				if (t.has("id")) {
					id = t.get("id").toString();
				} else {
					id = t.get("item_id").toString();
				}
				// For Facebook items the post text, or desc, becomes the title, and fb_description
				// fills the description.
				articleToAdd = new HubsArticle(t.has("text") ? t.get("text").toString() : desc,
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   id,
											   Color.parseColor(color),
											   t.has("fb_description") ? t.get("fb_description").toString() : desc,
											   "");
				// For Facebook posts with status type added_photos, the fallback link is
				// fb_link_url; for other posts it is fb_url. url wins whenever it is present.
				if (t.has("fb_status_type") && t.get("fb_status_type").toString().equalsIgnoreCase("added_photos")) {
					articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("fb_link_url").toString();
				} else {
					articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("fb_url").toString();
				}
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.type = t.has("item_type") ? t.get("item_type").toString() : t.get("fb_status_type").toString();
				
				
			} else if (articleType.equalsIgnoreCase("vimeo")) {

				articleToAdd = new HubsArticle(t.get("title").toString(),
										 	   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
										 	   imageURL,
										 	   t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
									 		   Color.parseColor(color),
									 		   t.has("description") ? t.get("description").toString() : desc,
									 		   "");
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("video_url").toString();
				articleToAdd.videoId = t.has("item_id") ? t.get("item_id").toString() : t.get("video_id").toString();
				
				
			} else if (articleType.equalsIgnoreCase("flickr")) {	
				
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("caption").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
											   Color.parseColor(color), "",
											   t.has("item_type") ? t.get("item_type").toString() : t.get("type").toString());
				
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("link").toString();
				
				
			} else if (articleType.equalsIgnoreCase("tumblr")) {
				
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("tlr_text_body").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
											   Color.parseColor(color), "",
											   t.has("item_type") ? t.get("item_type").toString() : t.get("tlr_type").toString());
				
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("tlr_name").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("tlr_post_url").toString();
				
				
			} else if (articleType.equalsIgnoreCase("youtube")) {
				
				articleToAdd = new HubsArticle(t.get("title").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
											   Color.parseColor(color),
											   t.has("description") ? t.get("description").toString() : desc,
											   t.has("item_type") ? t.getString("item_type") : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.videoId  = t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString();
				
				
			} else if (articleType.equalsIgnoreCase("slideshare")) {

				articleToAdd = new HubsArticle(t.get("title").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("slide_id").toString(),
											   Color.parseColor(color),
											   t.has("description") ? t.get("description").toString() : desc,
											   t.has("item_type") ? t.getString("item_type") : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.get("url").toString();
				
				
			} else if (articleType.equalsIgnoreCase("google")) {
				
				articleToAdd = new HubsArticle(t.get("title").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("g_id").toString(),
											   Color.parseColor(color),
											   t.has("obj_content") ? t.get("obj_content").toString() : desc,
											   t.has("item_type") ? t.get("item_type").toString() : t.get("g_kind").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.get("url").toString();
				
				
			} else if (articleType.equalsIgnoreCase("instagram")) {
				
				articleToAdd = new HubsArticle(t.has("title") ? t.getString("title") : t.get("caption").toString(),
											   t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
											   imageURL,
											   t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
											   Color.parseColor(color), "",
											   t.has("item_type") ? t.get("item_type").toString() : t.get("type").toString());
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("username").toString();
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("link").toString();
				
				
			} else if (articleType.equalsIgnoreCase("flipbook")) {

				// Flipbook items take their image from image_url or flipbook_img_url instead of
				// the order chosen above, and they require image_type.
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("flipbook_pub_name").toString(),
						t.has("item_date") ? t.get("item_date").toString() : t.get("flipbook_pub_date").toString(),
						t.has("image_url") ? t.get("image_url").toString() : t.get("flipbook_img_url").toString(),
						t.has("item_id") ? t.get("item_id").toString() : t.get("id").toString(),
						Color.parseColor(color), "",
						t.get("image_type").toString());
				articleToAdd.optionUrl = t.has("url") ? t.get("url").toString() : t.get("flipbook_pub_url").toString();
				articleToAdd.username = t.has("author") ? t.get("author").toString() : t.get("flipbook_url").toString();


			} else if (articleType.equalsIgnoreCase("email")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("display_title").toString(),
						t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
						imageURL,
							   t.has("item_id") ? t.get("item_id").toString() : t.get("article_id").toString(),
							   Color.parseColor(color), desc, "");
				
			} else if (articleType.equalsIgnoreCase("google-alerts")) {
				articleToAdd = new HubsArticle(t.has("title") ? t.get("title").toString() : t.get("display_title").toString(),
						t.has("item_date") ? t.get("item_date").toString() : t.get("friendly_ts").toString(),
						imageURL,
						t.has("item_id") ? t.get("item_id").toString() : t.get("article_id").toString(),
						Color.parseColor(color), desc, "");
				articleToAdd.optionUrl = t.get("url").toString();
				
			}
			
			// Records the resolved type, so items in a mixed category carry their own item_type
			// rather than "mixed".
			articleToAdd.contentType = articleType != null ? articleType : type;
		} catch(Exception e){		
		
			Log.e("Problem parsing json item", e.toString()+"");	
		}
		//unknown or unreadable items come back as null
		if (articleToAdd != null) {
			AppDetails.addLoadedArticle(articleToAdd.article_id);
		}
		
		return articleToAdd;
	}

	/**
	 * Returns the current category's title, the article title and the HTML body, in that order, or
	 * null when the request or parsing fails. It must be called after getCategoryAtIndex: while
	 * currentCat is still -1, the first line throws before the try is reached.
	 */
	public String[] getArticleText(HubsArticle article){
    	String[] articleText = new String[3];
    	articleText[0] = currentCategories.get(currentCat).getTitle();
    	articleText[1] = article.getTitle();
    	String appKey = "?appkey=YOUR_APP_KEY";
		// The URL is the base, then the hub id, "/article/", the article id and the appkey query.
		String jsonUrl2 = hubsUrl+hubsId+"/article/"+article.getID()+appKey;
		
     	try {
    			URI url = new URI(jsonUrl2);
    			HttpClient httpclient = new DefaultHttpClient();
    			httpclient.getParams().setParameter("http.useragent","sample-reader-app");
    			HttpGet request = new HttpGet(url);
    			request.setHeader("User-Agent","sample-reader-app");
    			request.setHeader("Accept","application/json");
    			HttpResponse response = httpclient.execute(request);
    			StatusLine httpStatus = response.getStatusLine();
    	        int statusCode = httpStatus.getStatusCode();
    	        if (statusCode == HttpStatus.SC_OK) {
    	        	HttpEntity entity = response.getEntity();
    	        	
    	        	InputStream is = entity.getContent();
    	        	// Read result from the server
    				BufferedReader input = new BufferedReader(new InputStreamReader(is));
    				StringBuilder sb = new StringBuilder();
    				String line = null;
    				while ((line = input.readLine()) != null) {
    				    sb.append(line + "\n");
    				}
    				httpclient.getConnectionManager().shutdown();
    				String result2 = sb.toString();
					Log.d("JSON2",result2);
    				
    				JSONObject jObject = new JSONObject(result2);
    				JSONArray articles = jObject.getJSONArray("article");
					
					// Only the first element of the "article" array is used, and its "bodyz" field
					// becomes the body markup. The body is wrapped in a page whose style caps
					// images at the view's width while keeping their aspect ratio.
					JSONObject t = new JSONObject(articles.getString(0));
					String bigfile = t.get("bodyz").toString();
					
					//Added support for the font and font size
					articleText[2] = "<html><head><style type='text/css'>img { max-width: 100%; width: auto; height: auto; }</style></head><font face='EuphemiaUCAS' size='3'><body>"
					+ bigfile + "</body></font></html>";
    	        }
    	        else{
    	        	// A non-200 status returns null, so the caller never receives a partly filled
    	        	// array.
    	        	Log.d("PressjackArticleLoader", "Failed to load article: " +httpStatus.getReasonPhrase());	
    	        	return null;
    	        }
     		}
     		catch(Exception e){
     			Log.d("Problem","JOSN DID NOT LOAD: " + e.toString());
     			return null;
     		}
     		
     		return articleText;
    }
	
	
}
