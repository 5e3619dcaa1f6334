/*
 * Declares the accessors through which code reads a hub category's identity, appearance and load
 * count.
 */
package com.evrelio.cadlearning.hubs;

public interface HubsCategoryInterface {
    public String getType();
    public String getCategoryID();
    public int getColor();
    public String getTitle();
    public String getCapitalLetter();
    int numToLoad();
    public String getIcon();
}
