/*
 * Tests HubsController.loadCategoriesForPublication against hub JSON built in each test. load
 * writes that JSON as hubs/demo.json in a new temp folder, serves the folder, runs the load and
 * keeps its return value in result. The tests cover four cases: the featured category moving to
 * the front, menu colours given as rgb() and rgba() ending up in AppDetails, a layout without
 * background_image, and hub-level items together with a category whose first page is empty.
 */
package com.evrelio.cadlearning.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrelio.cadlearning.AppTestCase;
import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubsControllerTest extends AppTestCase {

	/**
	 * Builds one category: its items get ids id+1 to id+items and titles "id n", and a featured
	 * category also gets a main article with id id+0. page_size is the category's own first-page
	 * size. The date pattern only holds for up to nine items.
	 */
	static JSONObject category(String id, boolean featured, int pageSize, int items) throws Exception {
		JSONObject category = new JSONObject().put("id", id).put("title", id.toUpperCase()).put("capitalized_letter", "X")
				.put("color", "#336699").put("type", "articles").put("page_size", pageSize);
		if (featured)
			category.put("featured", true).put("main_article", new JSONObject().put("title", "Lead").put("article_id", id + "0"));
		JSONArray list = new JSONArray();
		for (int i = 1; i <= items; i++)
			list.put(new JSONObject().put("item_id", id + i).put("title", id + " " + i).put("item_date", "2024-03-0" + i));
		return category.put("items", list);
	}

	/**
	 * Return value of the latest load, read by the assertions.
	 */
	int result;

	/** Serves the hub and loads it as the home screen does. */
	HubsController load(JSONObject hub) throws Exception {
		// Every hub gets a hub-wide page_size of 2 and the category icon defaults; a category that
		// sets its own page_size overrides the 2.
		hub.put("page_size", 2).put("category_defaults", new JSONObject().put("icon_type", "png").put("icon_bg_color", "#FFFFFF")
				.put("icon_shape", "circle").put("icon_border", "solid").put("icon_outer_size", "100").put("icon_inner_size", "70"));
		File data = Files.createTempDirectory("hub").toFile();
		new File(data, "hubs").mkdir();
		Files.write(new File(data, "hubs/demo.json").toPath(), hub.toString().getBytes(StandardCharsets.UTF_8));
		serve(data);
		HubsController controller = new HubsController(AppDetails.baseURL, AppDetails.hubsCode);
		result = controller.loadCategoriesForPublication();
		return controller;
	}

	@Test
	public void theFeaturedCategoryComesFirstAndTheMenuColoursBecomeHex() throws Exception {
		JSONObject layout = new JSONObject().put("background_image", "none")
				.put("menu_background_color", "rgb(5, 128, 255)").put("menu_text_color", "rgba(0, 0, 0, 0.5)");
		HubsController hub = load(new JSONObject().put("layout", layout)
				.put("categories", new JSONArray().put(category("plain", false, 2, 2)).put(category("lead", true, 2, 2))));

		// With background_image in the layout the load returns 1; the next test gets 0 without it.
		assertEquals(1, result);
		assertEquals("lead", hub.getCategories().get(0).getCategoryId());
		assertEquals("Lead", hub.getCategories().get(0).getFeaturedArticle().getTitle());
		assertEquals("plain", hub.getCategories().get(1).getCategoryId());
		// rgb(5, 128, 255) becomes #0580FF: 5 is 05, 128 is 80 and 255 is FF.
		assertEquals("#0580FF", AppDetails.backgroundColor);
		// rgba with alpha 0.5 gives 0x7F000000: 0.5 times 255 is 127.5, kept as 127 (0x7F), over
		// black.
		assertEquals(0x7F000000, AppDetails.sidepanelTextColor);
	}

	@Test
	public void withoutTheLayoutsBackgroundImageTheCategoriesStayButNoColourIsTaken() throws Exception {
		JSONObject layout = new JSONObject().put("menu_background_color", "rgb(5, 128, 255)");
		HubsController hub = load(new JSONObject().put("layout", layout).put("categories", new JSONArray().put(category("plain", false, 2, 2))));

		assertEquals(0, result);
		assertEquals(1, hub.count());
		// Without background_image the layout's menu colour is not applied, yet the category is
		// still loaded.
		assertNull(AppDetails.backgroundColor);
	}

	@Test
	public void hubItemsJoinTheirCategoryAndCategoriesLeftEmptyAreFetchedAgain() throws Exception {
		JSONArray items = new JSONArray().put(new JSONObject().put("category_id", "full").put("item_id", "extra")
				.put("title", "Extra").put("item_date", "2024-03-09"));
		// The hub's own item names category_id full, so it joins that category after its two
		// items, at index 2.
		HubsController hub = load(new JSONObject().put("layout", new JSONObject().put("background_image", "none")).put("items", items)
				.put("categories", new JSONArray().put(category("full", false, 2, 2)).put(category("empty", false, 0, 3))));

		assertEquals(1, result);
		assertEquals("Extra", hub.getCategoryWithId("full").getArticle(2).getTitle());
		// With page_size 0 the category "empty" comes with none of its three items; after the load
		// it holds two, starting at "empty 1", so it was fetched again.
		assertEquals(2, hub.getCategoryWithId("empty").currentDownloadedArticles());
		assertEquals("empty 1", hub.getCategoryWithId("empty").getArticle(0).getTitle());
	}
}
