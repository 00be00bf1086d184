package com.tordalix.sincroguia.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds the app's regular and bold typefaces and applies them to a view and, at call time, to
 * every text view below it. Nothing is applied while a typeface is not set.
 */
public class FontLoader {

    private static Typeface sFontDefault;
    private static Typeface sFontBold;

    public static void setDefaultFont(Typeface font) {
        sFontDefault = font;
    }

    public static void setBoldFont(Typeface font) {
        sFontBold = font;
    }

    public static Typeface getDefaultFont() {
        return sFontDefault;
    }

    public static <T extends View> T applyDefault(T view) {
        apply(view, sFontDefault);
        return view;
    }

    public static <T extends View> T applyBold(T view) {
        apply(view, sFontBold);
        return view;
    }

    private static void apply(View view, Typeface font) {
        if (font == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), font);
            }
        }
    }
}
