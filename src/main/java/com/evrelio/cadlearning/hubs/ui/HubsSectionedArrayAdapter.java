/*
 * Turns the hubs controller's category list into a flat list of rows, where each row shows one
 * grid's worth of a category's articles. notifyDataSetChanged picks a column count from the device
 * flags, splits each category's articles into index groups of that size, and builds rowMap. rowMap
 * pairs each list position with a category index and a group index, and getCount and getView read
 * only that map. A category's first row carries its title headers, and its last row can carry a
 * more button that runs ArticleLoader and then rebuilds the map. loadArticles fetches categories
 * through CategoryLoader, which also ends in notifyDataSetChanged, so the list shows no rows until
 * that method has run once.
 */
package com.evrelio.cadlearning.hubs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsArticle;
import com.evrelio.cadlearning.hubs.HubsCategory;
import com.evrelio.cadlearning.hubs.HubsCategoryInterface;

import java.util.ArrayList;

public class HubsSectionedArrayAdapter extends ArrayAdapter<HubsCategory>{

    /**
     * Rows index into this list. notifyDataSetChanged replaces it with the controller's current
     * list, so a list given to the constructor is used only until the first refresh.
     */
    private ArrayList<HubsCategory> objects;
    /**
     * Starting value only; notifyDataSetChanged sets it to 2, 3 or 4 before any row is bound.
     */
    private int numPerRow = 3;
    /**
     * Made visible by loadArticles and hidden after a successful load; it may be null, and every
     * use checks for that.
     */
    public ProgressBar articlesLoadingSpinner;
    /**
     * Category of the row most recently bound in getView.
     */
    protected HubsCategory lastPosition;
    /**
     * Stored as the row view's tag, so a recycled row reuses its looked-up children instead of
     * searching for them again.
     */
    private class HubRowHolder{
        public Button btnMore;
        public ProgressBar loader;
        public GridView articleGridView;
        public TextView typeHeader;
        public TextView header;
        public TextView noArticles;
        public View feature;
    }

    /**
     * Tag of a more button: it holds the button and spinner for the click handler to swap, plus
     * the category index (not the list position) to load more for.
     */
    private class HubMoreButtonHolder{
        public Button btnMore;
        public ProgressBar loader;
        public int position;
        public HubMoreButtonHolder(Button btn, ProgressBar bar, int pos){
            btnMore = btn;
            loader = bar;
            position = pos;
        }
    }

    private ArrayList<Integer> selectedIndexes;

    /**
     * Each entry is {category index in objects, group index in that category's indexesPerCell}.
     * For example, categories with 2 and 1 rows give {0,0}, {0,1}, {1,0}.
     */
    private ArrayList<int[]> rowMap;

    private Context context;

    /**
     * Uses the controller's shared category list, and rowMap stays empty until
     * notifyDataSetChanged fills it.
     */
    public HubsSectionedArrayAdapter(Context context){
        super(context, R.id.hubs_article_grid);
        objects = AppDetails.hubsController.currentCategories;
        this.context = context;
        selectedIndexes = new ArrayList<Integer>();
        rowMap = new ArrayList<int[]>();
    }
    public HubsSectionedArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<HubsCategory> objects){
        super(context, resource, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
        selectedIndexes = new ArrayList<>();
        rowMap = new ArrayList<int[]>();
    }

    /**
     * Membership follows the categories' equals, since it relies on ArrayList.contains.
     */
    public Boolean hasCategory(HubsCategoryInterface hubsCategoryInterface){
        return objects.contains(hubsCategoryInterface);
    }

    /**
     * Counts rows, not categories, because one category can span several rows.
     */
    public int getCount(){
        return rowMap.size();
    }

    /**
     * True only for the last group of the row's category; for a category with 3 groups, only group
     * 2 returns true.
     */
    public Boolean canLoadArticlesForRow(int position){
        int index = rowMap.get(position)[0];
        return (rowMap.get(position)[1] == objects.get(index).indexesPerCell.size()-1)?true: false;

    }

    /**
     * Swaps the clicked button for its spinner and loads more for the tagged category. The spinner
     * stays until the row is bound again, and binding resets it to GONE.
     */
    View.OnClickListener tileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HubMoreButtonHolder holder = (HubMoreButtonHolder)v.getTag();
            int pos = holder.position;
            holder.loader.setVisibility(View.VISIBLE);
            holder.btnMore.setVisibility(View.INVISIBLE);
            new ArticleLoader().execute(pos);
        }
    };

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HubRowHolder holder;
        ArrayList<HubsArticle> articles = new ArrayList<HubsArticle>();

        // The first element of the row's rowMap entry picks the category; the second, used below,
        // picks which index group this row shows.
        final HubsCategory temp = objects.get(rowMap.get(position)[0]);
        lastPosition = temp;
        /** Hightlight the corresponding cell of the sidebar table directly during scroll **/
        AppDetails.sidePanelAdapter.highlightCell(temp);

        ArrayList<Integer> indexes = temp.indexesPerCell.get(rowMap.get(position)[1]);


        // New rows inflate a layout chosen by tablet, size and orientation flags. The holder is
        // set as the tag at the end of getView, so recycled rows skip this branch.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(AppDetails.isTablet == false){
                convertView = inflater.inflate(R.layout.hubs_article_list_row, parent, false);
            }else{
                if(AppDetails.is7inchTablet && !AppDetails.landscape){
                    convertView = inflater.inflate(R.layout.hubs_article_list_row_tab_seven, parent, false);
                }else {
                    convertView = inflater.inflate(R.layout.hubs_article_list_row_tab, parent, false);
                }
            }
            holder = new HubRowHolder();
            holder.loader = (ProgressBar)convertView.findViewById(R.id.hub_more_loader);
            holder.loader.setVisibility(View.GONE);
            holder.articleGridView = (GridView)convertView.findViewById(R.id.articleGrid);
            holder.noArticles = (TextView)convertView.findViewById(R.id.noArticlesText);
            holder.header = (TextView)convertView.findViewById(R.id.categoryLabel);
            AppDetails.setFont(holder.header, "Roboto-Black");
            holder.btnMore = (Button)convertView.findViewById(R.id.btnMore);
            AppDetails.setFont(holder.btnMore, "Roboto-Black");
            holder.typeHeader = (TextView)convertView.findViewById(R.id.typeHeader);
            AppDetails.setFont(holder.typeHeader, "Roboto-Black");



        }else{
            holder = (HubRowHolder) convertView.getTag();
            // A recycled row may still show a spinner from an earlier more click.
            holder.loader.setVisibility(View.GONE);
        }
        holder.btnMore.setBackgroundColor(temp.getColor());
        // Indexes for which getArticle returns null are skipped, so a category's last row can show
        // fewer than numPerRow articles.
        for(Integer c: indexes){
            HubsArticle art = temp.getArticle(c);
            if(art != null){
                articles.add(art);
            }
        }
        if (articles.size() > 0) {
            holder.articleGridView.setNumColumns(numPerRow);
            // A recycled row's grid keeps its adapter, which is updated in place with this row's
            // articles and category.
            if (holder.articleGridView.getAdapter() != null) {
                HubsArticlesAdapter adapter = (HubsArticlesAdapter) holder.articleGridView.getAdapter();
                adapter.update(context, articles, holder.articleGridView, numPerRow, temp);
            } else {
                holder.articleGridView.setAdapter(new HubsArticlesAdapter(context, articles, holder.articleGridView, temp));
            }
            holder.articleGridView.setVisibility(View.VISIBLE);
            holder.noArticles.setVisibility(View.GONE);
        } else {
            holder.articleGridView.setVisibility(View.GONE);
            holder.noArticles.setVisibility(View.VISIBLE);
        }

        // Only group 0, a category's first row, shows the title and type headers.
        if(rowMap.get(position)[1] == 0){
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(temp.getTitle());
            holder.header.setTextColor(temp.getColor());
            holder.typeHeader.setVisibility(View.VISIBLE);
            String type = temp.type;
            // The type "articles" shows an empty label; any other type is capitalised, so "videos"
            // becomes "Videos".
            if(type.equalsIgnoreCase("articles")){
                holder.typeHeader.setText("");
            }else{
                type = type.substring(0, 1).toUpperCase() + type.substring(1);
                holder.typeHeader.setText(type);
            }
            holder.typeHeader.setTextColor(temp.getColor());
        }else{
            holder.header.setVisibility(View.GONE);
            holder.typeHeader.setVisibility(View.GONE);
        }
        // The last row of a category, also when it is its only row, carries the more button.
        // articles.size() > 0 keeps the button off rows whose cells point past the downloaded
        // articles.
        if(temp.canLoadMore() && canLoadArticlesForRow(position) && articles.size() > 0){
            holder.btnMore.setVisibility(View.VISIBLE);
            holder.btnMore.setText("MORE IN " + temp.title.toUpperCase());
            holder.btnMore.setOnClickListener(tileListener);
            // A fresh tag on each bind makes a recycled button load for its current category.
            holder.btnMore.setTag(new HubMoreButtonHolder(holder.btnMore, holder.loader, rowMap.get(position)[0]));
        }else{
            holder.btnMore.setVisibility(View.GONE);
        }

        // The featured cell appears only at list position 0, which is the first category's first
        // row, and only when that category has a featured article.
        holder.feature = convertView.findViewById(R.id.featuredcell);
        if (!(temp.getFeaturedArticle() == null) && position == 0) {
            HubsArticle f = temp.getFeaturedArticle();
            holder.feature.setVisibility(View.VISIBLE);
            TextView title = (TextView)holder.feature.findViewById(R.id.featured_title);

            if(AppDetails.isTablet && AppDetails.landscape){
                // Any exception while finding or styling the category title is ignored, so the
                // rest of the featured cell still binds.
                try{
                    TextView cat = (TextView)holder.feature.findViewById(R.id.featured_cat_title);
                    cat.setText(temp.getTitle());
                    cat.setTextColor(temp.getColor());
                    AppDetails.setFont(cat, "Roboto-Black");

                }catch (Exception e){
                }
            }

            TextView text = (TextView)holder.feature.findViewById(R.id.featured_text);
            View v = holder.feature.findViewById(R.id.catColorlayout);
            if(v != null){
                v.setBackgroundColor(temp.getColor());
            }

            HubsWebImageView image = (HubsWebImageView)holder.feature.findViewById(R.id.featured_image);
            title.setText(f.getTitle());
            text.setText(f.getSummary() );
            image.setImageUrl(f.getImageURI().toString(), false, f.getTitle());
            holder.noArticles.setVisibility(View.INVISIBLE);

            // When CountArticles is zero the featured cell stands alone, so the headers and the
            // more button are hidden.
            if(temp.CountArticles() == 0l){
                holder.btnMore.setVisibility(View.GONE);
                holder.header.setVisibility(View.GONE);
                holder.typeHeader.setVisibility(View.GONE);
            }

            AppDetails.setFont(title, "Arimo-Regular");
            AppDetails.setFont(text, "Roboto-Light");

            Button button = (Button)holder.feature.findViewById(R.id.featured_button);
            button.setBackgroundColor(temp.getColor());
            button.setOnClickListener(readMore);
            // readMore reads the article back from this tag.
            button.setTag(f);

        } else {
            holder.feature.setVisibility(View.GONE);
        }
        // Set on every bind so the next recycle finds the holder.
        convertView.setTag(holder);
        return convertView;
    }

    /** Launches the thread on the AsyncTask class **/
    public void loadArticles(){
        if(articlesLoadingSpinner != null){
            articlesLoadingSpinner.setVisibility(View.VISIBLE);
        }
        new CategoryLoader().execute();
    }

    /**
     * Fetches more articles for one category off the UI thread. It returns true only if the
     * downloaded count grew. On false nothing is rebuilt, and the row's spinner stays until the
     * row is bound again.
     */
    private class ArticleLoader extends AsyncTask<Integer, String, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Category index into objects, taken from the more button's tag.
            int pos = params[0];
            HubsCategory category = objects.get(pos);
            int size = category.currentDownloadedArticles();
            category.getMoreArticles();
            if(size < category.currentDownloadedArticles()){
                return true;
            }else{
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // nothing
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Rebuilds every category's groups and rowMap with the new counts, on the UI
                // thread.
                notifyDataSetChanged();
                if(articlesLoadingSpinner != null){
                    articlesLoadingSpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Splits a category's numToLoad into consecutive index groups of numPerRow, with at least one
     * group. For numToLoad 7 and 3 columns, 7/3 = 2 with remainder 1 gives 3 groups: [0,1,2],
     * [3,4,5], [6,7,8]. numToLoad 0 still gives [0,1,2].
     */
    private void loadIndexesPerCell(HubsCategory category){
        // Groups are stored on the category object itself, and each refresh clears and refills
        // them.
        if(category.indexesPerCell == null){
            category.indexesPerCell = new ArrayList<>();
        }else{
            category.indexesPerCell.clear();
        }
        // Local copy of the field, so one call uses a single column count throughout.
        int numPerRow = this.numPerRow;
        int numRows = category.numToLoad() / numPerRow;
        if(category.numToLoad() % numPerRow > 0 || numRows == 0){
            numRows +=1;
        }
        int lastIndex = 0;
        for(int i=0; i<numRows; i++){
            ArrayList<Integer> temp = new ArrayList<Integer>();
            int indexStart = lastIndex + numPerRow;
            for(int j=lastIndex; j<indexStart; j++){
                temp.add(j);
                lastIndex += 1;
            }
            category.indexesPerCell.add(temp);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Picks up the controller's current list, which may hold new categories or new article
        // counts.
        objects = AppDetails.hubsController.currentCategories;
        // Phones get 2 columns. Landscape tablets get 3 (7-inch) or 4, and portrait tablets get 2
        // (7-inch) or 3.
        if(AppDetails.isTablet == false){
            numPerRow = 2;
            if(AppDetails.is7inchTablet && !AppDetails.landscape) {
                numPerRow = 2;
            }
        }else{
            numPerRow = 4;
            if(AppDetails.isTablet && AppDetails.landscape){
                if(AppDetails.is7inchTablet){
                    numPerRow = 3;
                }else{
                    numPerRow = 4;
                }
            }else if(AppDetails.isTablet && !AppDetails.landscape){
                if(AppDetails.is7inchTablet){
                    numPerRow = 2;
                }else {
                    numPerRow = 3;
                }
            }
        }
        // Rows are rebuilt in category order, so all rows of a category sit next to each other,
        // first group first.
        rowMap.clear();
        for(HubsCategory c: objects){
            loadIndexesPerCell(c);
            // With equal categories in the list, indexOf returns the first one's index for each of
            // them.
            int index = objects.indexOf(c);

            for(int i=0; i<c.indexesPerCell.size(); i++){
                int[] temp = {index, i};
                rowMap.add(temp);
            }
        }

        ArrayList<HubsCategoryInterface> categories = new ArrayList<HubsCategoryInterface>();
        for(HubsCategoryInterface cat : objects){
            categories.add(cat);
        }

        AppDetails.sidePanelAdapter.reload(categories);

        // Runs after rowMap is rebuilt, so the list reads the new getCount.
        super.notifyDataSetChanged();
    }

    /**
     * Loads the publication's categories in the background. A negative result counts as failure:
     * the spinner stays and nothing is refreshed.
     */
    private class CategoryLoader extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... pararms) { return AppDetails.hubsController.loadCategoriesForPublication(); }

        @Override
        protected void onProgressUpdate(String... values) {
            // Nothing, really.
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Do we have new categories to show?
             if (result>=0) {
                 // notifyDataSetChanged reads the newly loaded list from the controller.
                 notifyDataSetChanged();
                 if(articlesLoadingSpinner != null) {
                     articlesLoadingSpinner.setVisibility(View.GONE);
                 }
                 ArrayList<HubsCategoryInterface> categories = new ArrayList<HubsCategoryInterface>();

                 for(HubsCategory h : objects){
                     categories.add(h);
                 }
                 AppDetails.sidePanelAdapter.reload(categories);
            }
        }
    }

    private View.OnClickListener readMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HubsArticle article = (HubsArticle) v.getTag();
            AppDetails.hubsArticleFragment.loadArticle(article);
        }
    };

    /**
     * Returns the list position of the category's first row, or -1 when it has no rows or is not
     * in objects. Because rows are grouped in order, the first match is its header row.
     */
    public int firstIndexForCategory(HubsCategoryInterface hubsCategoryInterface){
        int categoryIndex = objects.indexOf(hubsCategoryInterface);

        for(int i=0; i < rowMap.size(); i++){
            if(rowMap.get(i)[0] == categoryIndex) return i;
        }
        return -1;
    }

}
