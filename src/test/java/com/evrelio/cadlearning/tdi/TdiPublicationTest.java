/*
 * Checks TdiPublication's issue list: issues go in newest first, and adding a title that is
 * already present updates that same TdiIssue instead of adding another.
 */
package com.evrelio.cadlearning.tdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evrelio.cadlearning.AppTestCase;
import com.evrelio.cadlearning.content.AppDetails;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TdiPublicationTest extends AppTestCase {

	static Date day(String day) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(day);
	}

	@Test
	public void issuesAreKeptNewestFirstAndAnIssueNamedAgainIsUpdatedInPlace() throws Exception {
		AppDetails.hubsCode = "";
		AppDetails.urlScheme = "threedissue://";
		start();
		TdiPublication pub = new TdiPublication("CAD_Monthly");
		pub.addIssue("Winter", day("2023-12-01"), "http://host/winter/", "CAD_Monthly", "#000000");
		pub.addIssue("Spring", day("2024-03-01"), "http://host/spring/", "CAD_Monthly", "#000000");
		TdiIssue winter = pub.issueWithTitle("Winter");
		assertEquals("Spring", pub.getIssue(0).title);

		pub.addIssue("Winter", day("2024-12-01"), "http://host/winter2/", "CAD_Monthly", "#000000");
		// After its date moves past Spring, Winter is still at index 1 of getIssue, while
		// getIssueList puts it first, so the two do not share one order after an update.
		assertSame(winter, pub.getIssue(1));
		// The re-added title's url replaces the old one on the existing object.
		assertEquals("http://host/winter2/", winter.url);
		assertSame(winter, pub.getIssueList().get(0));
		// numToLoad counts two issues, since the re-added title did not make a third.
		assertEquals(2, pub.numToLoad());
	}
}
