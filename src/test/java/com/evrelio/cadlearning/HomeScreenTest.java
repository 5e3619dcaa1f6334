/*
 * Robolectric tests of the home pager. Each test serves the sample data and starts the activity.
 * firstPageGrid then polls through waitFor until the pager's first page has a view whose grid
 * shows the library tile in its first cell. The tests check the order and text colour of the
 * tiles, how a reused cell rebinds, and that destroying the activity while its load is held back
 * neither throws nor stops the load.
 */
package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.fragments.HomeScreenAdapter;
import com.evrelio.cadlearning.hubs.HubsCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestCase {

	/** The first home page's grid, once it shows the Library tile first. */
	public static GridView firstPageGrid() throws Exception {
		// Returning null keeps waitFor polling until the pages exist, their view is built and the
		// cells are bound.
		return waitFor(() -> {
			if (AppDetails.pagerAdatper == null || AppDetails.pagerAdatper.pages.isEmpty()
					|| AppDetails.pagerAdatper.pages.get(0).getView() == null)
				return null;
			GridView grid = (GridView) AppDetails.pagerAdatper.pages.get(0).getView().findViewById(R.id.pager_grid_view);
			boolean libraryFirst = grid.getChildCount() > 0
					&& "library".equals(((TextView) grid.getChildAt(0).findViewById(R.id.homescreen_cell_title)).getText().toString());
			return libraryFirst ? grid : null;
		});
	}

	@Test
	public void homePagerShowsTheLibraryTileFirstThenTheHubCategoriesInTheMenuTextColour() throws Exception {
		serve(SAMPLE_DATA);
		Robolectric.buildActivity(BaseViewActivity.class).setup();

		GridView grid = firstPageGrid();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.homescreen_cell_title);
			titles.add(title.getText().toString());
			// Every tile title must take the colour from the served hub.
			assertEquals(Color.rgb(255, 204, 0), title.getCurrentTextColor());
		}
		// Six tiles: the library first, then the hub categories in the order they were served.
		assertEquals(Arrays.asList("library", "news", "twitter", "facebook", "videos", "flipbooks"), titles);
	}

	@Test
	public void aReusedCellShowsTheCategoryNowAtItsPosition() throws Exception {
		serve(SAMPLE_DATA);
		activity = start();
		GridView grid = firstPageGrid();
		ArrayList<HubsCategory> categories = new ArrayList<HubsCategory>(AppDetails.hubsController.getCategories());
		// A separate adapter over a copy of the list, so changing it leaves the app's own grid
		// alone.
		HomeScreenAdapter adapter = new HomeScreenAdapter(activity, categories);
		View cell = adapter.getView(0, null, grid);
		// Position 0 now holds the second category, and getView with the old cell as convertView
		// must rebind it to show "twitter".
		categories.set(0, categories.get(1));
		adapter.notifyDataSetChanged();
		cell = adapter.getView(0, cell, grid);
		assertEquals("twitter", ((TextView) cell.findViewById(R.id.homescreen_cell_title)).getText().toString());
	}

	@Test
	public void leavingTheHomeScreenWhileItsCategoriesLoadDoesNotCrashTheLoad() throws Exception {
		serve(SAMPLE_DATA);
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Records an exception from any thread instead of letting it end the run; the finally
		// block restores the previous handler for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		try {
			CountDownLatch hold = new CountDownLatch(1);
			// AsyncTask.execute runs tasks on SERIAL_EXECUTOR by default, so this task waiting on
			// the latch keeps the activity's tasks queued until the latch opens.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			});
			ActivityController<BaseViewActivity> controller = Robolectric.buildActivity(BaseViewActivity.class).setup();
			// The activity is destroyed while its category load is still held back.
			controller.pause().stop().destroy();
			// Lets the queued load go ahead against the destroyed activity.
			hold.countDown();
			finishBackgroundWork();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash.get());
		// The load still completes with all six categories.
		assertEquals(6, AppDetails.hubsController.count());
	}
}
