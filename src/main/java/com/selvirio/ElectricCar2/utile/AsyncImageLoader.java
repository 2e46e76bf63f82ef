/*
 * Fetches a bitmap for a URL on a new thread and hands the result to a callback. A live bitmap
 * held in a static map of soft references answers at once, on the caller's thread. Otherwise, with
 * the file cache on, a file in the cache directory is tried first, then an HTTP download, whose
 * bytes are decoded and, if decodable, saved to that file. The result, possibly null, is stored in
 * memory when asked and posted to the main thread.
 */
package com.selvirio.ElectricCar2.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images on a background thread and answers on the main thread (null bitmap on failure).
 * Optionally keeps them in memory and in a file cache.
 */
public class AsyncImageLoader {
	/**
	 * Static, so every instance shares the same entries; soft references let the collector reclaim
	 * bitmaps under memory pressure, which turns a cached entry into a miss.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> memory = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * false by default, so the file cache stays off until setCache2File(true).
	 */
	private boolean cache2File;
	private String cachedDir;

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
		// The app's cache directory is the default; setCachedDir can replace it.
		cachedDir = context.getCacheDir().getAbsolutePath();
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String dir) {
		cachedDir = dir;
	}

	/** cache2Memory: keep the decoded bitmap for later calls with the same url. */
	public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		// A memory hit calls the callback synchronously on the calling thread before returning,
		// unlike a miss, which answers later through the handler.
		synchronized (memory) {
			SoftReference<Bitmap> ref = memory.get(url);
			if (ref != null && ref.get() != null) {
				callback.onImageLoaded(ref.get(), url);
				return;
			}
		}
		// The flag is read once here, so changing it while a load runs does not affect that load.
		final boolean toFile = cache2File;
		// The file name comes from the URL's hashCode in hex, so a hashCode of -1 gives "img" +
		// "ffffffff"; String.valueOf turns a null URL into "null" and avoids a
		// NullPointerException.
		final File file = new File(cachedDir, "img" + Integer.toHexString(String.valueOf(url).hashCode()));
		// Each miss starts its own thread; calls for the same URL made at the same time each
		// download separately.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, toFile, file);
				// Only non-null bitmaps are stored, and only when the caller asked for memory
				// caching.
				if (bitmap != null && cache2Memory) {
					synchronized (memory) {
						memory.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				// Every miss ends here, so the callback always runs on the main thread, with null
				// on any failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url, boolean toFile, File file) {
		// A null or empty URL returns null at once, with no network access.
		if (url == null || url.length() == 0) {
			return null;
		}
		// A cached file that fails to decode is ignored, and the image is fetched again.
		if (toFile && file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (cached != null) {
				return cached;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Gives up after 10 s without a connection or 15 s without data; the timeout surfaces
			// as an IOException and yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any response code other than 200 gives null, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			// The whole body is buffered in memory so the same bytes can be both decoded and
			// written to the cache file.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			byte[] data = buf.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decoded to a bitmap are saved, so the file cache never receives data
			// that failed to decode.
			if (bitmap != null && toFile) {
				save(file, data);
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void save(File file, byte[] data) {
		try {
			// Parent directories are created first, since setCachedDir may name one that does not
			// exist yet.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			// Not cached; the image is still shown.
		}
	}
}
