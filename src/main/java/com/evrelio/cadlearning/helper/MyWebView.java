/*
 * Fragment that shows an article in a JavaScript-enabled WebView, with a back icon that swaps
 * AppDetails.hubsArticleFragment into R.id.slidingPanel and blanks the page. CatLoader runs
 * gethtml on a background thread; gethtml fetches a URL expecting a JSON object whose "article"
 * object holds the body under "bodyZ". onPostExecute wraps a non-empty body in headerString and
 * endString and passes it to loadUpWebView, which renders it against AppDetails.baseURL. Link taps
 * are loaded inside the same WebView.
 */
package com.evrelio.cadlearning.helper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.content.AppDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class MyWebView extends Fragment
{
	private WebView webView;
	private String headerString;
	private String endString;
	private Boolean externalLink;

	private ImageView backButton;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.hubs_web_view_article_reader, container, false);

		Log.d("Called", "on Create View");

		// Uses the platform action bar, which is null when the activity has none.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		backButton = (ImageView) view.findViewById(R.id.backIcon);
		backButton.setOnClickListener(backClick);

		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Marks the URL external unless it contains "articles.example"; returning false
				// lets the WebView load it itself.
				if (url.contains("articles.example"))
				{
					externalLink = false;
				}
				else
				{
					externalLink = true;
				}

				return false;
			}
		});

		// This client takes the place of the one set above; it loads each followed link in this
		// same WebView and returns true to mark the URL as handled.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;

			}

		});

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		// Home is consumed with no further action; every other item goes to the base class.
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
	
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	

	private View.OnClickListener backClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			goBack();
		}
	};
	
	public void goBack()
	{
		// Swaps the shared article fragment back into the sliding panel, then blanks this page.
		getFragmentManager().beginTransaction().replace(R.id.slidingPanel, AppDetails.hubsArticleFragment, "web view").commit();
		clearWebView();
	}

	public void clearWebView()
	{
		// Clear Old Web View
		try
		{
			// Loading about:blank drops the displayed article; a failure, such as a web view not
			// yet created, is only logged.
			webView.loadUrl("about:blank");
		}
		catch (Exception e)
		{
			Log.d("Exception in Detail View", e.toString());
		}
	}

	private void loadUpWebView(String baseHTML)
	{

		// Null or empty HTML is ignored, leaving the current page in place.
		if ((baseHTML != null) && (!baseHTML.equalsIgnoreCase("")))
		{
			String encoding = "UTF8";
			String mimeType = "text/html";
			Log.i("HTML String", "" + baseHTML);

			// Relative links and images in the article resolve against AppDetails.baseURL.
			webView.loadDataWithBaseURL(AppDetails.baseURL, baseHTML, mimeType, encoding, null);
		}

	}

	private class CatLoader extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// Expects at least one URL argument and fetches only the first, off the main thread.
			return gethtml(params[0]);
		}

		@Override
		protected void onPostExecute(String p)
		{
			// A null or empty result leaves the page untouched.
			if ((p != null) && (!p.equalsIgnoreCase("")))
			{
				loadUpWebView(headerString + p + endString);
			}
		}

	}

	// Returns the article body HTML, or null on a non-200 status, an empty body, or any exception
	// such as a malformed URI, a network error, or JSON lacking "article" or "bodyZ".
	private String gethtml(String urlString)
	{
		String html = null;
		try
		{
			URI url = new URI(urlString);

			HttpClient httpclient = new DefaultHttpClient();
			// The user agent is set both on the client and on the request itself.
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "sample-reader-app");

			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", "sample-reader-app");

			request.setHeader("Accept", "application/json");
			HttpResponse response = httpclient.execute(request);

			// Check for success
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// String to store each string as split
				String line;
				// Get the content
				InputStream is = response.getEntity().getContent();

				// Wrap the input stream and read into a buffer
				BufferedReader input = new BufferedReader(new InputStreamReader(is));

				// String buffer
				StringBuilder sb = new StringBuilder();

				// Read through input line by line
				while ((line = input.readLine()) != null)
				{
					// append line + newline to string builder
					sb.append(line + "\n");
				}

				// Convert the string buffer into one complete string
				String jsonString = sb.toString();

				// The whole response is read into one string before parsing, since JSONObject
				// needs the complete text.
				JSONObject jObject = new JSONObject(jsonString);
				// Get article object
				JSONObject article = (JSONObject) jObject.get("article");

				// Get body of article
				html = article.get("bodyZ").toString();

				// Treat an empty body as missing
				if (html.equalsIgnoreCase(""))
				{
					html = null;
				}

			}
			else
			{
				html = null;
				Log.d("PressjackCategoryLoader", "Failed to load Article html");

			}
			httpclient.getConnectionManager().shutdown();
		}
		catch (Exception ex)
		{

			html = null;
		}

		return html;

	}
}
