// Stand-in for Flurry's FlurryAgent: keeps what it was sent in a list a run can read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** What was sent, in order: "init <key>", "startSession", "endSession", "<event> <parameters>". */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
        SENT.add("init " + apiKey);
    }

    public static void onStartSession(Context context) {
        SENT.add("startSession");
    }

    public static void onEndSession(Context context) {
        SENT.add("endSession");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        SENT.add(eventId + " " + parameters);
    }
}
