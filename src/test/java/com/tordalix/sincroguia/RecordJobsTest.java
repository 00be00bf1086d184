package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.record.GrabarEnPVR;
import com.tordalix.sincroguia.record.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RecordJobsTest extends AppTestBase {

    private MainActivity loggedIn(String email, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SincroGuiaTV_Preferences", Context.MODE_PRIVATE).edit()
                .putString("SincroGuiaTV_Email", email).putString("SincroGuiaTV_Password", password).commit();
        return startApp();
    }

    /** Builds the activity of the intent that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void submit(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.b_accept).performClick();
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void recordOnOnePvr() {
        MainActivity main = loggedIn("test@tvguide.example", "test1234");
        main.findViewById(R.id.item_record).performClick();
        Login login = next(main, Login.class);
        submit(login, "pvr1", "pvr1pass");
        GrabarEnPVR rec = next(login, GrabarEnPVR.class);
        waitUntil(rec::isFinishing);
        System.out.println(ShadowToast.getTextOfLatestToast());
        System.out.println(server.recordings());
        ListView list = main.findViewById(R.id.lists_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> main.findViewById(R.id.card_record) != null && main.findViewById(R.id.card_record).isShown());
        main.findViewById(R.id.card_record).performClick();
        Intent i = shadowOf(main).peekNextStartedActivity();
        System.out.println(i.getExtras());
        login = next(main, Login.class);
        waitUntil(login::isFinishing);
        rec = next(login, GrabarEnPVR.class);
        waitUntil(rec::isFinishing);
        System.out.println(server.recordings());
        main.getSlidingMenu().toggle();
        idleFor(500);
        ListView menu = main.findViewById(R.id.menu_listview);
        menu.performItemClick(menu.getChildAt(5), 5, 5);
        idleFor(3000);
        System.out.println(screenText(main));
    }
}
