/*
 * Drives the app's login flows through Robolectric. Each test starts MainActivity, works the side
 * menu, the entry screen and the registration steps by clicking views, then checks the UI, the
 * user singleton, the stored preferences or the backend's records. Each flow calls openEntry
 * first: it opens the entry screen from the menu and dismisses its notice, so enter and the
 * registration presses find their fields. Network replies are awaited with waitUntil, and short
 * idleFor pauses let the menu and content refresh after the singleton changes. The Facebook token
 * on LoginButton is set through a static call, so it is cleared after every test.
 */
package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.activities.SplashScreenActivity;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.fragments.content.list.HighlightedFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** Jobs J1 and J3-J7: start-up login, log in with e-mail or Facebook, register, legal terms, log out. */
public class LoginJobsTest extends AppTestBase {

    @After
    public void forgetFacebookToken() {
        // The token is set statically, so a token left by the Facebook test would still be there
        // in the tests that run after it.
        LoginButton.setLoginToken(null);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds expected dialog texts from the same resources and format arguments the app uses, so
     * the tests follow the resource files instead of copies of their wording.
     */
    private static String string(int id, Object... args) {
        return app().getString(id, args);
    }

    /** Starts the app again in the same installation, as after closing it. */
    private MainActivity restart() throws Exception {
        // Resetting UserSingleton drops the in-memory login, so any login startApp then shows can
        // come only from what the installation stored.
        resetSingleton(UserSingleton.class);
        return startApp();
    }

    private static void assertLoggedInAs(MainActivity main, String name) {
        // Checks both the singleton flag and the name the side menu shows, so a login that updates
        // only one of them still fails.
        assertTrue(UserSingleton.getInstance().isLogged());
        assertEquals(name, ((TextView) main.findViewById(R.id.menuUser_name)).getText().toString());
    }

    private static AlertDialog dialog() {
        // The most recent AlertDialog, so callers must read it right after the action that opened
        // it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int id, MainActivity main) {
        main.findViewById(id).performClick();
        // The idle lets the work posted by the click run before the test reads the screen.
        idleFor(200);
    }

    private static void fill(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Logged out, the user taps the menu's settings button: the entry screen opens with its notice. */
    private static void openEntry(MainActivity main) {
        // The settings button sits in the sliding menu, so the menu is opened before the button is
        // pressed.
        main.getSlidingMenu().toggle();
        press(R.id.menuUser_configurationAction, main);
        // Logged out, the button first shows the register_alert notice, and its neutral button
        // leads on to the entry screen.
        assertEquals(string(R.string.register_alert), latestDialogMessage());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /**
     * Validation failures and server errors show up as dialogs, and success shows up as the
     * singleton turning logged in, so callers wait on one or the other.
     */
    private static void enter(MainActivity main, String email, String password) {
        fill(main, R.id.entry_email, email);
        fill(main, R.id.entry_password, password);
        press(R.id.entry_enterButton, main);
    }

    /** Whether the backend still knows the session the app keeps. */
    private static boolean sessionOpen() throws Exception {
        // Calls the backend's getUserData with the app's stored session cookie, so the answer
        // reflects the server's view of that session and not the app's.
        URLConnection c = new URL("https://tvguide.example/common/project/resources/executeFunction.php?className=api"
                + "&functionName=getUserData").openConnection();
        // The cookie value is the PHPSESSID the app keeps in its default shared preferences.
        c.setRequestProperty("Cookie", PreferenceManager.getDefaultSharedPreferences(app()).getString("PHPSESSID", ""));
        try (InputStream in = c.getInputStream()) {
            // This is a plain substring test on the JSON text, so any reply without that exact
            // pair, including an error reply, counts as a closed session.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true");
        }
    }

    @Test
    public void startUpLogsInTheStoredUser() {
        // The stored e-mail credentials alone must log the user in and put the account's name in
        // the menu, with no user action.
        assertLoggedInAs(startAppLoggedIn(), "Laura Martín");
    }

    @Test
    public void startUpWithStoredFacebookUserAndWithoutNetwork() {
        // Marks the stored user as a Facebook user and stores its token, which is the state a
        // previous Facebook login leaves behind.
        prefs().edit().putBoolean("SincroGuiaTV_Facebook", true).commit();
        app().getSharedPreferences("facebook_session", Context.MODE_PRIVATE).edit().putString("token", "fb-laura-token").commit();
        assertLoggedInAs(startApp(), "Laura Martín");
        assertTrue(UserSingleton.getInstance().getUser().isFacebook());

        // Without an active network, a new splash screen must report the connection error instead
        // of logging in.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(string(R.string.error_conexion), latestDialogMessage());
    }

    @Test
    public void logInWithEmail() {
        MainActivity main = startApp();
        openEntry(main);
        enter(main, "test@tvguide.example", "test1234");
        // The login reply arrives asynchronously, so the test waits for the flag and then idles so
        // the menu and content screen can refresh.
        waitUntil(() -> UserSingleton.getInstance().isLogged());
        idleFor(300);
        assertLoggedInAs(main, "Laura Martín");
        // After a login the content area shows the highlighted list.
        assertTrue(main.contentFrag instanceof HighlightedFragment);
        // The credentials are kept in plain preferences, and start-up login reads them from there.
        assertEquals("test@tvguide.example", prefs().getString("SincroGuiaTV_Email", null));
        assertEquals("test1234", prefs().getString("SincroGuiaTV_Password", null));
    }

    @Test
    public void entryScreenRefusesEmptyMalformedAndWrongCredentials() {
        MainActivity main = startApp();
        openEntry(main);
        // The first three cases fail locally, each with the required or wrong format message plus
        // the field's own label.
        enter(main, "", "test1234");
        assertEquals(string(R.string.error_validation_itemrequerired, string(R.string.login_text_email)), latestDialogMessage());
        enter(main, "test@", "test1234");
        assertEquals(string(R.string.error_validation_itemwrong, string(R.string.login_text_email)), latestDialogMessage());
        enter(main, "test@tvguide.example", "");
        assertEquals(string(R.string.error_validation_itemrequerired, string(R.string.login_text_password)), latestDialogMessage());
        // A wrong password reaches the server, and the app shows the server's own message word for
        // word, so the test waits for that exact text.
        enter(main, "test@tvguide.example", "wrong");
        waitUntil(() -> "Usuario o contraseña incorrectos".equals(latestDialogMessage()));
        assertFalse(UserSingleton.getInstance().isLogged());
        // The server's error dialog is dismissed before the next attempt.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The backend fails for this account, so the app shows its generic server-error text and
        // stays logged out, yet the user object keeps the typed e-mail.
        enter(main, "broken@tvguide.example", "broken1234");
        waitUntil(() -> string(R.string.error_conexion_server).equals(latestDialogMessage()));
        assertFalse(UserSingleton.getInstance().isLogged());
        assertEquals("broken@tvguide.example", UserSingleton.getInstance().getUser().getEmail());
    }

    @Test
    public void logInWithFacebook() {
        MainActivity main = startApp();
        openEntry(main);
        // With this token the app does not log in but opens the registration step with the zipcode
        // field, taking the full name from the Facebook profile.
        LoginButton.setLoginToken("fb-test-token");
        press(R.id.entry_enterFbButton, main);
        waitUntil(() -> main.findViewById(R.id.register_zipcode) != null);
        assertEquals("Carmen Vega", UserSingleton.getInstance().getUser().getFullName());
        // Back returns to the entry screen, so the Facebook button can be pressed again.
        press(R.id.register_backButton, main);

        // The token of an existing account logs in directly and records in the preferences that
        // the stored login is a Facebook one.
        LoginButton.setLoginToken("fb-laura-token");
        press(R.id.entry_enterFbButton, main);
        waitUntil(() -> UserSingleton.getInstance().isLogged());
        idleFor(300);
        assertLoggedInAs(main, "Laura Martín");
        assertTrue(prefs().getBoolean("SincroGuiaTV_Facebook", false));
    }

    /** Starts the app and fills registration step 1 as Ana Ruiz with password ana+12&45. */
    private MainActivity startRegistration(String email, String repeatPassword) {
        MainActivity main = startApp();
        openEntry(main);
        press(R.id.entry_registerButton, main);
        fill(main, R.id.register_name, "Ana");
        fill(main, R.id.register_lastname, "Ruiz");
        fill(main, R.id.register_email, email);
        fill(main, R.id.register_password, "ana+12&45");
        fill(main, R.id.register_repeatpassword, repeatPassword);
        return main;
    }

    @Test
    public void registerInThreeSteps() throws Exception {
        // Step 1 passes, so step 2 opens and its country spinner is filled from the server; a
        // count of 3 shows that list has arrived.
        MainActivity main = startRegistration("ana@tvguide.example", "ana+12&45");
        press(R.id.register_enterButton, main);
        waitUntil(() -> main.findViewById(R.id.register_country) != null
                && ((Spinner) main.findViewById(R.id.register_country)).getCount() == 3);
        fill(main, R.id.register_zipcode, "28002");
        // Step 3 fills the platform layout from the server, so the test waits until that layout
        // has children.
        press(R.id.register_continueButton, main);
        waitUntil(() -> main.findViewById(R.id.plataform_layout) != null
                && ((ViewGroup) main.findViewById(R.id.plataform_layout)).getChildCount() > 0);
        ((CheckBox) main.findViewById(R.id.checkBox_legal)).setChecked(true);
        // Acceptance needs the legal checkbox, which is ticked directly on the line above.
        press(R.id.register_acceptButton, main);
        waitUntil(() -> string(R.string.success_register).equals(latestDialogMessage()));
        idleFor(300);
        assertLoggedInAs(main, "Ana Ruiz");
        // The test ticks no platform itself, so the stored "1" comes from the selection step 3
        // already had.
        assertEquals("1", server.user("ana@tvguide.example").path("platforms").asText());
        assertEquals("ana+12&45", server.user("ana@tvguide.example").path("password").asText());
        // A restart with a fresh singleton still logs the new user in, which shows that
        // registration left stored credentials behind.
        assertLoggedInAs(restart(), "Ana Ruiz");
    }

    @Test
    public void registrationStepOneRefusesTakenEmailAndDifferentPasswords() {
        // The repeat password differs, so step 1 fails locally. After the fix, the taken e-mail is
        // refused by the server instead.
        MainActivity main = startRegistration("test@tvguide.example", "ana12346");
        press(R.id.register_enterButton, main);
        assertEquals(string(R.string.error_validation_passwordrepeatwrong), latestDialogMessage());
        fill(main, R.id.register_repeatpassword, "ana+12&45");
        press(R.id.register_enterButton, main);
        waitUntil(() -> "Ya existe una cuenta con ese e-mail".equals(latestDialogMessage()));
        // The zipcode field never appeared, so step 2 was not reached.
        assertNull(main.findViewById(R.id.register_zipcode));
    }

    @Test
    public void acceptChangedLegalTermsAfterEmailLogin() throws Exception {
        MainActivity main = startApp();
        openEntry(main);
        // For this account the login reply leads to the legal-change dialog before the menu shows
        // the user.
        enter(main, "legal@tvguide.example", "legal1234");
        waitUntil(() -> string(R.string.legal_change).equals(latestDialogMessage()));
        AlertDialog legal = dialog();
        // Accepting with the box unticked leaves the dialog open.
        legal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(legal.isShowing());
        ((CheckBox) legal.findViewById(R.id.dialog_legalcheckBox)).setChecked(true);
        // With the box ticked, accept closes the dialog and sends the acceptance, and the server
        // then records version 3.
        legal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(legal.isShowing());
        waitUntil(() -> "3".equals(server.user("legal@tvguide.example").path("lastLegalAccepted").asText()));
        // The login completes only after the acceptance reply, so the test idles longer before
        // checking the menu.
        idleFor(500);
        assertLoggedInAs(main, "Pablo Serrano");
    }

    @Test
    public void logOut() throws Exception {
        MainActivity main = startAppLoggedIn();
        main.getSlidingMenu().toggle();
        press(R.id.menuUser_configurationAction, main);
        // The settings list is filled asynchronously, so the wait also needs its adapter.
        waitUntil(() -> main.findViewById(R.id.conf_listview) != null
                && ((ListView) main.findViewById(R.id.conf_listview)).getAdapter() != null);
        // The session must be live before logging out, otherwise the later false would prove
        // nothing.
        assertTrue(sessionOpen());
        ((ListView) main.findViewById(R.id.conf_listview)).performItemClick(null, 6, 6);
        // Row 6 clicked above is the last of the seven settings rows, the logout row, and the
        // success dialog marks that its reply was handled.
        waitUntil(() -> string(R.string.success_logout).equals(latestDialogMessage()));
        assertFalse(sessionOpen());
        assertFalse(UserSingleton.getInstance().isLogged());
        assertEquals("", ((TextView) main.findViewById(R.id.menuUser_name)).getText().toString());
        assertTrue(main.contentFrag instanceof HighlightedFragment);
        // Logout removes the stored e-mail, so a restart with a fresh singleton finds nothing to
        // log in with.
        assertFalse(prefs().contains("SincroGuiaTV_Email"));
        restart();
        assertFalse(UserSingleton.getInstance().isLogged());
    }
}
