/*
 * Drives the app's start through its activities and checks what the user first sees: the home
 * header, the side menu rows and the home list of events. It also covers leaving early: a splash
 * screen destroyed before its timers fire, an activity torn down right after a menu tap, and a
 * recreated activity whose configuration header must come back intact.
 */
package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.activities.SplashScreenActivity;
import com.tordalix.sincroguia.fragments.header.HeaderFragment;
import com.tordalix.sincroguia.model.EventItem;
import com.tordalix.sincroguia.model.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The start: launcher, hand-over to MainActivity, header, side menu from menu_options, home list from the backend. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsHeaderMenuAndHighlightedEventsFromTheBackend() {
        MainActivity main = startApp();
        String screen = screenText(main);
        // The screen text is captured once here and reused at the end of the test.
        assertTrue(screen, screen.startsWith(main.getString(R.string.section_home)));

        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        // The menu holds one row per menu_options entry, and the row at index 2 is "Destacados".
        assertEquals(main.getResources().getStringArray(R.array.menu_options).length, menu.getAdapter().getCount());
        assertEquals("Destacados", ((MenuItem) menu.getAdapter().getItem(2)).getTitle());
        // The menu stays hidden until toggled.
        assertFalse(menu.isShown());
        main.menu.toggle();
        assertTrue(menu.isShown());

        ListView home = (ListView) main.findViewById(R.id.lists_listview);
        // The home adapter is set later than the start returns, so the test waits for it before
        // reading rows.
        waitUntil(() -> home.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.getAdapter().getCount(); i++)
            titles.add(((EventItem) home.getAdapter().getItem(i)).getProgram().getTitle());
        // Seven events are expected; the three titles are checked by membership, so their order in
        // the list does not matter.
        assertEquals(7, titles.size());
        assertTrue(titles.toString(), titles.containsAll(List.of("Comisaría Central", "Estación Orbital", "Misión Neptuno")));
        assertTrue(screen, screen.contains(titles.get(0)));
    }

    @Test
    public void leavingTheSplashBeforeItsTimersFireStartsNothing() {
        // The splash is destroyed before its timers fire; after 3500 ms of idling, no activity may
        // have been started.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        idleFor(3500);
        assertNull(nextStartedActivity());
        // With stored credentials the splash takes another path, which must also start nothing
        // once destroyed.
        prefs().edit().putString("SincroGuiaTV_Email", EMAIL).putString("SincroGuiaTV_Password", "test1234").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        idleFor(2000);
        assertNull(nextStartedActivity());
    }

    @Test
    public void leavingRightAfterTappingTheGuideEntryDoesNotCrash() {
        MainActivity main = startAppLoggedIn();
        main.headerFrag.getView().findViewById(R.id.header_menu).performClick();
        idleFor(50);
        ListView list = main.findViewById(R.id.menu_listview);
        // Clicks the row titled "Parrilla" wherever it sits in the menu.
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals("Parrilla"))
                list.performItemClick(row(list, i), i, i);
        // The activity is torn down at once, and the idle time lets pending work run so that a
        // crash would surface.
        mainController.pause().stop().destroy();
        idleFor(400);
    }

    @Test
    public void aRestoredHeaderKeepsItsTitleAndBackButton() {
        MainActivity main = startAppLoggedIn();
        main.getSlidingMenu().toggle();
        main.findViewById(R.id.menuUser_configurationAction).performClick();
        idleFor(300);
        // Recreating the activity restores the configuration header fragment alongside the new
        // headerFrag.
        MainActivity again = mainController.recreate().get();
        idleFor(300);
        int restored = 0;
        // Counts header fragments that have a view but are not the new headerFrag; exactly one
        // must exist, showing the configuration title and a visible back button.
        for (Fragment f : again.getSupportFragmentManager().getFragments())
            if (f instanceof HeaderFragment && f != again.headerFrag && f.getView() != null) {
                assertEquals(main.getString(R.string.section_configuration), ((TextView) f.getView().findViewById(R.id.header_title)).getText().toString());
                assertEquals(View.VISIBLE, f.getView().findViewById(R.id.header_back).getVisibility());
                restored++;
            }
        assertEquals(1, restored);
    }
}
