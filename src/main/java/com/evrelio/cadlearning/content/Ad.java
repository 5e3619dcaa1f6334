/*
 * Holds the settings of one ad as read from the ad XML: portrait and landscape image sources, a
 * link, an optional timeout, colours, heading and skip texts, and an external flag. AdQueue's
 * parser builds each one with the nine-argument constructor, and since there are no setters the
 * values stay fixed once built.
 */
package com.evrelio.cadlearning.content;

public class Ad {
    private String sourceP = "";
    private String sourceL = "";
    private String url = "";
    /**
     * Zero means the ad has no timeout, and timeout() tests exactly this.
     */
    private long timeout = 0;
    private String background = "";
    private String textColour = "";
    private String headText = "";
    private String skipText = "";
    private Boolean external = false;

    /**
     * Leaves every string empty, the timeout at 0 and external false.
     */
    public Ad() {
    }

    public Ad(String iSourceP, String iSourceL, String iUrl, long iTimeout, String iBackground, String itextColor, String iheadText, String iskipText, Boolean iExternal) {
        sourceP = iSourceP;
        sourceL = iSourceL;
        url = iUrl;
        timeout = iTimeout;
        background = iBackground;
        textColour = itextColor;
        headText = iheadText;
        skipText = iskipText;
        external = iExternal;
    }

    /**
     * Same as the full constructor but with timeout 0, so timeout() returns false.
     */
    public Ad(String iSourceP, String iSourceL, String iUrl, String iBackground, String itextColor, String iheadText, String iskipText, Boolean iExternal) {
        sourceP = iSourceP;
        sourceL = iSourceL;
        url = iUrl;
        timeout = 0;
        background = iBackground;
        textColour = itextColor;
        headText = iheadText;
        skipText = iskipText;
        external = iExternal;
    }

    public String getSourceP() {
        return sourceP;
    }

    public String getSourceL() {
        return sourceL;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True for any nonzero value, negatives included: 0 gives false, while 5 or -1 give true.
     */
    public boolean timeout() {
        return timeout != 0;
    }

    public long getTimeout() {
        return timeout;
    }
    
    public String getBackground() {
    	return background;
    }
    
    public String getTextColour() {
    	return textColour;
    }
    
    public String getHeadText() {
    	return headText;
    }
    
    public String getSkipText() {
    	return skipText;
    }

    public Boolean isExternal() {
    	return external;
    }

}
