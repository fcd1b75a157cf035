package org.belrenex.learnwise.android.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads Typefaces on demand from the assets folder and keeps references 
 * to previously loaded Typefaces in a HashMap.
 * 
 */
class TypefaceLoader {

	/** 
	 * Key = Filename, Value = Typeface 
	 */
	private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>(4);
	
	/**
	 * There is no locking, and entries are never evicted, so they stay for the life of the
	 * process.
	 */
	public static Typeface loadTypeface(Context context, String filename) {
		
		Typeface typeface = typefaceCache.get(filename);
		
		// If createFromAsset throws, nothing is cached and the next call tries again.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), filename);
			typefaceCache.put(filename, typeface);
		}
		
		return typeface;
	}
}
