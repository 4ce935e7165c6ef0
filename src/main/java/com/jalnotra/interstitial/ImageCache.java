package com.jalnotra.interstitial;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** The splash ad's bitmaps, sized by their bytes. */
final class ImageCache extends LruCache<String, Bitmap> {
	ImageCache(SpreadAdView owner, int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
