/*
 * Hosts the app's main screen, with a header slot and a content slot whose fragments are swapped
 * by the many add...Fragment methods, and the ad and in-app billing logic that decides whether ads
 * are shown. Every screen change goes through addNewFragment: top-level sections replace the
 * current fragments without history, while detail, settings and login screens are stacked on the
 * back stack. At startup the billing helper is set up asynchronously, and each setup outcome, each
 * inventory query and each successful ad-free purchase ends in loadAdvertising. That method either
 * hides ads for a premium user or loads an interstitial and a footer banner. contentFrag,
 * headerFrag, bannerView and the premium flag on userSgl are the state these paths share.
 */
package com.tordalix.sincroguia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.fragments.content.card.FichaTabFragment;
import com.tordalix.sincroguia.fragments.content.channelcheck.CheckInTVFragment;
import com.tordalix.sincroguia.fragments.content.configuration.ConfigurationFragment;
import com.tordalix.sincroguia.fragments.content.configuration.PlatformsConfFragment;
import com.tordalix.sincroguia.fragments.content.configuration.ZipCodeConfFragment;
import com.tordalix.sincroguia.fragments.content.configuration.myaccount.ChangePasswordFragment;
import com.tordalix.sincroguia.fragments.content.configuration.myaccount.MyAccountFragment;
import com.tordalix.sincroguia.fragments.content.configuration.myaccount.OptionalDataFragment;
import com.tordalix.sincroguia.fragments.content.configuration.myaccount.UserDataFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.NewsFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.NicknameFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.NotifyFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.ProfileFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.channels.ChannelsConfFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.neo.BirthdateFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.neo.GenderFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.neo.NeoFragment;
import com.tordalix.sincroguia.fragments.content.configuration.profile.neo.ViewersFragment;
import com.tordalix.sincroguia.fragments.content.guide.GuideFragment;
import com.tordalix.sincroguia.fragments.content.guide.ListFilteredFragment;
import com.tordalix.sincroguia.fragments.content.list.AllGenreListFragment;
import com.tordalix.sincroguia.fragments.content.list.CategoryListadoFragment;
import com.tordalix.sincroguia.fragments.content.list.FavoriteListFragment;
import com.tordalix.sincroguia.fragments.content.list.GenreListadoFragment;
import com.tordalix.sincroguia.fragments.content.list.HighlightedFragment;
import com.tordalix.sincroguia.fragments.content.list.RecomendedListFragment;
import com.tordalix.sincroguia.fragments.content.list.SearchFragment;
import com.tordalix.sincroguia.fragments.content.list.TopRatedListFragment;
import com.tordalix.sincroguia.fragments.content.nownext.NowNextByChannelFragment;
import com.tordalix.sincroguia.fragments.content.nownext.NowNextFragment;
import com.tordalix.sincroguia.fragments.content.webview.WebViewFragment;
import com.tordalix.sincroguia.fragments.header.HeaderFragment;
import com.tordalix.sincroguia.fragments.login.EntryFragment;
import com.tordalix.sincroguia.fragments.login.RegisterStep1Fragment;
import com.tordalix.sincroguia.fragments.login.RegisterStep2Fragment;
import com.tordalix.sincroguia.fragments.login.RegisterStep3Fragment;
import com.tordalix.sincroguia.model.Genre;
import com.tordalix.sincroguia.model.MenuItem;
import com.tordalix.sincroguia.purchase.IabException;
import com.tordalix.sincroguia.purchase.IabHelper;
import com.tordalix.sincroguia.purchase.IabResult;
import com.tordalix.sincroguia.purchase.Inventory;
import com.tordalix.sincroguia.purchase.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen host that also owns the ad and billing lifecycle; menuFrag and userSgl are used here as
 * inherited members.
 */
public class MainActivity extends BaseActivity {


    // SKU of the ad-free subscription
    private static final String SKU_FREEAD = "free_ad";

    // Request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;

    /**
     * Log tag used for every billing and inventory error logged here.
     */
    private static String TAG = "MainActivity";

    /**
     * Full-screen splash view; it stays visible for a non-premium user until the interstitial is
     * closed or fails to load, and is hidden at once for a premium user.
     */
    public View splash;
    /**
     * Footer banner; it stays null until loadAdvertising looks it up, so createBanner does nothing
     * before billing has settled.
     */
    private PublisherAdView bannerView;
    /**
     * Close button on the footer; it opens the offer to stop advertising and is hidden for premium
     * users.
     */
    private ImageView close;
    private ProgressBar progress;
    private View progressBackground;

    /**
     * Fragment shown in the content slot; each add method reassigns it before calling
     * addNewFragment, which reads it.
     */
    public Fragment contentFrag;
    /**
     * Header fragment for the current screen; it is also used to trigger zoomAnimation after ads
     * or dialogs close.
     */
    public HeaderFragment headerFrag;

    /**
     * Interstitial ad, created anew on each loadAdvertising call for a non-premium user.
     */
    private PublisherInterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide the splash, close, adView, progress, container and header views
        // looked up below.
        setContentView(R.layout.activity_container);

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        // The close listener is registered before billing is set up, so the user can tap it while
        // the purchase helper may still be unavailable.
        splash = findViewById(R.id.splash);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the footer close tap before showing the purchase offer.
                SGAnalytics.trackEvent(getApplicationContext(), "Publicidad", "Cierre Footer", "2.6.3");
                openDialogStopAdvertising();
            }
        });

        // If constructing or starting the helper throws, mHelper is left null so later purchase
        // and result handling skip billing, and ads load as for a normal user.
        try {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            // Create the helper, passing it our context and the public key to verify signatures with
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                // Runs when asynchronous setup completes; each branch ends in loadAdvertising,
                // either directly or through checkUserPremium.
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        // Without billing the premium state cannot be checked, so ads are loaded
                        // using whatever premium flag userSgl already holds.
                        loadAdvertising();
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        loadAdvertising();
                        return;
                    }

                    // Setup succeeded, so the owned subscriptions are queried before deciding on
                    // ads.
                    checkUserPremium();
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Error init iabhelper");
            mHelper = null;
            loadAdvertising();
        }

        // progress and progressBackground are looked up together; setProgressVisibility only
        // null-checks progress and relies on both being set here.
        progress = (ProgressBar) findViewById(R.id.progressbar);
        progressBackground = findViewById(R.id.progressbar_background);

        // The first screen is added directly rather than through addNewFragment, so no banner
        // request or keyboard hiding happens at startup.
        contentFrag = new HighlightedFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_home), true, true);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.container, contentFrag);
        trans.add(R.id.header, headerFrag);
        trans.commit();
    }

    /**
     * Shows contentFrag and headerFrag. When added is true the content is stacked over the current
     * one and the change is recorded on the back stack, so one back press reverts both content and
     * header. When false, both slots are replaced with no history, which suits top-level sections.
     * For example, addFichaFragment passes true, so back returns to the list the user came from,
     * while addHomeFragment passes false.
     */
    private void addNewFragment(boolean added) {
        // Each screen change asks for a fresh footer banner; for premium users, or before
        // loadAdvertising has bound bannerView, this does nothing.
        createBanner();
        hideSoftKeyboard();

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        if (added) {
            trans.add(R.id.container, contentFrag);
            // addToBackStack is called twice in this branch; both calls mark the same transaction,
            // which is still recorded as a single back-stack entry.
            trans.addToBackStack(null);

            if (headerFrag != null) {
                trans.replace(R.id.header, headerFrag);
                trans.addToBackStack(null);
            }

        } else {

            trans.replace(R.id.container, contentFrag);

            if (headerFrag != null) {
                trans.replace(R.id.header, headerFrag);
            }
        }

        trans.commit();
    }

    /**
     * Entry point after the login decision: it resets the menu selection, stores or clears the
     * user according to logged, and then shows home.
     */
    public void addFirstFragment(boolean logged) {
        menuFrag.setInitSelected();

        if (logged) {
            userSgl.setLogged(true);
            // Only the logged-in path persists the user; the logged-out path clears the user
            // object instead.
            saveUserInPreferences();
            menuFrag.showUserInfo();

        } else {
            userSgl.setLogged(false);
            userSgl.setUser(null);
            menuFrag.hideUserInfo();
        }

        addHomeFragment();
    }

    /**
     * Top-level sections such as this one mark their menu item as selected, use the short header
     * form without a back label, and replace rather than stack.
     */
    public void addHomeFragment() {
        menuFrag.setSelected(MenuItem.ID_HOME);
        contentFrag = new HighlightedFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_home), true, true);
        addNewFragment(false);
    }

    public void addDestacadosFragment() {
        menuFrag.setSelected(MenuItem.ID_HIGHLITHED);
        contentFrag = new HighlightedFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_distinguished), true, true);
        addNewFragment(false);
    }

    /**
     * Search replaces the current screen without marking any menu item.
     */
    public void addSearchFragment(String textToSearch) {
        contentFrag = new SearchFragment(textToSearch);
        headerFrag = new HeaderFragment(getString(R.string.section_search), true, true);
        addNewFragment(false);
    }

    public void addCategoryListadoFragment(String type, String headerTitle) {
        contentFrag = new CategoryListadoFragment(type);
        headerFrag = new HeaderFragment(headerTitle, true, true);
        addNewFragment(false);
    }

    public void addAllGenreListFragment() {
        contentFrag = new AllGenreListFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_moregenre), true, true, R.color.card_divider);
        addNewFragment(false);
    }

    /**
     * theGenre and its id must be non-null, because the id is converted with toString before the
     * fragment is built.
     */
    public void addGenreListadoFragment(Genre theGenre) {
        contentFrag = new GenreListadoFragment(theGenre.getId().toString());
        headerFrag = new HeaderFragment(theGenre.getName(), true, false, true, getString(R.string.header_back), R.color.card_divider);
        addNewFragment(true);
    }

    public void addFavoriteListFragment() {
        menuFrag.setSelected(MenuItem.ID_FAVORITED);
        contentFrag = new FavoriteListFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_favorited), true, true);
        addNewFragment(false);
    }

    public void addRecomendedListFragment() {
        menuFrag.setSelected(MenuItem.ID_RECOMMENDED);
        contentFrag = new RecomendedListFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_recommended), true, true);
        addNewFragment(false);
    }

    public void addTopRatedListFragment() {
        contentFrag = new TopRatedListFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_moreAppreciated), true, true);
        addNewFragment(false);
    }

    /**
     * Detail screens use the header form with a back label and are stacked, so they can be left
     * with back navigation.
     */
    public void addFichaFragment(Integer idProgram) {
        contentFrag = new FichaTabFragment(false, idProgram);
        headerFrag = new HeaderFragment(getString(R.string.section_card), true, false, true, getString(R.string.header_back), R.color.card_actionsbackground);
        addNewFragment(true);
    }

    /**
     * Same card screen as addFichaFragment, but the boolean tells FichaTabFragment that the id
     * belongs to a channel rather than a program.
     */
    public void addFichaByChannelFragment(Integer idChannel) {
        contentFrag = new FichaTabFragment(true, idChannel);
        headerFrag = new HeaderFragment(getString(R.string.section_card), true, false, true, getString(R.string.header_back), R.color.card_actionsbackground);
        addNewFragment(true);
    }

    public void addCheckInTVFragment() {
        contentFrag = new CheckInTVFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_channelCheckIn), false, false, true, getString(R.string.header_back), R.color.card_actionsbackground);
        addNewFragment(true);
    }

    /**
     * Uses a different header form from addCheckInTVFragment without a back label, for when
     * check-in is opened from the menu, but is still stacked.
     */
    public void addMenuCheckInTVFragment() {
        contentFrag = new CheckInTVFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_channelCheckIn), false, true, R.color.card_actionsbackground);
        addNewFragment(true);
    }

    public void addNowNextFragment() {
        menuFrag.setSelected(MenuItem.ID_NOWNEXT);
        contentFrag = new NowNextFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_nowNext), true, true, R.color.card_divider);
        addNewFragment(false);
    }

    /**
     * The channel name passed in becomes the header title.
     */
    public void addNowNextByChannelFragment(String idChannel, String channelName) {
        contentFrag = new NowNextByChannelFragment(idChannel);
        headerFrag = new HeaderFragment(channelName, true, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addGuideFragment() {
        menuFrag.setSelected(MenuItem.ID_GUIDE);
        contentFrag = new GuideFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_guide), true, true, R.color.guide_headerbackground);
        addNewFragment(false);
    }

    /**
     * The three arguments are passed straight to the fragment; the header always shows the guide
     * section title.
     */
    public void addListFilteredFragment(String weekDay, String categoryTitle, String channelId) {
        contentFrag = new ListFilteredFragment(weekDay, categoryTitle, channelId);
        headerFrag = new HeaderFragment(getString(R.string.section_guide), false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addConfigurationFragment() {

        contentFrag = new ConfigurationFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_configuration), false, false, true, getString(R.string.header_back), R.color.card_divider);
        addNewFragment(true);
    }

    /**
     * The settings screens from here down take their header title from the caller, such as
     * zipCookie here, and are stacked with a back label.
     */
    public void addZipCodeFragment(String zipCookie) {
        contentFrag = new ZipCodeConfFragment();
        headerFrag = new HeaderFragment(zipCookie, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addPlatformsFragment(String platforms) {
        contentFrag = new PlatformsConfFragment();
        headerFrag = new HeaderFragment(platforms, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addMyAccountFragment(String myAccount) {
        contentFrag = new MyAccountFragment();
        headerFrag = new HeaderFragment(myAccount, false, false, true, getString(R.string.header_back), R.color.card_divider);
        addNewFragment(true);
    }

    public void addUserDataFragment(String userData) {
        contentFrag = new UserDataFragment();
        headerFrag = new HeaderFragment(userData, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addChangePasswordFragment(String changePassword) {
        contentFrag = new ChangePasswordFragment();
        headerFrag = new HeaderFragment(changePassword, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addOptionalDataFragment(String optionalData) {
        contentFrag = new OptionalDataFragment();
        headerFrag = new HeaderFragment(optionalData, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addProfileFragment(String profileConfig) {
        contentFrag = new ProfileFragment();
        headerFrag = new HeaderFragment(profileConfig, false, false, true, getString(R.string.header_back), R.color.card_divider);
        addNewFragment(true);
    }

    public void addNicknameFragment(String nickname) {
        contentFrag = new NicknameFragment();
        headerFrag = new HeaderFragment(nickname, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addChannelsFragment(String channels) {
        contentFrag = new ChannelsConfFragment();
        headerFrag = new HeaderFragment(channels, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addNewsFragment(String news) {
        contentFrag = new NewsFragment();
        headerFrag = new HeaderFragment(news, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addNotifyFragment(String notification) {
        contentFrag = new NotifyFragment();
        headerFrag = new HeaderFragment(notification, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addNeoFragment(String neo) {
        contentFrag = new NeoFragment();
        headerFrag = new HeaderFragment(neo, false, false, true, getString(R.string.header_back), R.color.card_divider);
        addNewFragment(true);
    }

    public void addSexFragment(String sex) {
        contentFrag = new GenderFragment();
        headerFrag = new HeaderFragment(sex, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addBornDateFragment(String bornDate) {
        contentFrag = new BirthdateFragment();
        headerFrag = new HeaderFragment(bornDate, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    public void addViewersFragment(String viewers) {
        contentFrag = new ViewersFragment();
        headerFrag = new HeaderFragment(viewers, false, false, true, getString(R.string.header_back));
        addNewFragment(true);
    }

    /**
     * The login header is built with no back label, and the screen is still stacked on the back
     * stack.
     */
    public void addLoginFragment() {
        contentFrag = new EntryFragment();
        headerFrag = new HeaderFragment(getString(R.string.section_welcome), false, false, false, null, R.color.card_divider);
        addNewFragment(true);
    }

    /**
     * Registration steps use the single-title header form and are stacked, so back moves to the
     * previous step.
     */
    public void addRegisterStep1Fragment() {
        contentFrag = new RegisterStep1Fragment();
        headerFrag = new HeaderFragment(getString(R.string.section_welcome));
        addNewFragment(true);
    }

    public void addRegisterStep2Fragment() {
        contentFrag = new RegisterStep2Fragment();
        headerFrag = new HeaderFragment(getString(R.string.register_zipcode));
        addNewFragment(true);
    }

    public void addRegisterStep3Fragment() {
        contentFrag = new RegisterStep3Fragment();
        headerFrag = new HeaderFragment(getString(R.string.section_configuration));
        addNewFragment(true);
    }

    /**
     * The web screen gets an empty header title and a back label.
     */
    public void addWebViewFragment(String url) {
        contentFrag = new WebViewFragment(url);
        headerFrag = new HeaderFragment("", false, false, true, getString(R.string.header_back), R.color.card_divider);
        addNewFragment(true);
    }

    /**
     * Before onCreate has looked up the views, progress is null and calls have no effect.
     */
    public void setProgressVisibility(boolean visible) {
        if (visible) {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
                progressBackground.setVisibility(View.VISIBLE);
            }

        } else {
            if (progress != null) {
                progress.setVisibility(View.GONE);
                progressBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers the ad-free purchase. Buy starts the billing flow and then closes the dialog; Not now
     * closes it and plays the header zoom animation. It is reached from the footer close button
     * and after an interstitial closes.
     */
    public void openDialogStopAdvertising() {

        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setMessage(getString(R.string.init_purchase)).setCancelable(true).setPositiveButton(R.string.action_buy,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int id) {
                // Does nothing if billing failed to initialise, so in that case the dialog just
                // closes.
                onUpgradeAppButtonClicked();
                dialog.cancel();
            }
        }).setNegativeButton(R.string.action_notnow,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (headerFrag != null) {
                            headerFrag.zoomAnimation();
                        }
                    }
                });

        final AlertDialog alertDialog= alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Ends every billing outcome. For a premium user it saves the premium preference, hides the
     * banner and close button and removes the splash. Otherwise it clears that preference and
     * loads both an interstitial and a banner. It reads userSgl.isPremium, so it must run after
     * the flag is set, as checkUserPremium and the purchase listener do.
     */
    private void loadAdvertising() {
        // The banner view is bound only here, which is why earlier createBanner calls from
        // navigation are skipped.
        bannerView = (PublisherAdView) findViewById(R.id.adView);

        // Premium User
        if (userSgl.isPremium()) {
            savePremiumPreferences();
            hideAdvertising();

            if (headerFrag != null) {
                headerFrag.zoomAnimation();
            }

            // Premium users never get an interstitial, so the splash is dismissed here instead of
            // in the interstitial callbacks.
            splash.setVisibility(View.GONE);
            close.setVisibility(View.GONE);

            // Normal User
        } else {
            removePremiumPreferencies();
            close.setVisibility(View.VISIBLE);

            // For a normal user the splash stays up until the interstitial listener below hides
            // it.
            createIntersticial();
            createBanner();
        }
    }

    /**
     * Requests a new footer ad on every call while the user is not premium, and attaches a fresh
     * listener that records when an ad is actually loaded.
     */
    public void createBanner() {
        // The banner view is only looked up once billing setup has finished
        if (!userSgl.isPremium() && bannerView != null) {
            SGAnalytics.trackEvent(getApplicationContext(), "Publicidad", "Load Footer", "4.6.3");

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            bannerView.loadAd(adRequest);

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    SGAnalytics.trackEvent(getApplicationContext(), "Publicidad", "View Footer", "6.6.3");
                }
            });
        }
    }

    /**
     * Builds a new interstitial and shows it as soon as it loads. On close it may offer the
     * purchase dialog, and on close or load failure it hides the splash and plays the header zoom,
     * so the splash never waits past either outcome.
     */
    private void createIntersticial() {
        SGAnalytics.trackEvent(getApplicationContext(), "Publicidad", "Load Interstitial", "3.6.3");

        interstitial = new PublisherInterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Guards against the ad not being ready when the load callback fires before
                // calling show.
                if (interstitial != null && interstitial.isLoaded()) {
                    SGAnalytics.trackEvent(getApplicationContext(), "Publicidad", "View Interstitial", "5.6.3");
                    interstitial.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                SGAnalytics.trackEvent(getApplicationContext(), "Publicidad", "Cierre Interstitial", "1.6.3");

                // The purchase offer after an interstitial is shown only while userSgl allows it,
                // and each time it is shown the stored count goes up by one. For example, a stored
                // count of 2 is saved as 3.
                if (userSgl.isShowInterstitialDialog()) {
                    openDialogStopAdvertising();
                    saveInterstitialPreferences(userSgl.getNumSeenInterstitialDialog() + 1);
                }

                splash.setVisibility(View.GONE);
                if (headerFrag != null) {
                    headerFrag.zoomAnimation();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load still dismisses the splash, so the user is not left on it when no
                // interstitial arrives.
                super.onAdFailedToLoad(errorCode);
                splash.setVisibility(View.GONE);
                if (headerFrag != null) {
                    headerFrag.zoomAnimation();
                }
            }
        });
    }

    /**
     * Only hides the banner; a banner already loaded is not destroyed here.
     */
    private void hideAdvertising() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the subscription purchase for SKU_FREEAD with item type subs; the outcome arrives in
     * mPurchaseFinishedListener through onActivityResult.
     */
    public void onUpgradeAppButtonClicked() {
        // Billing is unavailable if the helper failed to initialise
        if (mHelper == null) return;

        String payload = "test_sincroguia";
        mHelper.launchPurchaseFlow(MainActivity.this, SKU_FREEAD, "subs",
                RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                // On failure it looks for a string resource named after the billing response code
                // and shows it if one exists. On success for the ad-free SKU it marks the user
                // premium and reruns loadAdvertising, which hides the ads.
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    if (result.isFailure()) {
                        Log.e(TAG, "Error purchasing: " + result);

                        // Show the localized message for the billing response code, if there is one
                        String errorCode = "error_gooleplay_" + result.getResponse();
                        // getIdentifier returns 0 when no such resource exists. For example,
                        // response 1 gives the name error_gooleplay_1, and if that string is
                        // absent, no alert appears.
                        int idRes = getResources().getIdentifier(errorCode,
                                "string", getPackageName());

                        if (idRes > 0) {
                            alert(getString(idRes));
                        }

                    } else if (purchase.getSku().equals(SKU_FREEAD)) {
                        alert(getString(R.string.success_premium));
                        userSgl.setPremium(true);
                        // Reloading advertising with the flag now true takes the premium branch,
                        // which hides the banner and close button.
                        loadAdvertising();
                    }
                }
            };

    // Query the inventory to know whether the user owns the ad-free subscription
    private void checkUserPremium() {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(SKU_FREEAD);

        try {
            // A blocking query that also asks for details of the listed SKU; it must follow
            // successful setup, which is the only place it is called from.
            Inventory inventory = mHelper.queryInventory(true, additionalSkuList);

            // Check for No Publi purchase.
            Purchase noPubliPurchase = inventory.getPurchase(SKU_FREEAD);
            // Premium is granted only when a purchase record for the SKU exists; otherwise the
            // flag is cleared, so a lapsed subscription brings ads back.
            if (noPubliPurchase != null) {
                userSgl.setPremium(inventory.hasPurchase(SKU_FREEAD));

            } else {
                userSgl.setPremium(false);
            }

            loadAdvertising();

        } catch (IabException ex) {
            Log.e(TAG, "Failed to query inventory: " + ex.getMessage());
            // On query failure the premium flag keeps whatever value it had before, and ads are
            // decided from that.
            loadAdvertising();
        }

    }

    /**
     * Shows a message with a single neutral button that just dismisses it; it is used for purchase
     * errors and the success notice.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(getString(R.string.app_name));
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.action_accept), null);
        bld.create().show();
    }


    /**
     * The banner exists only after loadAdvertising, so pause, resume and destroy are skipped until
     * then.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }

        // Setting mHelper to null after disposal is what the null checks in the setup and purchase
        // callbacks rely on to stop late callbacks.
        if (mHelper != null) {
            mHelper.dispose();
        }

        mHelper = null;
    }

    /**
     * Starts the session on each start, paired with the end in onStop, for both analytics
     * libraries.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
