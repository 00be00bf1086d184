// Stand-in for Google Play services' GoogleAnalytics: keeps the activity starts and stops it was sent in a list a run can read.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {

    /** What was sent, in order: "start <activity class>" and "stop <activity class>". */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void reportActivityStart(Activity activity) {
        SENT.add("start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        SENT.add("stop " + activity.getClass().getSimpleName());
    }
}
