/*
 * Keeps a list of TdiLibrary objects, one per library URL, and drives their refreshes.
 * readOfflineXML checks the network, turns the app's URL scheme into http, and starts a background
 * task that pull-parses a key/string XML list. Each string that follows a "library" key is added
 * as a library and refreshed, and on success every library is refreshed again with the stored
 * view. refreshLibrariesAsync instead fetches the app's default library off the UI thread,
 * refreshes all libraries inline, then updates whichever home-screen grid is visible. The
 * libraries list, the stored view, the refresh flag and the HTTP client opened by
 * getUriXmlPullParser are state shared by these paths.
 */
package com.evrelio.cadlearning.tdi;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.fragments.PagerHomeScreenGridFragment;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TdiController implements Serializable{
	private static final long serialVersionUID = 5436871136202947290L;
	/**
	 * Holds at most one entry per URL, compared ignoring case, because addLibrary reuses any
	 * library that libraryExists finds.
	 */
	public ArrayList<TdiLibrary> libraries;
	private String defaultLibrary;
	/**
	 * Not serialized, so after deserialization it is null until readOfflineXML stores a view
	 * again; refreshLibraries hands it to each library.
	 */
	private transient View viewRef;
	/**
	 * Set true only by setNeedsRefresh and reset to false by each refresh method; until one of
	 * them runs it holds null.
	 */
	private Boolean refresh;
	
	public TdiController(){
		libraries = new ArrayList<TdiLibrary>();
	}
	
	public void readOfflineXML(String urlIn, Context ctx, View v){
		viewRef = v;
		if(AppDetails.isNetworkAvailable(ctx)){
			Log.d("URL:", urlIn);
			String url = urlIn.replace(AppDetails.urlScheme, "http://");
			Log.d("TdiController", "Launching Task");
			ReadOfflineXMLTask task = new ReadOfflineXMLTask();
			task.execute(
					new String[] { 
							url
						}
					);
			
		}
		else{
			AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
	    	adb.setTitle(R.string.network_error_title);
	    	adb.setMessage(ctx.getResources().getString(R.string.network_error_message1) +"\n" + ctx.getResources().getString(R.string.network_error_message2));
	    	adb.show();
		}
	}
	
	/**
	 * Runs off the UI thread and returns false when the list cannot be fetched or parsed, so
	 * onPostExecute skips the refresh.
	 */
	private class ReadOfflineXMLTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			String url = args[0];
			
			try {
				XmlPullParser xpp = getUriXmlPullParser(url);
				// No parser means the library file could not be fetched
				if (xpp == null) {
					return false;
				}
				int eventType = xpp.getEventType();
				// Remembers the text of the latest <key>, which decides how the next <string>
				// value is used.
				KEY currentKey = null;
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						// xpp.next() moves onto the text inside <key>: "library" gives LIBRARY,
						// "publication" gives PUBLICATION, and any other text gives ISSUE.
						if (tagName.equalsIgnoreCase("key")) {
							xpp.next();
							if(xpp.getText().equalsIgnoreCase("library")) {
								currentKey = KEY.LIBRARY;
							}
							else if(xpp.getText().equalsIgnoreCase("publication")) {
								currentKey = KEY.PUBLICATION;
							}
							else {
								currentKey = KEY.ISSUE;
							}
						} else if (tagName.equalsIgnoreCase("string")) {
							xpp.next();
									
							// Only LIBRARY values are acted on; publication and issue strings are
							// read past.
							switch (currentKey) {
								case LIBRARY:
									// Adds the library, or reuses an existing one, and refreshes
									// it with no view while still on the background thread.
									addLibrary(xpp.getText(), true);
									break;
									
								case PUBLICATION:
									break;
								
								default:
									break;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = xpp.next();
				}
				// The client opened in getUriXmlPullParser is closed after the parse, also when it
				// fails part way.
				mHttpClient.close();
			}
			catch (XmlPullParserException | IOException e) {
				mHttpClient.close();
				return false;
			}
		
			return true;
					
	     }
	        
		/**
		 * Runs on the UI thread; on success each library is refreshed a second time, now with the
		 * stored view.
		 */
		protected void onPostExecute(Boolean success) {
	        if(success){
	        	Log.i("TdiController", "Pull Succeeded");
	        	refreshLibraries();
	        }
	        else{
	        	Log.i("TdiController", "Pull Failed");
	        }
				
	    }
	}
	
	public Boolean needsRefresh(){
		return refresh;
	}
	
	public void setNeedsRefresh(){
		refresh = true;
	}
	
	public void pauseAll(){
		// Pauses every issue of every publication in every library.
		for(TdiLibrary lib : libraries){
			for(TdiPublication pub : lib.publications){
				pub.pauseAllIssues();
			}
		}
	}
	/**
	 * Builds a new list in library order, but it holds the same publication objects that the
	 * libraries own.
	 */
	public ArrayList<TdiPublication> getPublications(){
		ArrayList<TdiPublication> publications = new ArrayList<TdiPublication>();
		for(TdiLibrary lib : libraries){
			publications.addAll(lib.publications);
		}
		
		return publications;
	}
	
	/**
	 * Returns the first library whose URL matches ignoring case, or null when none does.
	 */
	public TdiLibrary libraryExists(String url) {
		TdiLibrary exists = null;
		for(TdiLibrary lib : libraries){
			if(lib.libraryUrl.equalsIgnoreCase(url)){
				exists = lib;
				break;
			}
		}
		return exists;
		
	}
	
	/**
	 * The refresh flag only decides whether refresh(null) runs, for a new library and an existing
	 * one alike. getDefaultLibrary passes false, and refreshTask then refreshes it inline.
	 */
	public void addLibrary(String url, Boolean refresh){
		TdiLibrary lib = libraryExists(url);
		if(lib == null){
			lib = new TdiLibrary(url);
			libraries.add(lib);
			if(refresh){
				lib.refresh(null);
			}
		}
		else{
			if(refresh){
				lib.refresh(null);
			}
		}
	}
	
	public void refreshLibraries(){
		refresh = false;
		for(TdiLibrary lib : libraries){
			lib.refresh(viewRef);
		}
	}
	
	/**
	 * Refreshes on the calling thread; refreshTask calls it from its background thread.
	 */
	public void refreshLibrariesInline(){
		refresh = false;
		for(TdiLibrary lib : libraries){
			lib.refreshInline();
		}
	}
	
	/**
	 * A new client is opened by each getUriXmlPullParser call, and ReadOfflineXMLTask closes it
	 * after parsing. The parser reads straight from that client's response stream, so it must stay
	 * open until the parse ends.
	 */
	private transient AndroidHttpClient mHttpClient;
	/**
	 * Returns null when the parser cannot be created or when any exception occurs during the
	 * request. Only a 200 response with an entity supplies the stream the parser reads.
	 */
	protected XmlPullParser getUriXmlPullParser(String url) {
        XmlPullParser ret = null;
        XmlPullParser xpp;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            xpp = xmlPullParserFactory.newPullParser();
        } catch (XmlPullParserException xppe) {
            Log.d("getUriXmlPullParser", "Unable to create XmlPullParser", xppe);
            return ret;
        }
        try {
            HttpResponse resp;
            InputStream inputStream = null;
            HttpGet request = new HttpGet(url);
            mHttpClient = AndroidHttpClient.newInstance("Android");
            resp = mHttpClient.execute(request);
            Log.d("Response", resp.getStatusLine().toString());
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                }
            }

            xpp.setInput(inputStream, null);
            ret = xpp;
        } catch (Exception e) {
            // A failed request leaves the result null
        }

        return ret;
    }
	
	enum KEY {
			LIBRARY,
			PUBLICATION,
			ISSUE
	}
	
	/**
	 * The background step loads the default library and then refreshes everything inline; success
	 * means at least one library exists.
	 */
	private class refreshTask extends AsyncTask<String, Integer, Boolean> {

        protected Boolean doInBackground(String... s) {
        	getDefaultLibrary();
            refreshLibrariesInline();
            if(libraries.size() > 0){
                return true;
            }	
            return false;
        }

         /**
          * Refreshes the flipbook adapter if the hubs article fragment is visible in flipbook
          * mode, otherwise the pager adapter if the pager is showing.
          */
         protected void onPostExecute(Boolean success) {
             if(success){
            	 if(AppDetails.hubsArticleFragment != null && AppDetails.hubsArticleFragment.isVisible()){
            		 if(AppDetails.hubsArticleFragment.flipbookMode){
            			 AppDetails.evrelioGridAdapter.notifyDataSetChanged();
            		 }
            	 }
                 else if(AppDetails.pagerFragment != null && 
                		 AppDetails.pagerFragment.isVisible() &&
                		 AppDetails.baseViewController.pagerPanel.getVisibility() == View.VISIBLE &&
                		 AppDetails.pagerAdatper != null){
                     AppDetails.pagerAdatper.notifyDataSetChanged();
                 }

            	 // With no hubs controller at work the spinner is hidden. With no hubs code (null,
            	 // empty or a single space), one page holding one "local_flipbook" category, and a
            	 // first library that has publications, the flipbook opens directly.
            	 if(AppDetails.hubsController == null || !AppDetails.hubsController.isWorking()){
            		Log.i("TdiController", "Hiding homescreen spinner, post library refresh");
	            	AppDetails.pagerFragment.hideSpinner();
	            	if ( (AppDetails.hubsCode == null || AppDetails.hubsCode.equalsIgnoreCase("")
	            			|| AppDetails.hubsCode.equalsIgnoreCase(" "))
	            			&& AppDetails.pagerAdatper.pages.size() == 1){
	            		PagerHomeScreenGridFragment f = AppDetails.pagerAdatper.pages.get(0);
	            		if(f.categories.size() == 1){
	            			HubsCategory c = f.categories.get(0);
	            			if(c.type.equalsIgnoreCase("local_flipbook")){
	            				if(AppDetails.evrelioController.libraries.size() > 0 ){
	            					if(AppDetails.evrelioController.libraries.get(0).publications.size() > 0){
	            						f.loadHubsArticleFragmentAsEvrelio();
	            					}
	            				}
	            			}
	            		}
	            	}
            	 }
             }
             else{
            	 // A failure only shows an error dialog when there is no hubs code; otherwise
            	 // nothing is shown.
            	 if( AppDetails.hubsCode == null || 
            			 AppDetails.hubsCode.equalsIgnoreCase(" ") ||  
            			 AppDetails.hubsCode.equalsIgnoreCase("")){
            		 AppDetails.pagerFragment.showErrorDialog("There is no content available for this app", "Oh No!");
            	 }
             }
         }
     }
	/**
	 * Clears the flag before the task starts; doInBackground ignores the string passed in.
	 */
	public void refreshLibrariesAsync(){
		refresh = false;
		refreshTask task = new refreshTask();
		task.execute(
				new String[] { 
						""
					}
				);
	}
	
	private boolean getDefaultLibrary(){
		if(AppDetails.urlScheme.equalsIgnoreCase("threedissue://")){
			return false;
		}
		else{
			Log.d("Custom App", "loading default library");
			try{

				//Ask the server for this app's default library
				URI serverDataURI = new URI(AppDetails.libraryServiceURL + AppDetails.urlScheme);
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.useragent", "3dissue-hubs-app");
				Log.d("HTTP GET URL: ", serverDataURI.toString());
				HttpGet request = new HttpGet(serverDataURI);
				request.setHeader("User-Agent", "3dissue-hubs-app");
				request.setHeader("Content-Type", "text/xml");		
				HttpResponse response = httpclient.execute(request);
				StatusLine status = response.getStatusLine();

				if(status.getStatusCode() == HttpStatus.SC_OK){
					Log.d("Request Status", "OK");

					String xmlReply = EntityUtils.toString(response.getEntity());
					Log.d("Response content: ", xmlReply);

					//Skip the first 38 characters of the reply before parsing
					xmlReply = xmlReply.substring(38, xmlReply.length());

					//Parse result
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					
					Boolean finished = false; // Stop once the library file entry has been reached
					int eventType = xpp.getEventType();

					xpp.setInput(new StringReader(xmlReply));
					
					while (eventType != XmlPullParser.END_DOCUMENT && !finished) {
						// Read on every event; it is only used in the tag cases, where it is set.
						String tagname = xpp.getName();
						switch (eventType) {

						case XmlPullParser.START_TAG:

							//Only the library file entry is needed
							if (tagname.equalsIgnoreCase("libraryfile")) {
								// nextText returns the element's text. Any value containing
								// "null", such as "null", leaves no default library.
								defaultLibrary = xpp.nextText().toString();
								
								if(defaultLibrary.contains("null")){
									defaultLibrary = null;
								}
								finished = true;

							}
																
							break;
						case XmlPullParser.END_TAG:
							
							// Closing the library file or DTO element also ends the loop, even
							// when no library text was read.
							if (tagname.equalsIgnoreCase("libraryFile")) {
								finished = true;
							}
							else if (tagname.equalsIgnoreCase("customAppLibraryFileDTO")) {
								finished = true;
							}
							
							break;

						}

						eventType = xpp.next();
					}

					Log.d("METHOD END: ", "Ended request & parse");
					if(defaultLibrary != null){
						// Added without a refresh, since refreshTask refreshes all libraries
						// inline right after this returns.
						addLibrary(defaultLibrary, false);
					}
				}
				else{
					Log.d("Request Status", "Not OK");
					Log.d("Status line", status.toString());
				}

				httpclient.getConnectionManager().shutdown();
				return true;
				
			}catch(Exception localException){
				Log.d("Problem occurred getting DefaultLibrary", localException.toString());
				return false;
			}
		}
	}

}
