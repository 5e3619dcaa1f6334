/*
 * Binds a list of TdiIssue objects to grid cells. Each cell shows a title, a date or status label,
 * a progress bar, an overlay and an image loaded through TdiWebImageView. A tap acts on the
 * issue's download state: it pauses a running download, opens the detail activity for a downloaded
 * issue, or starts a download. A long press opens a delete prompt, and the chosen issue waits in
 * articleToDelete until the dialog's button handler runs. Cells are reused through a ViewHolder
 * kept as the view tag, which holds the issue shown and the layout's own title colours so that
 * state styling can be undone on reuse.
 */
package com.evrelio.cadlearning.tdi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.activity.IssueDetailActivity;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.tdi.TdiIssue;

import java.util.ArrayList;

public class TdiArticlesAdapter extends ArrayAdapter<TdiIssue> {
	
	/**
	 * The list given to the constructor, read directly by getCount and getView.
	 */
	ArrayList<TdiIssue> articles;
	Context mContext;
	int textViewResourceId;
	LayoutInflater inflater;
	/**
	 * Shared by all cells and only meaningful during one layoutForArticles call, where it keeps
	 * the issue title so the DOWNLOADED case can set it again.
	 */
	private String iTitle = "";
	
	/**
	 * One listener serves every cell and finds its issue through the ViewHolder tag set in
	 * layoutForArticles; first it points the issue's later updates at the tapped cell.
	 */
	View.OnClickListener tileListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			TdiIssue issue = holder.issue;
			Log.d("TdiArticlesAdapter", "Selected Issue: " + issue.title);
			issue.updateViews(v, holder.progress, holder.articleUrl);
			switch (issue.downloadState) {
			case DOWNLOADING:
				issue.pauseDownloading();
				// A paused download drops the overlay, matching how layoutForArticles draws the
				// PAUSED state.
				holder.overLay.setVisibility(View.INVISIBLE);
				break;
			case DOWNLOADED:
				Intent detailIntent = new Intent(mContext, IssueDetailActivity.class);
				detailIntent.putExtra("issue", issue);
				mContext.startActivity(detailIntent);
				holder.overLay.setVisibility(View.INVISIBLE);
				break;
			case PAUSED:
			case NOTSTARTED:
				Log.d("TdiArticlesAdapter", "Should start download");

				issue.startDownloading(mContext);
				// The overlay and downloading title match what layoutForArticles shows for
				// DOWNLOADING, so the cell looks the same before and after the next rebind.
				holder.overLay.setVisibility(View.VISIBLE);
				
				holder.articleTitle.setText(R.string.downloading_message);
				break;
			}
			
		}
	};

	/**
	 * Returning true consumes the long press, so tileListener does not also run for the same
	 * touch.
	 */
	View.OnLongClickListener longListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// long click detected, handle appropriately
			ViewHolder holder = (ViewHolder) v.getTag();
			TdiIssue issue = holder.issue;
			showPrompt(issue);
			return true;
		}
	};
	
	/**
	 * One per inflated cell, stored as the cell's tag; fontsSet makes the font setup happen once
	 * per cell, not once per bind.
	 */
	private static class ViewHolder {
		public TextView articleTitle;
		public TextView articleUrl;
		public TdiWebImageView image;
		public ProgressBar progress;
		public LinearLayout articleLine;
		public TdiIssue issue;
		public Boolean fontsSet = false;
		public LinearLayout overLay;
		/** The title colours of the layout, which only a downloaded issue changes. */
		public ColorStateList titleColors;
	}
	
	public TdiArticlesAdapter(Context context, ArrayList<TdiIssue> array) {
        // getView is overridden and builds its own layout, so the resource id given here is not
        // used to create views.
        super(context, R.id.hubs_article_grid, array);
        articles = array;
        mContext = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
    }
	
	/**
	 * Only one pending target is kept, so opening a second prompt before the first is answered
	 * replaces the issue the first dialog would delete.
	 */
	private TdiIssue articleToDelete;
	
	public void showPrompt(TdiIssue article) {
		articleToDelete = article;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Delete downloaded files for " + article.title + " ?")
				.setPositiveButton("Delete", dialogClickListener)
		        .setNegativeButton("Cancel", dialogClickListener).show();
	}
	
	/**
	 * Delete removes the issue's stored files and saves app details; Cancel clears the target; any
	 * other button value does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	articleToDelete.deleteStoredFiles();
	        	AppDetails.save(mContext);
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	        	articleToDelete = null;
	            break;
	        }
	    }
	};
	
	public int getCount() {
		return articles.size();
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Builds or reuses the cell, attaches both listeners on every bind, sets fonts once per
	 * holder, then asks the image view to load the issue's picture.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TdiIssue articleForCell = articles.get(position);
		
		View view = layoutForArticles(articleForCell, convertView, parent);
		
		view.setOnClickListener(tileListener);
		view.setLongClickable(true);
		view.setOnLongClickListener(longListener);
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		if (!holder.fontsSet) {
			// set custom fonts
			holder.fontsSet = true;
			AppDetails.setFont(holder.articleTitle, "Roboto-Regular");
			AppDetails.setFont(holder.articleUrl, "Roboto-Regular");
		}
		
		// Any exception from the image lookup is printed and the cell is still returned, just
		// without a new image request.
		try {
			if (holder.image != null && holder.issue.getImageURI() != null) {
				holder.image.setImageUrl(holder.issue.getImageURI().toString(), holder.issue.localImagePath);
				// The placeholder shows only when this view has never drawn a loaded image; a
				// reused view that has one keeps it until the new load draws.
				if (!holder.image.imageSet()) {
					holder.image.setPlaceholderImage(R.drawable.loading);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		

		return view;
	}
	
	/**
	 * Inflates a new cell when none is given, otherwise takes the holder from the cell's tag, then
	 * resets the label and title colour before styling by download state.
	 */
	private View layoutForArticles(TdiIssue issue, View cell, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (cell == null) {
			holder = new ViewHolder();
			cell = inflater.inflate(R.layout.dissuecell_general, parent, false);
			// dissuecell_general is the layout for each cell;
	        // get its child elements and store them in the view holder
			holder.articleLine = (LinearLayout) cell.findViewById(R.id.tdi_image_line);
			holder.articleTitle = (TextView) cell.findViewById(R.id.tdi_article_title);
			holder.articleUrl = (TextView) cell.findViewById(R.id.tdi_article_url);
			holder.progress = (ProgressBar) cell.findViewById(R.id.tdi_progressbar);
			holder.image = (TdiWebImageView) cell.findViewById(R.id.tdi_article_image);
			holder.overLay = (LinearLayout) cell.findViewById(R.id.loadingRect);
			// Read right after inflation, before any state sets a colour, so it keeps the layout's
			// own colours for later resets.
			holder.titleColors = holder.articleTitle.getTextColors();
		} else {
			// use the holder created in the convertView
			holder = (ViewHolder) cell.getTag();
		}

		// do layout

		holder.articleLine.setBackgroundColor(issue.getColor());
		
		holder.articleTitle.setText(issue.title);
		iTitle = (String)holder.articleTitle.getText();
		// A reused cell starts from the label and title colours of the layout.
		holder.articleUrl.setVisibility(View.VISIBLE);
		holder.articleTitle.setTextColor(holder.titleColors);
		
		// Example: a DOWNLOADING issue at progress 40 shows the bar at 40 and the overlay, hides
		// the label and swaps the title for the downloading message.
		switch (issue.downloadState) {
		case DOWNLOADING:

			holder.articleUrl.setVisibility(View.INVISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			
			holder.progress.setProgress(issue.progress);
			
			holder.overLay.setVisibility(View.VISIBLE);
			
			holder.articleTitle.setText(R.string.downloading_message);
			break;
		case DOWNLOADED:
			holder.articleUrl.setText(issue.getDate());
			holder.progress.setVisibility(View.INVISIBLE);
			
			holder.overLay.setVisibility(View.INVISIBLE);
			
			
			// change text color to black
			
			holder.articleTitle.setTextColor(Color.BLACK); 
			holder.articleTitle.setText(iTitle);
			break;
		case PAUSED:
			// PAUSED keeps the downloading title but hides the bar and the overlay, and uses the
			// label for the status text.
			holder.articleUrl.setText("Paused");
			holder.progress.setVisibility(View.INVISIBLE);
			
			holder.overLay.setVisibility(View.INVISIBLE);
			
			holder.articleTitle.setText(R.string.downloading_message);
			break;
			
		// NOTSTARTED keeps the title and colour set by the reset above and shows the date.
		case NOTSTARTED:
			holder.articleUrl.setText(issue.getDate());
			holder.progress.setVisibility(View.INVISIBLE);
			holder.overLay.setVisibility(View.INVISIBLE);
			break;
		}

		// Lets the issue track this cell's progress bar and label for later updates, unless a cell
		// on screen still shows the issue: the grid's measure pass binds a spare cell.
		if (issue.cell == null || !issue.cell.isAttachedToWindow() || ((ViewHolder) issue.cell.getTag()).issue != issue)
			issue.updateViews(cell, holder.progress, holder.articleUrl);

		// record this issue in the view holder
		holder.issue = issue;
		
		// set the tag (holder) of the cell
		cell.setTag(holder);
		
		return cell;
		
	}

}
