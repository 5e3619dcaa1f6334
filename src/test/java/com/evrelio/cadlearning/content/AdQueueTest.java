/*
 * Tests how AdQueue reads the ads XML from the served ads address. Loading finishes later, so each
 * test waits until a section has ads before it checks anything. The checks cover the article count
 * before an ad, lookup by section and the order in which getNextAdForSection hands ads out. The
 * second test serves a malformed file to show which entries are dropped and that the rest still
 * load.
 */
package com.evrelio.cadlearning.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrelio.cadlearning.AppTestCase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdQueueTest extends AppTestCase {

	@Test
	public void adsAreReadBySectionAfterTheirArticleCountAndTakenInTurn() throws Exception {
		serve(new File("stubs/data"));
		AdQueue queue = new AdQueue(AppDetails.adsURL);
		queue.loadAdsFromSource();
		// Section names match in any case: the wait uses NEWS while the lookups below use News.
		waitFor(() -> queue.hasAdsForSection("NEWS"));

		assertEquals(2, queue.showAdAfterNArticles());
		assertFalse(queue.hasAdsForSection("Twitter"));
		Ad first = queue.getNextAdForSection("News");
		assertEquals("Sponsored: the CAD course", first.getHeadText());
		assertEquals(3, first.getTimeout());
		assertTrue(first.isExternal());
		Ad second = queue.getNextAdForSection("News");
		assertEquals("Continue", second.getSkipText());
		assertFalse(second.isExternal());
		// The third call gives back the first ad after two different ones, so the section's ads
		// are taken in a cycle.
		assertSame(first, queue.getNextAdForSection("News"));
	}

	@Test
	public void adsWithoutNumbersOrOutsideANamedSectionAreSkippedAndTheRestStillLoad() throws Exception {
		File data = sampleDataCopy();
		// The file holds an empty nArticles, an ad outside any section, a section without a name
		// and a non-numeric timeout; only the named section's ad is expected to load.
		Files.write(new File(data, "ads.xml").toPath(), ("<ads><showAfter nArticles=\"\" /><ad head-text=\"Loose\" />"
				+ "<section><ad head-text=\"Unnamed\" /></section>"
				+ "<section name=\"News\"><ad head-text=\"Named\" timeout=\"soon\" /></section></ads>").getBytes("UTF-8"));
		serve(data);
		AdQueue queue = new AdQueue(AppDetails.adsURL);
		queue.loadAdsFromSource();
		waitFor(() -> queue.hasAdsForSection("News"));

		// The empty nArticles reads as 0, and the timeout "soon" reads as 0 on the ad.
		assertEquals(0, queue.showAdAfterNArticles());
		Ad ad = queue.getNextAdForSection("News");
		assertEquals("Named", ad.getHeadText());
		assertEquals(0, ad.getTimeout());
		// With one ad in the section, every call hands out that same object.
		assertSame(ad, queue.getNextAdForSection("News"));
	}
}
