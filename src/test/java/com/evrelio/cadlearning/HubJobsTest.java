/*
 * End-to-end Robolectric tests of the hub flows against a local server that serves the sample
 * data: the start, home tiles, article list, side panel, paging, error handling and image caching.
 * tapTile, articleList, openCategory and firstCell drive the UI as a user would, polling with
 * waitFor because the loads run on background threads. Tests that need different data call readHub
 * and writeHub to change hubs/demo.json in a sampleDataCopy before serve, so the shared sample
 * folder stays untouched.
 */
package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.hubs.HubsCategory;
import com.evrelio.cadlearning.hubs.ui.HubsSectionedArrayAdapter;
import com.evrelio.cadlearning.hubs.ui.HubsWebImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HubJobsTest extends AppTestCase {

	/** Taps the home tile with this title, as a user would. */
	static void tapTile(GridView grid, String title) {
		// Only cells that the grid has created as children are searched.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (title.equals(((TextView) tile.findViewById(R.id.homescreen_cell_title)).getText().toString())) {
				// Goes through the grid's click listener with the tile's position and id, as a
				// real tap would.
				grid.performItemClick(tile, i, grid.getItemIdAtPosition(i));
				return;
			}
		}
		// Reaching this line means no child showed the title.
		throw new AssertionError("No tile " + title);
	}

	/** The article list once it shows the hub's rows. */
	public static ListView articleList() throws Exception {
		// The list counts as ready once it has an adapter with at least one row.
		return waitFor(() -> {
			if (AppDetails.hubsArticleFragment == null || AppDetails.hubsArticleFragment.getView() == null)
				return null;
			ListView list = (ListView) AppDetails.hubsArticleFragment.getView().findViewById(R.id.hubs_article_grid);
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
		});
	}

	public static ListView openCategory(String tileTitle) throws Exception {
		tapTile(HomeScreenTest.firstPageGrid(), tileTitle);
		return articleList();
	}

	static HubsCategory category(String id) {
		return AppDetails.hubsController.getCategoryWithId(id);
	}

	/** The first cell of a category's first row, bound by the list's adapters. */
	static View firstCell(ListView list, String categoryId) {
		HubsSectionedArrayAdapter rows = AppDetails.articleGridAdapter;
		// Builds the category's first row with no view to reuse, so the adapters bind it afresh.
		View row = rows.getView(rows.firstIndexForCategory(category(categoryId)), null, list);
		GridView cells = (GridView) row.findViewById(R.id.articleGrid);
		// The first cell of that row's inner grid.
		return cells.getAdapter().getView(0, null, cells);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void writeHub(File data, JSONObject hub) throws Exception {
		// Overwrites the whole hub file in the given folder, so it is only used on copies.
		Files.write(new File(data, "hubs/demo.json").toPath(), hub.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject readHub(File data) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, "hubs/demo.json").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void startShowsADotPerPageAndAppliesTheHubLayout() throws Exception {
		serve(SAMPLE_DATA);
		activity = start();
		HomeScreenTest.firstPageGrid();

		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.indicatorLayout);
		// One dot per home page; the sample gives two pages.
		assertEquals(2, dots.getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		// The background image arrives asynchronously, so the test waits for it before checking
		// the colour behind it.
		waitFor(() -> AppDetails.backgroundImage.getDrawable() instanceof BitmapDrawable);
		assertEquals(0x7F14283C, ((ColorDrawable) AppDetails.backgroundImage.getBackground()).getColor());
		assertEquals(Color.rgb(255, 204, 0), ((TextView) activity.findViewById(R.id.menu_title)).getCurrentTextColor());
	}

	@Test
	public void aHubOfOneCategoryAndNoLibraryOpensThatCategoryByItself() throws Exception {
		File data = sampleDataCopy();
		JSONObject hub = readHub(data);
		// Keeps only the category at index 1, leaving the hub with a single category.
		hub.put("categories", new JSONArray().put(hub.getJSONArray("categories").getJSONObject(1)));
		writeHub(data, hub);
		serve(data);
		// Replaces the scheme that serve set. With this one, the test expects no library tile, so
		// the single category opens without a tap.
		AppDetails.urlScheme = "threedissue://";
		activity = start();

		ListView list = articleList();
		// The home screen was hidden without any tile being tapped.
		assertEquals(View.GONE, activity.pagerPanel.getVisibility());
		assertEquals("Twitter", text(list.getAdapter().getView(0, null, list), R.id.categoryLabel));
	}

	@Test
	public void aHubAnsweringWithAnErrorShowsTheNetworkPanelAndRetryLoadsItOnceItAnswers() throws Exception {
		File data = sampleDataCopy();
		File hubFile = new File(data, "hubs/demo.json");
		File aside = new File(data, "demo.json");
		// Moving the hub file away makes the server answer with an error; it is moved back before
		// the retry.
		assertTrue(hubFile.renameTo(aside));
		serve(data);
		activity = start();

		View panel = activity.findViewById(R.id.networkPanel);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertTrue(aside.renameTo(hubFile));
		activity.findViewById(R.id.btnHomeRetry).performClick();
		// The panel hides as soon as retry is clicked, before the new load finishes.
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> AppDetails.hubsController.count() == 6);
	}

	@Test
	public void noNetworkShowsTheNetworkPanel() throws Exception {
		serve(SAMPLE_DATA);
		// Switched off before start, so the very first load finds no network and no category is
		// ever loaded.
		turnNetworkOff();
		activity = start();

		waitFor(() -> activity.findViewById(R.id.networkPanel).getVisibility() == View.VISIBLE);
		assertEquals(0, AppDetails.hubsController.count());
	}

	@Test
	public void aHubAnswerThatCannotBeReadShowsTheFailureToast() throws Exception {
		File data = sampleDataCopy();
		// JSON cut off after the opening of the categories array, so it cannot be parsed.
		Files.write(new File(data, "hubs/demo.json").toPath(), "{\"categories\": [".getBytes(StandardCharsets.UTF_8));
		serve(data);
		start();

		// waitFor returns the latest toast text once one exists.
		assertEquals("Somthing went wrong, the hub failed to load", waitFor(() -> ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tappingATileOpensTheArticleListScrolledToThatCategory() throws Exception {
		ListView list = openSample("videos");

		assertEquals(View.GONE, activity.pagerPanel.getVisibility());
		int videosRow = AppDetails.articleGridAdapter.firstIndexForCategory(category("videos"));
		// A row index above 0 means the scroll can actually be seen.
		assertTrue(videosRow > 0);
		waitFor(() -> list.getFirstVisiblePosition() == videosRow);
	}

	@Test
	public void eachContentTypeHasItsOwnCellAndRowHeaderAndTheFeaturedArticleLeadsTheList() throws Exception {
		ListView list = openSample("news");

		View news = firstCell(list, "news");
		assertEquals("CAD Learning opens its new course library", text(news, R.id.general_article_title));
		assertEquals("Mar 5", text(news, R.id.general_article_url));
		assertNotNull(news.findViewById(R.id.general_article_image));
		View tweet = firstCell(list, "tweets");
		assertEquals("New lesson: sweeps along a 3D path", text(tweet, R.id.twitter_summary));
		assertEquals("Mar 5", text(tweet, R.id.twitter_article_date));
		assertEquals("Updated their Status", text(firstCell(list, "fb"), R.id.facebook_noimage_article_title));
		assertEquals("Extrude and revolve", text(firstCell(list, "videos"), R.id.youtube_article_title));
		assertNotNull(firstCell(list, "videos").findViewById(R.id.youtube_article_image));
		assertEquals("Feb 15", text(firstCell(list, "flip"), R.id.flipbook_article_url));
		assertEquals("Weekly roundup", text(firstCell(list, "mixed"), R.id.general_noimage_article_title));

		HubsSectionedArrayAdapter rows = AppDetails.articleGridAdapter;
		View twitterRow = rows.getView(rows.firstIndexForCategory(category("tweets")), null, list);
		assertEquals("Twitter", text(twitterRow, R.id.typeHeader));
		View firstRow = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, firstRow.findViewById(R.id.featuredcell).getVisibility());
		assertEquals("CAD Learning opens its new course library", text(firstRow, R.id.featured_title));
	}

	@Test
	public void moreInACategoryFetchesItsNextPage() throws Exception {
		ListView list = openSample("news");
		HubsSectionedArrayAdapter rows = AppDetails.articleGridAdapter;
		int rowCount = rows.getCount();
		// The first page of news holds four articles, which fill two rows.
		assertEquals(4, category("news").currentDownloadedArticles());

		// +1 gives the category's second row, which carries the More button.
		View lastNewsRow = rows.getView(rows.firstIndexForCategory(category("news")) + 1, null, list);
		Button more = (Button) lastNewsRow.findViewById(R.id.btnMore);
		assertEquals("MORE IN NEWS", more.getText().toString());
		more.performClick();

		// The fetched page adds one row; index 5 is an article from that new page.
		waitFor(() -> rows.getCount() == rowCount + 1);
		assertEquals("Sheet metal flat patterns", category("news").getArticle(5).getTitle());
	}

	@Test
	public void aCategoryOfOneRowOffersMoreAndATweetDateWithoutATimeShowsAsSent() throws Exception {
		File data = sampleDataCopy();
		JSONObject hub = readHub(data);
		// A page size of 2 puts news in a single row, which must still show More.
		hub.put("page_size", 2);
		JSONArray categories = hub.getJSONArray("categories");
		// A date with no time must be shown exactly as given.
		categories.getJSONObject(1).getJSONArray("items").getJSONObject(0).put("item_date", "Tuesday 5th March 2024");
		writeHub(data, hub);
		ListView list = openSample(data, "news");

		HubsSectionedArrayAdapter rows = AppDetails.articleGridAdapter;
		View newsRow = rows.getView(rows.firstIndexForCategory(category("news")), null, list);
		assertEquals(View.VISIBLE, newsRow.findViewById(R.id.btnMore).getVisibility());
		assertEquals("Tuesday 5th March 2024", text(firstCell(list, "tweets"), R.id.twitter_article_date));
	}

	@Test
	public void theSidePanelListsTheCategoriesHighlightsTheShownOneAndScrollsToATappedOne() throws Exception {
		ListView list = openSample("news");
		ListView side = activity.listView;
		// Six side rows, one per category; index 3 is Videos.
		waitFor(() -> side.getChildCount() == 6);
		assertEquals("Videos", text(side.getChildAt(3), R.id.menuListTitle));

		HubsSectionedArrayAdapter rows = AppDetails.articleGridAdapter;
		// Building the videos row marks that category as shown, and the side panel highlights its
		// row.
		rows.getView(rows.firstIndexForCategory(category("videos")), null, list);
		assertEquals(Color.parseColor("#C0392B"), ((ColorDrawable) side.getChildAt(3).getBackground()).getColor());

		// Tapping side row 2 scrolls the list to the first row of fb.
		side.getChildAt(2).performClick();
		waitFor(() -> list.getFirstVisiblePosition() == rows.firstIndexForCategory(category("fb")));
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void tappingALibraryRowOfTheSidePanelScrollsTheLibraryToThatPublication() throws Exception {
		ListView list = openSample("library");
		ListView side = activity.listView;
		// In the library, the side panel has two rows, and row 1 names a publication.
		waitFor(() -> side.getChildCount() == 2);
		assertEquals("Design_Weekly", text(side.getChildAt(1), R.id.menuListTitle));

		side.getChildAt(1).performClick();
		waitFor(() -> list.getFirstVisiblePosition() == 1);
	}

	@Test
	public void onAPhoneTheExpandButtonSlidesTheArticlePanelAsideAndBack() throws Exception {
		openSample("news");
		View expand = activity.findViewById(R.id.expand_button);
		// Read after layout, where it must already be positive for the slide to be visible.
		float sidePanelWidth = activity.findViewById(R.id.menuPanel).getWidth();
		assertTrue(sidePanelWidth > 0);

		expand.performClick();
		waitFor(() -> activity.slidingPanel.getTranslationX() == sidePanelWidth);
		expand.performClick();
		waitFor(() -> activity.slidingPanel.getTranslationX() == 0);
	}

	@Test
	public void backAndTheHomeRowReturnToTheHomeScreen() throws Exception {
		openSample("news");

		// Back pops the article list, the only entry, which brings the home screen back.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.pagerPanel.getVisibility());
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		openCategory("twitter");
		// The Home row pops the whole stack at once.
		activity.findViewById(R.id.home_frame).performClick();
		assertEquals(View.VISIBLE, activity.pagerPanel.getVisibility());
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void imagesComeThroughTheScalerAndASecondLoadIsServedFromTheCaches() throws Exception {
		serve(SAMPLE_DATA);
		activity = start();
		String image = server.url() + "/images/news2.jpg";
		// Scaled URLs take the form imageScalerURL + image + "&w=350", and both caches are keyed
		// by that form.
		String scaled = AppDetails.imageScalerURL + image + "&w=350";

		HubsWebImageView first = new HubsWebImageView(activity);
		((ViewGroup) activity.slidingPanel).addView(first);
		first.setImageUrl(image, false, "first");
		waitFor(() -> AppDetails.cache.get(scaled));
		assertEquals(350, AppDetails.cache.get(scaled).getBitmap().getWidth());
		assertTrue(AppDetails.diskCache.contains(scaled));

		// With the server stopped, the second load can only come from the caches.
		server.stop();
		HubsWebImageView second = new HubsWebImageView(activity);
		((ViewGroup) activity.slidingPanel).addView(second);
		second.setImageUrl(image, false, "second");
		waitFor(() -> second.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void viewsQueuedWhileMoreArticlesLoadGetThemThroughARefreshedList() throws Exception {
		ListView list = openSample("news");
		HubsSectionedArrayAdapter rows = AppDetails.articleGridAdapter;
		int rowCount = rows.getCount();

		// Index 3 has not been loaded yet: getArticle returns null, and the refreshed list then
		// adds a row for the articles that arrive.
		assertNull(category("news").getArticle(3, new WeakReference<View>(list)));
		waitFor(() -> rows.getCount() == rowCount + 1);
	}
}
