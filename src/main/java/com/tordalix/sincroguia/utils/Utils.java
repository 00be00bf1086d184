/*
 * Stateless helpers: a login check through UserSingleton, neutral alert dialogs, date parsing and
 * formatting where null or unparsable input gives null, a pass that redraws a text view's links
 * without underline, and text drawn into a copy of a drawable resource. getCalendarFromString
 * builds on getDateFromString, and getRangeOfHoursFormat builds on getStringFromDate.
 */
package com.tordalix.sincroguia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.controller.UserSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public boolean isUserLogged() {
        return UserSingleton.getInstance().isLogged();
    }

    public void openDialogNeutral(Context context, String message) {
        openDialogNeutral(context, context.getString(R.string.app_name), message);
    }

    public void openDialogNeutral(Context context, String title, String message) {
        // A null listener leaves the neutral button to just close the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNeutralButton(R.string.action_accept, null).create().show();
    }

    /**
     * Returns null when the value is null or does not match the pattern.
     */
    public Date getDateFromString(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            // A new formatter is made on each call, in the default locale and time zone. It is
            // lenient and reads only a prefix, so "2018-13-05" with yyyy-MM-dd rolls over into the
            // next January, and trailing text is ignored.
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            Log.e("Utils", "Bad date '" + value + "' for pattern " + pattern);
            return null;
        }
    }

    public String getStringFromDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public Calendar getCalendarFromString(String value, String pattern) {
        Date date = getDateFromString(value, pattern);
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public String getRangeOfHoursFormat(Context context, Date start, Date end) {
        // For example, 20:30 and 22:00 give "20:30 - 22:00".
        return getStringFromDate(start, "HH:mm") + " - " + getStringFromDate(end, "HH:mm");
    }

    /**
     * Replaces every link of the text by one drawn without underline.
     */
    public TextView stripUnderlines(TextView textView) {
        // The text is copied into a SpannableString so its spans can be changed; text without
        // links goes through unchanged.
        Spannable s = new SpannableString(textView.getText());
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            int flags = s.getSpanFlags(span);
            s.removeSpan(span);
            // The new span takes the old span's range and flags, so the same characters stay
            // linked to the same URL.
            s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, flags);
        }
        textView.setText(s);
        return textView;
    }

    /**
     * Draws the text centred, moved by (dx, dy), on a copy of the drawable's bitmap.
     */
    public BitmapDrawable writeOnDrawable(Resources res, int drawableId, String text, int colorId, int textSizeId,
            int dx, int dy) {
        // Decoded resource bitmaps are immutable; Canvas can draw only on the mutable ARGB_8888
        // copy.
        Bitmap bm = BitmapFactory.decodeResource(res, drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(res.getColor(colorId));
        paint.setTextSize(res.getDimension(textSizeId));
        paint.setTextAlign(Paint.Align.CENTER);
        // This baseline centres the glyphs vertically. Ascent is negative, so a height of 100, an
        // ascent of -30 and a descent of 8 give y = 50 - (-22 / 2) = 61.
        float y = bm.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // CENTER alignment makes x the middle of the text, not its left edge.
        new Canvas(bm).drawText(text, bm.getWidth() / 2f + dx, y + dy, paint);
        return new BitmapDrawable(res, bm);
    }

    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link colour and the underline; the underline is then turned off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
