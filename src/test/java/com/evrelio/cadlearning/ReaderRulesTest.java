/*
 * Checks rules the article reader applies when it builds or routes an article: shortening article
 * dates, rewriting links and dropping the lead image, and choosing the in-app reader or the
 * external viewer by content type. pageOf loads an article of the News category straight through
 * the article fragment and returns the page the reader builds for it.
 */
package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;

import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsArticle;
import com.evrelio.cadlearning.hubs.ui.HubsArticleViewFragment;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest extends AppTestCase {

	/** The page of a News article, opened as a tap on its cell opens it. */
	String pageOf(int index) throws Exception {
		HubsArticle article = HubJobsTest.category("news").getArticle(index);
		// Calls loadArticle directly, as a cell tap would, then waits for the page whose share
		// link carries this article's id.
		AppDetails.hubsArticleFragment.loadArticle(article);
		return ReadingJobsTest.page(article.getID());
	}

	@Test
	public void articleDatesWithATimeOrInLongFormAreShortened() throws Exception {
		File data = sampleDataCopy();
		JSONObject hub = HubJobsTest.readHub(data);
		// Gives the item at index 3 of the first category a date with a time, so all three date
		// forms are shown on pages.
		hub.getJSONArray("categories").getJSONObject(0).getJSONArray("items").getJSONObject(3).put("item_date", "2024-03-01T09:00:00");
		HubJobsTest.writeHub(data, hub);
		openSample(data, "news");

		// The expected dates are short month-and-day or month-day-year forms, each ending the
		// table cell.
		assertTrue(pageOf(1).contains("/>Mar 4</td>"));
		assertTrue(pageOf(2).contains("/>Mar 4th 2024</td>"));
		assertTrue(pageOf(3).contains("/>Mar 1</td>"));
	}

	@Test
	public void linksInTheArticleAreRewrittenToOpenOutsideAndItsLeadImageIsDropped() throws Exception {
		openSample("news");
		String page = pageOf(1);

		// Article links are rewritten to the threedissueinternals scheme on the served host, and
		// the lead image path no longer appears.
		assertTrue(page.contains("<a href=\"threedissueinternals://" + server.host() + "/guide.html\" >the guide</a>"));
		assertFalse(page.contains("images/news3.jpg"));
	}

	@Test
	public void articlesEmailsVideosSlidesAndAlertsOpenInTheReaderOtherTypesOutside() throws Exception {
		openSample("news");
		HubsArticleViewFragment list = AppDetails.hubsArticleFragment;
		FragmentManager fm = activity.getSupportFragmentManager();
		String[] inApp = {"articles", "email", "youtube", "vimeo", "slideshare", "google-alerts"};
		String[] outside = {"twitter", "facebook", "flickr", "tumblr", "instagram", "google", "flipbook"};

		for (String type : concat(inApp, outside)) {
			// One throwaway article per type, all pointing at the same served social page, so only
			// contentType differs between loads.
			HubsArticle article = new HubsArticle("A " + type, "2024-03-05", null, "n1", 0, "", "");
			article.contentType = type;
			article.categoryId = "news";
			article.optionUrl = server.url() + "/social/t1.html";
			// Both viewers are cleared before each load so the checks below see only what this
			// load created.
			list.articleViewer = null;
			list.externalArticleViewer = null;
			list.loadArticle(article);
			// Runs the fragment transaction now so isAdded reflects this load without waiting.
			fm.executePendingTransactions();

			boolean reader = list.articleViewer != null && list.articleViewer.isAdded();
			boolean external = list.externalArticleViewer != null && list.externalArticleViewer.isAdded();
			// Types in inApp must open the reader, all others must not; exactly one of the two
			// viewers is added for each type.
			assertEquals(type, java.util.Arrays.asList(inApp).contains(type), reader);
			assertEquals(type, !reader, external);
			finishBackgroundWork();
			// Popping the article_view entry inclusively returns to the list before the next type
			// is tried.
			fm.popBackStackImmediate("article_view", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	static String[] concat(String[] a, String[] b) {
		// copyOf pads the first array with nulls up to the joint length, then arraycopy fills that
		// tail; for the six and seven types above the result holds 13 entries, inApp first.
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
