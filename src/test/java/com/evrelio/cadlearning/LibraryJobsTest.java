/*
 * Exercises the library tile end to end under Robolectric: publications and issues listed from
 * sample data, issue downloads with pause and resume, cached covers, the issue viewer, deleting
 * downloads and state kept across restarts. The three static helpers at the top are shared: issue
 * finds a model object, cell finds the on-screen cell showing it, and download taps that cell and
 * waits for the state change. Each test opens the sample library first. Restart tests call
 * finishBackgroundWork and resetAppDetails before start, so the second launch rebuilds the
 * controller from disk and the served data only.
 */
package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.activity.IssueDetailActivity;
import com.evrelio.cadlearning.content.AppDetails;
import com.evrelio.cadlearning.tdi.TdiIssue;
import com.evrelio.cadlearning.tdi.TdiPublication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest extends AppTestCase {

	/**
	 * Looks up a publication by exact title among those the controller has loaded and returns its
	 * issue at the given list position; a missing title fails the test with AssertionError instead
	 * of returning null.
	 */
	public static TdiIssue issue(String publication, int index) {
		for (TdiPublication pub : AppDetails.evrelioController.getPublications())
			if (pub.title.equals(publication))
				return pub.getIssueList().get(index);
		throw new AssertionError("No publication " + publication);
	}

	/** The cell that the library list shows for an issue. */
	public static View cell(ListView list, TdiIssue issue) throws Exception {
		// Returns null while no cell matches, so waitFor keeps polling until the grid has laid out
		// a cell whose title equals the issue title.
		return waitFor(() -> {
			for (int row = 0; row < list.getChildCount(); row++) {
				// Each list row holds a GridView of issue cells under R.id.articleGrid; only rows
				// and cells that currently exist as child views are searched.
				GridView cells = (GridView) list.getChildAt(row).findViewById(R.id.articleGrid);
				for (int i = 0; i < cells.getChildCount(); i++)
					if (issue.title.equals(HubJobsTest.text(cells.getChildAt(i), R.id.tdi_article_title)))
						return cells.getChildAt(i);
			}
			return null;
		});
	}

	/** Taps an issue's cell and waits until its download is done. */
	public static void download(ListView list, TdiIssue issue) throws Exception {
		cell(list, issue).performClick();
		// The click only starts the download, so the helper blocks until the issue model itself
		// reports DOWNLOADED.
		waitFor(() -> issue.downloadState == TdiIssue.DOWNLOAD_STATE.DOWNLOADED);
	}

	@Test
	public void theLibraryTileShowsTheDefaultLibrarysPublicationsWithTheirIssuesNewestFirst() throws Exception {
		ListView list = openSample("library");

		// The library opens in flipbook mode; the list then reads row by row as a publication
		// label followed by its issue titles.
		assertTrue(AppDetails.hubsArticleFragment.flipbookMode);
		List<String> shown = new ArrayList<String>();
		for (int row = 0; row < list.getChildCount(); row++) {
			View view = list.getChildAt(row);
			shown.add(HubJobsTest.text(view, R.id.categoryLabel));
			GridView cells = (GridView) view.findViewById(R.id.articleGrid);
			for (int i = 0; i < cells.getChildCount(); i++)
				shown.add(HubJobsTest.text(cells.getChildAt(i), R.id.tdi_article_title));
		}
		// Within CAD_Monthly, March 2024 comes before February 2024, which is the newest-first
		// order the test name claims.
		assertEquals(java.util.Arrays.asList("CAD_Monthly", "March 2024", "February 2024", "Design_Weekly", "Week 9"), shown);
	}

	@Test
	public void aLibraryLinkAddsItsLibrariesAndALibraryWithoutHubOpensByItself() throws Exception {
		serve(SAMPLE_DATA);
		AppDetails.hubsCode = "";
		AppDetails.urlScheme = "threedissue://";
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("threedissue://" + server.host() + "/library/links.xml"));
		// The libraries answer once the home screen is up, as they do over a real network
		CountDownLatch network = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every
		// AsyncTask queued after it until the latch opens once the activity is set up.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		activity = Robolectric.buildActivity(BaseViewActivity.class, link).setup().get();
		network.countDown();

		ListView list = waitFor(() -> AppDetails.hubsArticleFragment != null && AppDetails.hubsArticleFragment.hasLoaded()
				? (ListView) AppDetails.hubsArticleFragment.getView().findViewById(R.id.hubs_article_grid) : null);
		// With the library opened on its own, the pager panel stays hidden.
		assertEquals(View.GONE, activity.pagerPanel.getVisibility());
		assertEquals("Tutorials_Quarterly", HubJobsTest.text(waitFor(() -> list.getChildAt(0)), R.id.categoryLabel));
		// The link's file adds exactly one library to the controller.
		assertEquals(1, AppDetails.evrelioController.libraries.size());
	}

	@Test
	public void tappingAnIssueDownloadsItsFilesWithProgressAndThenShowsItsDate() throws Exception {
		ListView list = openSample("library");
		TdiIssue march = issue("CAD_Monthly", 0);

		download(list, march);
		// Each listed file is the page 2 image of one size kind, plus bookinfo.xml; all of them
		// must exist under localPath/files/.
		for (String file : new String[] {"data/bookinfo.xml", "pages/large/2.jpg", "pages/thumbs/2.jpg", "pages/smartphone/2.jpg"})
			assertTrue(file, new File(march.localPath + "files/" + file).isFile());
		// The tablet page 1 image must not be there, so only the kinds listed above are fetched.
		assertFalse(new File(march.localPath + "files/pages/tablet/1.jpg").exists());
		assertEquals(100, march.progress);
		View cell = cell(list, march);
		// Once downloaded, the cell's url field shows the issue date instead of progress; polled
		// because the cell refreshes after the state change.
		waitFor(() -> "2024-03-01".equals(HubJobsTest.text(cell, R.id.tdi_article_url)));
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.tdi_progressbar).getVisibility());
	}

	/**
	 * Returns null while the ImageView holds no drawable or a drawable that is not a
	 * BitmapDrawable, so callers can poll until a real cover arrives.
	 */
	static Bitmap coverOf(View cell) {
		Drawable cover = ((ImageView) cell.findViewById(R.id.tdi_article_image)).getDrawable();
		return cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
	}

	@Test
	public void issueCoversComeThroughTheScalerAtTheCellWidthAndAreKeptOnDisk() throws Exception {
		ListView list = openSample("library");
		TdiIssue march = issue("CAD_Monthly", 0);

		waitFor(() -> {
			Bitmap cover = coverOf(cell(list, march));
			// Passes only when the cover bitmap is 300 pixels wide and the scaled image has also
			// been written to localImagePath.
			return cover != null && cover.getWidth() == 300 && new File(march.localImagePath).isFile();
		});
	}

	@Test
	public void aTapWhileDownloadingPausesAndTheNextTapResumes() throws Exception {
		File data = sampleDataCopy();
		File issueFolder = new File(data, "library/cadmonthly/march/files");
		File bookinfo = new File(issueFolder, "data/bookinfo.xml");
		String info = new String(Files.readAllBytes(bookinfo.toPath()), StandardCharsets.UTF_8);
		// Raises value040 from 2 to 30 and then copies page 1 into pages 3 to 30 for each of the
		// three kinds, adding 84 files so the download runs long enough to be tapped mid-way.
		Files.write(bookinfo.toPath(), info.replace("value040=\"2\"", "value040=\"30\"").getBytes(StandardCharsets.UTF_8));
		for (String kind : new String[] {"large", "thumbs", "smartphone"})
			for (int page = 3; page <= 30; page++)
				Files.copy(new File(issueFolder, "pages/" + kind + "/1.jpg").toPath(), new File(issueFolder, "pages/" + kind + "/" + page + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ListView list = openSample(data, "library");
		TdiIssue march = issue("CAD_Monthly", 0);
		View cell = cell(list, march);

		cell.performClick();
		cell.requestLayout(); // as a cover that arrives now does
		waitFor(() -> march.downloadState == TdiIssue.DOWNLOAD_STATE.DOWNLOADING && march.progress > 0);
		// The cell's progress bar must show the same value as the issue model at that moment.
		assertEquals(march.progress, ((ProgressBar) cell.findViewById(R.id.tdi_progressbar)).getProgress());
		cell.performClick();
		// The second tap pauses at once, with no waiting: state, label and hidden progress bar are
		// checked right after the click.
		assertEquals(TdiIssue.DOWNLOAD_STATE.PAUSED, march.downloadState);
		assertEquals("Paused", HubJobsTest.text(cell, R.id.tdi_article_url));
		assertEquals(View.GONE, cell.findViewById(R.id.tdi_progressbar).getVisibility());

		cell.performClick();
		// The third tap resumes, so the bar is visible again, and the download then runs on to
		// page 30.
		assertEquals(View.VISIBLE, ((ProgressBar) cell.findViewById(R.id.tdi_progressbar)).getVisibility());
		waitFor(() -> march.downloadState == TdiIssue.DOWNLOAD_STATE.DOWNLOADED);
		assertTrue(new File(march.localPath + "files/pages/large/30.jpg").isFile());
	}

	@Test
	public void anIssueWhoseFileListCannotBeReadIsPausedNotDownloaded() throws Exception {
		File data = sampleDataCopy();
		// Without bookinfo.xml the issue's file list cannot be read.
		assertTrue(new File(data, "library/cadmonthly/march/files/data/bookinfo.xml").delete());
		ListView list = openSample(data, "library");
		TdiIssue march = issue("CAD_Monthly", 0);
		View cell = cell(list, march);

		cell.performClick();
		waitFor(() -> march.downloadState == TdiIssue.DOWNLOAD_STATE.PAUSED);
		// Draining the background work and checking again shows the state stays PAUSED once all
		// pending tasks have run, rather than moving on to DOWNLOADED.
		finishBackgroundWork();
		assertEquals(TdiIssue.DOWNLOAD_STATE.PAUSED, march.downloadState);
		assertEquals("Paused", HubJobsTest.text(cell, R.id.tdi_article_url));
	}

	@Test
	public void aDownloadedIssueOpensItsPagesInTheIssueViewerAndUpAndBackLeaveIt() throws Exception {
		ListView list = openSample("library");
		TdiIssue march = issue("CAD_Monthly", 0);
		download(list, march);

		cell(list, march).performClick();
		// Tapping a downloaded issue starts the viewer instead of downloading; the test builds
		// that activity itself from the recorded intent.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		ActivityController<IssueDetailActivity> viewer = Robolectric.buildActivity(IssueDetailActivity.class, opened).setup();
		// The expected title begins with a space before the issue title.
		assertEquals(" March 2024", viewer.get().getTitle().toString());
		android.webkit.WebView pages = (android.webkit.WebView) viewer.get().findViewById(R.id.issue_detail);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(pages).getLastLoadDataWithBaseURL();
		// The page HTML is loaded with the issue folder as base URL, so the relative
		// 'files/pages/large/' image paths resolve to downloaded files.
		assertEquals("file://" + march.localPath, page.baseUrl);
		assertTrue(page.data.contains("'files/pages/large/' + page + '.jpg'"));

		// Both Up and Back are checked: each blanks the web view with about:blank and finishes the
		// activity.
		assertTrue(viewer.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals("about:blank", shadowOf(pages).getLastLoadedUrl());
		assertTrue(viewer.get().isFinishing());
		IssueDetailActivity again = Robolectric.buildActivity(IssueDetailActivity.class, opened).setup().get();
		again.onBackPressed();
		assertEquals("about:blank", shadowOf((android.webkit.WebView) again.findViewById(R.id.issue_detail)).getLastLoadedUrl());
		assertTrue(again.isFinishing());
	}

	@Test
	public void deletingADownloadedIssueRemovesItsFilesSoItCanBeDownloadedAgainAlsoAfterARestart() throws Exception {
		ListView list = openSample("library");
		TdiIssue march = issue("CAD_Monthly", 0);
		download(list, march);

		cell(list, march).performLongClick();
		// A long click on a downloaded issue opens a confirm dialog; the positive button performs
		// the delete.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete downloaded files for March 2024 ?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion removes the whole issue folder, after which the issue may be downloaded again.
		waitFor(() -> !new File(march.localPath).exists());
		assertTrue(march.canDownload());
		finishBackgroundWork();

		// The app is reset and started again so the state is read fresh; a deleted issue must come
		// back as NOTSTARTED, not DOWNLOADED.
		resetAppDetails();
		serve(SAMPLE_DATA);
		activity = start();
		assertEquals(TdiIssue.DOWNLOAD_STATE.NOTSTARTED, issue("CAD_Monthly", 0).downloadState);
	}

	@Test
	public void aDownloadedIssueStaysDownloadedWhenTheAppStartsAgain() throws Exception {
		serve(SAMPLE_DATA);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cadsample://" + server.host() + "/library/links.xml"));
		activity = Robolectric.buildActivity(BaseViewActivity.class, link).setup().get();
		ListView list = HubJobsTest.openCategory("library");
		TdiIssue march = issue("CAD_Monthly", 0);
		download(list, march);
		finishBackgroundWork();

		resetAppDetails();
		serve(SAMPLE_DATA);
		activity = start();
		assertEquals(TdiIssue.DOWNLOAD_STATE.DOWNLOADED, issue("CAD_Monthly", 0).downloadState);
		// Only the downloaded issue is restored as DOWNLOADED; its sibling stays NOTSTARTED.
		assertEquals(TdiIssue.DOWNLOAD_STATE.NOTSTARTED, issue("CAD_Monthly", 1).downloadState);
		View cell = cell(HubJobsTest.openCategory("library"), issue("CAD_Monthly", 0));
		assertEquals("2024-03-01", HubJobsTest.text(cell, R.id.tdi_article_url));
	}

	@Test
	public void withoutNetworkAnIssueTapSaysSorryAndALibraryLinkSaysThereIsNoConnection() throws Exception {
		ListView list = openSample("library");
		// Network goes off only after the library has loaded, so the cell exists but its tap
		// cannot download.
		turnNetworkOff();

		cell(list, issue("CAD_Monthly", 0)).performClick();
		assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Reading a library link with no connection shows its own dialog, titled differently from
		// the issue tap's.
		AppDetails.evrelioController.readOfflineXML("cadsample://" + server.host() + "/library/links.xml", activity, null);
		assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
