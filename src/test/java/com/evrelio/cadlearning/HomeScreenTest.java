package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.activity.BaseViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestCase {

	/** The first home page's grid, once it shows the Library tile first. */
	public static GridView firstPageGrid() throws Exception {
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
			assertEquals(Color.rgb(255, 204, 0), title.getCurrentTextColor());
		}
		assertEquals(Arrays.asList("library", "news", "twitter", "facebook", "videos", "flipbooks"), titles);
	}
}
