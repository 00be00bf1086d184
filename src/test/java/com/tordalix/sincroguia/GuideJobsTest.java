/*
 * Drives the TV guide screen through Robolectric as a user would: start logged in, open the grid
 * from the side menu, tap the day arrows and time presets, drag the hour seek bar and swipe rows,
 * then read what each row's current page shows. The helpers rows, shown and allAt turn the view
 * tree into facts a test can check, and rows first waits until the progress bar is hidden and the
 * content has children. Some tests change process-wide state, the default time zone or the default
 * uncaught exception handler, and put it back in a finally block or in the @After method.
 */
package com.tordalix.sincroguia;

import static com.tordalix.sincroguia.ListJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.content.guide.GuideFragment;
import com.tordalix.sincroguia.fragments.content.guide.GuideFragmentAdapter;
import com.tordalix.sincroguia.fragments.content.guide.ListFilteredFragment;
import com.tordalix.sincroguia.model.EventItem;
import com.tordalix.sincroguia.model.Filter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The TV guide grid and its filtered list (J15, J16), run as a user runs them. */
public class GuideJobsTest extends AppTestBase {

    /**
     * Finds the first "HH:mm - HH:mm" span in a row's text; groups 1 to 4 are start hour, start
     * minute, end hour and end minute.
     */
    private static final Pattern RANGE = Pattern.compile("(\\d\\d):(\\d\\d) - (\\d\\d):(\\d\\d)");

    /**
     * Vector is synchronized, so the handler can add from a background thread while the test
     * thread reads the list under the same lock.
     */
    private final List<Throwable> crashes = new Vector<>();
    /**
     * Taken when the test instance is built, before watchForCrashes replaces it, so
     * stopWatchingForCrashes can put it back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /** From here on, what a thread throws uncaught, which would stop the app, is kept in crashes. */
    private void watchForCrashes() {
        // The thread argument is ignored; the tests later compare crashes.toString() with "[]",
        // the text of an empty list.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void stopWatchingForCrashes() {
        // Runs after every test, including those that never called watchForCrashes, where it just
        // sets the same handler again.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Waits until the guide has its rows and has moved them. */
    private static List<ViewPager> rows(MainActivity main) {
        // The guide counts as ready only when all three hold: its content view exists, the
        // progress bar is not visible, and the content has at least one child. waitUntil checks
        // this again until it is true.
        waitUntil(() -> main.findViewById(R.id.guide_content) != null && idle(main)
                && ((ViewGroup) main.findViewById(R.id.guide_content)).getChildCount() > 0);
        ViewGroup content = main.findViewById(R.id.guide_content);
        List<ViewPager> rows = new ArrayList<>();
        // Rows sit at the odd child indexes of guide_content; with six or seven children the loop
        // takes indexes 1, 3 and 5. In each of those groups, child 1 is the ViewPager and child 0
        // is the logo that logo() reads.
        for (int i = 1; i < content.getChildCount(); i += 2)
            rows.add((ViewPager) ((ViewGroup) content.getChildAt(i)).getChildAt(1));
        return rows;
    }

    private static boolean idle(MainActivity main) {
        return main.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE;
    }

    /** The page of the programme a row shows. */
    private static Fragment page(ViewPager row) {
        // The adapter gives the fragment for the current item. Its view can still be null if the
        // page has not been created yet.
        return ((GuideFragmentAdapter) row.getAdapter()).getItem(row.getCurrentItem());
    }

    /** The text of the programme a row shows. */
    private static String shown(ViewPager row) {
        // Gives an empty string while the page has no view, so allAt's regex finds nothing and
        // returns false instead of throwing, and waitUntil keeps polling.
        return page(row).getView() == null ? "" : textOf(page(row).getView());
    }

    /** Whether every row shows the slot airing at that hour ("HH:mm"). */
    private static boolean allAt(MainActivity main, String hour) {
        // Turns the wanted hour into minutes since midnight, for example "20:00" becomes 1200.
        int h = minutes(hour.substring(0, 2), hour.substring(3));
        for (ViewPager row : rows(main)) {
            Matcher m = RANGE.matcher(shown(row));
            if (!m.find())
                return false;
            int start = minutes(m.group(1), m.group(2)), end = minutes(m.group(3), m.group(4));
            // A slot that does not cross midnight (start < end) contains h when start <= h < end.
            // A slot across midnight, such as 23:30 - 00:30 (1410, 30), is rejected only when h <
            // 1410 and h >= 30, so h = 0 passes. When start equals end, every h passes.
            if (start < end ? h < start || h >= end : h < start && h >= end)
                return false;
        }
        return true;
    }

    private static int minutes(String hh, String mm) {
        return Integer.parseInt(hh) * 60 + Integer.parseInt(mm);
    }

    private static void tap(MainActivity main, int id) {
        // idleFor(50) lets the work posted by the click run before the caller reads the screen.
        main.findViewById(id).performClick();
        idleFor(50);
    }

    /** A touch on the hour bar at that step, from the thumb's place to the step. */
    private static void drag(SeekBar bar, int step) {
        // The touch starts where the thumb is now, so the seek bar takes the down event as a grab
        // of its thumb and then moves to the target step.
        float from = x(bar, bar.getProgress()), to = x(bar, step);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and a fixed y of 10. The move jumps straight to the
        // target x, with no steps in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static float x(SeekBar bar, int step) {
        // Maps a step to a pixel on the track. For example, width 1000, paddings of 20 and max 24
        // put step 20 at 20 + 960*20/24 = 820. available*step is an int product, divided as a
        // float.
        int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + available * step / (float) bar.getMax();
    }

    /** The resource a row's channel logo came from. */
    private static int logo(ViewPager row) {
        // The Robolectric shadow reports the resource id the logo drawable was built from.
        // guideGrid waits until it differs from default_channel.
        return shadowOf(((ImageView) ((ViewGroup) row.getParent()).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static String dayShown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.guide_headeractions_text)).getText().toString();
    }

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks the entry of the guide's open filter panel, and waits for the list it opens. */
    private static ListView pick(MainActivity main, Fragment guide, String name) {
        // The panel is read from the guide fragment the caller kept, because main.contentFrag
        // switches to the filtered list once an entry is clicked.
        ListView panel = guide.getView().findViewById(R.id.filter_listview);
        for (int i = 0; i < panel.getAdapter().getCount(); i++)
            if (((Filter) panel.getAdapter().getItem(i)).getName().equals(name))
                panel.performItemClick(null, i, i);
        idleFor(50);
        // Picking an entry must have replaced the content fragment with a ListFilteredFragment.
        assertTrue(main.contentFrag instanceof ListFilteredFragment);
        ListView list = main.contentFrag.getView().findViewById(R.id.lists_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The list's header text must name the filter that was picked.
        assertEquals(name, ((TextView) main.contentFrag.getView().findViewById(R.id.lists_text)).getText().toString());
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so the rows' three lines are measured
    public void guideGrid() {
        MainActivity main = startAppLoggedIn();
        openMenuEntry(main, "Parrilla");
        List<ViewPager> rows = rows(main);
        assertEquals(3, rows.size());
        for (ViewPager row : rows)
            waitUntil(() -> logo(row) != R.drawable.default_channel);
        // On opening, every row shows the slot airing at the current wall-clock time in the
        // default time zone.
        assertTrue(allAt(main, new SimpleDateFormat("HH:mm").format(new Date())));
        // The show's three lines fit whole in its row.
        View lines = (View) page(rows.get(0)).getView().findViewById(R.id.guideitem_info_category).getParent();
        // Measuring with the exact width and an unspecified height gives the lines' natural
        // height, which is then compared with the row's laid-out height.
        lines.measure(View.MeasureSpec.makeMeasureSpec(lines.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(lines.getMeasuredHeight() + " in " + rows.get(0).getHeight(), lines.getMeasuredHeight() <= rows.get(0).getHeight());
        tap(main, R.id.guide_headeractions_right);
        assertEquals("Mañana", dayShown(main));
        // Called only to wait for the next day's rows to load; the returned list is dropped.
        rows(main);
        // Step 20 of the hour bar must bring every row to 20:00, so each step is read as an hour
        // of the day.
        drag(main.findViewById(R.id.guide_progressBar), 20);
        waitUntil(() -> allAt(main, "20:00"));
        // The first line of the row's text is the programme title, which the detail screen must
        // then contain.
        String title = shown(rows.get(0)).split("\n")[0];
        page(rows.get(0)).getView().performClick();
        waitUntil(() -> screenText(main).contains("Mañana - "));
        assertTrue(screenText(main).contains(title));
    }

    @Test
    public void dayArrowsWalkSevenDaysAndStopAtTheEnds() {
        MainActivity main = startAppLoggedIn();
        openMenuEntry(main, "Check-In TV");
        waitUntil(() -> main.findViewById(R.id.channel_guide) != null);
        tap(main, R.id.channel_guide);
        assertEquals(3, rows(main).size());
        // Today is the first day, so the left arrow already shows its disabled drawable and
        // tapping it keeps "Hoy".
        assertEquals(R.drawable.ic_arrowleft_white_disabled, icon(main, R.id.guide_headeractions_left));
        tap(main, R.id.guide_headeractions_left);
        assertEquals("Hoy", dayShown(main));
        Set<String> days = new LinkedHashSet<>();
        // Each pass records the label and then taps right, which collects today and the six days
        // after it. The seventh tap must leave the label on the last day.
        for (int i = 0; i < 7; i++) {
            days.add(dayShown(main));
            tap(main, R.id.guide_headeractions_right);
            rows(main);
        }
        // LinkedHashSet keeps the labels in tap order, so seven distinct labels mean seven
        // different days, and get(6) is the last of them.
        assertEquals(7, days.size());
        assertEquals(new ArrayList<>(days).get(6), dayShown(main));
        assertEquals(R.drawable.ic_arrowright_white_disabled, icon(main, R.id.guide_headeractions_right));
        // Six left taps walk back from the last day to today, after which only the right arrow is
        // enabled.
        for (int i = 0; i < 6; i++) {
            tap(main, R.id.guide_headeractions_left);
            rows(main);
        }
        assertEquals("Hoy", dayShown(main));
        assertEquals(R.drawable.ic_arrowleft_white_disabled, icon(main, R.id.guide_headeractions_left));
        assertEquals(R.drawable.ic_arrowright_white, icon(main, R.id.guide_headeractions_right));
    }

    @Test
    public void timePresetsMoveEveryRow() {
        MainActivity main = startAppLoggedIn();
        openMenuEntry(main, "Parrilla");
        rows(main);
        int[] presets = {R.id.timefilter_morning, R.id.timefilter_midday, R.id.timefilter_tabletalk,
                R.id.timefilter_evening, R.id.timefilter_night};
        String[] hours = {"07:00", "12:00", "15:00", "17:00", "21:00"};
        for (int i = 0; i < presets.length; i++) {
            tap(main, R.id.guide_headernow);
            tap(main, presets[i]);
            // Copied into a local variable because the lambda needs an effectively final value,
            // which i is not.
            String hour = hours[i];
            waitUntil(() -> allAt(main, hour));
        }
        tap(main, R.id.guide_headernow);
        // The dawn preset moves the guide to the next day at midnight. The now preset at 227
        // returns it to today and the current time.
        tap(main, R.id.timefilter_dawn);
        assertEquals("Mañana", dayShown(main));
        waitUntil(() -> allAt(main, "00:00"));
        tap(main, R.id.guide_headernow);
        tap(main, R.id.timefilter_now);
        assertEquals("Hoy", dayShown(main));
        waitUntil(() -> allAt(main, new SimpleDateFormat("HH:mm").format(new Date())));
    }

    @Test
    public void hourBarStaysOnItsLastStepForAProgrammeFromHalfPastEleven() {
        TimeZone saved = TimeZone.getDefault();
        // The user's clock runs half an hour ahead of the listings', so every programme starts at half past.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(saved.getOffset(System.currentTimeMillis()) / 1000 + 1800)));
        try {
            MainActivity main = startAppLoggedIn();
            openMenuEntry(main, "Parrilla");
            ViewPager row = rows(main).get(0);
            SeekBar bar = main.findViewById(R.id.guide_progressBar);
            drag(bar, 23);
            waitUntil(() -> allAt(main, "23:00"));
            // A swipe of the row to its end: the day's last programme, from 23:30.
            row.beginFakeDrag();
            // Dragging by minus the width times the page count overshoots the last page, so the
            // row settles on its final programme.
            row.fakeDragBy(-row.getWidth() * row.getAdapter().getCount());
            row.endFakeDrag();
            waitUntil(() -> allAt(main, "23:30"));
            // The bar already stands at 23. Dragging to 23 again must keep progress at 23 and
            // bring the rows back to the 23:00 slot.
            drag(bar, 23);
            assertEquals(23, bar.getProgress());
            waitUntil(() -> allAt(main, "23:00"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void guidePagesComeBackWhenTheScreenIsRecreated() {
        MainActivity main = startAppLoggedIn();
        openMenuEntry(main, "Parrilla");
        String shown = shown(rows(main).get(0));
        // As after a process restore: the system re-creates the guide's pages from their saved state.
        GuideFragment guide = restored(GuideFragment.class);
        // Gives the re-created child fragments time to build their views before they are searched.
        idleFor(400);
        // The test passes as soon as any re-created page shows the same text as the row did
        // before.
        for (Fragment page : guide.getChildFragmentManager().getFragments())
            if (page.getView() != null && textOf(page.getView()).equals(shown))
                return;
        fail("no re-created page shows " + shown);
    }

    @Test
    public void leavingTheGuideWhileItLoadsCrashesNothing() {
        watchForCrashes();
        CountDownLatch busy = new CountDownLatch(1);
        try {
            MainActivity main = startAppLoggedIn();
            // A busy device: the guide's background work waits until the user has gone on to the highlights.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
            openMenuEntry(main, "Parrilla");
            idleFor(1000);
            openMenuEntry(main, "Destacados");
            // The held-back guide work is released only after the highlights are showing, so it
            // finishes against a guide the user has left.
            busy.countDown();
            idleFor(1000);
            assertEquals("[]", crashes.toString());
        } finally {
            // Also releases the executor when an assertion failed first; counting down a latch
            // already at zero has no effect.
            busy.countDown();
        }
    }

    @Test
    public void aChannelDroppedElsewhereLeavesItsRowEmptyOnTheNextDay() throws Exception {
        watchForCrashes();
        MainActivity main = startAppLoggedIn();
        openMenuEntry(main, "Parrilla");
        assertEquals(3, rows(main).size());
        // On another device the user keeps only the first and the last of the three channels.
        String api = "https://tvguide.example/common/project/resources/executeFunction.php?className=api&functionName=";
        // Logs in to the same backend over plain HTTP, as another device would. The part of
        // Set-Cookie before the first ";" is the name=value pair sent back at 306.
        HttpURLConnection login = (HttpURLConnection) new URL(api + "login&email=" + EMAIL + "&password=test1234").openConnection();
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection update = (HttpURLConnection) new URL(api + "updateChannels&channels=501,504").openConnection();
        update.setRequestProperty("Cookie", cookie);
        // Opening the input stream sends the request; closing it discards the reply.
        update.getInputStream().close();
        // Moving to the next day makes the guide load again, now with the changed channel list.
        tap(main, R.id.guide_headeractions_right);
        List<ViewPager> rows = rows(main);
        assertEquals("[]", crashes.toString());
        assertTrue(rows.get(0).getAdapter().getCount() > 0);
        // The dropped middle channel keeps its row but gets no pages, while the first and last
        // rows still have programmes.
        assertEquals(0, rows.get(1).getAdapter().getCount());
        assertTrue(rows.get(2).getAdapter().getCount() > 0);
    }

    @Test
    public void guideFilteredList() {
        // Category "2" is the one ListJobsTest pairs with the "Programas" menu entry; every listed
        // title must come from it.
        Set<String> shows = titles(p -> p.get("category").asText().equals("2"));
        MainActivity main = startAppLoggedIn();
        openMenuEntry(main, "Parrilla");
        rows(main);
        Fragment guide = main.contentFrag;
        tap(main, R.id.guide_headeractions_category);
        ListView list = pick(main, guide, "Programas");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventItem e = (EventItem) list.getAdapter().getItem(i);
            assertEquals("Hoy", e.getDayStartStr());
            assertTrue(shows.contains(e.getProgram().getTitle()));
        }
        // The header's back button returns to the guide, whose day and genre icons are used next.
        main.headerFrag.getView().findViewById(R.id.header_back).performClick();
        idleFor(50);
        tap(main, R.id.guide_headeractions_right);
        rows(main);
        tap(main, R.id.guide_headeractions_genre);
        // A genre keeps the category chosen before.
        list = pick(main, guide, "Documental");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventItem e = (EventItem) list.getAdapter().getItem(i);
            assertEquals("Mañana", e.getDayStartStr());
            assertEquals("Documental", e.getProgram().getGenre());
            assertTrue(shows.contains(e.getProgram().getTitle()));
        }
    }
}
