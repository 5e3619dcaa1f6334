/*
 * Adds nothing to WebView: all three constructors pass straight to it, so layouts can inflate it
 * with or without attributes and a style.
 */
package com.evrelio.cadlearning.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the article viewers.
 */
public class IcsWebView extends WebView {

	public IcsWebView(Context context) {
		super(context);
	}

	public IcsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IcsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
