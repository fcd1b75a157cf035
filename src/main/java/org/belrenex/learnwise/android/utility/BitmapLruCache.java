/*
 * Backs Volley's image cache with an LruCache keyed by URL and weighed in bytes, so least recently
 * used bitmaps are evicted once their total passes maxSize.
 */
package org.belrenex.learnwise.android.utility;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap cache built on the support lib's LruCache, sized by the bitmaps' byte counts.
 *
 */

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return bitmapSize(key, value);
	}

	protected int bitmapSize(String key, Bitmap bitmap) {
		// E.g. 400 bytes per row by 100 rows weighs 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
