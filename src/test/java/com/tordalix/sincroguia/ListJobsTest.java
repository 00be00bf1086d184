/*
 * Runs the side-menu entries (home, search, categories, genres, favourites, now-and-next and help)
 * against a backend test server, by clicking views and reading list adapters. Expected values come
 * from the backend's own data: titles filters the "programs" of backendData() with a predicate,
 * and the favourites checks read server.user(EMAIL). The static helpers list, rowTitles, filterBy
 * and search wait for a fragment's rows or its no-results label before reading, and GuideJobsTest
 * imports titles. One test overwrites the stored session cookie, and another stops the server and
 * starts it again in finally.
 */
package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.content.list.AllGenreListFragment;
import com.tordalix.sincroguia.fragments.content.list.FavoriteListFragment;
import com.tordalix.sincroguia.fragments.content.list.GenreListadoFragment;
import com.tordalix.sincroguia.fragments.content.list.HighlightedFragment;
import com.tordalix.sincroguia.fragments.content.list.SearchFragment;
import com.tordalix.sincroguia.fragments.content.nownext.NowNextByChannelFragment;
import com.tordalix.sincroguia.fragments.login.EntryFragment;
import com.tordalix.sincroguia.model.EventItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.BackendServer;

/** Jobs of the home and the lists reached from the side menu (J2, J8-J14, J24), run as a user runs them. */
public class ListJobsTest extends AppTestBase {

    /** The titles of the backend's programs that pass the test. */
    static Set<String> titles(Predicate<JsonNode> which) {
        // A HashSet, so titles shared by several programmes are kept once and order is lost.
        Set<String> out = new HashSet<>();
        for (JsonNode p : backendData().get("programs"))
            if (which.test(p))
                out.add(p.get("title").asText());
        return out;
    }

    static String title(String programId) {
        // Takes the title of the programme with that id; iterator().next() throws
        // NoSuchElementException if no programme has it.
        return titles(p -> p.get("id").asText().equals(programId)).iterator().next();
    }

    /** Waits until the fragment's list is filled, or its no-results label shows. */
    static ListView list(Fragment f) {
        // Waiting for either rows or a visible no-results label lets empty results end the wait as
        // well.
        waitUntil(() -> f.getView() != null && (count(f) > 0 || noResults(f).getVisibility() == View.VISIBLE));
        return f.getView().findViewById(R.id.lists_listview);
    }

    static int count(Fragment f) {
        ListView list = f.getView().findViewById(R.id.lists_listview);
        // A list that has no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The program title of each row. */
    static List<String> rowTitles(Fragment f) {
        ListView list = list(f);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(f); i++) {
            View r = row(list, i);
            // Large rows carry item_title and smaller rows item_info_title, so each row is read
            // from whichever of the two it has.
            out.add(text(r, r.findViewById(R.id.item_title) != null ? R.id.item_title : R.id.item_info_title));
        }
        return out;
    }

    static int rowOf(Fragment f, String title) {
        List<String> titles = rowTitles(f);
        // On failure the message lists every title, and indexOf gives the first row with that
        // title.
        assertTrue(title + " in " + titles, titles.contains(title));
        return titles.indexOf(title);
    }

    /** Taps a filter icon of the list and then the panel's entry with that name; gives the panel's "name count" rows. */
    static List<String> filterBy(Fragment f, int icon, String name) {
        f.getView().findViewById(icon).performClick();
        ListView panel = f.getView().findViewById(R.id.filter_listview);
        List<String> entries = new ArrayList<>();
        int chosen = -1;
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            String[] lines = textOf(panel.getAdapter().getView(i, null, panel)).split("\n");
            entries.add(lines[0] + " " + lines[1]);
            if (lines[0].equals(name))
                chosen = i;
        }
        assertTrue(name + " in " + entries, chosen >= 0);
        // The old adapter and the label's state are taken before the click, so the wait below can
        // see the list change.
        ListView before = list(f);
        Object oldAdapter = before.getAdapter();
        boolean labelBefore = noResults(f).getVisibility() == View.VISIBLE;
        panel.performItemClick(panel.getAdapter().getView(chosen, null, panel), chosen, chosen);
        // The pick counts as applied when the list gets a new adapter, or, if the label was hidden
        // before, when the label appears.
        waitUntil(() -> before.getAdapter() != oldAdapter || !labelBefore && noResults(f).getVisibility() == View.VISIBLE);
        return entries;
    }

    /** Opens the side menu and searches the text from its box; gives the content then. */
    static Fragment search(MainActivity main, String text) {
        // The box is in the side menu, so the menu is opened first. Firing IME_ACTION_SEARCH on
        // the box starts the search, and idleFor(100) lets the new content fragment show.
        main.headerFrag.getView().findViewById(R.id.header_menu).performClick();
        EditText box = main.findViewById(R.id.menu_searchText);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(100);
        return main.contentFrag;
    }

    static View noResults(Fragment f) {
        return f.getView().findViewById(R.id.lists_noresults);
    }

    void unfavourite(Fragment f, String title) {
        // Counts the user's favourites on the server before the tap and waits until one is gone,
        // so the tap is confirmed by the backend and not only by the screen.
        int left = server.user(EMAIL).get("favorites").size();
        row(list(f), rowOf(f, title)).findViewById(R.id.item_like).performClick();
        waitUntil(() -> server.user(EMAIL).get("favorites").size() == left - 1);
    }

    @Test
    public void highlightedEventsOnHomeAndDestacados() {
        MainActivity main = startAppLoggedIn();
        Set<String> highlighted = titles(p -> p.path("highlighted").asBoolean());
        for (String entry : new String[] {"Inicio", "Destacados"}) {
            Fragment home = openMenuEntry(main, entry);
            assertTrue(home instanceof HighlightedFragment);
            assertEquals(entry, main.headerFrag.textTitle.getText().toString());
            List<String> titles = rowTitles(home);
            assertTrue(titles.size() > 3);
            // Every row must be a highlighted programme; both menu entries are expected to give
            // the same kind of fragment.
            assertTrue(highlighted.containsAll(titles));
            ListView list = list(home);
            // The first row is a large card with a title and a "start - HH:mm" timetable. Later
            // rows have no item_title and show only the start time.
            View big = row(list, 0);
            assertNotNull(big.findViewById(R.id.item_title));
            assertTrue(text(big, R.id.item_info_timetable).matches(".+ - \\d\\d:\\d\\d.*"));
            View second = row(list, 1);
            assertNull(second.findViewById(R.id.item_title));
            assertTrue(text(second, R.id.item_info_timetable).matches("\\d\\d:\\d\\d"));
            // Background and channel images load later, so the row is fetched again on each check.
            waitUntil(() -> ((ImageView) row(list, 0).findViewById(R.id.item_background)).getDrawable() != null
                    && ((ImageView) row(list, 0).findViewById(R.id.item_info_channel)).getDrawable() != null);
        }
    }

    @Test
    public void searchFromTheMenuWithFilters() {
        MainActivity main = startApp();
        // An empty search does not open a results list; it leads to the highlighted home.
        assertTrue(search(main, "") instanceof HighlightedFragment);

        Fragment none = search(main, "zzzz");
        list(none);
        assertEquals(0, count(none));
        assertEquals(main.getString(R.string.search_noresults), text(none.getView(), R.id.lists_noresults));

        Fragment search = search(main, "noche");
        assertTrue(search instanceof SearchFragment);
        List<String> titles = rowTitles(search);
        assertEquals(Set.of("Noticias Noche", "Noche Abierta", "El Tren de Medianoche"), new HashSet<>(titles));
        // The count label shows the number of results in brackets, here (3).
        assertEquals("(" + titles.size() + ")", text(search.getView(), R.id.lists_numResults));

        List<String> genres = filterBy(search, R.id.headeractions_genre, "Magacín");
        // The all-genres entry counts every search result, whichever genre is picked.
        assertTrue(genres.toString(), genres.contains("Todos los géneros " + titles.size()));
        assertEquals(Set.of("Noche Abierta"), new HashSet<>(rowTitles(search)));
        List<String> categories = filterBy(search, R.id.headeractions_category, "Informativos");
        assertEquals(Set.of("Noticias Noche"), new HashSet<>(rowTitles(search)));
        // The all-categories entry still counts all three results, while the Informativos entry
        // counts the rows now listed.
        assertTrue(categories.toString(), categories.containsAll(List.of("Todas las categorías " + titles.size(),
                "Informativos " + count(search))));
        assertEquals("Informativos", text(search.getView(), R.id.lists_text));

        // Logged out, the record button leads to the login.
        row(list(search), 0).findViewById(R.id.item_record).performClick();
        idleFor(100);
        assertTrue(main.contentFrag instanceof EntryFragment);
    }

    @Test
    public void categoryEntriesOfTheMenu() {
        MainActivity main = startAppLoggedIn();
        // Each menu label is paired with the category id its programmes carry in the backend data.
        String[][] entries = {{"Deportes", "1"}, {"Programas", "2"}, {"Series", "3"}, {"Informativos", "4"},
                {"Películas", "5"}, {"Concursos", "7"}, {"Infantil", "8"}};
        Fragment f = null;
        for (String[] e : entries) {
            f = openMenuEntry(main, e[0]);
            assertEquals(e[0], main.headerFrag.textTitle.getText().toString());
            List<String> titles = rowTitles(f);
            assertFalse(titles.isEmpty());
            assertTrue(e[0] + titles, titles(p -> p.get("category").asText().equals(e[1])).containsAll(titles));
            // A list reached through a category hides its own category filter icon.
            assertEquals(View.GONE, f.getView().findViewById(R.id.headeractions_category).getVisibility());
        }
        // f is the last list opened, Infantil, so the genre filter is applied within that
        // category.
        filterBy(f, R.id.headeractions_genre, "Animación");
        assertEquals(Set.of("Las Aventuras de Pip", "Dino Amigos"), new HashSet<>(rowTitles(f)));
        assertEquals("Animación", text(f.getView(), R.id.lists_text));
    }

    @Test
    public void genresThenOneGenre() {
        MainActivity main = startAppLoggedIn();
        for (String genre : new String[] {"Drama", "Documental"}) {
            Fragment all = openMenuEntry(main, "Más géneros");
            assertTrue(all instanceof AllGenreListFragment);
            // This screen uses list_listview, not lists_listview, so the list helpers do not apply
            // here.
            ListView list = all.getView().findViewById(R.id.list_listview);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                names.add(textOf(list.getAdapter().getView(i, null, list)).trim());
            assertEquals(16, names.size());
            int i = names.indexOf(genre);
            // Clicks the row found by the genre's name in the rendered entries.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            idleFor(100);
            Fragment events = main.contentFrag;
            assertTrue(events instanceof GenreListadoFragment);
            assertEquals(genre, main.headerFrag.textTitle.getText().toString());
            ListView rows = list(events);
            assertTrue(count(events) > 0);
            for (int r = 0; r < count(events); r++)
                assertTrue(text(row(rows, r), R.id.item_info_category).startsWith(genre + " . "));
        }
    }

    @Test
    public void recommendedFavouritesAndTopRated() {
        MainActivity main = startAppLoggedIn();
        // path() gives a missing node for an absent field, and asInt() then returns 0, so
        // programmes without a rating are excluded.
        assertTrue(titles(p -> p.path("ratingArtistic").asInt() >= 4).containsAll(rowTitles(openMenuEntry(main, "Recomendados"))));
        assertTrue(titles(p -> p.path("rating").asInt() >= 4).containsAll(rowTitles(openMenuEntry(main, "Más valorados"))));

        Set<String> favourites = new HashSet<>();
        server.user(EMAIL).get("favorites").forEach(id -> favourites.add(title(id.asText())));
        Fragment f = openMenuEntry(main, "Favoritos");
        assertTrue(f instanceof FavoriteListFragment);
        assertEquals(favourites, new HashSet<>(rowTitles(f)));
        // A category left with no favourite shows no rows, only its text; all categories show the rest.
        unfavourite(f, "Comisaría Central");
        filterBy(f, R.id.headeractions_category, "Series");
        idleFor(100);
        assertEquals(0, list(f).getChildCount());
        assertEquals(View.VISIBLE, noResults(f).getVisibility());
        // Going back to all categories hides the label and lists only the remaining favourite.
        filterBy(f, R.id.headeractions_category, "Todas las categorías");
        assertEquals(Set.of("Liga en Directo"), new HashSet<>(rowTitles(f)));
        assertEquals(View.GONE, noResults(f).getVisibility());
        // Taking the last one out leaves the list empty, with its own text.
        unfavourite(f, "Liga en Directo");
        // Opening Favoritos again after the last favourite is gone shows the list's own empty
        // text, favorite_noresults.
        Fragment empty = openMenuEntry(main, "Favoritos");
        list(empty);
        assertEquals(0, count(empty));
        assertEquals(main.getString(R.string.favorite_noresults), text(empty.getView(), R.id.lists_noresults));
    }

    @Test
    public void nowAndNextThenTheChannelsComingEvents() {
        MainActivity main = startAppLoggedIn();
        Fragment f = openMenuEntry(main, "Ahora y después");
        ListView list = f.getView().findViewById(R.id.nownext_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        Calendar c = Calendar.getInstance();
        int clock = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        for (int i = 0; i < 3; i++) {
            View r = list.getAdapter().getView(i, null, list);
            int now = minutes(text(r, R.id.nownext_nowhour));
            int next = minutes(text(r, R.id.nownext_nexthour));
            int nextNext = minutes(text(r, R.id.nownext_nextNexthour));
            // floorMod(x, 1440) measures minutes after the current slot's start, across midnight.
            // For example, now 23:30 (1410), clock 00:10 (10) and next 00:30 (30) give 40 < 60.
            assertTrue(Math.floorMod(clock - now, 1440) < Math.floorMod(next - now, 1440));
            assertTrue(Math.floorMod(next - now, 1440) < Math.floorMod(nextNext - now, 1440));
        }
        View second = list.getAdapter().getView(1, null, list);
        // Tapping the second channel opens that channel's coming events, headed by the channel
        // name.
        list.performItemClick(second, 1, 1);
        idleFor(100);
        Fragment channel = main.contentFrag;
        assertTrue(channel instanceof NowNextByChannelFragment);
        assertEquals("Deportes 24", main.headerFrag.textTitle.getText().toString());
        List<String> coming = rowTitles(channel);
        assertEquals(text(second, R.id.nownext_now), coming.get(0));
        assertEquals(text(second, R.id.nownext_next), coming.get(1));
        assertEquals(text(second, R.id.nownext_nextNext), coming.get(2));
        // A fragment re-created from saved state must list the same events in the same order.
        assertEquals(coming, rowTitles(restored(NowNextByChannelFragment.class)));
    }

    private static int minutes(String hhmm) {
        // "HH:mm" to minutes since midnight; "07:45" gives 465.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void rowActionsFollowTheClockAndCountsAreCapped() throws Exception {
        MainActivity main = startAppLoggedIn();
        Fragment sports = openMenuEntry(main, "Deportes");
        ListView list = list(sports);
        assertTrue(count(sports) >= 50);
        // The count label is capped: 50 or more rows show "(+50)", and at 661 a search with 100 or
        // more shows "(+100)".
        assertEquals("(+50)", text(sports.getView(), R.id.lists_numResults));
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean sawStarted = false;
        for (int i = 0; i < 5; i++) {
            // The start is parsed in the default time zone; an event counts as started when its
            // start is before now.
            boolean started = format.parse(((EventItem) list.getAdapter().getItem(i)).getStart()).before(now);
            sawStarted |= started;
            View r = list.getAdapter().getView(i, null, list);
            // Notify is enabled only for events that have not started; record is enabled for every
            // one of the first five.
            assertEquals(!started, r.findViewById(R.id.item_notify).isEnabled());
            assertTrue(r.findViewById(R.id.item_record).isEnabled());
        }
        // At least one of the first five rows must have started already, so the disabled case is
        // really exercised.
        assertTrue(sawStarted);

        Fragment many = search(main, "e");
        list(many);
        assertTrue(count(many) >= 100);
        assertEquals("(+100)", text(many.getView(), R.id.lists_numResults));
    }

    @Test
    public void expiredSessionIsRenewedAndALostConnectionIsTold() throws Exception {
        MainActivity main = startAppLoggedIn();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The stored session is replaced with an expired one, and loading Favoritos must store a
        // new PHPSESSID cookie in its place.
        prefs.edit().putString("PHPSESSID", "PHPSESSID=expired; path=/").commit();
        Set<String> favourites = new HashSet<>();
        server.user(EMAIL).get("favorites").forEach(id -> favourites.add(title(id.asText())));
        assertEquals(favourites, new HashSet<>(rowTitles(openMenuEntry(main, "Favoritos"))));
        assertTrue(prefs.getString("PHPSESSID", "").startsWith("PHPSESSID=") && !prefs.getString("PHPSESSID", "").contains("expired"));

        // With the server stopped, opening a list must show an alert with the connection error
        // text.
        server.stop();
        try {
            openMenuEntry(main, "Recomendados");
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(main.getString(R.string.error_conexion_server), latestDialogMessage());
        } finally {
            // Starts a new server on port 80 and stores it in the server field, so later code
            // reads a live backend again.
            server = BackendServer.start(80);
        }
    }

    @Test
    public void helpMailFromTheMenu() {
        MainActivity main = startApp();
        openMenuEntry(main, "Ayuda y sugerencias");
        // The help entry starts a chooser that wraps an ACTION_SEND mail intent; its first address
        // and subject are checked.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.subject_email_help), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
