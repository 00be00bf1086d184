/*
 * Drives the event card and the actions on events through the UI of a running app against the test
 * backend. It covers check-in by channel, card details and social tabs, a card tapped before its
 * data is shown and then restored, and favourites added, removed and refused. It also covers
 * sharing, reminders, and the login screen a logged-out user gets. Rows are found by title with
 * ListJobsTest's helpers and tapped through row, and card waits until the card is drawn. Results
 * are read both from the screen and from the backend's stored user, so each test depends on the
 * test account's data.
 */
package com.tordalix.sincroguia;

import static com.tordalix.sincroguia.ListJobsTest.list;
import static com.tordalix.sincroguia.ListJobsTest.rowOf;
import static com.tordalix.sincroguia.ListJobsTest.rowTitles;
import static com.tordalix.sincroguia.ListJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.activities.SplashScreenActivity;
import com.tordalix.sincroguia.fragments.content.card.FichaTabFragment;
import com.tordalix.sincroguia.fragments.content.channelcheck.CheckInTVFragment;
import com.tordalix.sincroguia.fragments.content.webview.WebViewFragment;
import com.tordalix.sincroguia.fragments.login.EntryFragment;
import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.model.EventItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs of the event card and of the actions on an event (J17-J21), run as a user runs them. */
public class CardJobsTest extends AppTestBase {

    private static FichaTabFragment card(MainActivity main) {
        // Idling first lets the click's fragment transaction run; the cast fails if the content is
        // not a card.
        idleFor(100);
        FichaTabFragment card = (FichaTabFragment) main.contentFrag;
        // The wait lasts until the card's view holds its title field.
        waitUntil(() -> card.getView() != null && card.getView().findViewById(R.id.card_title) != null);
        return card;
    }

    private static FichaTabFragment openCard(MainActivity main, Fragment list, String title) {
        // row builds rows below the screen through the adapter, so the title need not be visible.
        int i = rowOf(list, title);
        ListView rows = list(list);
        rows.performItemClick(row(rows, i), i, i);
        return card(main);
    }

    /** The first row whose event can still be notified, one that has not started. */
    private static int firstNotifiable(ListView list) {
        int i = 0;
        // This relies on item_notify being disabled for events that have started, so the scan from
        // the top stops at the first future event.
        while (!row(list, i).findViewById(R.id.item_notify).isEnabled())
            i++;
        return i;
    }

    private boolean isFavourite(String programId) {
        // Reads the favourites the backend stores for the test account and compares ids as text,
        // independent of what the app shows.
        for (JsonNode f : server.user(EMAIL).get("favorites"))
            if (f.asText().equals(programId))
                return true;
        return false;
    }

    /**
     * The header icon opens check-in, whose grid lists the account's three channels in order and
     * loads the first logo. Tapping the first and the third channel each opens a card for what is
     * on that channel now, and back returns to the grid.
     */
    @Test
    public void checkInShowsTheUsersChannelsThenWhatIsOn() {
        MainActivity main = startAppLoggedIn();
        main.headerFrag.getView().findViewById(R.id.header_icon).performClick();
        idleFor(100);
        assertTrue(main.contentFrag instanceof CheckInTVFragment);
        GridView grid = main.contentFrag.getView().findViewById(R.id.channel_gridView);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        String[] names = {"Canal Sol", "Deportes 24", "Cine Estrella"};
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], ((Channel) grid.getAdapter().getItem(i)).getName());
        ImageView logo = grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridchannel_image);
        waitUntil(() -> logo.getDrawable() != null);
        for (int i : new int[] {0, 2}) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            FichaTabFragment card = card(main);
            EventItem onAir = card.ficha.getEvent();
            assertEquals(names[i], onAir.getChannelName());
            // Times compare as strings because this fixed-width, zero-padded form sorts like time:
            // on the same day "09:59:59" sorts before "10:00:00".
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // On air means started at or before now and ending after now, so an event that ends
            // exactly now does not count.
            assertTrue(onAir.getStart().compareTo(now) <= 0 && onAir.getEnd().compareTo(now) > 0);
            assertEquals(card.ficha.getProgram().getTitle(), text(card.getView(), R.id.card_title));
            main.headerFrag.getView().findViewById(R.id.header_back).performClick();
            idleFor(100);
        }
    }

    @Test
    public void eventCardWithDetailsAndSocialTabs() {
        MainActivity main = startAppLoggedIn();
        FichaTabFragment card = openCard(main, main.contentFrag, "Comisaría Central");
        View v = card.getView();
        assertEquals("El testigo", text(v, R.id.card_info_title));
        assertTrue(text(v, R.id.card_info_timetable).endsWith(" . Temporada 3, episodio 12"));
        assertEquals("Policiaca . 2018", text(v, R.id.card_info_category));
        assertEquals("Un testigo clave desaparece antes del juicio.", text(v, R.id.card_descriptionmore).trim());
        assertEquals("Un equipo de inspectores resuelve los casos más difíciles de la ciudad.",
                text(v, R.id.card_descriptionmoreProgram).trim());
        assertEquals("Reparto: Ana Vidal, Pedro Lago\nDirección: Carlos Mena\n", textOf(v.findViewById(R.id.card_extraInfo)));
        int[] artistic = {R.id.artistic_start1, R.id.artistic_start2, R.id.artistic_start3, R.id.artistic_start4, R.id.artistic_start5};
        int[] commercial = {R.id.commercial_start1, R.id.commercial_start2, R.id.commercial_start3, R.id.commercial_start4, R.id.commercial_start5};
        for (int i = 0; i < 5; i++) {
            // The artistic rating is four of five: stars 1 to 4 must be checked and the fifth must
            // not; all five commercial stars are checked.
            assertEquals(i < 4, shadowOf(v.findViewById(artistic[i]).getBackground()).getCreatedFromResId() == R.drawable.star_yellow_checked);
            assertEquals(R.drawable.star_big_checked, shadowOf(v.findViewById(commercial[i]).getBackground()).getCreatedFromResId());
        }
        waitUntil(() -> ((ImageView) v.findViewById(R.id.card_background)).getDrawable() != null);

        JsonNode social = backendData().get("socialUrls");
        // Encoded as UTF-8, the title becomes "Comisar%C3%ADa+Central", which is appended to each
        // network's base URL from the data file.
        String query = URLEncoder.encode("Comisaría Central", StandardCharsets.UTF_8);
        int[] tabs = {R.id.rrss_action_twitter, R.id.rrss_action_facebook, R.id.rrss_action_youtube, R.id.rrss_action_google, R.id.rrss_action_wiki};
        String[] keys = {"urlMobileTwitter", "urlMobileFacebook", "urlMobileYoutube", "urlMobileGoogle", "urlMobileWikipedia"};
        ViewPager pager = v.findViewById(R.id.card_pager);
        for (int i = 0; i < 5; i++) {
            v.findViewById(tabs[i]).performClick();
            String url = social.get(keys[i]).asText() + query;
            // The tab's WebViewFragment may appear after the click, so the test waits until one
            // has loaded the expected URL.
            waitUntil(() -> card.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WebViewFragment
                    && f.getView() != null && url.equals(shadowOf((WebView) f.getView()).getLastLoadedUrl())));
            // Page 0 holds the details, so tab i is on page i + 1.
            assertEquals(i + 1, pager.getCurrentItem());
        }
    }

    /**
     * The Twitter tab is tapped as soon as the card's transaction has run, and the pager must stay
     * on the details page. After the activity is re-created, the restored card shows its data
     * again and its Twitter tab loads the expected page.
     */
    @Test
    public void cardIconTappedBeforeTheCardComesThenTheAppRestored() {
        MainActivity main = startAppLoggedIn();
        Fragment home = main.contentFrag;
        int i = rowOf(home, "Comisaría Central");
        ListView rows = list(home);
        rows.performItemClick(row(rows, i), i, i);
        // Running the pending transaction makes the card the content, with its view present, right
        // after the tap.
        main.getSupportFragmentManager().executePendingTransactions();
        main.contentFrag.getView().findViewById(R.id.rrss_action_twitter).performClick();
        // card waits for the title; the early tap must not have moved the pager off page 0.
        assertEquals(0, ((ViewPager) card(main).getView().findViewById(R.id.card_pager)).getCurrentItem());

        FichaTabFragment card = restored(FichaTabFragment.class);
        // After re-creation, the test waits until the card has its ficha again before reading it.
        waitUntil(() -> card.ficha != null && card.getView().findViewById(R.id.card_title) != null);
        assertEquals("Comisaría Central", text(card.getView(), R.id.card_title));
        assertEquals("El testigo", text(card.getView(), R.id.card_info_title));
        card.getView().findViewById(R.id.rrss_action_twitter).performClick();
        String url = backendData().get("socialUrls").get("urlMobileTwitter").asText() + URLEncoder.encode("Comisaría Central", StandardCharsets.UTF_8);
        waitUntil(() -> card.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WebViewFragment
                && f.getView() != null && url.equals(shadowOf((WebView) f.getView()).getLastLoadedUrl())));
    }

    @Test
    public void favouriteFromAListRowAndFromTheCard() {
        MainActivity main = startAppLoggedIn();
        Fragment home = main.contentFrag;
        for (boolean add : new boolean[] {true, false}) {
            ShadowToast.reset();
            row(list(home), rowOf(home, "Estación Orbital")).findViewById(R.id.item_like).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(add, isFavourite("113"));
            assertEquals(main.getString(add ? R.string.success_addFavorite : R.string.success_deleteFavorite),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(add, rowTitles(openMenuEntry(main, "Favoritos")).contains("Estación Orbital"));
            // Going back through Inicio yields a new home fragment, so later rows come from it and
            // not from the old one.
            home = openMenuEntry(main, "Inicio");
        }
        FichaTabFragment card = openCard(main, home, "Estación Orbital");
        for (boolean add : new boolean[] {true, false}) {
            ShadowToast.reset();
            card.getView().findViewById(R.id.card_like).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(add, isFavourite("113"));
            assertEquals(main.getString(add ? R.string.success_addFavorite : R.string.success_deleteFavorite),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void favouriteRefusedByTheServerPutsTheFlagBack() {
        MainActivity main = startAppLoggedIn();
        Fragment home = main.contentFrag;
        FichaTabFragment card = openCard(main, home, "Comisaría Central");
        // Without the session cookie the server refuses (0007), giving the program as related id.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("PHPSESSID").commit();
        card.getView().findViewById(R.id.card_like).performClick();
        waitUntil(() -> "La sesión ha caducado".equals(ShadowToast.getTextOfLatestToast()));
        // Program 110 is already a favourite, so the tap tried to remove it. After the refusal,
        // the card shows it as a favourite with the liked icon, and the backend still holds it.
        assertEquals("1", card.ficha.getProgram().getFavorite());
        assertEquals(R.drawable.ic_actions_liked, card.getView().findViewById(R.id.card_like).getTag());
        assertTrue(isFavourite("110"));

        main.headerFrag.getView().findViewById(R.id.header_back).performClick();
        // Reset because the awaited toast has the same text as the last one; otherwise the wait
        // would pass at once.
        ShadowToast.reset();
        ListView list = list(home);
        int i = rowOf(home, "Estación Orbital");
        row(list, i).findViewById(R.id.item_like).performClick();
        waitUntil(() -> "La sesión ha caducado".equals(ShadowToast.getTextOfLatestToast()));
        // 113 was not a favourite, so the refused add brings the flag back to "0". getView redraws
        // the row from the adapter to show the plain like icon.
        assertEquals("0", ((EventItem) list.getAdapter().getItem(i)).getProgram().isFavorite());
        assertEquals(R.drawable.ic_actions_like, list.getAdapter().getView(i, null, list).findViewById(R.id.item_like).getTag());
        assertFalse(isFavourite("113"));
    }

    @Test
    public void shareFromAListRowAndFromTheCard() {
        MainActivity main = startAppLoggedIn();
        Fragment home = main.contentFrag;
        row(list(home), rowOf(home, "Comisaría Central")).findViewById(R.id.item_ic_share).performClick();
        assertShared("Comisaría Central", "Canal Sol", "110");
        openCard(main, home, "Liga en Directo").getView().findViewById(R.id.card_ic_share).performClick();
        assertShared("Liga en Directo", "Deportes 24", "122");
    }

    private static void assertShared(String title, String channel, String programId) {
        // nextStartedActivity takes the intent off the queue, so each call checks the share that
        // followed the latest tap.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The subject is "Mira <title>". The text adds the channel and a link ending in the
        // program id, for example 110 for "Comisaría Central" on Canal Sol.
        assertEquals("Mira " + title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Estoy viendo " + title + " en " + channel + " http://tvguide.example/es/programa/" + programId,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reminderSetsAnAlarmThatPostsTheNotification() throws Exception {
        MainActivity main = startAppLoggedIn();
        Fragment home = main.contentFrag;
        ListView list = list(home);
        int i = firstNotifiable(list);
        EventItem event = (EventItem) list.getAdapter().getItem(i);
        // The notify icon opens a dialog with a TimePicker for the lead time; accepting the
        // default gives 15 minutes.
        row(list, i).findViewById(R.id.item_notify).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Aviso programado correctamente", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The start is parsed in the default time zone into milliseconds, which the alarm time is
        // compared with.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getStart()).getTime();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // For example, a start at 21:00 gives an alarm at 20:45.
        assertEquals(start - 15 * 60000, alarm.triggerAtTime);

        // Firing the alarm must post exactly one notification. Its layout shows the title, channel
        // and start hour, and tapping it opens SplashScreenActivity.
        alarms.fireAlarm(alarm);
        idleFor(100);
        List<Notification> posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The RemoteViews are inflated into a real view so that textOf can read their text.
        String shown = textOf(n.contentView.apply(main, null));
        assertTrue(shown, shown.contains(event.getProgram().getTitle()) && shown.contains(event.getChannelName())
                && shown.contains(event.getHourStartStr()));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());

        // From the card, with a lead time of 1 h 30 min.
        FichaTabFragment card = openCard(main, home, event.getProgram().getTitle());
        card.getView().findViewById(R.id.card_notify).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // A lead of 1 h 30 min moves a 21:00 start's alarm to 19:30, 90 minutes earlier.
        TimePicker lead = (TimePicker) shadowOf(picker).getView();
        lead.setCurrentHour(1);
        lead.setCurrentMinute(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(start - 90 * 60000, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        MainActivity main = startApp();
        Fragment home = main.contentFrag;
        ListView list = list(home);
        // Taken before the taps, as only a future row has notify enabled.
        int future = firstNotifiable(list);
        Runnable[] taps = {
                () -> main.headerFrag.getView().findViewById(R.id.header_icon).performClick(),
                () -> openMenuEntry(main, "Favoritos"),
                () -> list.performItemClick(row(list, 0), 0, 0),
                () -> row(list, 0).findViewById(R.id.item_like).performClick(),
                () -> row(list, future).findViewById(R.id.item_notify).performClick(),
                () -> row(list, 0).findViewById(R.id.item_record).performClick()};
        for (Runnable tap : taps) {
            // Captured so that each tap must produce a new content fragment rather than leave the
            // earlier login screen in place.
            Fragment before = main.contentFrag;
            tap.run();
            idleFor(100);
            assertNotSame(before, main.contentFrag);
            assertTrue(main.contentFrag instanceof EntryFragment);
        }
        // The logged-out like changed nothing on the backend: the account still has its 2
        // favourites.
        assertEquals(2, server.user(EMAIL).get("favorites").size());
    }
}
