/*
 * Feeds a grid of hub categories into list views, one cell per HubsCategory, each showing a
 * lowercase title and either an HTML icon in a web view or a capital-letter fallback. getView
 * inflates or reuses a cell, and when the cached position or category differs it sends categories
 * with a non-empty icon string to loadIcons and the rest to loadDefaultIcons. Both build an HTML
 * page whose CSS comes from borderStyling and the category's size, shape and border fields, then
 * load it with loadDataWithBaseURL. Built pages are also handed to AppDetails, through addIcon or
 * addSPIcon, keyed by category id; text colours and fonts come from AppDetails statics.
 */
package com.evrelio.cadlearning.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the same list reference it is given in cat, so getCount and getView read the caller's list
 * directly.
 */
public class HomeScreenAdapter extends ArrayAdapter<HubsCategory>{
    Context context;
    /**
     * Held by reference, so edits the caller makes show up after notifyDataSetChanged.
     */
    ArrayList<HubsCategory> cat;
    Resources resources;


    public HomeScreenAdapter(Context context, ArrayList<HubsCategory> cat) {
        // The int argument is ArrayAdapter's resource id; getView below inflates its own layout
        // and never calls super.getView, so that id takes no part in drawing cells.
        super(context, R.id.pager_grid_view, cat);
        this.cat = cat;
        this.context = context;
    }

    /**
     * Only delegates to the base class, which makes the grid call getView again for the visible
     * cells.
     */
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    @SuppressLint({"DefaultLocale", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

                // Throws if position is outside cat; the grid only asks for positions below
                // getCount.
                HubsCategory category = cat.get(position);
                ViewHolder holder;

                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater
                            .inflate(
                                    R.layout.baseview_hubs_pager_grid_cell,
                                    parent, false);
                    holder = new HomeScreenAdapter.ViewHolder();
                    // -1 never equals a real position, so the rebind block below always runs for a
                    // freshly inflated cell.
                    holder.position = -1; // To force update

                    // The view is cast to IconView and stored in a WebView field, so IconView must
                    // be a WebView subtype for this to compile.
                    holder.cellIcon = (IconView) convertView.findViewById(R.id.homescreen_cell_image);


                    // Applies only on API levels below 19; later levels keep the default layer
                    // type.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                        holder.cellIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //Stops phones showing a grey square box while loading.
                    }

                    holder.cellIcon.setBackgroundColor(Color.TRANSPARENT);
                    holder.cellTitle = (TextView) convertView.findViewById(R.id.homescreen_cell_title);

                    // Fonts are applied only when a cell is inflated; a reused cell keeps the
                    // fonts it already has.
                    AppDetails.setFont(holder.cellTitle, "RobotoCondensed-Bold");

                    holder.letterItem = (TextView) convertView.findViewById(R.id.letterIcon);


                    AppDetails.setFont(holder.letterItem, "RobotoSlab-Bold");

                } else {
                    // A reused cell carries its holder in its tag, which is set at the end of the
                    // rebind block below.
                    holder = (ViewHolder) convertView.getTag();
                }

        // Skips the rebind when a recycled cell already shows this exact category object at this
        // position, so its web view is not reloaded. The category test is by reference, so an
        // equal but new HubsCategory object still forces a reload.
        if (holder.position != position || holder.category != category) {




            holder.position = position;


            String categoryTitle = category.getTitle();

            Log.d("TYPE:" , "" + category.iconType);
            // A non-empty icon string means a custom icon (a URL or raw SVG) handled by loadIcons;
            // an empty one falls back to the bundled drawables chosen by title or type.
            if(!category.icon.contentEquals("")){
                loadIcons(category.iconType,category.icon, category.iconBgColor,category.iconShape, category.iconBorder,  category.iconOuterSize,  category.iconInnerSize, holder, category, categoryTitle);
            }else{
                loadDefaultIcons(categoryTitle, holder,category.iconOuterSize,category.iconInnerSize,category.iconBorder,category.iconShape,category);
            }


            if (holder.letterItem != null){
                holder.letterItem.setTextColor(AppDetails.sidepanelTextColor);
            }

            holder.cellTitle.setTextColor(AppDetails.sidepanelTextColor);

                holder.cellTitle.setTextColor(AppDetails.sidepanelTextColor);
                // Lowercased with the default locale, so "Industry News" shows as "industry news".
                holder.cellTitle.setText(category.getTitle().toLowerCase());


            holder.position = position;
            holder.category = category;
            // Storing the holder here is what lets the reuse branch above recover it when the cell
            // is recycled.
            convertView.setTag(holder);
        }

        return convertView;

    }


    /**
     * Caches a cell's child views together with the position and category last bound to it, which
     * getView compares to decide whether to rebind.
     */
    private static class ViewHolder {

        public WebView cellIcon;
        public TextView cellTitle;
        public int position;
        public HubsCategory category;
        public TextView letterItem;

    }


    public int getCount() {
        // Returns 0 when the list is null, so an adapter built with a null list shows an empty
        // grid instead of throwing.
        return cat == null ? 0 : cat.size();
    }


    /**
     * Turns a border spec and a shape name into CSS declarations for div.outer. "circle" gives a
     * 50% radius, "rounded" 20%, any other shape no radius. When the border contains "rgb", the
     * text before it is the style and the rest the colour: "solid rgb(0,0,0)" with "circle" yields
     * "border-width: 5px; border-style:solid ;border-color: rgb(0,0,0);border-radius: 50%;".
     * Without "rgb" the whole string becomes the style and no colour is set. A null border or
     * shape throws.
     */
    private String borderStyling(String borderIn, String shapeIn){


        String borderS = borderIn;
        String shape = shapeIn;
        String borderShape = "";
        String borderColor = "";
        if(shape.contentEquals("circle")){
            borderShape = "border-radius: 50%;";
        }else if(shape.contentEquals("rounded")){
            borderShape ="border-radius: 20%;";
        }


        // indexOf finds the first "rgb", so everything from there to the end is taken as the
        // colour.
        if(borderS.contains("rgb")){
            int breaker = borderIn.indexOf("rgb");
            String bStyle = borderS.substring(0, breaker);
            borderS = bStyle;
            borderColor = "border-color: " + borderIn.substring(breaker) + ";";
        }


        return "border-width: 5px; border-style:" + borderS + ";" + borderColor + borderShape;



    }


    /**
     * Builds the page for a custom icon. A source containing "svg" is inlined inside div.inner
     * with the svg width set to the inner size; any other source is used as a CSS background-image
     * URL, centred, sized with contain, in a div whose width is the inner size. The page is stored
     * in AppDetails under catIDIn and also returned.
     */
    private String createEmbedHtml(String icon, String shape, String border, String borderCol, String iOuterSize, String iInnerSize, String catIDIn){
        String source = icon;
        String top = "0;";
        // Inline SVG is pushed 10% down from the top of the square; other sources start at 0.
        if(source.contains("svg")){
            top = "10%;";
        }

        // Each size gets "%;" appended so it can be spliced straight before the next declaration,
        // e.g. "80" becomes "80%;".
        String outerSize = iOuterSize + "%;";

        String innerSize = iInnerSize + "%;";

        String borderStyle = "";
        // On API levels below 19 no border or radius CSS is added at all, so icons there are plain
        // squares.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            borderStyle = borderStyling(border, shape);
        }


        if(shape.contentEquals("circle")){

        }

        String padding = "0;";
            String left = "0;";

            // Needs an outer size of exactly "100" (the string then holds "100%") and an img tag
            // in the source; padding and left are only used by the SVG template below, so this
            // only affects inline markup.
            if(outerSize.contains("100%")) {
                if (source.contains("<img src")) {
                    padding = "25%;";
                    left = "-25%;";
                }
            }

        String html = "";
        // The div.outer:before rule with 100% top padding makes the outer box as tall as it is
        // wide, giving a square icon area whatever the cell's width.
        if(source.contains("svg")){
         html="<html> <style> \r\n" +
                " body{background-color:transparent;} " +
                "svg{width:" + innerSize + " height:100%;} " +
                ".placer { display: table; position: absolute; height: 100%; width: 100%;  }" +
                " body{margin:0;align:center;}\r\n " +
                "div.wrapper{display: table-row; vertical-align: middle;margin-left:auto; margin-right:auto; width:100%;}\r\n" +
                " div.outer{display: table-cell;overflow:hidden; float: middle; position: relative; width:100% " +
                "margin-left:auto; " +
                "margin-right:auto; max-width:100% !important;"
                + borderStyle
                + "}" +
                "\r\n div.outer:before{ content: ''; display: block; padding-top: 100%;} " +
                "\r\n div.inner{text-align:center;padding:" + padding + "" +
                "position:absolute; top: 0;left:" +
                "position:absolute; top:" + top +"" +
                "left:" + left
                + "bottom: 0;" +
                "right: 0; " +
                "background-color:transparent; margin-left:auto; margin-right:auto; width:100% }" +
                " </style>" +

                " \r\n" +
                "<body> \r\n<div class='placer'>\r\n" +
                "<div class='wrapper'>\r\n" +
                "<div class='outer'> \r\n<div class='inner'>\r\n"
                + source +
                "\r\n </div>\r\n " +
                " </div>\r\n" +
                " </div>\r\n " +
                " </div>\r\n" +
                " </body>" +
                "\r\n</html>";
        }else{
             // Here the image is never placed as markup; div.inner paints it as a background, so
             // the source string must be a usable URL.
             html = "<html> <style> \r\n " +
                    "body{background-color:transparent;} " +
                    ".placer { display: table; position: absolute; height: 100%; width: 100%; } " +
                    "body{margin:0;align:center;}" +
                    "\r\n div.wrapper{display: table-row; vertical-align: middle;" +
                    "margin-left:auto; margin-right:auto; width:100%;}" +
                    "\r\n div.outer{display: table-cell;overflow:hidden; float: middle;position: relative;" +
                    " width:100% " +
                    "margin-left:auto; margin-right:auto; max-width:100% !important;"+
                    borderStyle
                    + "" +
                    "}" +
                    "\r\n div.outer:before{ content: ''; " +
                    "display: block; padding-top: 100%;}" +
                    " \r\n div.inner{text-align:center;background-image: url('" + source + "');" +
                    "background-repeat: no-repeat;background-position: center center;background-size: contain;" +
                    "padding:" + 0 + ";" +
                    " position:absolute; top:0;left:" + 0 + ";" +
                    "bottom: " + 0 + ";" +
                    "right: " + 0 + "; " +
                    "background-color:transparent; " +
                    "margin-left:auto; margin-right:auto; width:" + innerSize + " }" +
                    " </style>" +


                    " \r\n<body> " +
                    "\r\n<div class='placer'>\r\n" +
                    "<div class='wrapper'>\r\n" +
                    "<div class='outer'> \r\n" +
                    "<div class='inner'></div>\r\n " +
                    " </div>\r\n" +
                    " </div>\r\n" +
                    "  </div>\r\n" +
                    " </body>\r\n" +
                    "</html>";
             }

        // Stored before returning, so later lookups by this category id get the same page without
        // rebuilding it.
        AppDetails.addIcon(catIDIn, html);



        return html;
    }


    public void loadIcons(String iconType, String icon, String iconBGCol, String iconShape, String icBorder,String icOuterSize, String icInnerSize,  ViewHolder holder, HubsCategory categoryIn, String categoryTitle){

        if(icon == ""){
            //Show letters image
            holder.letterItem.setText(categoryIn.getCapitalLetter().toUpperCase(Locale.getDefault()));
            holder.cellIcon.setVisibility(View.INVISIBLE);
            holder.letterItem.setVisibility(View.VISIBLE);
        }else if(icon != null){
            String html = "";

            if(!iconType.contentEquals("svg")) {
                html = createEmbedHtml("https:" + icon, iconShape, icBorder, iconBGCol, icOuterSize, icInnerSize,  categoryIn.getCategoryId());
            }else{

                //Getting around width="" and height="" forced into svg files
                String svg = icon.replaceAll("width=\"200px\"", "max-width=\"100%\"").replaceAll("width=\"200\"", "max-width=\"100%\"");

                String finalSVG = svg.replaceAll("height=\"200px\"", "max-height=\"100%\"").replaceAll("height=\"200\"", "max-height=\"100%\"");
                html = createEmbedHtml(finalSVG, iconShape, icBorder, iconBGCol, icOuterSize, icInnerSize,  categoryIn.getCategoryId());
            }

            // The asset base URL lets relative references in the page resolve against the app's
            // bundled assets; the history URL is null.
            holder.cellIcon.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            holder.cellIcon.setClickable(false);

            holder.letterItem.setVisibility(View.INVISIBLE);
            holder.cellIcon.setVisibility(View.VISIBLE);
        }else{
            //Show letters image
            holder.letterItem.setText(categoryIn.getCapitalLetter().toUpperCase(Locale.getDefault()));
            // Sets the letter from the category's capital letter, uppercased with the default
            // locale.
            holder.letterItem.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Used when a category has no icon string. Builds one page template split around an image file
     * name, then picks a bundled drawable: first by title (Industry News, ebooks, News, Tutorials,
     * Knowledge Base, all case-insensitive), then by category type. The chosen name is spliced
     * between the two halves, loaded into the cell and stored through AppDetails.addSPIcon under
     * the category id. Unmatched categories show the capital letter instead. Unlike
     * createEmbedHtml, border CSS is added on every API level.
     */
    public void loadDefaultIcons(String categoryTitle, ViewHolder holder, String iOuterSize, String iInnerSize, String borderIn,String iconShapeIn, HubsCategory categoryIn){


    //Include prebuilt styles for most frequently used hubs categories
        String innerSize = iInnerSize + "%;";
        // No API-level check here, so this path always carries the border and radius CSS.
        String borderStyle = borderStyling(borderIn, iconShapeIn);

        // This half stops inside url(' so the image name must be appended directly after it, with
        // htmlAfter closing the quote and the rest of the page.
        String html = "<html> <style> \r\n" +
                " .placer { display: table; position: absolute; height: 100%; width: 100%; } " +
                "body{margin:0;align:center;}\r\n " +
                "div.wrapper{display: table-cell; vertical-align: middle;margin-left:auto; margin-right:auto; width:100%;}\r\n" +
                " div.outer{overflow:hidden;" +
                " float: middle;position: relative; width:99%" +
                " margin-left:auto; margin-right:auto; max-width:100% !important;"
                + borderStyle
                + "}" +
                "\r\n div.outer:before{ content: ''; display: block; padding-top: 100%;} " +
                "\r\n div.inner{background-image: url('";

        String htmlAfter = "');background-repeat: no-repeat;" +
                "background-position: center center;background-size: contain;padding:0; position:absolute; " +
                "top:0;" +
                "left:0;" +
                "" +
                "bottom: 0;" +
                "right: 0; " +
                "background-color:transparent; margin-left:auto; margin-right:auto; width:" + innerSize + " }" +
                " </style> " +
                "\r\n" +
                "<body> " +
                "\r\n" +
                "<div class='placer'>\r\n" +
                "<div class='wrapper'>\r\n" +
                "<div class='outer'> \r\n" +
                "<div class='inner'></div>\r\n " +
                " </div>\r\n" +
                " </div>\r\n" +
                "  </div>\r\n" +
                " </body>" +
                "\r\n" +
                "</html>";

        //Compare category titles and types to get local resource
       if(categoryTitle.equalsIgnoreCase("Industry News")) {
           String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_industry.png";
                holder.cellIcon.loadDataWithBaseURL(resourcePath, html + imgName + htmlAfter, "text/html", "utf-8", "");
                holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           // The same page that was loaded is stored, so whoever reads it from AppDetails draws
           // the identical icon.
           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryTitle.equalsIgnoreCase("ebooks")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_ebooks.png";
           holder.cellIcon.loadDataWithBaseURL(resourcePath, html + imgName + htmlAfter, "text/html", "utf-8", "");
                   holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }
           else if(categoryTitle.equalsIgnoreCase("News")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_news.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName + htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryTitle.equalsIgnoreCase("Tutorials")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_tutorials.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName + htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryTitle.equalsIgnoreCase("Knowledge Base")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_support.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName + htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("twitter")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_twitter.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath, html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("facebook")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_facebook.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("youtube")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_videos.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("vimeo")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_videos.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("flickr")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_pictures.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("tumblr")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_tumblr.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("google")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_googleplus.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("slideshare")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_slideshare.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("local_flipbook")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_flipbooks.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else if(categoryIn.type.equalsIgnoreCase("flipbook")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_flipbooks.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               } else if(categoryIn.type.equalsIgnoreCase("instagram")){
                   String resourcePath = "file:///android_res/drawable/";
           String imgName = "hs_instagram.png";
                   holder.cellIcon.loadDataWithBaseURL(resourcePath,html + imgName +htmlAfter, "text/html", "utf-8", "");
           holder.cellIcon.setVisibility(View.VISIBLE);
           holder.letterItem.setVisibility(View.INVISIBLE);

           String htmlSP = html + imgName + htmlAfter;

           AppDetails.addSPIcon(categoryIn.getCategoryId(),htmlSP);
               }else{
                   //Show the letter fallback...
                   holder.cellIcon.setVisibility(View.INVISIBLE);
                   // The letter fallback stores no page in AppDetails, so categories matching
                   // nothing have no entry there from this method.
                   holder.letterItem.setVisibility(View.VISIBLE);
                   holder.letterItem.setText(categoryIn.getCapitalLetter().toUpperCase(Locale.getDefault()));
               }




    }


}
