package com.elvania.and.pml.lazylist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads images from their addresses into ImageViews without blocking the UI thread. Each image is
 * downloaded once into the FileCache, decoded at about the requested width and kept in a memory
 * cache. The view shows the default drawable until its image is ready; if the view has been given
 * another address meanwhile, the late image is not set.
 */
public class ImageLoader {

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 30000;

	private FileCache fileCache;
	private int defaultDrawableRes;
	private int requiredWidth;
	private LruCache<String, Bitmap> memoryCache;
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * requiredWidth is in pixels; 0 decodes images at full size.
	 */
	public ImageLoader(Context context, int defaultDrawableRes, int requiredWidth) {
		this.fileCache = new FileCache(context);
		this.defaultDrawableRes = defaultDrawableRes;
		this.requiredWidth = requiredWidth;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Must be called on the UI thread.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultDrawableRes);
			if (url != null) {
				executorService.submit(new PhotoLoader(url, imageView));
			}
		}
	}

	/**
	 * The cached file when there is one, else a download into the cache; null when the image
	 * cannot be had.
	 */
	private Bitmap getBitmap(String url) {
		File file = fileCache.getFile(url);
		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
				is.close();
			}
			bitmap = decodeFile(file);
			if (bitmap == null) {
				// Not an image: drop the file so a later call tries again.
				file.delete();
			}
			return bitmap;
		} catch (Throwable t) {
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes with the largest power-of-two reduction that keeps the width at or above the
	 * required width.
	 */
	private Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			int scale = 1;
			if (requiredWidth > 0) {
				int width = bounds.outWidth;
				while (width / 2 >= requiredWidth) {
					width /= 2;
					scale *= 2;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			return null;
		}
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String current = imageViews.get(imageView);
		return current == null || !current.equals(url);
	}

	private class PhotoLoader implements Runnable {

		private String url;
		private ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imageViewReused(url, imageView)) {
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(defaultDrawableRes);
					}
				}
			});
		}
	}
}
