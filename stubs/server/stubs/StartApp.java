/*
 * The start for a run here (Robolectric is the app's host): serves the sample data of stubs/data
 * with ContentServer, points the app's settings at it, launches BaseViewActivity, lets the loads
 * finish, prints the tiles that the home screen shows and saves a screenshot as
 * target/home-screen.png. Run it with: mvn test -Dtest=StartApp
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.cadlearning.R;
import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.fragments.PagerHomeScreenGridFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/data"));
		try {
			server.pointAppHere();
			AppDetails.hubsCode = "demo";
			AppDetails.urlScheme = "cadsample://";
			AppDetails.isAdEnabled = true;
			System.out.println("Content server: " + server.url());

			BaseViewActivity activity = Robolectric.buildActivity(BaseViewActivity.class).setup().get();
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}

			for (int page = 0; page < AppDetails.pagerAdatper.pages.size(); page++)
				System.out.println("Home screen page " + (page + 1) + " tiles: " + tileTitles(AppDetails.pagerAdatper.pages.get(page)));

			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File shot = new File("target/home-screen.png");
			FileOutputStream out = new FileOutputStream(shot);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + shot.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** The titles shown on a page's tiles, or its categories when the page is not drawn. */
	private static List<String> tileTitles(PagerHomeScreenGridFragment page) {
		List<String> titles = new ArrayList<String>();
		ViewGroup grid = page.getView() == null ? null : (ViewGroup) page.getView().findViewById(R.id.pager_grid_view);
		if (grid == null || grid.getChildCount() == 0) {
			for (int i = 0; i < page.categories.size(); i++)
				titles.add(page.categories.get(i).getTitle() + " (off screen)");
			return titles;
		}
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.homescreen_cell_title)).getText().toString());
		return titles;
	}
}
