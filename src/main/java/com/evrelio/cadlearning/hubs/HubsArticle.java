/*
 * Holds one hub article's display data and links as a Serializable object, so the web-view
 * fragment can put it into saved instance state and restore it. The constructor cleans the image
 * address once, and getImageURI turns the stored string into a URI when asked. Most fields are
 * public and set directly by callers, while date and color are fixed by the constructor.
 */
package com.evrelio.cadlearning.hubs;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class HubsArticle implements Serializable {

    private static final long serialVersionUID = 1140637499408311884L;
    public String title;
    public String imageURL;
    public String contentType;
    public String categoryId;
    public String username;
    public String optionUrl;
    public String type;
    public String videoId;
    public String summary;
    
    private String date;
    private int color;
    public String article_id;

    /**
     * The image string is kept only when it is non-null and contains no "null" anywhere; otherwise
     * imageURL stays null. A "?w=" size suffix is cut off and spaces become %20, so "img/a
     * b.png?w=300" is stored as "img/a%20b.png".
     */
    public HubsArticle(String title, String date, String imageURLString, String id, int color, String description,String type)
    {
        this.title = title;
        this.date = date;
        this.summary=description;
        if((imageURLString!=null)&&(imageURLString.indexOf("null")==-1))
        {
        	if(imageURLString.contains("?w="))
        	{
        		int endIndex= imageURLString.indexOf("?w=");

        		imageURLString = imageURLString.substring(0, endIndex);
        	}
            if(imageURLString.contains(" "))
            {
                imageURLString = imageURLString.replace(" ", "%20");
            }
            imageURL=imageURLString;
        }

        article_id = id;
        this.color = color;
        this.type=type;
    }

    public String toString()
    {
        return "Hubs Article:: "+title+", "+article_id+", " + date + ", " + color+", "+imageURL+", "+ summary;
    }

    /**
     * Returns null when imageURL is absent, the text "null", or not valid URI syntax, because the
     * syntax exception is caught.
     */
    public URI getImageURI()
    {
        URI uri = null;
        
        if(imageURL != null && !imageURL.equalsIgnoreCase("null")){
            try
            {
                uri = new URI(imageURL);

            } catch (URISyntaxException e)
            {
            }
        }
        return uri;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDate()
    {
        return date;
    }

    public int getColor()
    {
        return color;
    }

    public String getID()
    {
        return article_id;
    }
    
    
    /**
     * Throws NumberFormatException when article_id is null or not a plain decimal int.
     */
    public int getIntegerID()
    {
    	return Integer.parseInt(article_id);    	
    }
}
