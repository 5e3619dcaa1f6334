/*
 * Tests which files an issue download brings in. The test writes a bookinfo.xml and a
 * topbanner.xml into a copy of the sample data, along with the files they name. It then downloads
 * the March issue of CAD_Monthly through the library category. Finally it checks the files that
 * came down, the ones that did not and the issue's background image path.
 */
package com.evrelio.cadlearning.tdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrelio.cadlearning.AppTestCase;
import com.evrelio.cadlearning.HubJobsTest;
import com.evrelio.cadlearning.LibraryJobsTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTaskTest extends AppTestCase {

	/**
	 * Writes UTF-8 text, making the parent folders first.
	 */
	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theFilesOfAnIssueAreTheOnesItsBookinfoNamesForThisDeviceAndNoneOutsideItsFolder() throws Exception {
		File data = sampleDataCopy();
		File files = new File(data, "library/cadmonthly/march/files");
		// Names page, media, button and background files; one entry points two folders up, out of
		// the issue's files folder.
		write(new File(files, "data/bookinfo.xml"), "<bookinfo>"
				+ "<value030 value040=\"1\" value189=\"true\" value210=\"true\" value190=\"false\" value051=\"intro/movie.mp4\" value052d=\"0x1F6FB2\""
				+ " value213a=\"0\" value213b=\"1\" value213c=\"assets/background/bg.jpg\" value034=\"1\" value038=\"0\"/>"
				+ "<ibuttons><value01>audio</value01><value02>dot</value02></ibuttons>"
				+ "<value012 value013=\"vos\" value020=\"media/clip.mp4\"/>"
				+ "<value011 value013=\"aud\" value020=\"media/voice.mp3\"/>"
				+ "<value010 value020=\"images/photo.jpg\" value020c=\"../../outside.txt\"/>"
				+ "</bookinfo>");
		write(new File(files, "data/topbanner.xml"), "<banners><image>top.png</image><image>top.swf</image></banners>");
		// Each file's body is its own path, so every named file is on the server, including the
		// one outside the files folder.
		for (String file : Arrays.asList("intro/movie.mp4", "assets/background/bg.jpg", "data/menuinfo.xml", "assets/buttons/ao.png",
				"assets/buttons/ct.png", "media/clip.mp4", "media/voice.mp3", "images/photo.jpg", "assets/banner/top.png",
				"assets/banner/top.swf", "../../outside.txt"))
			write(new File(files, file), file);
		serve(data);
		start();
		TdiIssue march = LibraryJobsTest.issue("CAD_Monthly", 0);
		LibraryJobsTest.download(HubJobsTest.openCategory("library"), march);

		// Expected locally: page 1 in the thumbs, large and smartphone sizes, the files named in
		// bookinfo and topbanner, and the png banner.
		for (String file : Arrays.asList("pages/thumbs/1.jpg", "pages/large/1.jpg", "pages/smartphone/1.jpg", "intro/movie.mp4",
				"assets/background/bg.jpg", "data/menuinfo.xml", "assets/buttons/ao.png", "media/clip.mp4", "media/voice.mp3",
				"images/photo.jpg", "data/topbanner.xml", "assets/banner/top.png"))
			assertTrue(file, new File(march.localPath + "files/" + file).isFile());
		// Not expected: the tablet page size, a second page, the ct button and the swf banner.
		for (String file : Arrays.asList("pages/tablet/1.jpg", "pages/large/2.jpg", "assets/buttons/ct.png", "assets/banner/top.swf"))
			assertFalse(file, new File(march.localPath + "files/" + file).exists());
		// The entry that reaches out of the folder must not be written next to the issue either.
		assertFalse(new File(march.localPath + "../outside.txt").exists());
		// The stored background path may hold a files/ part, which is removed before comparing.
		assertEquals("assets/background/bg.jpg", march.backgroundImage.replace("files/", ""));
	}
}
