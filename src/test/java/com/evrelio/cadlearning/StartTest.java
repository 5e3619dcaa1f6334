/*
 * Checks the first start when there is no hub code: the main activity still builds its pager, then
 * a dialog says no content is available, and pressing that dialog's negative button finishes the
 * activity.
 */
package com.evrelio.cadlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.content.AppDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

	@Test
	public void noHubAndNoLibraryShowsTheNoContentDialogWhoseCloseEndsTheApp() throws Exception {
		// With the hub code empty and this link scheme, the test expects neither hub nor library
		// content, which is the case that brings up the dialog.
		AppDetails.hubsCode = "";
		AppDetails.urlScheme = "threedissue://";
		BaseViewActivity activity = Robolectric.buildActivity(BaseViewActivity.class).setup().get();

		assertEquals(View.VISIBLE, activity.pagerPanel.getVisibility());
		assertNotNull(activity.findViewById(R.id.pager));
		// The dialog comes after the start's loading, so the test waits for it instead of reading
		// the latest dialog at once.
		AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("There is no content available for this app", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the click queued, so isFinishing is read after that
		// work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
