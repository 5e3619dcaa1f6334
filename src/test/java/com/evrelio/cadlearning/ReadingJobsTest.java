/*
 * Drives the article reader the way a user would: tapping list cells, following links inside the
 * reader's web view, and checking the page HTML, started intents, toasts and the ad screen.
 * tapCell, page and tapLink are shared helpers built on Robolectric shadows; page waits for the
 * last HTML load that belongs to a given article. Tests that follow up-next links call
 * finishBackgroundWork first so prefetching is done before the next tap.
 */
package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.ui.HubsExternalLinkWebView;
import com.evrelio.cadlearning.hubs.ui.HubsWebViewArticleReader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest extends AppTestCase {

	/** Scrolls the list to a category's cell and taps it. */
	static void tapCell(ListView list, String categoryId, int cell) throws Exception {
		// Each list row holds two cells, so cell / 2 gives the row offset within the category and
		// cell % 2 the column; cell 2 maps to one row past the category's first row, column 0.
		int row = AppDetails.articleGridAdapter.firstIndexForCategory(HubJobsTest.category(categoryId)) + cell / 2;
		list.setSelection(row);
		GridView grid = waitFor(() -> {
			// Child views are indexed from the first visible row, so the adapter row is converted
			// before lookup; null is returned until that row and column exist.
			View shown = list.getChildAt(row - list.getFirstVisiblePosition());
			GridView cells = shown == null ? null : (GridView) shown.findViewById(R.id.articleGrid);
			return cells != null && cells.getChildCount() > cell % 2 ? cells : null;
		});
		grid.performItemClick(grid.getChildAt(cell % 2), cell % 2, 0);
	}

	static HubsWebViewArticleReader reader() {
		return AppDetails.hubsArticleFragment.articleViewer;
	}

	/** The page the reader shows once it has loaded the article with this id. */
	static String page(String articleId) throws Exception {
		return waitFor(() -> {
			// Returns null until a reader with a web view exists, so waitFor keeps polling.
			if (reader() == null || reader().webView == null)
				return null;
			ShadowWebView.LoadDataWithBaseURL load = shadowOf(reader().webView).getLastLoadDataWithBaseURL();
			// The fbshare link ending in a quote identifies which article a page is for, so
			// earlier loads of other articles are skipped.
			return load != null && load.data.contains("fbshare://" + articleId + "'") ? load.data : null;
		});
	}

	/** Taps a link of the page shown by a web view. */
	static void tapLink(android.webkit.WebView view, String url) {
		// Calls the web view client as a link tap in the page would, so the app's own URL routing
		// runs.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	String startedActivityData() {
		// getNextStartedActivity removes the recorded intent, so each call reads the activity
		// started by the latest tap.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getDataString();
	}

	@Test
	public void tappingAnArticleOpensItInTheReaderWithItsPageBuiltFromTheServersArticle() throws Exception {
		// Cell 0 of the news category is article n1.
		tapCell(openSample("news"), "news", 0);

		String page = page("n1");
		assertTrue(page.contains("CAD Learning opens its new course library"));
		assertTrue(page.contains("background-color:#2980B9"));
		assertTrue(page.contains("Mar 5"));
		assertTrue(page.contains("The library now holds forty lessons."));
		assertTrue(page.contains("fbshare://n1"));
		assertTrue(page.contains("Up Next:</span><div class='upNextTitle'>Sketch constraints in five minutes"));
		assertEquals(View.VISIBLE, reader().getView().getVisibility());
	}

	@Test
	public void upNextShowsTheFollowingArticlesInTurnAndFetchesMoreAheadOfTheReader() throws Exception {
		tapCell(openSample("news"), "news", 2);
		page("n3");
		finishBackgroundWork();

		// nexthub links load the named article in the same reader.
		tapLink(reader().webView, "nexthub://n4");
		assertTrue(page("n4").contains("Drawing views that print well"));
		// Reading ahead makes the category fetch more articles; six must be downloaded before
		// up-next is refreshed.
		waitFor(() -> AppDetails.hubsController.getCategoryWithId("news").currentDownloadedArticles() == 6);
		String upNext = waitFor(() -> shadowOf(reader().webView).getLastLoadedUrl());
		// Up-next is updated by injecting JavaScript into the page, so its HTML arrives with
		// escaped quotes.
		assertTrue(upNext.startsWith("javascript:document.getElementById('upnext')"));
		assertTrue(upNext.contains("<div class=\\'upNextContainer\\'"));
		assertTrue(upNext.contains("Surface modelling basics"));

		finishBackgroundWork();
		tapLink(reader().webView, "nexthub://n5");
		assertTrue(page("n5").contains("Surfaces bend where solids cannot."));
	}

	@Test
	public void shareLinksOpenTheShareIntentsArticleLinksOpenTheBrowserAndBackClosesTheReader() throws Exception {
		tapCell(openSample("news"), "news", 0);
		page("n1");
		String link = "http://hubs.example/demo/section/news/article/n1";

		tapLink(reader().webView, "fbshare://n1");
		// Share schemes become web intents that carry the article's public link; the tweet text is
		// the article summary.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link, startedActivityData());
		tapLink(reader().webView, "tweet://n1");
		assertEquals("https://twitter.com/intent/tweet?text=Forty new lessons on parametric modelling.&url=" + link, startedActivityData());
		// The internal scheme is turned back into the server URL and opened outside the app.
		tapLink(reader().webView, "threedissueinternal://" + server.host() + "/articles/n1.html");
		assertEquals(server.url() + "/articles/n1.html", startedActivityData());

		// The floating button closes the reader so the list can be tapped again; Back then closes
		// the reopened reader.
		reader().getView().findViewById(R.id.hubs_webview_floating_button).performClick();
		tapCell(HubJobsTest.articleList(), "news", 1);
		page("n2");
		activity.onBackPressed();
		waitFor(() -> AppDetails.hubsArticleFragment.isVisible() && !reader().isAdded());
	}

	@Test
	public void socialItemsOpenInTheExternalViewerAndFlipbooksInTheWebPanel() throws Exception {
		// Social items of the tweets category load their page in the external viewer.
		tapCell(openSample("twitter"), "tweets", 0);
		HubsExternalLinkWebView viewer = waitFor(() -> AppDetails.hubsArticleFragment.externalArticleViewer);
		assertEquals(server.url() + "/social/t1.html", waitFor(() -> shadowOf(viewer.webView).getLastLoadedUrl()));

		activity.onBackPressed();
		tapCell(HubJobsTest.articleList(), "flip", 0);
		// A flipbook item shows the web panel and loads the catalogue's HTML5 index with its
		// app-mode parameters.
		waitFor(() -> activity.webViewPanel.getVisibility() == View.VISIBLE);
		String catalogue = server.url() + "/flipbooks/catalogue/html5/index.html?noapp&appmode=1";
		waitFor(() -> catalogue.equals(shadowOf(AppDetails.hubsArticleFragment.externalArticleViewer.webView).getLastLoadedUrl()));
	}

	@Test
	public void withAdsOnUpNextShowsTheSectionsAdAfterItsNumberOfArticlesAndSkipGoesOn() throws Exception {
		// With ads enabled, the third article opened in a row shows the section's ad before its
		// content.
		AppDetails.isAdEnabled = true;
		tapCell(openSample("news"), "news", 0);
		page("n1");
		finishBackgroundWork();
		tapLink(reader().webView, "nexthub://n2");
		page("n2");
		finishBackgroundWork();

		tapLink(reader().webView, "nexthub://n3");
		View view = reader().getView();
		// The ad image is loaded into the web view, while title colours and background come from
		// the ad settings.
		assertTrue(shadowOf(reader().webView).getLastLoadDataWithBaseURL().data.contains("/images/ad-portrait.png"));
		TextView head = (TextView) view.findViewById(R.id.ad_title);
		assertEquals("Sponsored: the CAD course", head.getText().toString());
		assertEquals(0xFFFFCC00, head.getCurrentTextColor());
		assertEquals(0xFF1E2A36, ((ColorDrawable) view.findViewById(R.id.hubs_article_list).getBackground()).getColor());
		TextView countdown = (TextView) view.findViewById(R.id.hubs_webview_continue_in);
		// The countdown text appears first, and the Skip button becomes visible after it.
		waitFor(() -> countdown.getText().toString().startsWith("Seconds remaining"));
		TextView skip = (TextView) view.findViewById(R.id.hubs_webview_continue);
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		assertEquals("Skip ad", skip.getText().toString());

		skip.performClick();
		// Skipping goes on to the article that the ad held back.
		assertTrue(page("n3").contains("Assemblies without the pain"));
	}

	@Test
	public void withoutNetworkATappedArticleAsksForInternet() throws Exception {
		openSample("news");
		turnNetworkOff();

		AppDetails.hubsArticleFragment.loadArticle(HubJobsTest.category("news").getArticle(0));
		assertEquals("We need internet to load this article!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anArticleTheServerCannotGiveClosesTheReaderWithItsToast() throws Exception {
		File data = sampleDataCopy();
		openSample(data, "news");
		// The hub file is deleted after the list has loaded, so the server cannot give the article
		// when it is loaded.
		assertTrue(new File(data, "hubs/demo.json").delete());

		AppDetails.hubsArticleFragment.loadArticle(HubJobsTest.category("news").getArticle(0));
		assertEquals("Sorry, the article failed to load", waitFor(() -> ShadowToast.getTextOfLatestToast()));
		// A failed load shows a toast and removes the reader, leaving the list visible.
		waitFor(() -> AppDetails.hubsArticleFragment.isVisible() && !reader().isAdded());
	}
}
