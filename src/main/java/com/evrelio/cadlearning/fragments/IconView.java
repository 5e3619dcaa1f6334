package com.evrelio.cadlearning.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that draws a home-screen tile's icon html.
 */
public class IconView extends WebView {

	/**
	 * The three standard View constructors allow both inflation from XML and creation in code.
	 */
	public IconView(Context context) {
		super(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
