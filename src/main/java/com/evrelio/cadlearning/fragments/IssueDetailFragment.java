/*
 * Shows one downloaded issue in a web view. onCreate reads the TdiIssue from the "issue" argument,
 * and onCreateView enables JavaScript and file access, then loads the raw viewer page with the
 * issue folder as its base. clearWebView needs onCreateView to have run first, because webView is
 * null before that.
 */
package com.evrelio.cadlearning.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.tdi.TdiIssue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a downloaded issue: the viewer page res/raw/index.html, loaded with the issue's folder
 * as its base so that the page reaches the downloaded files/... by relative paths.
 */
public class IssueDetailFragment extends Fragment {

	private TdiIssue issue;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle; a missing "issue" entry leaves
		// issue null.
		issue = (TdiIssue) getArguments().getSerializable("issue");
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_issue_detail, container, false);
		webView = (WebView) view.findViewById(R.id.issue_detail);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		if (issue != null)
			webView.loadDataWithBaseURL("file://" + issue.localPath, viewerPage(), "text/html", "UTF-8", null);
		return view;
	}

	private String viewerPage() {
		try {
			InputStream in = getResources().openRawResource(R.raw.index);
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				page.write(buffer, 0, count);
			in.close();
			// When the page cannot be read, the empty string is loaded, so the view shows a blank
			// page instead of failing.
			return page.toString("UTF-8");
		} catch (IOException e) {
			Log.e("IssueDetailFragment", "Could not read the viewer page: " + e);
			return "";
		}
	}

	public void clearWebView() {
		webView.loadUrl("about:blank");
	}
}
