/*
 * Keeps one publication's issues twice, in a map keyed by exact title and in a list sorted newest
 * date first. The add, update and remove methods keep both in step. Adding by fields updates an
 * issue in place when its title is already present, so a repeated feed read does not duplicate it.
 * Removing an issue deletes its stored files first.
 */
package com.evrelio.cadlearning.tdi;

import android.graphics.Color;

import com.evrelio.cadlearning.hubs.HubsCategoryInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class TdiPublication implements Serializable,HubsCategoryInterface
{
	private static final long serialVersionUID = -6410807645557008935L;
	public String title;
	public String type;
	public ArrayList<ArrayList<Integer>> indexesPerCell;
	public String displayName;
	private HashMap<String, TdiIssue> issuemap;
	private ArrayList<TdiIssue> issuelist;
	
	public TdiPublication (String title)
	{
		this.title = title;
		// Every underscore becomes a space, so "Road_Design" displays as "Road Design".
		this.displayName = title.replace("_", " ");
		this.issuemap= new HashMap<String, TdiIssue>();
		this.issuelist= new ArrayList<TdiIssue>();
		this.type= "local_flipbook";
	}
	public void pauseAllIssues()
	{
		for (TdiIssue issue: this.issuelist)
		{
			if (issue.downloadState == TdiIssue.DOWNLOAD_STATE.DOWNLOADING)
				issue.pauseDownloading();
		}		
	}
	public class CustomComparator implements Comparator<TdiIssue> 
	{
	    @Override
	    public int compare(TdiIssue object1, TdiIssue object2) {
	         // Negating the date comparison puts later dates before earlier ones, so index 0 is
	         // the newest issue.
	         return object1.date.compareTo(object2.date) * -1;
	    }
	}	
	// HubsCategoryInterface
	public int numToLoad() 
	{
		return issuelist.size();
	}
	
	public String getTitle() 
	{
		return this.title;
	}

	public String getCapitalLetter() 
	{
		return this.title.substring(0, 1);
	}

	public int getColor() 
	{
		return Color.parseColor("#000000");
	}

	public String getIcon() 
	{
		return null;
	}

	public String getCategoryID() 
	{
		return "";
	}
	
	public String getType()
	{
		return this.type;
	}
	
	//------------------------
	
	public HashMap<String, TdiIssue> getIssueMap() 
	{
		return this.issuemap;
	}	
	public ArrayList<TdiIssue> getIssueList() 
	{
		// Sorts the stored list in place and returns that same list, so a caller's changes affect
		// this publication.
		Collections.sort(issuelist, new CustomComparator());
		return this.issuelist;
	}	
	public TdiIssue getIssue(int index)
	{
		if (index < issuelist.size())
			return this.issuelist.get(index);
		else
			return null;
	}
	public void addIssue(TdiIssue issue)
	{
		this.issuemap.put(issue.title, issue);
		this.issuelist.add(issue);
		Collections.sort(issuelist, new CustomComparator());
	}
	public void addIssue(String title, Date date, String url, String publicationName, String color)
	{	
		// An existing issue is changed in place and the list is not re-sorted, even if its date
		// changed.
		if (this.hasIssueWithTitle(title))
		{
			TdiIssue existingIssue = this.issuemap.get(title);
			existingIssue.date = date;
			existingIssue.url = url;
			existingIssue.publicationName = publicationName;
			existingIssue.color =  Color.parseColor(color);
		}
		else
		{
			TdiIssue newIssue = new TdiIssue(title, date, url, publicationName, color);	
			this.issuemap.put(newIssue.title, newIssue);
			this.issuelist.add(newIssue);	
			Collections.sort(issuelist, new CustomComparator());
		}
	}
	public TdiIssue issueWithTitle(String title)
	{
		return issuemap.get(title);
	}
	public boolean hasIssueWithTitle(String title)
	{
		return this.issuemap.containsKey(title);
	}
	public void removeIssue(TdiIssue issueToRemove, boolean bSort)
	{
		if (issueToRemove != null)
		{
			// Stored files go before the issue leaves the map and the list; bSort false lets a
			// caller remove many issues and skip sorting after each one.
			issueToRemove.deleteStoredFiles();
			this.issuemap.remove(issueToRemove.title);
			this.issuelist.remove(issueToRemove);
		}
		if( bSort)
			Collections.sort(issuelist, new CustomComparator());
	}
	public void delete()
	{
		// Walking backwards means removing entry i never shifts an entry not yet visited.
		for (int i=this.issuelist.size()-1 ; i>=0 ; i--)
		{
			TdiIssue issueToRemove = this.issuelist.get(i);
			this.removeIssue(issueToRemove,false);
		}
	}
	/**
	 * Takes a TdiPublication, so it overloads equals(Object) rather than overriding it; titles
	 * match ignoring case, as in the library's lookups.
	 */
	public boolean equals(TdiPublication comparedObj)
	{
		return comparedObj.title.equalsIgnoreCase(this.title);
	}
}
