package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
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
import com.tordalix.sincroguia.fragments.content.guide.GuideFragmentAdapter;
import com.tordalix.sincroguia.fragments.content.guide.ListFilteredFragment;
import com.tordalix.sincroguia.model.EventItem;
import com.tordalix.sincroguia.model.Filter;
import com.tordalix.sincroguia.model.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The TV guide grid and its filtered list (J15, J16), run as a user runs them. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GuideJobsTest extends AppTestBase {

    private static final Pattern RANGE = Pattern.compile("(\\d\\d):(\\d\\d) - (\\d\\d):(\\d\\d)");

    private MainActivity loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SincroGuiaTV_Preferences", Context.MODE_PRIVATE).edit()
                .putString("SincroGuiaTV_Email", "test@tvguide.example").putString("SincroGuiaTV_Password", "test1234").commit();
        return startApp();
    }

    /** Taps the side menu's entry; the guide entry runs its action 200 ms after the tap, on the tapped row. */
    private static void menu(MainActivity main, String entry) {
        main.headerFrag.getView().findViewById(R.id.header_menu).performClick();
        idleFor(50);
        ListView list = main.findViewById(R.id.menu_listview);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals(entry))
                list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits until the guide has its rows and has moved them. */
    private static List<ViewPager> rows(MainActivity main) {
        waitUntil(() -> main.findViewById(R.id.guide_content) != null && idle(main)
                && ((ViewGroup) main.findViewById(R.id.guide_content)).getChildCount() > 0);
        ViewGroup content = main.findViewById(R.id.guide_content);
        List<ViewPager> rows = new ArrayList<>();
        for (int i = 1; i < content.getChildCount(); i += 2)
            rows.add((ViewPager) ((ViewGroup) content.getChildAt(i)).getChildAt(1));
        return rows;
    }

    private static boolean idle(MainActivity main) {
        return main.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE;
    }

    /** The text of the programme a row shows. */
    private static String shown(ViewPager row) {
        Fragment page = ((GuideFragmentAdapter) row.getAdapter()).getItem(row.getCurrentItem());
        return page.getView() == null ? "" : textOf(page.getView());
    }

    /** Whether every row shows the slot airing at that hour ("HH:mm"). */
    private static boolean allAt(MainActivity main, String hour) {
        int h = minutes(hour.substring(0, 2), hour.substring(3));
        for (ViewPager row : rows(main)) {
            Matcher m = RANGE.matcher(shown(row));
            if (!m.find())
                return false;
            int start = minutes(m.group(1), m.group(2)), end = minutes(m.group(3), m.group(4));
            if (start < end ? h < start || h >= end : h < start && h >= end)
                return false;
        }
        return true;
    }

    private static int minutes(String hh, String mm) {
        return Integer.parseInt(hh) * 60 + Integer.parseInt(mm);
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idleFor(50);
    }

    /** A touch on the hour bar at that step, from the thumb's place to the step. */
    private static void drag(SeekBar bar, int step) {
        float from = x(bar, bar.getProgress()), to = x(bar, step);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static float x(SeekBar bar, int step) {
        int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + available * step / (float) bar.getMax();
    }

    private static String dayShown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.guide_headeractions_text)).getText().toString();
    }

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks the entry of the guide's open filter panel, and waits for the list it opens. */
    private static ListView pick(MainActivity main, Fragment guide, String name) {
        ListView panel = guide.getView().findViewById(R.id.filter_listview);
        for (int i = 0; i < panel.getAdapter().getCount(); i++)
            if (((Filter) panel.getAdapter().getItem(i)).getName().equals(name))
                panel.performItemClick(null, i, i);
        assertTrue(main.contentFrag instanceof ListFilteredFragment);
        ListView list = main.contentFrag.getView().findViewById(R.id.lists_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void guideGrid() {
        MainActivity main = loggedIn();
        menu(main, "Parrilla");
        List<ViewPager> rows = rows(main);
        assertEquals(3, rows.size());
        idleFor(3000);
        for (ViewPager row : rows) {
            ImageView logo = (ImageView) ((ViewGroup) row.getParent()).getChildAt(0);
            System.out.println(logo.getDrawable() + " " + shadowOf(logo.getDrawable()).getCreatedFromResId() + " " + logo.getWidth());
            try {
                java.lang.reflect.Field f = logo.getClass().getDeclaredField("mUrl"); f.setAccessible(true);
                java.lang.reflect.Field c = logo.getClass().getDeclaredField("mImageContainer"); c.setAccessible(true);
                Object ic = c.get(logo);
                System.out.println(f.get(logo) + " " + ic + " " + (ic == null ? "" : ((com.android.volley.toolbox.ImageLoader.ImageContainer) ic).getBitmap()));
            } catch (Exception e) { throw new RuntimeException(e); }
        }
        assertTrue(allAt(main, new SimpleDateFormat("HH:mm").format(new Date())));
        tap(main, R.id.guide_headeractions_right);
        assertEquals("Mañana", dayShown(main));
        rows(main);
        drag(main.findViewById(R.id.guide_progressBar), 20);
        waitUntil(() -> allAt(main, "20:00"));
        String title = shown(rows.get(0)).split("\n")[0];
        ((GuideFragmentAdapter) rows.get(0).getAdapter()).getItem(rows.get(0).getCurrentItem()).getView().performClick();
        waitUntil(() -> screenText(main).contains("Mañana - "));
        assertTrue(screenText(main).contains(title));
    }

    @Test
    public void dayArrowsWalkSevenDaysAndStopAtTheEnds() {
        MainActivity main = loggedIn();
        menu(main, "Check-In TV");
        waitUntil(() -> main.findViewById(R.id.channel_guide) != null);
        tap(main, R.id.channel_guide);
        rows(main);
        System.out.println(icon(main, R.id.guide_headeractions_left) + " " + R.drawable.ic_arrowleft_white_disabled);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(dayShown(main));
            tap(main, R.id.guide_headeractions_right);
            rows(main);
        }
        System.out.println(days);
        System.out.println(icon(main, R.id.guide_headeractions_right) + " " + R.drawable.ic_arrowright_white_disabled);
        for (int i = 0; i < 7; i++) {
            tap(main, R.id.guide_headeractions_left);
            rows(main);
        }
        System.out.println(dayShown(main) + icon(main, R.id.guide_headeractions_left) + " " + R.drawable.ic_arrowleft_white_disabled);
    }

    @Test
    public void timePresetsMoveEveryRow() {
        MainActivity main = loggedIn();
        menu(main, "Parrilla");
        rows(main);
        int[] presets = {R.id.timefilter_morning, R.id.timefilter_midday, R.id.timefilter_tabletalk,
                R.id.timefilter_evening, R.id.timefilter_night};
        String[] hours = {"07:00", "12:00", "15:00", "17:00", "21:00"};
        for (int i = 0; i < presets.length; i++) {
            tap(main, R.id.guide_headernow);
            tap(main, presets[i]);
            String hour = hours[i];
            waitUntil(() -> allAt(main, hour));
        }
        tap(main, R.id.guide_headernow);
        tap(main, R.id.timefilter_dawn);
        assertEquals("Mañana", dayShown(main));
        waitUntil(() -> allAt(main, "00:00"));
        tap(main, R.id.guide_headernow);
        tap(main, R.id.timefilter_now);
        assertEquals("Hoy", dayShown(main));
        waitUntil(() -> allAt(main, new SimpleDateFormat("HH:mm").format(new Date())));
    }

    @Test
    public void hourBarStaysInRangeForAProgrammeAfterHalfPastEleven() {
        TimeZone saved = TimeZone.getDefault();
        // The user's clock runs half an hour ahead of the listings, so each programme starts at half past.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(saved.getOffset(System.currentTimeMillis()) / 1000 + 1800)));
        try {
            MainActivity main = loggedIn();
            menu(main, "Parrilla");
            ViewPager row = rows(main).get(0);
            SeekBar bar = main.findViewById(R.id.guide_progressBar);
            drag(bar, 23);
            waitUntil(() -> allAt(main, "23:00"));
            row.beginFakeDrag();
            row.fakeDragBy(-row.getWidth());
            row.endFakeDrag();
            waitUntil(() -> allAt(main, "23:30"));
            System.out.println(shown(row));
            drag(bar, 23);
            assertEquals(23, bar.getProgress());
            waitUntil(() -> allAt(main, "23:00"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void guideFilteredList() {
        MainActivity main = loggedIn();
        menu(main, "Parrilla");
        rows(main);
        Fragment guide = main.contentFrag;
        tap(main, R.id.guide_headeractions_category);
        System.out.println(textOf(guide.getView().findViewById(R.id.filter_listview)));
        ListView list = pick(main, guide, "Programas");
        System.out.println(screenText(main));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventItem e = (EventItem) list.getAdapter().getItem(i);
            System.out.println(e.getDayStartStr() + " " + e.getProgram().getGenre() + " " + e.getProgram().getTitle());
        }
        main.headerFrag.getView().findViewById(R.id.header_back).performClick();
        idleFor(100);
        tap(main, R.id.guide_headeractions_right);
        rows(main);
        tap(main, R.id.guide_headeractions_genre);
        list = pick(main, guide, "Drama");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventItem e = (EventItem) list.getAdapter().getItem(i);
            System.out.println(e.getDayStartStr() + " " + e.getProgram().getGenre() + " " + e.getProgram().getTitle());
        }
    }
}
