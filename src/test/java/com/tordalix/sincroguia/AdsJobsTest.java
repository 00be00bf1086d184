/*
 * Starts the app as a user would and checks the ads for a user without the ad-free purchase. The
 * banner and its close button show, interstitial and footer events go to Flurry, and the purchase
 * offer dialog is counted in the SincroGuiaTV_Interstitial preference. Further tests drive the
 * offer's buttons: a purchase that fails, and one made after IabHelper grants "free_ad", which
 * hides the ads at once and on later starts.
 */
package com.tordalix.sincroguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.purchase.IabHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J23: ads for a non-premium user, the ad-free purchase, and a premium user. */
public class AdsJobsTest extends AppTestBase {

    /**
     * Ads, events and the offer dialog are checked only once the splash view has gone.
     */
    private static MainActivity waitForSplashGone(MainActivity main) {
        waitUntil(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE);
        return main;
    }

    @Test
    public void nonPremiumUserSeesBannerInterstitialAndStopAdvertisingDialog() {
        // Cleared so that only the events of this start are matched.
        FlurryAgent.SENT.clear();
        MainActivity main = waitForSplashGone(startApp());

        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.close).getVisibility());
        String sent = FlurryAgent.SENT.toString();
        for (String action : new String[]{"Load Interstitial", "View Interstitial", "Cierre Interstitial", "View Footer"})
            assertTrue(action, sent.contains("action=" + action));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.init_purchase), latestDialogMessage());
        // One start from empty preferences leaves the counter at 2 and stores no premium flag.
        assertEquals(2, prefs().getInt("SincroGuiaTV_Interstitial", 0));
        assertFalse(prefs().contains("SincroGuiaTV_Premium"));
    }

    @Test
    public void stopAdvertisingDialogStopsAfterTheThirdStart() {
        // With the counter preset to 3, this start still shows the offer and raises the counter to
        // 4.
        prefs().edit().putInt("SincroGuiaTV_Interstitial", 3).commit();
        waitForSplashGone(startApp());
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(third.isShowing());
        assertEquals(4, prefs().getInt("SincroGuiaTV_Interstitial", 0));

        waitForSplashGone(startApp());
        // The next start creates no newer dialog and leaves the counter at 4, so the offer is no
        // longer shown.
        assertSame(third, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, prefs().getInt("SincroGuiaTV_Interstitial", 0));
    }

    @Test
    public void buyingAdFreeFailsUnpaidAndNotNowCloses() {
        MainActivity main = waitForSplashGone(startApp());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(50);
        assertFalse(offer.isShowing());

        // The close button by the banner opens the offer again, as a new dialog.
        main.findViewById(R.id.close).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offer, again);
        // Buying with nothing granted ends in the error_gooleplay_3 message; the ads stay and no
        // premium flag is stored.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(main.getString(R.string.error_gooleplay_3), latestDialogMessage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.close).getVisibility());
        assertFalse(prefs().contains("SincroGuiaTV_Premium"));
    }

    @Test
    public void buyingAdFreeAfterTheGrantHidesTheAdsAtOnceAndAtTheNextStart() {
        MainActivity main = waitForSplashGone(startApp());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Marks the "free_ad" product as owned for the billing helper, so the next purchase
        // succeeds.
        IabHelper.grantForTest(RuntimeEnvironment.getApplication(), "free_ad");
        main.findViewById(R.id.close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(main.getString(R.string.success_premium), latestDialogMessage());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.close).getVisibility());

        // On this start the splash is already gone without waiting, and the ads stay hidden, with
        // the premium flag stored as the string "true".
        main = startApp();
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.close).getVisibility());
        assertEquals("true", prefs().getString("SincroGuiaTV_Premium", null));
    }
}
