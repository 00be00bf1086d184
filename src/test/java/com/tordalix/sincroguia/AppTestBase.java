package com.tordalix.sincroguia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.activities.SplashScreenActivity;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.controller.VolleyS;
import com.tordalix.sincroguia.model.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Starts the replacement backend on port 80 and the app from its launcher, as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The backend's test account. */
    protected static final String EMAIL = "test@tvguide.example";

    protected BackendServer server;

    /** The controller of the MainActivity that startApp started. */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startBackend() throws Exception {
        resetSingleton(UserSingleton.class);
        resetSingleton(VolleyS.class);
        server = BackendServer.start(80);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected static void resetSingleton(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Launches SplashScreenActivity and follows its hand-over to MainActivity. */
    protected MainActivity startApp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStartedActivity()) != null);
        mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = mainController.get();
        idleFor(500);
        return main;
    }

    /** Re-creates the activity from its saved state, as the system does when it brings back a killed app; gives the restored fragment of that type. */
    protected <T extends Fragment> T restored(Class<T> type) {
        mainController.recreate();
        idleFor(100);
        for (Fragment f : mainController.get().getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not restored");
    }

    /** Stores the user as a past login does, so that the splash logs it in, and starts the app. */
    protected MainActivity startAppLoggedIn(String email, String password) {
        prefs().edit().putString("SincroGuiaTV_Email", email).putString("SincroGuiaTV_Password", password).commit();
        return startApp();
    }

    /** Starts the app with the test account logged in. */
    protected MainActivity startAppLoggedIn() {
        return startAppLoggedIn(EMAIL, "test1234");
    }

    /** The app's own preferences, where it keeps the user and its ad counters. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SincroGuiaTV_Preferences", Context.MODE_PRIVATE);
    }

    /** The data file the replacement backend serves. */
    protected static JsonNode backendData() {
        try {
            return new ObjectMapper().readTree(new File("stubs/data/backend.json"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The intent of the activity started next, or null. */
    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the latest alert dialog while it shows, else null. */
    protected static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Opens the side menu with the header's menu button and taps the entry with that title; gives the content then. */
    protected static Fragment openMenuEntry(MainActivity main, String entry) {
        main.headerFrag.getView().findViewById(R.id.header_menu).performClick();
        idleFor(50);
        ListView list = main.findViewById(R.id.menu_listview);
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals(entry))
                list.performItemClick(row(list, i), i, i);
        idleFor(100);
        return main.contentFrag;
    }

    /** The row as shown, or as the list would show it when it lies below the screen. */
    protected static View row(ListView list, int i) {
        int c = i - list.getFirstVisiblePosition();
        return c >= 0 && c < list.getChildCount() ? list.getChildAt(c) : list.getAdapter().getView(i, null, list);
    }

    /** Runs the main looper, with real time passing for network threads and timers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            idleFor(20);
        }
    }

    /** Runs the main looper for that long, moving its clock on as real time passes, so delayed posts run too. */
    protected static void idleFor(long millis) {
        long last = System.currentTimeMillis(), end = last + millis;
        shadowOf(Looper.getMainLooper()).idle();
        while (last < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** The text of every shown TextView under the view, one per line. */
    protected static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        collectText(v, sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectText(((ViewGroup) v).getChildAt(i), sb);
    }

    protected static String screenText(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }
}
