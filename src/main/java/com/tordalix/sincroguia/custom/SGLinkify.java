package com.tordalix.sincroguia.custom;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Like Linkify, but every match links to the one given URL. Spans already on the text stay.
 */
public class SGLinkify {

    public static void addLinks(TextView text, Pattern pattern, String url) {
        SpannableString s = SpannableString.valueOf(text.getText());
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            // An empty match has nothing to link.
            if (m.start() < m.end()) {
                s.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        text.setText(s);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
