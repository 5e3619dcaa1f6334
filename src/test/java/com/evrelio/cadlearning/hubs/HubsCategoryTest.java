/*
 * Tests paging in the sample hub's News category, which is loaded through HubsController from the
 * served stubs/data folder. The first page brings four of its six articles. getMoreArticles
 * fetches the rest after the last loaded article, and getArticles hands the articles out two at a
 * time while fetching ahead.
 */
package com.evrelio.cadlearning.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.evrelio.cadlearning.AppTestCase;
import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubsCategoryTest extends AppTestCase {

	/** The sample hub's News: six articles, of which the first page brings four. */
	HubsCategory news() throws Exception {
		serve(new File("stubs/data"));
		HubsController hub = new HubsController(AppDetails.baseURL, AppDetails.hubsCode);
		hub.loadCategoriesForPublication();
		return hub.getCategoryWithId("news");
	}

	/**
	 * Joins the ids of the first two articles; callers pass arrays of at least two.
	 */
	static String ids(HubsArticle[] articles) {
		return articles[0].getID() + "," + articles[1].getID();
	}

	@Test
	public void moreArticlesArePagedFromTheLastLoadedOneUntilAllAreIn() throws Exception {
		HubsCategory news = news();
		assertEquals(4, news.currentDownloadedArticles());

		// The test expects an empty string back from the fetch that brings in n5 and n6.
		assertEquals("", news.getMoreArticles());
		assertEquals("n5", news.getArticle(4).getID());
		assertEquals("n6", news.getArticle(5).getID());
		assertFalse(news.canLoadMore());
		// Once canLoadMore is false, a further call adds nothing: the count stays at 6 and index 6
		// gives null.
		news.getMoreArticles();
		assertEquals(6, news.currentDownloadedArticles());
		assertNull(news.getArticle(6));
	}

	@Test
	public void getArticlesHandsOutTwoAtATimeFetchingAheadAfterTheFirstCall() throws Exception {
		HubsCategory news = news();

		assertEquals("n1,n2", ids(news.getArticles()));
		// The first call fetches nothing new; the second call raises the count from 4 to 6 before
		// the last pair is handed out.
		assertEquals(4, news.currentDownloadedArticles());
		assertEquals("n3,n4", ids(news.getArticles()));
		assertEquals(6, news.currentDownloadedArticles());
		assertEquals("n5,n6", ids(news.getArticles()));
		assertNull(news.getArticles());
		assertEquals("n4,n5", ids(news.getArticles(2)));
	}
}
