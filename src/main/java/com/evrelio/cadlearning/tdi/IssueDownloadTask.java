/*
 * Downloads every file an issue needs into its local folder on a background thread. doInBackground
 * first builds an ordered list of relative paths: a fixed set of assets, then entries read with a
 * pull parser from the issue's bookinfo.xml, then entries from topbanner.xml when the banner flag
 * is set. downloadFile fetches each path from issueInfo.url, writes it under issueInfo.localPath,
 * and reports a percentage that onProgressUpdate passes to the issue. The TdiIssue passed in is
 * shared state: the task sets its download state, file count, colours, background image and
 * company id, and onPostExecute marks it complete and saves app details. getUriXmlPullParser
 * leaves the HTTP client it opens in mHttpClient, and doInBackground closes that client after
 * parsing.
 */
package com.evrelio.cadlearning.tdi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.evrelio.cadlearning.content.AppDetails;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The task takes no input and returns no result; its progress values are integer percentages from
 * 0 to 100.
 */
@SuppressLint("DefaultLocale")
public class IssueDownloadTask extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = IssueDownloadTask.class.getSimpleName();
    /**
     * Tries made for the current file. doInBackground resets it to 0 before each file and each
     * downloadFile call raises it, so a file gets at most five tries, counted 1 to 5, before it is
     * skipped.
     */
    private int attempts = 0;
    /**
     * Each task has its own counter starting at 1, so the single notification a task posts uses id
     * 2.
     */
    int mNotificationId = 1; //Notification ID, incremented before the completion notification is shown
    NotificationManager notificationManager;
    Notification notification;
    TdiIssue issueInfo; //Reference to the localIssues object, passed in as this is an asynchronous class
    final Context ctx; //Reference to the app context
    /**
     * Replaced by a fresh client on every getUriXmlPullParser call, so it refers to the client of
     * the most recent XML fetch.
     */
    private AndroidHttpClient mHttpClient; //Used to download resources and parse them

    /**
     * Reset to false at the start of doInBackground and set from the value210 attribute. It
     * decides both whether topbanner.xml is queued and whether it is parsed for banner images.
     */
    private boolean bannersEnabled;

    /**
     * With no notification given, onPostExecute posts nothing.
     */
    public IssueDownloadTask(TdiIssue issue, Context _ctx) {
        issueInfo = issue;
        ctx = _ctx;
    }

    /**
     * When n is non-null, nM must also be non-null, because onPostExecute checks only the
     * notification before calling notify.
     */
    public IssueDownloadTask(TdiIssue issue, Context _ctx, Notification n, NotificationManager nM) {
        issueInfo = issue;
        ctx = _ctx;
        this.notification = n;
        notificationManager = nM;
    }

    /**
     * AsyncTask calls this on the main thread instead of onPostExecute once a cancelled
     * doInBackground returns, so a cancelled task never marks the issue complete.
     */
    protected void onCancelled() {
        super.onCancelled();
        // A download that failed, rather than one the user paused or resumed since, shows as
        // paused to be tried again.
        if (issueInfo.downloadTask == this && issueInfo.downloadState == TdiIssue.DOWNLOAD_STATE.DOWNLOADING)
            issueInfo.pauseDownloading();
    }

    // Called when updating progress bar for download
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used; downloadFile publishes exactly one percentage per saved
        // file.
        issueInfo.updateProgress(values[0]);
    }

    // Called in background thread to parse bookinfo.xml and download all resource
    @SuppressLint("DefaultLocale")
    @Override
    protected Void doInBackground(final Void... args) {

        Log.d(TAG, "Starting download for " + issueInfo.title);
        this.bannersEnabled = false;
        // Set before any network work so that onCancelled, which requires the DOWNLOADING state,
        // can return a failed task's issue to paused.
        issueInfo.setDownloadState(TdiIssue.DOWNLOAD_STATE.DOWNLOADING);
        //Add all of the fixed required files to the list of files to download
        String filesUrl = "files/";
        // List order is download order, and progress is counted over the whole list, the eight
        // fixed entries included. bookinfo.xml is queued as well, so the issue keeps a local copy
        // besides the one parsed here.
        ArrayList<String> filesToDownload = new ArrayList<String>();
        filesToDownload.add(filesUrl + "assets/preloader/pl.png");
        filesToDownload.add(filesUrl + "assets/buttons/pfb.png");
        filesToDownload.add(filesUrl + "assets/buttons/pgo.png");
        filesToDownload.add(filesUrl + "assets/buttons/pyou.png");
        filesToDownload.add(filesUrl + "assets/buttons/ptwi.png");
        filesToDownload.add(filesUrl + "assets/sounds/rollover.mp3");
        filesToDownload.add(filesUrl + "assets/sounds/rollout.mp3");
        filesToDownload.add(filesUrl + "data/bookinfo.xml");

        try {
            //XML parser
            String bookinfourl = issueInfo.url + filesUrl + "data/bookinfo.xml";
            // If the fetch or parser setup fails this is null, and the next call throws into the
            // outer catch, which cancels the task.
            XmlPullParser xpp = getUriXmlPullParser(bookinfourl);
            int eventType = xpp.getEventType();
            // Set only by the value030 tag, so value011 tags are considered only when they come
            // after a value030 tag that enabled audio.
            boolean fAudioEnabled = false;
            String url_path = "";
            //Step through the book info file and which resources to download
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags are handled; text and end events are passed over by the next()
                // call at the bottom of the loop.
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xpp.getName();
                    if (tagName.equalsIgnoreCase("value030")) {
                        //Construct the relevant page and thumbnail urls
                        int pages = Integer.parseInt(xpp.getAttributeValue(null, "value040"));
                        // The id is parsed as an integer and stored as text; a missing or
                        // non-numeric value leaves companyId unchanged.
                        try {
                        	issueInfo.companyId = "" + Integer.parseInt(xpp.getAttributeValue(null, "value702"));
                        }
                        catch (Exception e) {
                        	
                        }
                        url_path = "";
                        // Each page adds three images. For example, value040 = 2 adds
                        // thumbs/1.jpg, large/1.jpg and the tablet or smartphone 1.jpg, then the
                        // same three for page 2, six entries in all. A value of zero or less adds
                        // none.
                        for (int i = 1; i <= pages; i++) {
                            filesToDownload.add(filesUrl + "pages/thumbs/" + i + ".jpg");
                            filesToDownload.add(filesUrl + "pages/large/" + i + ".jpg");
                            if (AppDetails.isTablet || AppDetails.isKindle)
                                url_path = "pages/tablet/";
                            else
                                url_path = "pages/smartphone/";
                            filesToDownload.add(filesUrl + url_path + i + ".jpg");
                        }
                        // Check if the audio book is enabled
                        String attr = xpp.getAttributeValue(null, "value189");
                        // An absent attribute leaves fAudioEnabled at its earlier value.
                        if (attr != null)
                            fAudioEnabled = attr.equalsIgnoreCase("true");
                            
                        attr = xpp.getAttributeValue(null, "value210");
                        if (attr != null) {
                        	bannersEnabled = attr.equalsIgnoreCase("true");
                        	if (bannersEnabled) {
                        		//Add the banners file to the download queue
                        		filesToDownload.add(filesUrl + "data/topbanner.xml");
                        	}
                        }
                        
                        attr = xpp.getAttributeValue(null, "value190");
                        if (attr != null) {
                        	boolean bgAudioEnabled = attr.equalsIgnoreCase("true");
                        	if (bgAudioEnabled) {
                        		//Add the background audio file to the download queue
                        		filesToDownload.add(filesUrl + "assets/background/background.mp3");
                        	}
                        }
                        //Save and download the intro movie
                        url_path = xpp.getAttributeValue(null, "value051");
                        // An empty value adds nothing, and a value containing .swf in any letter
                        // case is skipped; for example "intro/Movie.SWF" is not queued.
                        if (!"".equals(url_path) && (url_path.toLowerCase().indexOf(".swf") == -1)) {
                            filesToDownload.add(filesUrl + url_path);

                        }
                     
                        //Add all background images and save the preloader colour
                        url_path = xpp.getAttributeValue(null, "value052d");
                        // Every "0x" is replaced, so "0xFF8800" is stored as "#FF8800".
                        issueInfo.preloaderColor = url_path.replace("0x", "#");
                        url_path = xpp.getAttributeValue(null, "value213a");
                        // A value of "1" stores neither a colour nor an image. Any other value
                        // reads value213b: 0 stores a colour, and any other number queues an
                        // image.
                        boolean fBackground = url_path.equalsIgnoreCase("1");
                        //Download either the background image file or save background colour
                        if (!fBackground) {
                            int bType = Integer.parseInt(xpp.getAttributeValue(null, "value213b"));
                            if (bType == 0) { // colour
                                url_path = xpp.getAttributeValue(null, "value213d");
                                issueInfo.backgroundColor = url_path.replace("0x", "#");
                            } else // image
                            {
                                url_path = filesUrl + xpp.getAttributeValue(null, "value213c");
                                // An empty value213c gives just "files/", which is neither queued
                                // nor stored.
                                if (!url_path.equalsIgnoreCase(filesUrl)) {
                                    filesToDownload.add(url_path);
                                    issueInfo.backgroundImage = url_path;
                                }
                            }
                        }
                        //Check if contents menu is enabled and get appropriate resources
                        String contentsMenuEnabled = xpp.getAttributeValue(null, "value034");
                        // Parsed as an integer; a positive value queues menuinfo.xml, and zero or
                        // a negative value does not.
                        if (Integer.parseInt(contentsMenuEnabled) > 0) {
                            filesToDownload.add(filesUrl + "data/menuinfo.xml");
                        }
                        
                        //Check if search is enabled
                        String strSearch = xpp.getAttributeValue(null, "value038");
                        // Same rule as the contents menu: only a positive value queues
                        // search.html.
                        if (Integer.parseInt(strSearch) > 0) {
                            filesToDownload.add(filesUrl + "data/search.html");
                        }                        
                        
                    } else if (tagName.equalsIgnoreCase("ibuttons")) {
                        //Get button objects
                        xpp.nextTag();
                        // nextTag moved the parser to the first child start tag of ibuttons, so
                        // this is that child's name.
                        tagName = xpp.getName();
                        // The loop runs while the current tag name is seven characters long. It
                        // ends when nextTag reaches the closing ibuttons tag, whose
                        // eight-character name fails the test.
                        while (tagName.length() == 7) {
                            BUTTON nButton = BUTTON.APPLICATION;
                            // The characters after the first five give the button code; for
                            // example a name ending in "08" gives 8, which is VIDEO. Codes with no
                            // case, such as 3 or 10, keep APPLICATION and queue nothing. Non-digit
                            // characters throw, and the outer catch cancels the task.
                            switch (Integer.parseInt(tagName.substring(5))) {
                                case 1:
                                    nButton = BUTTON.AUDIO;
                                    break;
                                case 2:
                                    nButton = BUTTON.COMMENT;
                                    break;
                                case 4:
                                    nButton = BUTTON.EMAIL;
                                    break;
                                case 6:
                                    nButton = BUTTON.JUMPTO;
                                    break;
                                case 8:
                                    nButton = BUTTON.VIDEO;
                                    break;
                                case 9:
                                    nButton = BUTTON.WEBLINK;
                                    break;
                                case 11:
                                    nButton = BUTTON.INFORMATION;
                                    break;
                                case 12:
                                    nButton = BUTTON.IMAGE_GALLERY;
                                    break;
                                case 13:
                                    nButton = BUTTON.CART;
                                    break;
                                case 14:
                                    nButton = BUTTON.ANIMATION;
                                    break;
                                case 15:
                                    nButton = BUTTON.TEL;
                                    break;
                            }

                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag, so the nextTag below moves to the next button or
                            // to the closing ibuttons tag.
                            url_path = xpp.nextText();
                            // A text of "dot", in any letter case, queues no icon. There is no
                            // duplicate check here, so a button listed twice queues its icon
                            // twice.
                            switch (nButton) {
                                case AUDIO:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/ao.png");
                                    break;
                                case COMMENT:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/ct.png");
                                    break;
                                case EMAIL:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/el.png");
                                    break;
                                case JUMPTO:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/jt.png");
                                    break;
                                case VIDEO:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/vo.png");
                                    break;
                                case WEBLINK:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/wk.png");
                                    break;
                                case INFORMATION:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/in.png");
                                    break;
                                case IMAGE_GALLERY:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/ig.png");
                                    break;
                                case CART:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/sc.png");
                                    break;
                                case ANIMATION:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/an.png");
                                    break;
                                case TEL:
                                    if (!url_path.equalsIgnoreCase("dot"))
                                        filesToDownload.add(filesUrl + "assets/buttons/ph.png");
                                    break;
                            }
                            xpp.nextTag();
                            tagName = xpp.getName();
                        }
                    } else if (tagName.equalsIgnoreCase("value012")) {
                        //Check type of page content that needs to be downloaded i.e. html/video/audio
                        String type = xpp.getAttributeValue(null, "value013");
                        // For "hot" entries the media type is read from value013a instead.
                        if (type.equalsIgnoreCase("hot")) {
                            type = xpp.getAttributeValue(null, "value013a");
                        }
                        // All six types queue the value020 file; only vema and vemp also queue a
                        // poster from value020a.
                        if (type.equalsIgnoreCase("vos") || type.equalsIgnoreCase("pvl") ||
                                type.equalsIgnoreCase("vema") || type.equalsIgnoreCase("vemp") ||
                                type.equalsIgnoreCase("aos") || type.equalsIgnoreCase("pal")) {
                            //Song/video
                            url_path = filesUrl + xpp.getAttributeValue(null, "value020");
                            // The contains test means a file named by several pages is downloaded
                            // once. It compares exact strings, while the empty-path test ignores
                            // letter case.
                            if (!url_path.equalsIgnoreCase(filesUrl) && !filesToDownload.contains(url_path))
                            	filesToDownload.add(url_path);
                            //Video poster
                            if (type.equalsIgnoreCase("vema") || type.equalsIgnoreCase("vemp")) {
                                //Now get the video poster
                                url_path = filesUrl + xpp.getAttributeValue(null, "value020a");
                                if (!url_path.equalsIgnoreCase(filesUrl) && !filesToDownload.contains(url_path))
                                	filesToDownload.add(url_path);
                            }
                        }
                    } else if (fAudioEnabled && tagName.equalsIgnoreCase("value011")) {
                        //Check if audio
                        if (xpp.getAttributeValue(null, "value013").equalsIgnoreCase("aud")) {
                            url_path = filesUrl + xpp.getAttributeValue(null, "value020");
                            if (!url_path.equalsIgnoreCase(filesUrl) && !filesToDownload.contains(url_path))
                            	filesToDownload.add(url_path);
                        }
                    } else if (tagName.equalsIgnoreCase("value010")) {
                        //Onpage image resources
                        url_path = filesUrl + xpp.getAttributeValue(null, "value020");
                        // Each value010 tag can queue two files, value020 and value020c, and each
                        // one is checked for emptiness and duplicates on its own.
                        if (!url_path.equalsIgnoreCase(filesUrl) && !filesToDownload.contains(url_path))
                        	filesToDownload.add(url_path);
                        url_path = filesUrl + xpp.getAttributeValue(null, "value020c");
                        if (!url_path.equalsIgnoreCase(filesUrl) && !filesToDownload.contains(url_path))
                        	filesToDownload.add(url_path);
                    }
                }
                // next() moves to the next event of any kind, continuing from wherever the
                // ibuttons loop left the parser.
                eventType = xpp.next();
            }
            // The bookinfo parse is finished, so its client can be closed before
            // getUriXmlPullParser opens a new one for the banners.
            mHttpClient.close();
            
            //Now add the banner files if required
            if (bannersEnabled) {
            	url_path = issueInfo.url + filesUrl + "data/topbanner.xml";
            	xpp = getUriXmlPullParser(url_path);
            	// Marks that the last start tag was an image, so that the next text event is read
            	// as that image's file name.
            	boolean previousElemIsImage = false;
                // A null parser skips the banners without cancelling, unlike a failed bookinfo
                // fetch.
                if (xpp != null) {
            		eventType = xpp.getEventType();
            		while (eventType != XmlPullParser.END_DOCUMENT) {
            			if (eventType == XmlPullParser.START_TAG) {
            				if (xpp.getName().equalsIgnoreCase("image"))
            					previousElemIsImage = true;
            			}
            			else if (eventType == XmlPullParser.TEXT && previousElemIsImage) {
            				previousElemIsImage = false;
            				// For example the text "top1.jpg" queues
            				// "files/assets/banner/top1.jpg". The .swf test here matches lower
            				// case only.
            				url_path = xpp.getText();
            				if (!url_path.contains(".swf"))
            					filesToDownload.add(filesUrl + "assets/banner/" + url_path);
            			}
            			eventType = xpp.next();
            		}
            	}    
            }
            mHttpClient.close();
        } catch (Exception e) {
            // Without the issue's file list nothing is downloaded, and the issue is not complete.
            cancel(false);
        }
        // This runs on the failure path as well. After cancel(false), isCancelled() is true, so
        // the loop below stops at once even though a partial count has been stored.
        mHttpClient.close();
        //Now start the downloads
        issueInfo.setNumFilesToDownload(filesToDownload.size());

        // The count is read back from issueInfo, so it matches the total that the issue reports.
        int nLen = issueInfo.getNumFilesToDownload();
        // Cancellation is checked between files only; a file already being fetched is finished or
        // retried first.
        for (int i = 0; i < nLen && !isCancelled(); i++) {
            //download from url to filename
            attempts = 0;
            downloadFile(filesToDownload.get(i), i, nLen);
        }
        return null;
    }

    //Download file and save it to localPath/fileName
    private void downloadFile(String relativeUrl, int index, int filesToDownload) {
        // Paths with a ".." segment are skipped without a try or a progress update, so the bar
        // does not advance for them.
        if (!staysInsideLocalPath(relativeUrl)) {
            Log.w(TAG, "Skipping file outside issue folder: " + relativeUrl);
            return;
        }
        try {
            attempts++;
            //Download and save file
            URL url = new URL(issueInfo.url + relativeUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            InputStream input = new BufferedInputStream(url.openStream());
            //Create file path
            File file = new File(issueInfo.localPath + relativeUrl.substring(0, relativeUrl.lastIndexOf('/')));
            file.mkdirs();
            file = new File(issueInfo.localPath + relativeUrl);
            // createNewFile does nothing when the file already exists; the FileOutputStream below
            // then overwrites it from the start.
            file.createNewFile();
            //Now save the file
            OutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            //Write data fom input stream to output stream
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            //Close streams
            output.flush();
            output.close();
            input.close();
            //Update the progress bar
            publishProgress(((index + 1) * 100) / filesToDownload);
            Thread.sleep(16);
        } catch (Exception e) {
            // Each retry calls this method again and raises attempts, so it stops after the fifth
            // failure. The file is then left out with no progress published, and doInBackground
            // moves on to the next one.
            if (attempts < 5) {
                downloadFile(relativeUrl, index, filesToDownload);
            }
        }
    }

    //Check that a relative path has no parent folder segments
    private static boolean staysInsideLocalPath(String relativeUrl) {
        // Splits on both '/' and '\'. For example "files/../x.png" gives the parts files, .. and
        // x.png and is rejected, while "files/a..b.png" passes because no part is exactly "..".
        for (String part : relativeUrl.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    // Called when starting download
    @Override
    protected void onPreExecute() {

    }

    // Called when ending download
    @Override
    protected void onPostExecute(Void x) {
        // The manager given with the notification in the constructor posts it.
        if (notification != null) {
            mNotificationId++;
            notificationManager.notify(mNotificationId, notification);
        }
        // Runs whenever the task was not cancelled, even if some files failed all five tries.
        issueInfo.completeDownload();
        AppDetails.save(ctx);
    }

    //Get iterator to read data from the XML file located at urlString
    protected XmlPullParser getUriXmlPullParser(String urlString) {

        XmlPullParser xpp = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace processing is on, and getName then returns local names without prefixes.
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.e("getUriXmlPullParser", "Unable to create XmlPullParser", e);
            // A factory failure returns null before any network request is made.
            return xpp; // Null
        }

        InputStream responseStream = null;

        try {
                HttpGet get = new HttpGet(urlString);
                // A new client is made on every call and stored in the field. The parser reads the
                // response stream as it parses, so doInBackground closes the client only after its
                // parse loop ends.
                mHttpClient = AndroidHttpClient.newInstance("Android");
                Log.d("Downloader", "Before get: " + urlString);
                HttpResponse resp = mHttpClient.execute(get);
                Log.d("Downloader", resp.getStatusLine().toString());
                int retCode = resp.getStatusLine().getStatusCode();

                // Only a 301 is followed, and only once, using the last Location header when there
                // are several. A further redirect or any other status ends with no stream.
                if (retCode == 301) {
                    String newUrl = "";
                    try {
                        Header[] hdr = resp.getHeaders("Location");
                        if (hdr != null && hdr.length != 0) {
                            Header loc = hdr[hdr.length - 1];
                            newUrl = loc.getValue();
                        }
                        Log.d("Downloader", "New URL: " + newUrl);
                        URI newURI = new URI(newUrl);
                        get.setURI(newURI);
                        resp = mHttpClient.execute(get);
                    } catch (URISyntaxException urise) {
                    }
                }

                // Any status other than 200, or a response with no entity, leaves responseStream
                // null.
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = resp.getEntity();
                    if (entity != null) {
                        responseStream = entity.getContent();
                    }
                }
        } catch (IOException e) {
            return null;
        }
        try {
            // A null encoding lets the parser determine the encoding from the document itself.
            xpp.setInput(responseStream, null);
        } catch (XmlPullParserException e) {
            return null;
        }

        return xpp;
    }

    //Button types listed in bookinfo.xml
    enum BUTTON {AUDIO, COMMENT, DOWNLOAD, EMAIL, FLASH, JUMPTO, NOTES, VIDEO, WEBLINK, 
    	/**
    	 * The ibuttons switch never chooses DOWNLOAD, FLASH or NOTES; APPLICATION is its default
    	 * for unlisted codes and queues no icon.
    	 */
    	APPLICATION, INFORMATION, IMAGE_GALLERY, CART, ANIMATION, TEL}

}
