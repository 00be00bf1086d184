/*
 * Tests recording an event from its record icon. The app starts the PVR Login activity, and the
 * backend's reply decides what comes next: SelectPVR when the account has several PVRs, or
 * GrabarEnPVR directly, which records and finishes with a toast. Robolectric records started
 * intents instead of launching them, so next builds each target activity from its intent,
 * following the chain one step at a time in the order the app starts them. The backend's
 * recordings list shows what was actually recorded.
 */
package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.record.GrabarEnPVR;
import com.tordalix.sincroguia.record.Login;
import com.tordalix.sincroguia.record.SelectPVR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Recording an event on a PVR from its record icon, against the backend's PVR service. */
public class RecordJobsTest extends AppTestBase {

    /** Builds the activity started next, from the started intent. */
    private static <T extends Activity> T next(Class<T> type) {
        // Takes the intent the previous activity started, and the class check makes a wrong next
        // step fail at this point.
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras on to the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills the PVR login form, accepts it and waits for the reply. */
    private static void submit(Login login, String user, String password) {
        // The toast is cleared first, so the wait below reacts only to a toast from this attempt.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.b_accept).performClick();
        // On success Login finishes after starting the next activity. On failure it stays open and
        // shows an error toast.
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    private static void recorded(GrabarEnPVR rec) {
        // The rec_ok text separates a successful record from a finish caused by an error.
        waitUntil(rec::isFinishing);
        assertEquals(rec.getString(R.string.rec_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordOnTheOnlyPvrThenWithoutTheForm() {
        MainActivity main = startAppLoggedIn();
        // Clicks the first record icon found on the home screen.
        main.findViewById(R.id.item_record).performClick();
        Login login = next(Login.class);
        submit(login, "pvr1", "pvr1pass");
        recorded(next(GrabarEnPVR.class));
        // This account has a single PVR, so no selection screen appears and the recording goes to
        // that PVR's MAC.
        assertEquals("00:11:22:33:44:01", server.recordings().get(0).get("mac").asText());

        // The same event's card: the stored platform credentials skip the form.
        ListView list = main.findViewById(R.id.lists_listview);
        // Opens the card of the first list entry, the same event recorded above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> main.findViewById(R.id.card_record) != null && main.findViewById(R.id.card_record).isShown());
        main.findViewById(R.id.card_record).performClick();
        login = next(Login.class);
        // Login starts again but finishes without any submit.
        waitUntil(login::isFinishing);
        recorded(next(GrabarEnPVR.class));
        // The second recording at the server shows the shortcut path records too.
        assertEquals(2, server.recordings().size());
    }

    @Test
    public void severalPvrsAreListedAndTheChosenOneRecords() {
        MainActivity main = startAppLoggedIn();
        // Each screen is a child of the container, and its first child changes when another screen
        // opens.
        ViewGroup screens = main.findViewById(R.id.container);
        View home = screens.getChildAt(0);
        openMenuEntry(main, "Recomendados");
        // A lambda can only write to an array element, so row[0] carries the found record icon out
        // of the wait.
        View[] row = new View[1];
        waitUntil(() -> screens.getChildAt(0) != home && (row[0] = screens.getChildAt(0).findViewById(R.id.item_record)) != null);
        row[0].performClick();
        Login login = next(Login.class);
        submit(login, "pvr2", "pvr2pass");
        SelectPVR select = next(SelectPVR.class);
        ListView pvrs = select.getListView();
        // Both PVRs are listed, each as its name followed by its MAC.
        assertEquals("Salón\n00:11:22:33:44:02\nDormitorio\n00:11:22:33:44:03\n", textOf(pvrs));
        ImageView icon = pvrs.getChildAt(1).findViewById(R.id.pvr_image);
        // The second row's icon loads asynchronously, so the test waits for its drawable before
        // choosing that row.
        waitUntil(() -> icon.getDrawable() != null);
        // Choosing the second row must record on that PVR's MAC and not on the first one's.
        pvrs.performItemClick(pvrs.getChildAt(1), 1, 1);
        recorded(next(GrabarEnPVR.class));
        assertEquals("00:11:22:33:44:03", server.recordings().get(0).get("mac").asText());
    }

    @Test
    public void wrongUserAndNoPvrAreToldAndRecordNothing() {
        MainActivity main = startAppLoggedIn();
        main.findViewById(R.id.item_record).performClick();
        Login login = next(Login.class);
        // A wrong password gives the error_user toast, and an account without PVRs gives
        // error_nopvr. In both cases Login stays open and nothing is recorded.
        submit(login, "pvr1", "wrong");
        assertEquals(login.getString(R.string.error_user), ShadowToast.getTextOfLatestToast());
        submit(login, "pvr0", "pvr0pass");
        assertEquals(login.getString(R.string.error_nopvr), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(server.recordings().isEmpty());
    }

    @Test
    public void userWithoutPlatformIsToldToAddOne() {
        // This account has no platforms, so the record icon shows a dialog instead of starting
        // Login.
        MainActivity main = startAppLoggedIn("legal@tvguide.example", "legal1234");
        main.findViewById(R.id.item_record).performClick();
        assertEquals(main.getString(R.string.record_notplatforms), latestDialogMessage());
        assertEquals(null, nextStartedActivity());
    }
}
