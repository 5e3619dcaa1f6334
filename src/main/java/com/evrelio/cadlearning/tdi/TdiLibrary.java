package com.evrelio.cadlearning.tdi;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TdiLibrary implements Serializable
{
	private static final long serialVersionUID = 2202934826480204741L;
	public ArrayList<TdiPublication> publications;
	public String libraryUrl;
	private transient AndroidHttpClient mHttpClient;
	private transient ArrayList<String> publicationTitlesOfAdded; 
	private transient ArrayList<String> issuesAdded; 
	private transient Method completionMethod;
	private transient Object reciever;
	public TdiLibrary()
	{
		publications = new ArrayList<TdiPublication>();
	}	
	public TdiLibrary(String libUrl)
	{
		libraryUrl = libUrl;
		publications = new ArrayList<TdiPublication>();
	}	
	public void setDelegate(Object reciever)
	{
		this.reciever = reciever;
	}
	public void setCompletion(Method callbackMethod)
	{
		this.completionMethod = callbackMethod;
	}
	/**
	 * Titles are matched ignoring case, as the cleanup in reload compares them.
	 */
	public Boolean containsPublicationWithTitle(final String title)
	{
		for (TdiPublication pub : this.publications) 
		{
			if (pub.title.equalsIgnoreCase(title))
				return true;
		}
		return false;
	}		
	public TdiPublication publicationWithTitle(final String title)
	{

		for (TdiPublication pub : this.publications) 
		{
			if (pub.title.equalsIgnoreCase(title))
				return pub;
		}
		return null;
	}	
	public void refresh(final View viewToUpdate)
	{
		// Runs in the background and calls the completion method on the receiver with no arguments
		// when done; viewToUpdate is not used.
		new ReadLibraryXMLTask().execute(libraryUrl);
	}
	/**
	 * Runs the reload on the calling thread and does not call the completion method.
	 */
	public void refreshInline()
	{
		reload(libraryUrl);
	}	

	
	private class ReadLibraryXMLTask extends AsyncTask<String, Integer, Long> 
	{
		@SuppressLint("SimpleDateFormat")
		@Override
		protected Long doInBackground(String... urls)
		{
			return reload(urls);
		}	
		@Override
		protected void onProgressUpdate(Integer... progress)
		{	
	    }
		@Override
		protected void onPostExecute(Long result)
		{
			// Errors thrown by the callback are swallowed.
			if (completionMethod != null && reciever != null)
			{
				try 
				{
					completionMethod.invoke(reciever,  (Object[])null);
				} 
				catch (Exception e) 
				{}		
			}					
	   }		
		
	}
	private long reload(String... urls)
	{
		Log.d("Library XML Parser: ", "Started");
		// Each read compares the library with what this read finds, not with what earlier reads found
		publicationTitlesOfAdded = null;
		issuesAdded = null;
		try 
		{
			if (urls.length == 0)
			{
				Log.e("TdiLibrary", "No URLS where sent");
				return 0;
			}			
			XmlPullParser parser;
			parser = getUriXmlPullParser(urls[0]);
			Log.d("Library XML Parser: ", "URL: " + urls[0]);
			if (parser != null)
			{
				int event; 
				event = -1;
				try
				{
					event = parser.getEventType();
				}
				catch (Exception eventNo)
				{}
				String name;
				TdiPublication currentPublication = null;
				// The parse is a single pass in document order: an item without an index.html URL
				// starts a publication, and every following item with one is an issue of that
				// publication until the next publication item.
				for (; event != XmlPullParser.END_DOCUMENT; event = parser.next())
				{ 
					if (event == XmlPullParser.START_TAG)
					{ 
						Log.d("Library XML Parser: ", "TAG NAME:" + parser.getName().toString());
						
						// Starts empty so that a failed getName falls through the "item" check
						// instead of dereferencing null.
						name = ""; 
						try
						{
							name = parser.getName();
						}
						catch (Exception ex)
						{
							Log.d("Problem in parser", ex.toString());
						}
						if (name.equalsIgnoreCase("item"))
						{
							// Retrieve the data from the item's attributes
							int attrCount = parser.getAttributeCount();
							String aname;
							String avalue;
							String pubTitle = "";
							String pubUrl = "";
							Date pubDate = null;

							for (int i=0;i<attrCount;i++)
							{
								aname = parser.getAttributeName(i);
								avalue = parser.getAttributeValue(i);
								if (aname.equalsIgnoreCase("sTitle"))
									pubTitle = avalue;
								else 
								if (aname.equalsIgnoreCase("sURL") && avalue.contains("index.html"))
								{
									// The URL is cut back to its folder, ending in a slash when
									// present, and spaces are escaped; for example "a
									// b/index.html" becomes "a%20b/".
									int lastIndex = avalue.lastIndexOf("index.html");	//remove the index.html part
									pubUrl = avalue.substring(0, lastIndex).replace(" ", "%20");
								}
								else
								if (aname.equalsIgnoreCase("sDate"))
								{
									try
									{
										DateFormat formatter ; 
										formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
										// An empty date on an issue only gets the fixed fallback
										// when sURL was read earlier in the same tag, so attribute
										// order decides whether pubDate stays null.
										if (avalue.equalsIgnoreCase("") && ! pubUrl.equalsIgnoreCase(""))
										{
											pubDate = (Date)formatter.parse("2013-01-01"); 
										}
										else
										if (!avalue.equalsIgnoreCase(""))
										{
											pubDate = (Date)formatter.parse(avalue); 
										}
									}
									catch (ParseException pe)
									{
										if (avalue != null)
											Log.e("ParseException", "Date Value: " + avalue);
										Log.e("ParseException", "Exception retrieving date from library.xml");
									}									
								}
							}
							
							// An item counts as a publication whenever it has no sURL ending in
							// index.html, including items whose sURL points elsewhere.
							if (pubUrl.equalsIgnoreCase("") ) //this is a PUBLICATION 
							{
								//keep track of publications xml
								if (publicationTitlesOfAdded == null)
									publicationTitlesOfAdded = new ArrayList<String>();
								publicationTitlesOfAdded.add(pubTitle);
								
								//clean out the issues from the previous publication if needed
								removeIssuesNotAdded(currentPublication);

								//find or create the current publication
								if (!containsPublicationWithTitle(pubTitle))
								{
									currentPublication = new TdiPublication(pubTitle);
									publications.add(currentPublication);									
								}
								else
									currentPublication = publicationWithTitle(pubTitle);	
							}
							else	//this is an ISSUE
							{
								if (issuesAdded == null)
									issuesAdded = new ArrayList<String>();
								issuesAdded.add(pubTitle);
								// If an issue item comes before any publication item,
								// currentPublication is null and this throws.
								currentPublication.addIssue(pubTitle, pubDate, pubUrl, currentPublication.title, "#000000");
							}
						}
					}
				}
				// The last publication's issues are compared once the feed has ended
				removeIssuesNotAdded(currentPublication);
			}
			// Reached with a null client if no request was made.
			mHttpClient.close();
		} 
		// A feed that breaks off part way is not compared, so nothing it did not list yet is
		// deleted.
		catch (XmlPullParserException | IOException e) { mHttpClient.close(); return 0; }
		
		
		//clean up the publications that do not exist on the library.xml file anymore
		if (publicationTitlesOfAdded != null && publicationTitlesOfAdded.size() > 0)
		{
			// in this case we have publications that have been added to the library
			// we will have publications that have not been deleted (no longer exist at the url)
			// so compare the list and delete the ones that were not added
			ArrayList<TdiPublication> publicationsToRemove = new ArrayList<TdiPublication>();
			for (TdiPublication pub : publications) 
			{
				Boolean found = false;
				for (String addedPublication : publicationTitlesOfAdded) 
				{
					if (pub.title.equalsIgnoreCase(addedPublication))
						found = true;
				}
				if (found == false)
					publicationsToRemove.add(pub);
			}
			
			//remove the items in memory and on disk from the list retrieved from the library.xml
			for (TdiPublication toRemv : publicationsToRemove) 
			{
				for (TdiIssue iss : toRemv.getIssueList()) 
				{
					iss.deleteStoredFiles();
				}				
				this.publications.remove(toRemv);
			}
			publicationsToRemove.removeAll(publicationsToRemove);					
		}			
		// 1 unless no URL was given or the feed broke off part way.
		return (long) 1; 
	}	
	/**
	 * Removes the publication's issues that the feed did not list for it, then empties the list of
	 * listed issues for the next publication.
	 */
	private void removeIssuesNotAdded(TdiPublication publication)
	{
		if (issuesAdded != null && issuesAdded.size()  > 0)
		{
			// in this case we have issues that have been added to the library
			// we will have issues that have not been deleted (no longer exist at the url)
			// so compare the list and delete the ones that were not added
			ArrayList<TdiIssue> issuesToRemove = new ArrayList<TdiIssue>();
			// publication is non-null here because issuesAdded is
			// only filled after a publication item has set it.
			for (TdiIssue iss : publication.getIssueList()) 
			{
				Boolean found = false;
				for (String addedIssue : issuesAdded) 
				{
					if (iss.title.equals(addedIssue))
						found = true;
				}
				if (found == false)
					issuesToRemove.add(iss);
			}
			
			//remove the ones that not added from library or disk
			for (TdiIssue toRemv : issuesToRemove) 
			{
				publication.removeIssue(toRemv, true);
			}
			issuesToRemove.removeAll(issuesToRemove);
			// Emptying the list keeps the next publication's comparison
			// limited to its own issues.
			issuesAdded.removeAll(issuesAdded);
		}
	}
	/**
	 * Returns null only when no parser can be created; on a non-200 status or a network error the
	 * parser may still come back without usable input.
	 */
	protected XmlPullParser getUriXmlPullParser(String uri)
	{
		XmlPullParser parser = null;
		XmlPullParser newParser;
		InputStream content;
		try
		{
			XmlPullParserFactory factory =
			XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			newParser = factory.newPullParser();
			content = null;
		}
		catch (XmlPullParserException e)
		{
		Log.d("getUriXmlPullParser",
		"Unable to create XmlPullParser", e);
		return parser;
		}
		try
		{
			HttpGet get = new HttpGet(uri);

			// The client is kept in a field so reload can close it after parsing has read the
			// stream.
			mHttpClient = AndroidHttpClient.newInstance("Android"); 
			HttpResponse response = mHttpClient.execute(get);

			Log.d("Response", response.getStatusLine().toString());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					content = entity.getContent();
				}
			}
			newParser.setInput(content, null);
			parser = newParser;
		}
		catch (Exception e)
		{
		}
		return parser;
	}		
}
