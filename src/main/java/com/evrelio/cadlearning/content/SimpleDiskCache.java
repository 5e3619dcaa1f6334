/*
 * Stores images on disk by URL, on top of a DiskLruCache with one value per entry. toKey turns
 * each URL into 32 hex characters before every lookup or edit. put streams bytes into an editor
 * and commits them, while contains and getBitmap read a snapshot and close it whatever happens.
 */
package com.evrelio.cadlearning.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image cache on disk, keyed by URL. DiskLruCache only takes keys of [a-z0-9_-], so each URL is
 * stored under its MD5 hash.
 */
public class SimpleDiskCache {

	private final DiskLruCache cache;

	private SimpleDiskCache(DiskLruCache cache) {
		this.cache = cache;
	}

	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		// A value count of 1 means every entry has a single stream at index 0, which put and
		// getBitmap use.
		return new SimpleDiskCache(DiskLruCache.open(dir, appVersion, 1, maxSize));
	}

	public boolean contains(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(toKey(key));
		if (snapshot == null)
			return false;
		// A snapshot keeps the entry's file open, so it is closed even when only existence was
		// asked.
		snapshot.close();
		return true;
	}

	/**
	 * Returns null when nothing is stored under the key or the stored bytes are not an image.
	 */
	public BitmapEntry getBitmap(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(toKey(key));
		if (snapshot == null)
			return null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			// Bytes that do not decode stay on disk; only the result is null.
			return bitmap == null ? null : new BitmapEntry(bitmap);
		} finally {
			snapshot.close();
		}
	}

	public void put(String key, InputStream in) throws IOException {
		DiskLruCache.Editor editor = cache.edit(toKey(key));
		// Another writer holds this entry
		if (editor == null)
			return;
		OutputStream out = editor.newOutputStream(0);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			// The stream is closed before commit so that every byte is flushed. On an IOException,
			// abort discards the partial entry and the error goes to the caller.
			out.close();
			editor.commit();
		} catch (IOException e) {
			editor.abort();
			throw e;
		}
	}

	private static String toKey(String url) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// The BigInteger is built with signum 1 so a hash with its top bit set is not
			// negative. %032x puts back the leading zeros that hex formatting would drop, so a
			// hash starting with byte 00 still gives 32 characters.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static class BitmapEntry {
		private final Bitmap bitmap;

		public BitmapEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
