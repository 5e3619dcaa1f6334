package com.evrelio.cadlearning;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrelio.cadlearning.content.AppDetails;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import stubs.ContentServer;

/**
 * Each test starts the app as a new process would: AppDetails' static state back at its first
 * values. Background work runs on real threads, so tests wait for what it posts.
 */
public abstract class AppTestCase {

	private static final Map<Field, Object> firstValues = new HashMap<Field, Object>();

	protected ContentServer server;

	@Before
	public void resetAppDetails() throws Exception {
		for (Field field : AppDetails.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
				continue;
			if (firstValues.containsKey(field))
				field.set(null, firstValues.get(field));
			else
				firstValues.put(field, field.get(null));
		}
	}

	/** Serves the data folder and points the app at it, with the sample hub and library. */
	protected ContentServer serve(File data) throws Exception {
		server = new ContentServer(data);
		server.pointAppHere();
		AppDetails.hubsCode = "demo";
		AppDetails.urlScheme = "cadsample://";
		return server;
	}

	@After
	public void stopServer() {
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(10);
		}
		throw new AssertionError("Timed out waiting");
	}
}
