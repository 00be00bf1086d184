/*
 * Builds a Typeface from the font file found at the given path inside the app's assets, reading it
 * through the Context's AssetManager.
 */
package com.tordalix.sincroguia.custom;

import android.content.Context;
import android.graphics.Typeface;

public class SGTypeFace {

    private final static String TAG = SGTypeFace.class.getSimpleName();

    public static Typeface initializeAppTypeface(Context context, String typefaceAsset) {

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAsset);

        return typeface;
    }
}
