package com.evrelio.cadlearning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.evrelio.cadlearning.activity.BaseViewActivity;
import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;

/**
 * Each test starts the app as a new process would: AppDetails' static state back at its first
 * values. Background work runs on real threads, so tests wait for what it posts.
 */
public abstract class AppTestCase {

	private static final Map<Field, Object> firstValues = new HashMap<Field, Object>();

	public static final File SAMPLE_DATA = new File("stubs/data");

	protected ContentServer server;
	protected BaseViewActivity activity;

	@Before
	public void resetAppDetails() throws Exception {
		for (Field field : AppDetails.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Final fields cannot be set this way, so the contents of the final maps and sets
			// carry over between tests.
			if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
				continue;
			if (firstValues.containsKey(field))
				field.set(null, firstValues.get(field));
			else
				firstValues.put(field, field.get(null));
		}
	}

	/** Starts the app as its launcher does. */
	public static BaseViewActivity start() {
		// setup runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(BaseViewActivity.class).setup().get();
	}

	/** Serves the sample data, starts the app and opens the home tile with this title. */
	protected ListView openSample(String tile) throws Exception {
		return openSample(SAMPLE_DATA, tile);
	}

	/** As openSample(tile), serving this copy of the sample data. */
	protected ListView openSample(File data, String tile) throws Exception {
		serve(data);
		activity = start();
		return HubJobsTest.openCategory(tile);
	}

	public static void turnNetworkOff() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes AppDetails.isNetworkAvailable false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Serves the data folder and points the app at it, with the sample hub and library. */
	protected ContentServer serve(File data) throws Exception {
		server = new ContentServer(data);
		server.pointAppHere();
		// Must be set before start() so that onCreate reads them. resetAppDetails puts them back.
		AppDetails.hubsCode = "demo";
		AppDetails.urlScheme = "cadsample://";
		return server;
	}

	/** A copy of the sample data that a test may change. */
	protected static File sampleDataCopy() throws IOException {
		Path from = new File("stubs/data").toPath();
		Path to = Files.createTempDirectory("data");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator)
				if (Files.isRegularFile(path)) {
					Path target = to.resolve(from.relativize(path).toString());
					// Directories are made from each file's parent, so empty source folders are
					// not copied.
					Files.createDirectories(target.getParent());
					Files.copy(path, target);
				}
		}
		return to.toFile();
	}

	/**
	 * Lets the background work and what it posts finish. A task that a pool thread has just
	 * taken is not counted as active for a moment, so all must stay quiet over two checks.
	 */
	public static void finishBackgroundWork() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// After ten seconds it returns without failing.
		long end = System.currentTimeMillis() + 10000;
		long quietAt = -1;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Read before the idle checks, so a task that completes meanwhile changes the count
			// and restarts the quiet check.
			long completed = pool.getCompletedTaskCount();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
				if (completed == quietAt)
					return;
				quietAt = completed;
			} else {
				quietAt = -1;
			}
			Thread.sleep(10);
		}
	}

	/** Nothing of a test reaches the next one: its work ends inside it, then its server stops. */
	@After
	public void endTest() throws Exception {
		// Background work finishes before the server stops, so no request fails because the server
		// has gone.
		finishBackgroundWork();
		if (server != null)
			server.stop();
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition gives a value other than
	 * null or false, or fails after ten seconds.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// idleFor advances the looper clock, so delayed posts run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			// Only null and FALSE mean "not yet". Any other value, including 0, is returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(10);
		}
		throw new AssertionError("Timed out waiting");
	}
}
