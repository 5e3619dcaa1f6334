/*
 * Describes one downloadable issue: its metadata, download state, local storage directory, and the
 * transient views that show its progress. The constructor strips "index.html" from the URL,
 * derives the local directory from the publication and title, and starts the issue as NOTSTARTED.
 * The UI binds views through updateViews before startDownloading launches an IssueDownloadTask.
 * Progress, completion, pause and delete then update the state and those views.
 */
package com.evrelio.cadlearning.tdi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TdiIssue implements Serializable {

	private static final long serialVersionUID = 3422579846934167297L;
	public Date date;
	public String title, url, size, publicationName, companyId, backgroundColor, 
	preloaderColor, backgroundImage;
	public int color;
	public long nPages;
	/**
	 * Only NOTSTARTED and PAUSED allow a new download, as canDownload checks.
	 */
	public DOWNLOAD_STATE downloadState;
	/**
	 * Views and the task are not serialized, so they are null after deserialization until
	 * updateViews and startDownloading set them again.
	 */
	public transient IssueDownloadTask downloadTask;
	public transient View cell;
	public enum DOWNLOAD_STATE {
		NOTSTARTED,
		DOWNLOADING,
		DOWNLOADED,
		PAUSED
	}
	public String localPath;
	public transient TextView dateText;
	public transient ProgressBar progressBar;
	public int progress;
	public int numFilesToDownload;
	public String localImagePath;
	public long pagesDownloaded;
	
	/**
	 * Always returns black, whatever the color field holds.
	 */
	public int getColor(){
		return Color.parseColor("#000000");
	}
	public TdiIssue(){}
	
	public TdiIssue(String aTitle, Date aDate, String aUrl, String aPublicationName, String aColor){
		title = aTitle;
		date = aDate;
		url = aUrl.replace("index.html", "");
		publicationName = aPublicationName;
		color = Color.parseColor(aColor);
		downloadState = DOWNLOAD_STATE.NOTSTARTED;
		// Must run after title and publicationName are set, because generateLocalPath reads both.
		localPath = generateLocalPath();
		numFilesToDownload = 0;
		localImagePath = localPath + "files/pages/app/1.jpg";
		backgroundImage = "";
	}
	
	@Override 
	public String toString(){
		return "TdiIssue, Title: " + title + ", Date: " + date.toString() + ", " +
				"URL: " + url + ", Publication: " + publicationName + ", " +
				"Color: " + color + ", Download State: " + downloadState + ", " +
				"LocalPath: " + localPath + ", NumFiles To Download: " + numFilesToDownload + ", " +
				"localImagePath: " + localImagePath + ", Company Id" + companyId + ", Preloader Color: " + preloaderColor + ", " +
				"Background Color: " + backgroundColor + ", Background Image: " + backgroundImage;
	}
	
	/**
	 * Needed before startDownloading, which checks progressBar and dateText for null. It is also
	 * needed before completeDownload, pauseDownloading and updateProgress, which use the views
	 * without a check.
	 */
	public void updateViews(View c, ProgressBar p, TextView publicationDate){
		dateText = publicationDate;
		progressBar = p;
		cell = c;
	}
	public Boolean canDownload(){
		if(downloadState == DOWNLOAD_STATE.NOTSTARTED || downloadState == DOWNLOAD_STATE.PAUSED){
			return true;	
		}
		else{
			return false;
		}
	}
	public String getImageUrl(){
		return url + "files/pages/large/1.jpg";
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getDate(){
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		return sdfDate.format(date);
	}
	
	private String generateLocalPath(){
		
		// Keeps only letters and digits, so publication "CAD Weekly!" and title "Issue #3" give
		// ".../CADWeekly/Issue3/" under external files when writable, else internal files. The
		// trailing slash lets localImagePath append directly.
		String publication = publicationName.replaceAll("[^A-Za-z0-9]", "");
		String issue = title.replaceAll("[^A-Za-z0-9]", "").replace(" ", "");
		publication = publication.replace(" ", "");
		String localUrl = (AppDetails.externalStorageWriteable ? AppDetails.baseViewController.getExternalFilesDir(null) : AppDetails.baseViewController.getFilesDir())
				+ "/" + publication + "/" + issue + "/";
		return localUrl;
	}
	
	@SuppressLint("NewApi")
	public void startDownloading(Context ctx) {
		
		if(AppDetails.isNetworkAvailable(AppDetails.baseViewController.getBaseContext())){
			// Does nothing if the issue is already downloading or downloaded, or if its views are
			// not bound.
			if (canDownload() && progressBar != null && dateText != null) {
				progressBar.setVisibility(View.VISIBLE);
				dateText.setVisibility(View.INVISIBLE);
				downloadTask = new IssueDownloadTask(this, cell.getContext());
				// The thread pool lets several issue downloads run side by side instead of one
				// after another.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					downloadTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					downloadTask.execute();
				}
			}
		}
		else {
			if(ctx != null){
				new AlertDialog.Builder(ctx)
				.setTitle("Sorry")
				.setMessage("You need a working internet connection to download publications")
				.show();
			}
		}
	}

	public void completeDownload() {
		setDownloadState(DOWNLOAD_STATE.DOWNLOADED);
		progressBar.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		dateText.setVisibility(View.VISIBLE);
		AppDetails.evrelioGridAdapter.notifyDataSetChanged();

	}

	public void pauseDownloading() {
		if (downloadTask != null) {
			// Interrupts the running task; PAUSED lets canDownload allow a restart later.
			downloadTask.cancel(true);
		}
		progressBar.setVisibility(View.GONE);
		dateText.setVisibility(View.VISIBLE);
		dateText.setText("Paused");
		downloadState = DOWNLOAD_STATE.PAUSED;

	}

	public void deleteStoredFiles() {
		//delete the issue directory
		File issueDir = new File(localPath);
		removeDirectory(issueDir);
		// Resets to NOTSTARTED whether or not the files were deleted.
		downloadState = DOWNLOAD_STATE.NOTSTARTED;

	}
	
	public void updateProgress(int percentage) {
		progress = percentage;
		progressBar.setProgress(progress);
	}
	public void setNumFilesToDownload(Integer n) {
		numFilesToDownload = n;
	}
	public int getNumFilesToDownload(){
		return numFilesToDownload;
	}
	
	public void setDownloadState(DOWNLOAD_STATE state){
		downloadState = state;
	}
	
	/**
	 * Deletes depth-first. It returns true if the directory is missing and false for null or a
	 * plain file, and otherwise returns only the result of deleting the top directory.
	 */
	private static boolean removeDirectory(final File directory) {
	    if (directory == null)
	        return false;
	    if (!directory.exists())
	        return true;
	    if (!directory.isDirectory())
	        return false;

	    String[] list = directory.list();

	    if (list != null) {
	        for (int i = 0; i < list.length; i++) {
	            File entry = new File(directory, list[i]);

	            if (entry.isDirectory())
	            {
	                removeDirectory(entry);
	            }
	            else
	            {
	                entry.delete();
	            }
	        }
	    }

	    return directory.delete();
	}
	
	/**
	 * Returns null when the image URL is not valid URI syntax.
	 */
	public URI getImageURI(){
		URI imageUri = null;
		if(getImageUrl() != null){
			try {
				imageUri = new URI(getImageUrl());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return imageUri;
	}

}
