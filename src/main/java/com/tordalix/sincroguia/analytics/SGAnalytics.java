package com.tordalix.sincroguia.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the app's analytics events to Flurry: the category names the event, the action and the
 * event code go as its parameters.
 */
public class SGAnalytics {

    public static void trackEvent(Context context, String category, String action, String label) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("action", action);
        parameters.put("label", label);
        FlurryAgent.logEvent(category, parameters);
    }
}
