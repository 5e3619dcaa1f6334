/*
 * Lays out publications as a list of rows, each holding a nested GridView of up to numPerRow
 * issues shown through TdiArticlesAdapter. notifyDataSetChanged rebuilds everything. It reloads
 * publications from AppDetails.evrelioController, picks the column count from device flags, splits
 * each publication's issue positions into row-sized groups (indexesPerCell) and flattens them into
 * rowMap. getCount and getView read only rowMap, so no rows appear until notifyDataSetChanged has
 * run; the constructors fill the publication list but leave rowMap empty. loadArticles runs a
 * background category load and, on a non-negative result, rebuilds the rows.
 */
package com.evrelio.cadlearning.tdi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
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
import com.evrelio.cadlearning.hubs.HubsCategoryInterface;
import com.evrelio.cadlearning.tdi.TdiIssue;
import com.evrelio.cadlearning.tdi.TdiPublication;

import java.util.ArrayList;

public class TdiSectionedArrayAdapter extends ArrayAdapter<TdiPublication> {
	
	/**
	 * Publications, each cast to TdiPublication where used; their positions here are the first
	 * element of every rowMap entry.
	 */
	private ArrayList<HubsCategoryInterface> objects;
	private Context context;
	/**
	 * Columns per grid row; notifyDataSetChanged sets it before loadIndexesPerCell uses it as the
	 * group size.
	 */
	private int numPerRow = 3;
	/**
	 * One entry per list position: {index into objects, row index within that publication's
	 * indexesPerCell}.
	 */
	private ArrayList<int[]> rowMap;
	
	/**
	 * Used by the "MORE IN" button; it only swaps the visibility of the loader and the button
	 * stored in its tag.
	 */
	View.OnClickListener tileListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HubMoreButtonHolder holder = (HubMoreButtonHolder) v.getTag();
			holder.loader.setVisibility(View.VISIBLE);
			holder.btnMore.setVisibility(View.INVISIBLE);
			
		}
	};
	
	
	public TdiSectionedArrayAdapter(Context context) {
		super(context, R.id.hubs_article_grid);
		if (objects == null) {
			objects = new ArrayList<HubsCategoryInterface>();
		}
		// Publications are copied only when the controller exists and has at least one library.
		if (AppDetails.evrelioController != null && AppDetails.evrelioController.libraries.size() > 0) {
			objects.addAll(AppDetails.evrelioController.getPublications());
		}
		
		this.context = context;
		rowMap = new ArrayList<int[]>();
	}

	/**
	 * The objects argument goes to ArrayAdapter's own storage, while this.objects is filled from
	 * the controller, and getView reads only this.objects.
	 */
	public TdiSectionedArrayAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<TdiPublication> objects) {
		super(context, resource, textViewResourceId, objects);
		if (this.objects == null) {
			this.objects = new ArrayList<HubsCategoryInterface>();
		}
		if (AppDetails.evrelioController != null && AppDetails.evrelioController.libraries.size() > 0) {
			this.objects.addAll(AppDetails.evrelioController.getPublications());
		}
		this.context = context;
		rowMap = new ArrayList<int[]>();
	}
	
	
	 
	public int getCount() {
		return rowMap.size();
	}
	
	/**
	 * True only for a publication's last row. Example: a publication with three rows has entries
	 * {p,0}, {p,1} and {p,2}, and only the one whose second value is 2 returns true.
	 */
	public Boolean canLoadArticlesForRow(int position) {
		int index = rowMap.get(position)[0];
		TdiPublication publication = (TdiPublication) objects.get(index);
		return rowMap.get(position)[1] == publication.indexesPerCell.size()-1 ? true : false;
	}
	
	@SuppressLint("DefaultLocale")
	public View getView(int position, View view, ViewGroup parent) {
		HubRowHolder holder;
	    
		if (view == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.hubs_article_list_row, parent, false);
	        holder = new HubRowHolder();
	        holder.loader = (ProgressBar) view.findViewById(R.id.hub_more_loader);
	        holder.loader.setVisibility(View.GONE);
	        holder.articleGridView = (GridView) view.findViewById(R.id.articleGrid);
	        holder.noArticles = (TextView) view.findViewById(R.id.noArticlesText);
	        holder.header = (TextView) view.findViewById(R.id.categoryLabel);
	        AppDetails.setFont(holder.header, "Roboto-Black");
	        holder.btnMore = (Button) view.findViewById(R.id.btnMore);
	        AppDetails.setFont(holder.btnMore, "Roboto-Black");
	        
	        holder.typeHeader = (TextView) view.findViewById(R.id.typeHeader);
	        AppDetails.setFont(holder.typeHeader, "Roboto-Black");
	        
	        
	        
	    } else {
	    	// The holder comes from the tag set at the end of each bind.
	    	holder = (HubRowHolder) view.getTag();
	    	// Hide the loading wheel because the view is being reused
	    	holder.loader.setVisibility(View.GONE);
	    }
	    
	    view.findViewById(R.id.featuredcell).setVisibility(View.GONE);
	    
	    ArrayList<TdiIssue> t = new ArrayList<TdiIssue>();
		TdiPublication temp = (TdiPublication)objects.get(rowMap.get(position)[0]);
		// Called for every bound row, so the side panel highlights the publication of whichever
		// row was bound last.
		if (AppDetails.sidePanelAdapter != null) {
			AppDetails.sidePanelAdapter.highlightCell(temp);
		}
	    ArrayList<Integer> indexes = temp.indexesPerCell.get(rowMap.get(position)[1]);
	    
	    // Positions for which getIssue returns null are skipped, so a short last row holds fewer
	    // cells and a row with none shows the no-articles text.
	    for (Integer c : indexes) {
	    	TdiIssue art = temp.getIssue(c);
	    	if (art != null) {
	    		t.add(art);
	    	}
	    }
	    if (t.size() > 0) {
	    	// A new TdiArticlesAdapter is made on every bind, so a reused row never keeps the
	    	// previous row's issues.
	    	holder.articleGridView.setAdapter(new TdiArticlesAdapter(context, t));
		    holder.articleGridView.setNumColumns(numPerRow);
		    holder.articleGridView.setVisibility(View.VISIBLE);
		    holder.noArticles.setVisibility(View.GONE);
	    } else {
	    	holder.articleGridView.setVisibility(View.GONE);
		    holder.noArticles.setVisibility(View.VISIBLE);
	    }
	    
	    
	    // The first row of a publication carries its header in the publication colour and never
	    // the more button.
	    if (rowMap.get(position)[1] == 0) {
	    	holder.header.setVisibility(View.VISIBLE);
	    	holder.header.setText(temp.getTitle());
	    	holder.header.setTextColor(temp.getColor());
	    	// on the first row of this publication
	    	// add label
	    	// don't add more button
	    	holder.btnMore.setVisibility(View.GONE);
	    	
	    	// add type header
	    	holder.typeHeader.setVisibility(View.VISIBLE);
	    	// type must be non-null, since equalsIgnoreCase is called on it.
	    	String type = temp.type;
	    	
	    	if (type.equalsIgnoreCase("articles")) {
	    		holder.typeHeader.setText("");
	    	} else {
	    		String capType = type.substring(0,1).toUpperCase() + type.substring(1);
	    		if (capType.equalsIgnoreCase("local_flipbook")) {
	    			holder.typeHeader.setText("");
	    		} else {
	    			holder.typeHeader.setText("");
	    		}
	    		
	    		holder.typeHeader.setVisibility(View.VISIBLE);
	    	}
	    	holder.typeHeader.setTextColor(temp.getColor());
	    } else {
	    	holder.header.setVisibility(View.GONE);
	    	holder.typeHeader.setVisibility(View.GONE);
	    	
	    	// The footer goes only on a publication's last row with at least one issue. INVISIBLE
	    	// keeps the button's space without drawing it. Example: title "Guides" gives "MORE IN
	    	// GUIDES".
	    	if (canLoadArticlesForRow(position) && t.size() > 0) {
		    	holder.btnMore.setVisibility(View.INVISIBLE);
		    	
		    	String titleString = "MORE IN ";
		    	String title = temp.title;
		    	
		    	title = titleString + title.toUpperCase();	    	
		    	holder.btnMore.setText(title);
		    	holder.btnMore.setOnClickListener(tileListener);
		    	holder.btnMore.setTag(new HubMoreButtonHolder(holder.btnMore, holder.loader, rowMap.get(position)[0]));
		    	
		    } else {
		    	holder.btnMore.setVisibility(View.GONE);
		    }
	    }
	    
	    // Needed so the reuse branch above can read the holder back from a recycled row.
	    view.setTag(holder);
	    
	    
		
	    
	    return view;
	}
	
	private class HubRowHolder {
		public GridView articleGridView;
		public TextView noArticles;
		public TextView header;
		public Button btnMore;
		public TextView typeHeader;
		public ProgressBar loader;
	}
	
	// Keep track of data for more in XXX footer 
	private class HubMoreButtonHolder{
		public ProgressBar loader;
		public Button btnMore;
		public HubMoreButtonHolder(Button btn, ProgressBar bar, int pos) {
			btnMore = btn;
			loader = bar;
		}
	}
	
	/**
	 * Assigned from outside and may stay null; shown while loadArticles runs and hidden when the
	 * load ends.
	 */
	public ProgressBar articlesLoadingSpinner;
	
	public void loadArticles() {
		if (articlesLoadingSpinner != null) {
			articlesLoadingSpinner.setVisibility(View.VISIBLE);
		}
		
		new CategoryLoader().execute();
	}
	
	private class CategoryLoader extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
        	// A negative count means the load failed and the rows are left as they were.
        	return AppDetails.hubsController.loadCategoriesForPublication();
        }

        @Override
        protected void onProgressUpdate(String... command) {
			
        	
		}

        @Override
        protected void onPostExecute(Integer p) {
        	// The spinner is hidden whether or not the load succeeded.
        	if (articlesLoadingSpinner != null) {
        		articlesLoadingSpinner.setVisibility(View.GONE);
        	}
        	if (p >= 0) {
        		Log.i("Section Array Adapter", "reloading cells");
        		notifyDataSetChanged();
        		
            	// The side panel is reloaded only when it has been set.
            	if (AppDetails.sidePanelAdapter != null)
            		AppDetails.sidePanelAdapter.reload(objects);
        		
        	}
        }
	}
	
	
	/**
	 * Splits a publication's positions into groups of numPerRow, clearing any old list first.
	 * Example: numToLoad 7 with 3 columns gives 2 full rows plus 1 for the remainder: [0,1,2],
	 * [3,4,5], [6,7,8]. Each group always has numPerRow entries, so the last can name positions
	 * past the issues, which getView drops. numToLoad 0 still gives one group [0,1,2].
	 */
	private void loadIndexesPerCell(HubsCategoryInterface c) {
		TdiPublication category = (TdiPublication)c;
		
		if (category.indexesPerCell == null) {
			category.indexesPerCell = new ArrayList<ArrayList<Integer>>();
		} else {
			category.indexesPerCell.clear();
		}
		
		int numRows = category.numToLoad() / numPerRow;
		
		if ((category.numToLoad() % numPerRow) > 0 || numRows == 0) {
			numRows = numRows + 1;
		}

		int lastIndex = 0;
		int indexStart;
    	
    	for (int i=0; i<numRows; i++) {
    		ArrayList<Integer> temp = new ArrayList<Integer>();
    		indexStart = lastIndex + numPerRow;
    		for (int j=lastIndex; j<indexStart; j++) {
    			temp.add(j);
    			lastIndex++;
    		}
    		category.indexesPerCell.add(temp);
    	}
    	
	}
	
	/**
	 * Order matters: publications are reloaded, then the column count is chosen, then rowMap is
	 * rebuilt from the new groups, and only then does super tell the list to redraw against it.
	 */
	public void notifyDataSetChanged() {
		objects.removeAll(objects);
		if (AppDetails.evrelioController != null) {
			objects.addAll(AppDetails.evrelioController.getPublications());
		}
		// Ends as 2 for a 7-inch tablet in portrait or any non-tablet, and 3 in every other case.
		numPerRow = 3;
    	
    	if (AppDetails.is7inchTablet && !AppDetails.landscape){
    		numPerRow = 2;
    	} else if (!AppDetails.isTablet) {
    		numPerRow = 2;
    	} else if (AppDetails.isTablet && AppDetails.landscape) {
    		numPerRow = 3;
    	}
    	
    	rowMap.clear();
		for (HubsCategoryInterface c : objects) {
			loadIndexesPerCell(c);
			TdiPublication publication = (TdiPublication) c;
			// indexOf returns the first equal entry, so a publication listed twice would have both
			// sets of rows point at the first copy.
			int index = objects.indexOf(c);
			
			for (int i=0; i<publication.indexesPerCell.size(); i++) {
				int[] temp = {index, i};
				rowMap.add(temp);
			}
		}
		if (AppDetails.sidePanelAdapter != null) {
			AppDetails.sidePanelAdapter.reload(objects);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the list position of the category's first row, or -1 when it is not in objects.
	 * Example: with publications of 2 and 3 rows, the second starts at position 2.
	 */
	public int firstIndexForCategory(HubsCategoryInterface hubsCategoryInterface) {
		int categoryIndex = objects.indexOf(hubsCategoryInterface);
		
		for (int i = 0; i<rowMap.size(); i++) {
			if (rowMap.get(i)[0] == categoryIndex) {
				return i;
			}
		}
		
		return -1;
	}
	
}
