/*
 * Keeps a per-section rotation of ads loaded from an XML feed that is fetched over HTTP.
 * loadAdsFromSource starts a background task that downloads the XML from the current source URL
 * and reads its section, ad and showAfter tags. The task fills a table that maps each lower-cased
 * section name to its ad list, and it also records the article count after which ads show. Callers
 * check hasAdsForSection before calling getNextAdForSection, which returns the head of the list
 * and moves it to the back. The most recently constructed AdQueue is the one getInstance returns.
 */
package com.evrelio.cadlearning.content;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdQueue {

    /**
     * Each constructor sets this, so a later construction replaces the earlier one; it is null
     * until any AdQueue is built.
     */
    private static transient AdQueue instance;
    /**
     * getUriXmlPullParser creates a new client for each fetch, and the task's finally block closes
     * it after parsing, because the parser reads from this client's open stream.
     */
    private transient AndroidHttpClient mHttpClient;
    /**
     * Keys are section names lower-cased with the default locale, both when stored and when looked
     * up, so "News" and "news" match. Hashtable methods are synchronized, and the background task
     * writes here while other threads may read.
     */
    private Hashtable<String, ArrayList<Ad>> adList = new Hashtable<String, ArrayList<Ad>>();
    private String xmlSource;
    /**
     * Stays 0 until a showAfter tag with a numeric nArticles attribute is parsed; a later
     * showAfter overrides an earlier one.
     */
    private long showAdAfterArticles;
    private ReadSourceXmlTask sourceTask;

    public AdQueue() {
        instance = this;
    }

    public AdQueue(String source) {
        xmlSource = source;
        instance = this;
    }

    public static AdQueue getInstance() {
        return instance;
    }

    public void clearAds() {
        if (adList.size() > 0) {
            adList.clear();
        }
    }

    /**
     * Takes effect on the next loadAdsFromSource; a load that is already running keeps the old
     * URL.
     */
    public void updateAdSource(String newSource) {
        xmlSource = newSource;
    }

    /**
     * Returns at once, and each section appears only when the parse reaches its end tag. A new
     * task is made on every call because an AsyncTask can execute only once. Reloading without
     * clearAds replaces sections by name and keeps the others.
     */
    public void loadAdsFromSource() {
        sourceTask = new ReadSourceXmlTask();
        sourceTask.execute(xmlSource);
    }

    public long showAdAfterNArticles() {
        return showAdAfterArticles;
    }

    /**
     * A null sectionName throws. Returns false both for an unknown section and for a section
     * stored with no ads.
     */
    public Boolean hasAdsForSection(String sectionName) {
        sectionName = sectionName.toLowerCase(java.util.Locale.getDefault());
        ArrayList<Ad> list = adList.get(sectionName);

        if (list == null) return false;

        return list.size() > 0;
    }

    /**
     * Rotates round-robin: for the list [A, B, C] it returns A and leaves [B, C, A], so the next
     * call gives B. The section must hold at least one ad, so check with hasAdsForSection first,
     * because a missing section or an empty list throws here.
     */
    public Ad getNextAdForSection(String sectionName) {
        sectionName = sectionName.toLowerCase(java.util.Locale.getDefault());
        ArrayList<Ad> list = adList.get(sectionName);
        Ad adToReturn = list.get(0);
        Log.d("AD ABOUT TO LOAD P: ", adToReturn.getSourceP());
        Log.d("AD ABOUT TO LOAD L: ", adToReturn.getSourceL());
        list.remove(0);
        list.add(adToReturn);

        return adToReturn;
    }

    protected XmlPullParser getUriXmlPullParser(String url) {
        // Create an object for XmlPullParser and return its reference to outer code
        XmlPullParser parser = null;

        try {
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            parser = parserCreator.newPullParser();

        } catch (XmlPullParserException ex) {
            Log.d("getUriXmlPullParser", "Unable to create XmlPullParser", ex);
            return null;
        }
        try {
            // Create HttpGet request with given url
            HttpGet request = new HttpGet(url);

            // Prepare Http client for work
            mHttpClient = AndroidHttpClient.newInstance("Android");

            // Execute the request
            HttpResponse response = mHttpClient.execute(request);
            Log.d("Response", response.getStatusLine().toString());

            InputStream stream = null;

            // Make sure if it is OK
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // Get content stream for parser
                    stream = entity.getContent();
                }
            }

            // A null encoding lets the parser detect it from the stream; the stream must stay open
            // for the task to read, so the client is not closed here.
            parser.setInput(stream, null);

        } catch (Exception e) {

            // Any network or input failure yields null, and the task then parses nothing.
            parser = null;
        }

        return parser;
    }

    /**
     * Parses the feed on a background thread in one forward pass, tracking the open section in
     * currentList and currentKey across events.
     */
    private class ReadSourceXmlTask extends AsyncTask<String, Integer, Boolean> {

        final String tag = "AdXmlTask";
        /**
         * Replaced at each section start tag, and ads are added to it until that section ends.
         */
        ArrayList<Ad> currentList;
        /**
         * Not reset at a section start, so a section without a name attribute is stored under the
         * previous section's key and replaces that list.
         */
        String currentKey;

        protected Boolean doInBackground(String... urls) {
            try {

                if (urls.length == 0) {
                    Log.e(tag, "No urls");
                    return false;
                }

                int event = -1;
                String tagName;
                XmlPullParser parser;

                // Only the first URL is used.
                parser = getUriXmlPullParser(urls[0]);

                if (parser != null) {

                    try {
                        // If getEventType fails, event stays -1, which is not END_DOCUMENT, so the
                        // loop still runs and calls next().
                        event = parser.getEventType();
                    } catch (Exception ex) { }
                    
                    
                        // Each pass handles one event and then advances with next(). A parse error
                        // from next() leaves the loop through the outer catch, and sections
                        // already stored are kept.
                        while (event != XmlPullParser.END_DOCUMENT) {
                        	
	                        if (event == XmlPullParser.START_TAG) {
	
	                            tagName = "";
	
	                            try {
	                                tagName = parser.getName();
	                            } catch (Exception ex) {}
	
	                            // Tag and attribute names are matched ignoring case; any other
	                            // tag, and all text, is skipped.
	                            if (tagName.equalsIgnoreCase("section")) {
	
	                                currentList = new ArrayList<Ad>();
	                                int len = parser.getAttributeCount();
	                                for (int i = 0; i < len; i++) {
	                                    String attName = parser.getAttributeName(i);
	                                    String attValue = parser.getAttributeValue(i);
	                                    if (attName.equalsIgnoreCase("name")) {
	                                        currentKey = attValue.toLowerCase(java.util.Locale.getDefault());
	                                    }
	                                }
	                            } else if (tagName.equalsIgnoreCase("ad")) {
	                                String sourceP = "";
	                                String sourceL = "";
	                                String url = "";
	                                String background = "";
	                                String textColour = "";
	                                String headText = "";
	                                String skipText = "";
	                                Boolean external = false;
	                                long timeout = 0;
	                                // Attributes missing from the tag keep the defaults above,
	                                // e.g. <ad link="x"/> gives empty sources, timeout 0 and
	                                // external false.
	                                int len = parser.getAttributeCount();
	                                for (int i = 0; i < len; i++) {
	                                    String attName = parser.getAttributeName(i);
	                                    String attValue = parser.getAttributeValue(i);
	                                    if (attName.equalsIgnoreCase("link")) {
	                                        url = attValue;
	                                    } else if (attName.equalsIgnoreCase("sourcelandscape")) {
	                                        sourceL = attValue;
	                                    } else if (attName.equalsIgnoreCase("sourceportrait")) {
	                                        sourceP = attValue;
	                                    } else if (attName.equalsIgnoreCase("timeout")) {
	                                        // A non-numeric timeout leaves 0, no timeout.
	                                        try {
	                                            // The value is parsed as an int and then widened, so
	                                            // a number above Integer.MAX_VALUE counts as
	                                            // non-numeric and leaves 0.
	                                            timeout = Integer.parseInt(attValue);
	                                        } catch (NumberFormatException ex) { }
	                                    } else if (attName.equalsIgnoreCase("background")) {
	                                        background = attValue;
	                                    } else if (attName.equalsIgnoreCase("textColor")) {
	                                        textColour = attValue;
	                                    } else if (attName.equalsIgnoreCase("head-text")) {
	                                        headText = attValue;
	                                    } else if (attName.equalsIgnoreCase("skip-text")) {
	                                        skipText = attValue;
	                                    } else if (attName.equalsIgnoreCase("external")) {
	                                    	// Only the value 1 sets external; "true" or "yes" give
	                                    	// false.
	                                    	if (attValue.equalsIgnoreCase("1")) {
	                                    		external = true;
	                                    	} else {
	                                    		external = false;
	                                    	}
	                                    }
	
	                                }
	                                // An ad before any section tag belongs to no section and
	                                // is skipped.
	                                if (currentList != null)
	                                    currentList.add(new Ad(sourceP, sourceL, url, timeout, background, textColour, headText, skipText, external));
	                            } else if (tagName.equalsIgnoreCase("showAfter")) {
	                                int len = parser.getAttributeCount();
	                                for (int i = 0; i < len; i++) {
	                                    String attName = parser.getAttributeName(i);
	                                    String attValue = parser.getAttributeValue(i);
	                                    if (attName.equalsIgnoreCase("nArticles")) {
	                                        // Like timeout, a non-numeric value is ignored.
	                                        try {
	                                            showAdAfterArticles = Integer.parseInt(attValue);
	                                        } catch (NumberFormatException ex) { }
	                                    }
	
	                                }
	                            }
	                        } else if (event == XmlPullParser.END_TAG) {
	                            tagName = "";
	
	                            try {
	                                tagName = parser.getName();
	                            } catch (Exception ex) { }
	
	                            // A section without a name before any named one has no key
	                            // and is not stored.
	                            if (tagName.equalsIgnoreCase("section") && currentKey != null) {
	                                // The list is stored only at the section's end tag, so a
	                                // section cut off by a parse error is lost; an existing key is
	                                // overwritten.
	                                adList.put(currentKey, currentList);
	                            }
	                        }
                            event = parser.next();
                    	}
                    }
	
            } catch (XmlPullParserException ex) {

                // Failures return false, which onPostExecute logs, while sections stored before
                // the failure stay in the table.
                return false;
            } catch (IOException ex) {

                return false;
            } finally {
                // Also runs when the parser was null or parsing failed; the client is null only
                // when no fetch was made, or stale when parser creation failed.
                if (mHttpClient != null)
                    mHttpClient.close();
            }

            // Also reached when the parser was null, since that path throws nothing.
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs on the UI thread and only logs, so callers get no notice when the ads arrive.
         */
        protected void onPostExecute(Boolean result) {
            if (!result)
                Log.d("Ad Queue", "Unable to retrieve ads");
        }
    }
}
