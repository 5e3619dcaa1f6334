package com.evrelio.cadlearning.tdi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of category rows in the article view, for hubs and for the library alike.
 */
public class TdiHubsListView extends ListView {

	/**
	 * The three standard View constructors allow both inflation from XML and creation in code.
	 */
	public TdiHubsListView(Context context) {
		super(context);
	}

	public TdiHubsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TdiHubsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
