package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.model.EventItem;
import com.tordalix.sincroguia.model.MenuItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The start: launcher, hand-over to MainActivity, header, side menu from menu_options, home list from the backend. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsHeaderMenuAndHighlightedEventsFromTheBackend() {
        MainActivity main = startApp();
        String screen = screenText(main);
        assertTrue(screen, screen.startsWith(main.getString(R.string.section_home)));

        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        assertEquals(main.getResources().getStringArray(R.array.menu_options).length, menu.getAdapter().getCount());
        assertEquals("Destacados", ((MenuItem) menu.getAdapter().getItem(2)).getTitle());
        assertFalse(menu.isShown());
        main.menu.toggle();
        assertTrue(menu.isShown());

        ListView home = (ListView) main.findViewById(R.id.lists_listview);
        waitUntil(() -> home.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.getAdapter().getCount(); i++)
            titles.add(((EventItem) home.getAdapter().getItem(i)).getProgram().getTitle());
        assertEquals(7, titles.size());
        assertTrue(titles.toString(), titles.containsAll(List.of("Comisaría Central", "Estación Orbital", "Misión Neptuno")));
        assertTrue(screen, screen.contains(titles.get(0)));
    }
}
