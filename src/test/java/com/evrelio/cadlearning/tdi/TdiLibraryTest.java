/*
 * Tests how TdiLibrary reads library.xml. Each test starts the app with no hub code against an
 * empty temp folder, and read then writes a library file there and runs refreshInline. An item
 * without sURL starts a publication, and the items after it are that publication's issues. The
 * tests cover issue order and the default date, issue addresses and display names, and the removal
 * of publications and issues missing from a newer file, along with their local files. They also
 * cover titles matching in any case and a cut-off file leaving the library as it was.
 */
package com.evrelio.cadlearning.tdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrelio.cadlearning.AppTestCase;
import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TdiLibraryTest extends AppTestCase {

	File data;

	/**
	 * Runs before each test, so every test gets its own empty folder for library.xml.
	 */
	@Before
	public void startWithoutContent() throws Exception {
		data = Files.createTempDirectory("library").toFile();
		serve(data);
		AppDetails.hubsCode = "";
		AppDetails.urlScheme = "threedissue://";
		start();
	}

	/**
	 * Replaces library.xml with the given items and refreshes the same library object, so one
	 * library can be read several times to test updates; the asserts straight after rely on the
	 * refresh having finished.
	 */
	TdiLibrary read(TdiLibrary library, String items) throws Exception {
		Files.write(new File(data, "library.xml").toPath(), ("<library>" + items + "</library>").getBytes(StandardCharsets.UTF_8));
		library.refreshInline();
		return library;
	}

	static String issue(String title, String folder, String date) {
		// {{host}} is filled in with the server's address when the file is served, so sURL points
		// back at the same server.
		return "<item sTitle=\"" + title + "\" sURL=\"http://{{host}}/" + folder + "/index.html\" sDate=\"" + date + "\"/>";
	}

	static String day(TdiIssue issue) {
		// Formats the issue date as yyyy-MM-dd in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(issue.date);
	}

	@Test
	public void itemsWithoutAnIssueAddressArePublicationsAndTheIssuesAfterThemTheirIssues() throws Exception {
		TdiLibrary library = read(new TdiLibrary(server.url() + "/library.xml"),
				"<item sTitle=\"CAD_Monthly\"/>" + issue("Early", "mag/early", "") + issue("Late", "mag/late", "2024-01-05")
						+ "<item sTitle=\"Design_Weekly\"/>" + issue("Week 1", "weekly/one", "2024-02-01"));

		assertEquals(2, library.publications.size());
		// Title lookup ignores case, and the underscore becomes a space in the display name.
		TdiPublication monthly = library.publicationWithTitle("cad_monthly");
		assertEquals("CAD Monthly", monthly.displayName);
		// Late sorts before Early, so issues are newest first; Early has an empty sDate and reads
		// as 2013-01-01.
		assertEquals("Late", monthly.getIssue(0).title);
		assertEquals("2024-01-05", day(monthly.getIssue(0)));
		assertEquals("2013-01-01", day(monthly.getIssue(1)));
		// The issue url drops index.html and keeps the folder with a trailing slash.
		assertEquals(server.url() + "/mag/late/", monthly.getIssue(0).url);
		assertEquals("Week 1", library.publicationWithTitle("Design_Weekly").getIssue(0).title);
	}

	@Test
	public void publicationsAndIssuesGoneFromTheFileAreRemovedWithTheirFiles() throws Exception {
		TdiLibrary library = read(new TdiLibrary(server.url() + "/library.xml"),
				"<item sTitle=\"CAD_Monthly\"/>" + issue("Early", "mag/early", "2023-01-01") + issue("Late", "mag/late", "2024-01-05")
						+ "<item sTitle=\"Design_Weekly\"/>" + issue("Week 1", "weekly/one", "2024-02-01"));
		TdiIssue early = library.publicationWithTitle("CAD_Monthly").issueWithTitle("Early");
		// A file under Early's local folder, so the test can check that the file is deleted along
		// with the issue.
		File stored = new File(early.localPath + "files/data/bookinfo.xml");
		stored.getParentFile().mkdirs();
		assertTrue(stored.createNewFile());

		// The new file drops Early and all of Design_Weekly, and adds Tutorials.
		read(library, "<item sTitle=\"CAD_Monthly\"/>" + issue("Late", "mag/late", "2024-01-05")
				+ "<item sTitle=\"Tutorials\"/>" + issue("Spring", "tutorials/spring", "2024-03-20"));

		assertNull(library.publicationWithTitle("CAD_Monthly").issueWithTitle("Early"));
		// Early's whole local folder is gone, not just its bookinfo file.
		assertFalse(new File(early.localPath).exists());
		assertNull(library.publicationWithTitle("Design_Weekly"));
		assertEquals("Spring", library.publicationWithTitle("Tutorials").getIssue(0).title);
	}

	@Test
	public void theLastPublicationIsComparedTooTitlesMatchInAnyCaseAndABrokenFileRemovesNothing() throws Exception {
		TdiLibrary library = read(new TdiLibrary(server.url() + "/library.xml"),
				"<item sTitle=\"CAD_Monthly\"/>" + issue("Late", "mag/late", "2024-01-05")
						+ "<item sTitle=\"Tutorials\"/>" + issue("Spring", "tutorials/spring", "2024-03-20") + issue("Summer", "tutorials/summer", "2024-06-20"));

		// cad_monthly in lower case still matches CAD_Monthly, and Spring, missing from Tutorials,
		// the last publication in the file, is removed.
		read(library, "<item sTitle=\"cad_monthly\"/>" + issue("Late", "mag/late", "2024-01-05")
				+ "<item sTitle=\"Tutorials\"/>" + issue("Summer", "tutorials/summer", "2024-06-20"));
		assertEquals("Late", library.publicationWithTitle("CAD_Monthly").getIssue(0).title);
		assertNull(library.publicationWithTitle("Tutorials").issueWithTitle("Spring"));

		// Cut off inside an item, this file does not parse, and Tutorials keeps Summer even though
		// the file lacks it.
		read(library, "<item sTitle=\"CAD_Monthly\"/>" + issue("Late", "mag/late", "2024-01-05") + "<item sTitle=");
		assertEquals("Summer", library.publicationWithTitle("Tutorials").getIssue(0).title);
	}
}
