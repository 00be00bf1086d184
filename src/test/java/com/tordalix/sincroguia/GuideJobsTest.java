package com.tordalix.sincroguia;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.tordalix.sincroguia.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuideJobsTest extends AppTestBase {

    private MainActivity loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SincroGuiaTV_Preferences", Context.MODE_PRIVATE).edit()
                .putString("SincroGuiaTV_Email", "test@tvguide.example").putString("SincroGuiaTV_Password", "test1234").commit();
        return startApp();
    }

    @Test
    public void explore() {
        MainActivity main = loggedIn();
        main.getSlidingMenu().toggle();
        idleFor(500);
        ListView list = main.findViewById(R.id.menu_listview);
        System.out.println("children " + list.getChildCount() + " count " + list.getCount());
        System.out.println("first " + list.getFirstVisiblePosition() + " headers " + list.getHeaderViewsCount() + " user " + com.tordalix.sincroguia.controller.UserSingleton.getInstance().getUser());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(i + ": " + textOf(list.getChildAt(i)).replace('\n', '|'));
        boolean r = list.performItemClick(list.getChildAt(3), 3, 3);
        System.out.println("clicked " + r);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        idleFor(3000);
        System.out.println(screenText(main));
        System.out.println(server.toString());
        idleFor(3000);
        System.out.println(screenText(main));
    }
}
