package jp.co.fenrovex.bsd.android.aepp.common;

import android.graphics.Bitmap;

/**
 * Keeps a fixed number of bitmaps, each associated with an index.
 * 
 */
public class BitmapCache {
	/**
	 * Slots are reused in insertion order as a ring: with size 3, the fourth put overwrites slot 0
	 * whether or not it is still used.
	 */
	private Bitmap[] bitmaps;
	private int[] keys;
	private int size;
	private int nextIndex;
	
	public boolean enabled;
	
	public BitmapCache() {
		bitmaps = null;
	}
	
	/**
	 * Clear all cached bitmaps and disable the cache.
	 */
	public synchronized void clear() {
		if (!enabled || bitmaps == null) {
			return;
		}
		
		int i;
		for (i = 0; i < size; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i] = null;
			}
		}
		
		System.gc();

		bitmaps = null;
		keys = null;
		
		size = 0;
		nextIndex = 0;
		
		enabled = false;
	}
	
	/**
	 * Create the arrays of image and index to keep the bitmaps
	 * @param cacheSize the number of image to cache
	 */
	public synchronized void initialize(final int cacheSize) {
		// The cache stays disabled while the arrays are replaced, and is enabled only once they
		// are filled.
		enabled = false;
		
		bitmaps = new Bitmap[cacheSize];
		keys = new int[cacheSize];
		
		for (int i = 0; i < cacheSize; i++) {
			bitmaps[i] = null;
			// -1 marks an empty slot; put rejects negative indices, so no stored key is ever -1.
			keys[i] = -1;
		}
		
		size = cacheSize;
		nextIndex = 0;
		
		enabled = true;
	}
	
	/**
	 * Put a bitmap to array with the index.
	 * When the cache is full, the oldest slot is overwritten.
	 * @param index associate index
	 * @param b a bitmap object
	 */
	public synchronized void put(final int index, final Bitmap b) {
		if (!enabled || b == null || index < 0 || bitmaps == null) {
			return;
		}
		
		if (nextIndex >= size) {
			nextIndex = 0;
		}
		
		// An index already cached is not replaced. It gets a second slot, and get returns
		// whichever copy comes first in slot order.
		keys[nextIndex] = index;
		bitmaps[nextIndex] = b;
		++nextIndex;
	}
	
	/**
	 * Get a bitmap associated with requested index
	 * @param index associate index
	 * @return a bitmap
	 */
	public synchronized Bitmap get(final int index) {
		if (!enabled || bitmaps == null) {
			return null;
		}
		
		for (int i = 0; i < size; i++) {
			if (keys[i] == index) {
				return bitmaps[i];
			}
		}
		
		return null;
	}
}
