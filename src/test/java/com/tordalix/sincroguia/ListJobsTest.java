package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.model.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs of the lists reached from the side menu, run as a user runs them. */
public class ListJobsTest extends AppTestBase {

    private MainActivity loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SincroGuiaTV_Preferences", Context.MODE_PRIVATE).edit()
                .putString("SincroGuiaTV_Email", "test@tvguide.example").putString("SincroGuiaTV_Password", "test1234").commit();
        return startApp();
    }

    /** Opens the side menu with the header's menu button and taps the entry with that title. */
    private Fragment menu(MainActivity main, String entry) {
        main.headerFrag.getView().findViewById(R.id.header_menu).performClick();
        ListView list = main.findViewById(R.id.menu_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (((MenuItem) adapter.getItem(i)).getTitle().equals(entry))
                list.performItemClick(adapter.getView(i, null, list), i, i);
        idleFor(100);
        return main.contentFrag;
    }

    /** Waits for the fragment's list to be filled (or its no-results label) and gives the text of each row. */
    private static List<String> rows(Fragment f) {
        waitUntil(() -> f.getView() != null && (count(f) > 0
                || f.getView().findViewById(R.id.lists_noresults).getVisibility() == View.VISIBLE));
        ListView list = f.getView().findViewById(R.id.lists_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(f); i++)
            out.add(textOf(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private static int count(Fragment f) {
        ListView list = f.getView().findViewById(R.id.lists_listview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void explore() {
        MainActivity main = loggedIn();
        for (String e : new String[] {"Inicio", "Destacados", "Recomendados", "Favoritos", "Más valorados", "Deportes", "Series"}) {
            System.out.println("=== " + e);
            try {
                System.out.println(rows(menu(main, e)));
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
        EditText search = main.findViewById(R.id.menu_searchText);
        main.headerFrag.getView().findViewById(R.id.header_menu).performClick();
        search.setText("noticias");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(100);
        System.out.println("=== search");
        try {
            System.out.println(rows(main.contentFrag));
            System.out.println(screenText(main));
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
