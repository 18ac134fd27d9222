/*
 * Checks the main screen's shell through Robolectric: drawer and launch-action navigation, saving
 * the section across pause, service unbinding, theme choice, song requests, external links,
 * network recovery, ads and the back-press flow. Before each test the music service is bound and
 * storage read permission is granted. Time-based behaviour is driven by advancing the main looper
 * clock by fixed amounts rather than idling it outright. Each launch builds a new MainActivity, so
 * statics such as AppUtils.accentColor and ApplicationPlayer.userId are what carry state from one
 * launch to the next.
 */
package com.teltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.teltezo.activities.MainActivity;
import com.teltezo.fragments.AllAlbumsFragment;
import com.teltezo.fragments.AllRadiosFragment;
import com.teltezo.fragments.AllSingersFragment;
import com.teltezo.fragments.DownloadFragment;
import com.teltezo.fragments.HomeFragment;
import com.teltezo.fragments.NewAlbumsFragment;
import com.teltezo.fragments.PlaylistFragment;
import com.teltezo.fragments.RequestSongFragment;
import com.teltezo.fragments.SettingsFragment;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.CustomTypefaceSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void bindService() {
        AppHost.bindMusicService();
        // The permission is granted before any activity is built, so MainActivity starts with
        // storage read access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static MainActivity launch(String action) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
        // Advancing 800 ms runs delayed posts from startup, so the first fragment is in place.
        idle(800);
        return main;
    }

    private static void idle(long millis) {
        // Unlike a plain idle, this moves the looper clock forward, which runs delayed tasks due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The frames a device would draw while a drawer or panel slides. */
    private static void settle(View view) {
        // Each frame advances 500 ms and calls computeScroll so the scroller moves the drawer or
        // panel. The final idle(0) runs anything the last frame posted.
        for (int frame = 0; frame < 3; frame++) {
            idle(500);
            view.computeScroll();
        }
        idle(0);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void tapDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle(400);
    }

    @Test
    public void drawerItemsAndLaunchActionsOpenTheirSections() {
        MainActivity main = launch(null);
        assertTrue(shown(main) instanceof HomeFragment);
        Spanned title = (Spanned) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_radio).getTitle();
        TextPaint paint = new TextPaint();
        // The drawer item titles carry a CustomTypefaceSpan that applies the activity's typeface
        // when drawn.
        title.getSpans(0, title.length(), CustomTypefaceSpan.class)[0].updateDrawState(paint);
        assertEquals(main.typeface, paint.getTypeface());
        int[] items = {R.id.nav_newalbums, R.id.nav_newsinger, R.id.nav_production, R.id.nav_playlists,
                R.id.nav_radio, R.id.nav_download, R.id.nav_requestsong, R.id.nav_setting, R.id.nav_library};
        String[] actions = {"navigate_new_albums", "navigate_all_singer", "navigate_all_production",
                "navigate_all_playlist", "navigate_all_radio", "navigate_all_download", "navigate_all_request",
                "navigate_all_setting", "navigate_library"};
        Class<?>[] sections = {NewAlbumsFragment.class, AllSingersFragment.class, AllAlbumsFragment.class,
                PlaylistFragment.class, AllRadiosFragment.class, DownloadFragment.class, RequestSongFragment.class,
                SettingsFragment.class, HomeFragment.class};
        // The three arrays are matched by index: each drawer item and its launch action must show
        // the same section.
        for (int i = 0; i < items.length; i++) {
            tapDrawerItem(main, items[i]);
            assertEquals(sections[i], shown(main).getClass());
            assertEquals(sections[i], shown(launch(actions[i])).getClass());
        }
        // "navigate_all_song" is the home (all songs) type, not the singers section
        assertEquals(HomeFragment.class, shown(launch("navigate_all_song")).getClass());
        // a launch action's section lies over the home, which the library item brings back
        MainActivity radio = launch("navigate_all_radio");
        tapDrawerItem(radio, R.id.nav_library);
        assertEquals(HomeFragment.class, shown(radio).getClass());
        tapDrawerItem(radio, R.id.nav_production);
        tapDrawerItem(radio, R.id.nav_library);
        assertEquals(HomeFragment.class, shown(radio).getClass());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The home menu item opens the drawer, and settle lets the opening slide finish before
        // isDrawerOpen is checked.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void sectionChosenJustBeforeLeavingOpensAndTheBindingScreenUnbindsWhenDestroyed() {
        PlaybackManager.instance = null; // nothing played
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(800);
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_radio, 0);
        // The section is chosen and the screen is paused before the looper idles. After resuming,
        // the chosen section is still the one shown.
        controller.pause().stop();
        idle(400);
        controller.start().resume();
        idle(0);
        assertEquals(AllRadiosFragment.class, shown(main).getClass());

        ServiceConnection connection = main.serviceConnection;
        // Destroying the screen unbinds the same connection it bound with.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void chosenThemeColoursTheNextScreenAndStaysCheckedInSettings() {
        MainActivity main = launch("navigate_all_setting");
        RadioGroup themes = (RadioGroup) main.findViewById(R.id.theme_group);
        assertEquals(5, themes.getChildCount());
        // Radio button ids equal their index, so 0 is the checked default theme and 2 is the third
        // button.
        assertEquals(0, themes.getCheckedRadioButtonId());
        themes.getChildAt(2).performClick();
        main.finish();

        // The chosen theme applies from the next launch on: AppUtils.accentColor takes AppTheme2's
        // accent, and the settings screen shows button 2 checked.
        launch(null);
        assertEquals(accentOf(R.style.AppTheme2), AppUtils.accentColor);
        assertFalse(accentOf(R.style.AppTheme0) == AppUtils.accentColor);
        RadioGroup again = (RadioGroup) launch("navigate_all_setting").findViewById(R.id.theme_group);
        assertEquals(2, again.getCheckedRadioButtonId());
    }

    private static int accentOf(int style) {
        // The colour is resolved from the style itself; 0 is returned if the attribute is missing.
        TypedArray a = RuntimeEnvironment.getApplication().obtainStyledAttributes(style, new int[]{R.attr.colorAccent});
        return a.getColor(0, 0);
    }

    @Test
    public void songRequestWithANameOpensMailAndWithoutIsRefused() {
        MainActivity main = launch("navigate_all_request");
        View send = main.findViewById(R.id.request_send);
        // Without a song name the request is refused with a toast and no activity is started.
        send.performClick();
        assertEquals(main.getString(R.string.request_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.request_song_name)).setText("Song A");
        ((EditText) main.findViewById(R.id.request_singer)).setText("Singer B");
        // With a name, a SENDTO mail intent goes to the request address. The song name ends the
        // subject and the singer appears in the body.
        send.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.request_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Song A"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Singer B"));
    }

    @Test
    public void rateAppOpensTheMarketAndFacebookTheAppElseTheWebPage() {
        MainActivity main = launch(null);
        tapDrawerItem(main, R.id.nav_rateapp);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        tapDrawerItem(main, R.id.nav_facebookpage);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/pages/"));

        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "fb.app";
        info.activityInfo.name = "Page";
        // Once something resolves the app's page intent, the page item opens that URI instead of
        // the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(app, info);
        tapDrawerItem(main, R.id.nav_rateapp);
        // Tapping rate-app again between the two taps, then draining its started intent, leaves
        // only the page item's intent to read.
        shadowOf(main).getNextStartedActivity();
        tapDrawerItem(main, R.id.nav_facebookpage);
        assertEquals("fb://page/123456789012345", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void networkBackWithoutAUserIdPicksTheStoredIdUpOnlyWhenOnline() {
        MainActivity main = launch(null);
        // The id is stored under USER_ID in the "VALUES" preferences, where the connectivity
        // receiver looks for it.
        main.getSharedPreferences("VALUES", Context.MODE_PRIVATE).edit().putString("USER_ID", "stored").commit();
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        ApplicationPlayer.userId = null;
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the broadcast leaves userId null. Once the saved network is
        // restored, the same broadcast loads the stored id.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(change);
        idle(0);
        assertNull(ApplicationPlayer.userId);

        shadowOf(cm).setActiveNetworkInfo(online);
        main.sendBroadcast(change);
        idle(0);
        assertEquals("stored", ApplicationPlayer.userId);
        // The static is reset so later tests do not inherit the stored id.
        ApplicationPlayer.userId = null;
    }

    @Test
    public void adCodeRunsAgainstTheStandInsAndNoAdShows() {
        MainActivity main = launch(null);
        ApplicationPlayer.adShown = false;
        ApplicationPlayer.showInterstitialAd(main);
        // Idling 3000 ms runs the delayed ad work. The ad object is created but no interstitial is
        // marked shown, and the banner stays hidden while the song title stays visible.
        idle(3000);
        assertNotNull(main.facebookAd);
        assertFalse(ApplicationPlayer.adShown);
        assertEquals(View.GONE, main.findViewById(R.id.adViewBannerAll).getVisibility());
        assertEquals(View.VISIBLE, main.songTitleView.getVisibility());
    }

    @Test
    public void backCollapsesThePanelThenASecondBackWithinTheWindowLeaves() {
        MainActivity main = launch(null);
        main.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(main.slidingLayout);
        assertTrue(main.isPanelExpanded);
        // Back on an expanded panel only collapses it, without a toast.
        main.onBackPressed();
        settle(main.slidingLayout);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(main.isPanelExpanded);

        // Back with the panel collapsed shows the exit toast and opens a window for a second
        // press.
        main.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        // Waiting 1600 ms lets that window lapse, so this press shows the toast again instead of
        // leaving. An immediate further press finishes the activity and starts the home-screen
        // intent.
        idle(1600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
