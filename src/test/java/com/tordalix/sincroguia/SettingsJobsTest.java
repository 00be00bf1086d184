/*
 * Runs the settings, my-account and profile screens of MainActivity end to end. Each test logs in
 * from stored credentials and opens the settings list from the side menu. It then taps rows by
 * title to go down through nested fragments, edits views, saves, and reads the user's record back
 * from the test server by JSON pointer. Navation state is the field main plus the fragment
 * currently in R.id.container, so content, list and field act on whatever screen is on top and
 * must run only after the target screen is shown. Saving and leaving both end in dialogs, and the
 * helpers wait for a new dialog object rather than for a fixed time.
 */
package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.custom.dragsort.DragSortListView;
import com.tordalix.sincroguia.fragments.content.channelcheck.CheckInTVFragment;
import com.tordalix.sincroguia.fragments.content.configuration.ConfigurationFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.NicknameFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.ProfileFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.channels.ChannelsListAllConfFragment;
import com.tordalix.sincroguia.fragments.login.EntryFragment;
import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The settings, my-account and profile jobs, run from the side menu against the replacement backend. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Set by login or startApp. Every helper reaches the current screen through it, so it must be
     * assigned before any of them runs.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ jobs

    @Test
    public void j25_settingsListRowsWithTheVersionAfterFetchingTheUser() {
        login();
        // Keeps the user object from start-up so the test can show that opening the settings
        // replaced it with a freshly fetched one.
        User before = UserSingleton.getInstance().getUser();
        openSettings();
        String rows = "";
        // Each row view is built from the adapter instead of taken from the visible children, so
        // rows below the screen are counted too.
        for (int i = 0; i < list().getCount(); i++)
            rows += textOf(list().getAdapter().getView(i, null, list()));
        // The version row must sit between the first row and the logout row.
        assertTrue(rows, rows.startsWith("Mi cuenta\n") && rows.contains("\nVersión 1.0\n") && rows.endsWith("Cerrar sesión\n"));
        assertNotSame(before, UserSingleton.getInstance().getUser());
    }

    @Test
    public void j26_nameSavedAndShownInTheMenu() {
        open("Mi cuenta", "Datos de usuario");
        type(R.id.conf_editname, "Ana");
        type(R.id.conf_editlastname, "Ruiz Gil");
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        // Name and last name are stored as separate fields at the server.
        assertEquals("Ana | Ruiz Gil", saved("/name", "/lastName"));
        // The side menu shows them joined by a space once the save is done.
        assertEquals("Ana Ruiz Gil", ((TextView) main.menuFrag.getView().findViewById(R.id.menuUser_name)).getText().toString());
    }

    @Test
    public void j27_newPasswordSavedAndLogsInNextTime() {
        open("Mi cuenta", "Cambiar contraseña");
        type(R.id.conf_editnewpassword, "nueva5678");
        type(R.id.conf_editrepeatpassword, "nueva5678");
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        assertEquals("nueva5678", saved("/password"));

        // Clearing the singleton and starting again makes the app log in with what it stored.
        // Since the server already holds the new password, a successful login shows the stored
        // password was updated too.
        UserSingleton.getInstance().setLogged(false);
        UserSingleton.getInstance().setUser(null);
        startApp();
        waitUntil(() -> UserSingleton.getInstance().isLogged());
    }

    @Test
    public void j28_mobilePhoneSaved() {
        open("Mi cuenta", "Datos opcionales");
        // The form opens already filled with the stored phone number.
        assertEquals("600123456", field(R.id.conf_mobile).getText().toString());
        type(R.id.conf_mobile, "+34 611 222 333");
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        // The plus sign and spaces reach the server unchanged.
        assertEquals("+34 611 222 333", saved("/mobilePhone"));
    }

    @Test
    public void j29_legalTermsInTheBrowserAndContactByMail() {
        open("Mi cuenta", "Condiciones legales");
        // The legal terms row opens a browser view intent instead of a screen in the app.
        Intent legal = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://app.example/es/condiciones-legales", legal.getAction() + " " + legal.getDataString());
        tap("Contacto");
        // Contact wraps a send intent in a chooser, and the mail address is in the extras of the
        // wrapped intent.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void j30_locationFromTheServersCountriesSaved() {
        open("Código postal");
        Spinner country = (Spinner) content().findViewById(R.id.conf_spinnercountry);
        // The spinner gets its adapter only when the countries reply arrives.
        waitUntil(() -> country.getAdapter() != null);
        assertEquals(3, country.getAdapter().getCount());
        // The user's stored country is preselected.
        assertEquals("España", country.getSelectedItem().toString());
        country.setSelection(1);
        type(R.id.conf_editzipcode, "1000-001");
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        // Position 1 is saved as country id 2, so the value sent is the country's id and not its
        // list position.
        assertEquals("2 | 1000-001", saved("/countryId", "/postalCode"));
    }

    @Test
    public void j31_platformsOfTheCountrySetFromTheUsersAndSaved() {
        open("Plataformas");
        // Both layouts are read only after the service layout has children.
        waitUntil(() -> ((ViewGroup) content().findViewById(R.id.service_layout)).getChildCount() > 0);
        ViewGroup tv = (ViewGroup) content().findViewById(R.id.plataform_layout);
        ViewGroup vod = (ViewGroup) content().findViewById(R.id.service_layout);
        assertEquals("TDT\nCable Norte\nSatélite Sur\n", textOf(tv));
        // Both layouts start from the user's saved selection, with the first two switches of each
        // on.
        assertEquals("[true, true, false] [true, true, false]", switches(tv) + " " + switches(vod));
        // Each flip toggles one row's switch. The TV platforms are saved as a comma-separated id
        // list and the services in a field of their own.
        flip(tv, "Cable Norte");
        flip(tv, "Satélite Sur");
        flip(vod, "GrabaNube");
        // The accept button leads to a dialog, not to a save-button message.
        clickAndWaitDialog(content().findViewById(R.id.register_acceptButton));
        assertEquals("1,3 | 12", saved("/platforms", "/VODplatforms"));
    }

    @Test
    public void j32_nicknameSaved() {
        open("Perfil", "Alias");
        assertEquals("laura_tv", field(R.id.conf_nick).getText().toString());
        type(R.id.conf_nick, "Lau & co");
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        // The ampersand and the space reach the server unchanged, although a form-encoded request
        // must escape them.
        assertEquals("Lau & co", saved("/profile/nickname"));
    }

    @Test
    public void j33_channelsDraggedAndSwitchedSavedInOrderAndShownInCheckIn() {
        open("Perfil", "Canales");
        // The sort tab's list is the visible DragSortListView.
        DragSortListView order = find(content(), DragSortListView.class);
        waitUntil(() -> order.getAdapter() != null && order.getChildCount() == 3);
        // Dragging the first row onto the last one saves the new order at once, with no save
        // button.
        dragByHandle(order, 0, 2);
        waitUntil(() -> saved("/channels").equals("[503,504,501]"));

        // What a tap on the select tab does; Robolectric's TabHost keeps no indicator views to tap.
        ((FragmentTabHost) content().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // find returns the first visible ListView, so the wait needs it to be a plain list,
        // showing that the select tab has replaced the sort list.
        waitUntil(() -> !(find(content(), ListView.class) instanceof DragSortListView)
                && find(content(), ListView.class).getChildCount() == 5);
        ListView all = find(content(), ListView.class);
        // Among all five channels, the switches show the user's three.
        assertEquals("[true, false, true, true, false]", switches(all).toString());
        flip(all, "Telenorte");
        // Turning a channel on appends it to the end of the saved order. Turning one off removes
        // it and keeps the rest in order.
        waitUntil(() -> saved("/channels").equals("[503,504,501,502]"));
        flip(all, "Deportes 24");
        waitUntil(() -> saved("/channels").equals("[504,501,502]"));

        // Check-In TV must list the channels in the saved order.
        openMenuEntry(main, "Check-In TV");
        waitUntil(() -> shown() instanceof CheckInTVFragment
                && ((GridView) content().findViewById(R.id.channel_gridView)).getAdapter() != null);
        GridView grid = (GridView) content().findViewById(R.id.channel_gridView);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            ids.add(((Channel) grid.getAdapter().getItem(i)).getId());
        assertEquals("[504, 501, 502]", ids.toString());
    }

    @Test
    public void j34_genderBirthDateAndViewersSavedAsTheServerExpects() {
        open("Perfil", "Datos demográficos", "Sexo");
        // The male button is sent as gender "0", and the birth date is sent as year-month-day.
        content().findViewById(R.id.radioMale).performClick();
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        // DatePicker months count from 0, so month 0, day 2 is saved as 1990-01-02.
        tap("Fecha de nacimiento");
        ((DatePicker) content().findViewById(R.id.datePicker)).updateDate(1990, 0, 2);
        save();
        assertEquals("0 | 1990-01-02", saved("/profile/gender", "/profile/birthdate"));

        tap("Espectadores");
        // The viewer date is shown as day-month-year, while the server gets year-month-day.
        assertEquals("01-06-2012", ((TextView) content().findViewById(R.id.datePicker_viewer1)).getText().toString());
        content().findViewById(R.id.datePicker_viewer2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Month 4 is May, so this date is saved as 2015-05-09.
        picker.updateDate(2015, 4, 9);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        content().findViewById(R.id.radioFemale_viewer2).performClick();
        save();
        // Viewers are sent as a JSON array in slot order, each with its gender and birth date.
        assertEquals("[{\"gender\":\"0\",\"birthdate\":\"2012-06-01\"},{\"gender\":\"1\",\"birthdate\":\"2015-05-09\"}]",
                saved("/profile/viewers"));
    }

    @Test
    public void j35_newsletterSwitchesSaved() {
        open("Perfil", "Boletines");
        // Each tap flips a switch away from its stored state, and the result is sent as 0 or 1.
        content().findViewById(R.id.newsletter).performClick();
        content().findViewById(R.id.newsplatform).performClick();
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        assertEquals("0 | 1", saved("/newsletter", "/newsPlatform"));
    }

    @Test
    public void j36_alertSwitchesSaved() {
        open("Perfil", "Notificaciones");
        content().findViewById(R.id.email).performClick();
        assertEquals(main.getString(R.string.success_updateMyaccount), save());
        // Only the e-mail switch was tapped, so the favourites alert keeps its stored value.
        assertEquals("1 | 1", saved("/alertFavorites", "/emailFavorites"));
    }

    @Test
    public void j37_rateTheAppOpensTheStore() {
        open("Valora la aplicación");
        Intent store = nextStartedActivity();
        // The rating row and the version row both open the store page for the app's package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.tordalix.sincroguia", store.getAction() + " " + store.getDataString());
        tap("Versión");
        assertEquals("market://details?id=com.tordalix.sincroguia", nextStartedActivity().getDataString());
    }

    @Test
    public void j38_leavingAnEditedScreenAsksFirstCancelStaysAcceptLeaves() {
        open("Perfil", "Alias");
        Fragment nick = shown();
        // Typing marks the screen as edited, and that is what makes leaving it ask first.
        type(R.id.conf_nick, "otro");

        // The header's back button asks to confirm leaving, and cancel keeps the nickname screen
        // in place.
        clickAndWaitDialog(main.headerFrag.getView().findViewById(R.id.header_back));
        assertEquals(main.getString(R.string.conf_confirmexit), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(200);
        assertTrue(nick.isAdded());

        leave();
        assertTrue(shown() instanceof ProfileFragment && !nick.isAdded());
        // Leaving does not save, so the nickname at the server is unchanged.
        assertEquals("laura_tv", saved("/profile/nickname"));

        // Once left, the edited screen asks no more: back on its parent goes straight on.
        AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
        main.onBackPressed();
        idleFor(300);
        assertTrue(shown() instanceof ConfigurationFragment);
        // No new dialog appeared.
        assertSame(left, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void profileFromTheMenusUserBlock() {
        login();
        View userBlock = main.menuFrag.getView().findViewById(R.id.menu_userLayout);
        // Logged in, the user block is visible and leads straight to the profile, titled by the
        // header.
        assertEquals(View.VISIBLE, userBlock.getVisibility());
        userBlock.performClick();
        waitUntil(() -> shown() instanceof ProfileFragment && content() != null);
        assertEquals(main.getString(R.string.conf_profile), main.headerFrag.textTitle.getText().toString());
        tap("Alias");
        assertTrue(shown() instanceof NicknameFragment);
    }

    // ------------------------------------------------------------------ rules, branches and error paths

    @Test
    public void loggedOutTheSettingsButtonOpensTheLoginAndTheUserBlockIsHidden() {
        main = startApp();
        // Logged out, the user block is hidden and the settings button opens the entry screen
        // instead of the settings.
        assertEquals(View.GONE, main.menuFrag.getView().findViewById(R.id.menu_userLayout).getVisibility());
        main.menuFrag.getView().findViewById(R.id.menuUser_configurationAction).performClick();
        idleFor(300);
        assertTrue(shown() instanceof EntryFragment);
    }

    @Test
    public void emptyOrMismatchedFieldsOfEachFormShowTheirDialogAndSendNothing() {
        open("Mi cuenta", "Datos de usuario");
        type(R.id.conf_editname, "");
        // Each empty required field gives the required message with its own label, and the save
        // stops there.
        assertEquals(required(R.string.conf_name), save());
        type(R.id.conf_editname, "Ana");
        type(R.id.conf_editlastname, "");
        assertEquals(required(R.string.conf_lastname), save());
        // Each form was edited, so leave has to confirm the exit.
        leave();

        tap("Cambiar contraseña");
        // A new password never touched counts as empty.
        assertEquals(required(R.string.conf_newpassword), save());
        type(R.id.conf_editnewpassword, "abc");
        assertEquals(required(R.string.conf_repeatPassword), save());
        type(R.id.conf_editrepeatpassword, "abd");
        assertEquals(main.getString(R.string.error_validation_passwordrepeatwrong), save());
        leave();

        tap("Datos opcionales");
        type(R.id.conf_mobile, "");
        assertEquals(required(R.string.conf_mobile), save());
        // None of the refused saves reached the server: the stored values are still the originals.
        assertEquals("Laura | Martín | test1234 | 600123456", saved("/name", "/lastName", "/password", "/mobilePhone"));
        leave();
        // Código postal is a top-level row, so the settings list is opened again from the menu.
        openSettings();

        tap("Código postal");
        type(R.id.conf_editzipcode, "");
        assertEquals(required(R.string.register_zipcode), save());
        leave();

        tap("Plataformas");
        waitUntil(() -> ((ViewGroup) content().findViewById(R.id.plataform_layout)).getChildCount() > 0);
        ViewGroup tv = (ViewGroup) content().findViewById(R.id.plataform_layout);
        // Turning off both selected TV platforms leaves none, and the platforms screen refuses
        // that.
        flip(tv, "TDT");
        flip(tv, "Cable Norte");
        clickAndWaitDialog(content().findViewById(R.id.register_acceptButton));
        assertEquals(main.getString(R.string.error_validation_platforms), latestDialogMessage());
        leave();

        tap("Perfil");
        tap("Alias");
        type(R.id.conf_nick, "");
        assertEquals(required(R.string.conf_nick), save());
        // The refused postal code, platforms and nickname were never sent.
        assertEquals("28001 | 1,2 | laura_tv", saved("/postalCode", "/platforms", "/profile/nickname"));
    }

    @Test
    public void channelSwitchesWaitForTheUsersChannelsAndShowThemWhenTheyComeLate() {
        open("Perfil", "Canales");
        waitUntil(() -> find(content(), DragSortListView.class).getChildCount() == 3);
        // The session has ended, so the select tab gets all channels but not the user's.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("PHPSESSID").commit();
        ((FragmentTabHost) content().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitUntil(() -> !(find(content(), ListView.class) instanceof DragSortListView)
                && find(content(), ListView.class).getChildCount() == 5);
        ListView all = find(content(), ListView.class);
        flip(all, "Telenorte");
        // Without the user's channels every switch starts off. Flipping one changes nothing at the
        // server, which still holds the original order.
        assertEquals("[false, false, false, false, false] [501,503,504]", switches(all) + " " + saved("/channels"));

        // The user's channels then arrive, after the list was built.
        ((ChannelsListAllConfFragment) shown().getChildFragmentManager().findFragmentByTag("todos"))
                .connectionFinished("{\"channels\":[{\"id\":501},{\"id\":503},{\"id\":504}]}", "obtainUserChannels");
        // Once the late reply is handled, the existing switches are updated in place to the user's
        // three channels.
        idleFor(100);
        assertEquals("[true, false, true, true, false]", switches(all).toString());
    }

    @Test
    public void aViewerSlotClearedAfterPickingASexIsNotSentWithOnlyADate() {
        open("Perfil", "Datos demográficos", "Espectadores");
        content().findViewById(R.id.radioFemale_viewer1).performClick();
        // Clearing the slot drops the chosen sex. A date picked afterwards on its own does not
        // make a viewer, so an empty array is sent.
        content().findViewById(R.id.conf_viewer1_clear).performClick();
        content().findViewById(R.id.datePicker_viewer1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(2011, 2, 4);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        save();
        assertEquals("[]", saved("/profile/viewers"));
    }

    @Test
    public void aUserDataReplyWithNoUserKeepsTheUserAndTheRows() {
        login();
        openSettings();
        User before = UserSingleton.getInstance().getUser();
        ((ConfigurationFragment) shown()).connectionFinished("{}", "getUserData");
        // A getUserData reply without a user leaves both the current user object and the seven
        // rows untouched.
        assertSame(before, UserSingleton.getInstance().getUser());
        assertEquals(EMAIL + " 7", before.getEmail() + " " + list().getCount());
    }

    // ------------------------------------------------------------------ steps

    /** Starts the app with the stored e-mail user, as after an earlier login. */
    private void login() {
        main = startAppLoggedIn();
        // Waits for the start-up login, because the settings screens need the user.
        waitUntil(() -> UserSingleton.getInstance().isLogged());
    }

    /** The side menu's settings button. */
    private void openSettings() {
        main.menuFrag.getView().findViewById(R.id.menuUser_configurationAction).performClick();
        // The rows arrive only after the user reply, so the wait also needs the list's adapter.
        waitUntil(() -> shown() instanceof ConfigurationFragment && content() != null && list().getAdapter() != null);
    }

    /** Logs in, opens the settings and taps the rows. */
    private void open(String... rows) {
        login();
        openSettings();
        for (String row : rows)
            tap(row);
    }

    private Fragment shown() {
        // The fragment currently in the content container; a change in its identity tells that
        // navigation happened.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The view of the screen on top of the content stack. */
    private View content() {
        return shown().getView();
    }

    private ListView list() {
        return (ListView) content().findViewById(R.id.conf_listview);
    }

    private void tap(String title) {
        // Waits until the list has children, which happens only after the screen's data has
        // arrived.
        waitUntil(() -> content() != null && list() != null && list().getChildCount() > 0);
        tap(list(), title);
    }

    /** Scrolls the list to the row whose text starts with the title and taps it. */
    private void tap(ListView lv, String title) {
        // Rows are matched by prefix, so a title also finds rows whose text carries a value, such
        // as the version row.
        for (int i = 0; i < lv.getCount(); i++)
            if (textOf(lv.getAdapter().getView(i, null, lv)).startsWith(title)) {
                int position = i;
                // Scrolls so the row gets laid out. performItemClick needs the row's child view,
                // found by subtracting the first visible position.
                lv.setSelection(position);
                waitUntil(() -> lv.getFirstVisiblePosition() <= position && position <= lv.getLastVisiblePosition());
                Fragment before = shown();
                lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
                idleFor(100);
                // If the tap opened a new screen, waits until that screen's view exists before
                // returning.
                if (shown() != before)
                    waitUntil(() -> content() != null);
                return;
            }
        fail("no row " + title);
    }

    private EditText field(int id) {
        return (EditText) content().findViewById(id);
    }

    private void type(int id, String text) {
        // Focusing first makes the field the focused view when its text changes, as it would be
        // for a user.
        field(id).requestFocus();
        field(id).setText(text);
    }

    /** Presses the screen's save button and returns the message of the dialog it leads to. */
    private String save() {
        clickAndWaitDialog(content().findViewById(R.id.conf_saveButton));
        return latestDialogMessage();
    }

    private void clickAndWaitDialog(View button) {
        // Compares dialog identities, so a dialog still showing from an earlier step is not
        // mistaken for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        idleFor(100);
    }

    /** The system back on an edited screen, and accept in its confirm dialog. */
    private void leave() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The edited screen answers back with the confirm dialog, and the assert makes sure that
        // is the dialog accepted.
        main.onBackPressed();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(main.getString(R.string.conf_confirmexit), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(300);
    }

    private String required(int field) {
        // Builds the required-field message with the field's label, the way the screens do.
        return main.getString(R.string.error_validation_itemrequerired, main.getString(field));
    }

    /** The user's values at the server, by JSON pointer, joined by " | ". */
    private String saved(String... pointers) {
        // EMAIL is the account these tests log in with.
        JsonNode user = server.user(EMAIL);
        List<String> values = new ArrayList<>();
        for (String p : pointers)
            values.add(user.at(p).isValueNode() ? user.at(p).asText() : user.at(p).toString());
        return String.join(" | ", values);
    }

    /** The checked state of each switch under the view, in order. */
    private static List<Boolean> switches(View v) {
        List<Boolean> out = new ArrayList<>();
        // Walks the tree depth first, so the order follows the rows from top to bottom.
        if (v instanceof Switch)
            out.add(((Switch) v).isChecked());
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(switches(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Taps the switch of the row that shows the name. */
    private static void flip(ViewGroup rows, String name) {
        // Only direct children are checked, each treated as one row, and a missing name fails the
        // test.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (textOf(rows.getChildAt(i)).startsWith(name)) {
                find(rows.getChildAt(i), Switch.class).performClick();
                idleFor(200);
                return;
            }
        fail("no row " + name);
    }

    private static <T> T find(View v, Class<T> type) {
        // Only visible views match. A hidden view of the type is skipped, but its children are
        // still searched.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Touches row from's drag handle, moves to row to and lets go there. */
    private static void dragByHandle(DragSortListView list, int from, int to) {
        // The coordinates are in the list's frame: the handle's place inside the row plus the
        // row's top.
        View handle = list.getChildAt(from).findViewById(R.id.channel_sorted);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = list.getChildAt(from).getTop() + handle.getTop() + handle.getHeight() / 2f;
        float y2 = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event, two moves and an up event 50 ms apart give the list a drag path from the
        // handle to the target row before the release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + y2) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y2, 0));
        idleFor(200);
    }
}
