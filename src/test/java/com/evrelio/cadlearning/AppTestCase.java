package com.evrelio.cadlearning;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrelio.cadlearning.content.AppDetails;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;

/**
 * Each test starts the app as a new process would: AppDetails' static state back at its first
 * values. Background work runs on real threads, so tests wait for what it posts.
 */
public abstract class AppTestCase {

	private static final Map<Field, Object> firstValues = new HashMap<Field, Object>();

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

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(20);
		}
		throw new AssertionError("Timed out waiting");
	}
}
