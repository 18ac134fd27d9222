/*
 * Hosts the main screen, with a navigation drawer whose items swap section fragments into
 * R.id.fragment, plus two ad banners and the interstitial trigger. onCreate maps launch intent
 * actions to section runnables, shows the home list with the launch section on top, and 700 ms
 * later installs the drawer listener and icons. A drawer tap stores its runnable in
 * pendingNavigation, collapses the player panel, closes the drawer and runs the runnable 350 ms
 * later. The activity shares isPanelExpanded, slidingLayout, playbackState, typeface and
 * serviceConnection with BaseActivity, while the static startCounter and ApplicationPlayer.adShown
 * decide when onStart shows an interstitial.
 */
package com.teltezo.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.teltezo.ApplicationPlayer;
import com.teltezo.base.BaseActivity;
import com.teltezo.fragments.AllAlbumsFragment;
import com.teltezo.fragments.AllRadiosFragment;
import com.teltezo.fragments.AllSingersFragment;
import com.teltezo.fragments.DownloadFragment;
import com.teltezo.fragments.HomeFragment;
import com.teltezo.fragments.NewAlbumsFragment;
import com.teltezo.fragments.PlaylistFragment;
import com.teltezo.fragments.RequestSongFragment;
import com.teltezo.fragments.SettingsFragment;
import com.teltezo.manager.MusicService;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.model.Song;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.CustomTypefaceSpan;
import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    //for ad
    private static int startCounter = 0;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Launch intent action, used as a key into navigationActions; a null or unknown action maps to
     * nothing, so only the home list is shown.
     */
    private String intentAction;
    private AdView bannerAdView;
    /**
     * Assigned only by prepareAd, which replaces any earlier instance.
     */
    public InterstitialAd facebookAd;
    /**
     * The header song title and album art are hidden once the header banner loads.
     */
    public TextView songTitleView;
    public ImageView albumArtView;

    /**
     * Maps launch intent actions to section runnables for navigateToInitialFragment; drawer taps
     * do not use it and switch on item ids instead.
     */
    private Map<String, Runnable> navigationActions = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * True for 1500 ms after a first back press; a second press in that window leaves the app.
     */
    private boolean backPressedOnce = false;
    /**
     * The title of the item tapped last, including rate-app and Facebook, which do not change the
     * content.
     */
    public CharSequence currentTitle = "ចម្រៀងថ្មី";
    /**
     * Shows the home list. Every section is pushed onto the back stack above home, so popping the
     * whole stack inclusively reveals home again. Only when the stack is empty does this create a
     * HomeFragment, without a back-stack entry, so it stays at the bottom.
     */
    private Runnable libraryRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                navigationView.getMenu().findItem(R.id.nav_library).setChecked(true);
                HomeFragment homeFragment = HomeFragment.newInstance("navigate_all_song");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment, homeFragment, "HomeFragment");
                transaction.commitAllowingStateLoss();
            }
        }
    };
    /**
     * Each section runnable checks its own drawer item, replaces R.id.fragment and adds the
     * transaction to the back stack so the library action can unwind it. The animations are set
     * before replace, which takes them; commitAllowingStateLoss lets the delayed switch run after
     * the user has left the activity.
     */
    private Runnable newSingerRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_newsinger).setChecked(true);
            final AllSingersFragment allSingersFragment = new AllSingersFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, allSingersFragment).commitAllowingStateLoss();

        }
    };
    /**
     * Same pattern as newSingerRunnable, for the new-albums item.
     */
    private Runnable newAlbumsRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_newalbums).setChecked(true);
            final NewAlbumsFragment newAlbumsFragment = new NewAlbumsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, newAlbumsFragment).commitAllowingStateLoss();

        }
    };
    private Runnable productionRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_production).setChecked(true);
            final AllAlbumsFragment allAlbumsFragment = new AllAlbumsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, allAlbumsFragment).commitAllowingStateLoss();

        }
    };
    private Runnable playlistsRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_playlists).setChecked(true);
            final PlaylistFragment playlistFragment = new PlaylistFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, playlistFragment).commitAllowingStateLoss();
        }
    };
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_download).setChecked(true);
            final DownloadFragment downloadFragment = new DownloadFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, downloadFragment).commitAllowingStateLoss();
        }
    };
    private Runnable radioRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_radio).setChecked(true);
            final AllRadiosFragment allRadiosFragment = new AllRadiosFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, allRadiosFragment).commitAllowingStateLoss();
        }
    };
    private Runnable requestSongRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_requestsong).setChecked(true);
            final RequestSongFragment requestSongFragment = new RequestSongFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, requestSongFragment).commitAllowingStateLoss();
        }
    };
    private Runnable settingsRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_setting).setChecked(true);
            final SettingsFragment settingsFragment = new SettingsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragment, settingsFragment).commitAllowingStateLoss();
        }
    };
    /**
     * Opens the store page for this app's own package; if no activity can handle the market link,
     * the exception is caught and nothing opens.
     */
    private Runnable rateAppRunnable = new Runnable() {
        @Override
        public void run() {

            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {

            }
        }
    };
    private Runnable facebookPageRunnable = new Runnable() {
        @Override
        public void run() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = "fb://page/" + "123456789012345";
            browserIntent.setData(Uri.parse(facebookUrl));
            final PackageManager packageManager = getPackageManager();
            final List activities = packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // no Facebook app installed: open the page in the browser instead
            if (activities.size() == 0) {
                facebookUrl = "https://www.facebook.com/pages/" + "123456789012345";
                browserIntent.setData(Uri.parse(facebookUrl));
            }
            startActivity(browserIntent);
        }
    };
    /**
     * Runnable chosen by the last drawer tap; it is read only when the delayed post fires, not
     * when the tap happens.
     */
    private Runnable pendingNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Captured for navigateToInitialFragment, which runs later in this method.
        intentAction = getIntent().getAction();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        requestStoragePermissions();
        loadBannerAd();

        // Keys are launch intent actions. The library entry maps to libraryRunnable, which
        // navigateToInitialFragment does not run a second time.
        navigationActions.put("navigate_library", libraryRunnable);
        navigationActions.put("navigate_new_albums", newAlbumsRunnable);
        navigationActions.put("navigate_all_singer", newSingerRunnable);
        navigationActions.put("navigate_all_production", productionRunnable);
        navigationActions.put("navigate_all_playlist", playlistsRunnable);
        navigationActions.put("navigate_all_download", downloadRunnable);
        navigationActions.put("navigate_all_radio", radioRunnable);
        navigationActions.put("navigate_all_request", requestSongRunnable);
        navigationActions.put("navigate_all_setting", settingsRunnable);

        // These must be assigned before navigateToInitialFragment, because every section runnable
        // checks its item through navigationView.getMenu().
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();
        // Only top-level items are restyled, because getItem walks the menu's direct children.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            applyTypefaceToMenuItem(menuItem);
        }
        View nv = navigationView.inflateHeaderView(R.layout.nav_header);
        albumArtView = (ImageView) nv.findViewById(R.id.album_art);
        songTitleView = (TextView) nv.findViewById(R.id.song_title);
        songTitleView.setTypeface(typeface);
        // This banner lives in the drawer header. It is attached at the end of onCreate and loaded
        // last, after its listener is set.
        bannerAdView = new AdView(this, getString(R.string.banner_fb_unit_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainerBanner = (LinearLayout) nv.findViewById(R.id.banner_container);


        // Until this fires, taps on drawer items reach no selection listener, so they switch no
        // content.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                setNavigationListener(navigationView);
                setMenuIcons(navigationView);

            }
        }, 700);
        // Runs after the navigation map and drawer views are ready; see navigateToInitialFragment.
        navigateToInitialFragment();
        adContainerBanner.addView(bannerAdView);
        bannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }


            @Override
            public void onAdClicked(Ad ad) {
            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Once the header banner has an ad, the song title and album art give up their
                // space to it.
                songTitleView.setVisibility(View.GONE);
                albumArtView.setVisibility(View.GONE);
            }
        });

        bannerAdView.loadAd();

    }

    /**
     * Wraps the item's whole title, from 0 to its length, in a span carrying the activity's
     * typeface. The span is inclusive at both ends, so text inserted at either edge takes the same
     * font.
     */
    private void applyTypefaceToMenuItem(MenuItem item) {
        SpannableString menuItemTitle = new SpannableString(item.getTitle());
        final CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", typeface);
        menuItemTitle.setSpan(customTypefaceSpan, 0, menuItemTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(menuItemTitle);
    }

    /**
     * Creates and starts loading a fresh interstitial each time it is called; the public field
     * lets other code show it once it is loaded.
     */
    public void prepareAd() {

        facebookAd = new InterstitialAd(this, getString(R.string.banner_fb_unit_init));
        facebookAd.loadAd();
    }

    /**
     * The layout banner stays as the layout sets it until onAdLoaded makes it visible, so a failed
     * load changes nothing on screen.
     */
    private void loadBannerAd() {

        final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adViewBannerAll);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Example: the action "navigate_all_radio" first makes home the bottom fragment and then
     * pushes AllRadiosFragment above it. The action "navigate_library", or no action at all,
     * leaves just the home list.
     */
    private void navigateToInitialFragment() {
        Runnable runnable = navigationActions.get(intentAction);
        // The home lies under the launch action's section, so the library item can unwind to it.
        libraryRunnable.run();
        if (runnable != null && runnable != libraryRunnable) {
            runnable.run();
        }
    }

    private void setMenuIcons(NavigationView navigationView) {

        navigationView.getMenu().findItem(R.id.nav_library).setIcon(R.drawable.ic_music_note_black);
        navigationView.getMenu().findItem(R.id.nav_newalbums).setIcon(R.drawable.ic_music_album);
        navigationView.getMenu().findItem(R.id.nav_newsinger).setIcon(R.drawable.ic_singeapp);
        navigationView.getMenu().findItem(R.id.nav_production).setIcon(R.drawable.ic_library_music);
        navigationView.getMenu().findItem(R.id.nav_playlists).setIcon(R.drawable.ic_playlistmusic);
        navigationView.getMenu().findItem(R.id.nav_radio).setIcon(R.drawable.ic_radio);
        navigationView.getMenu().findItem(R.id.nav_download).setIcon(R.drawable.ic_file_download);
        navigationView.getMenu().findItem(R.id.nav_requestsong).setIcon(R.drawable.ic_request);
        navigationView.getMenu().findItem(R.id.nav_setting).setIcon(R.drawable.ic_settings);
        navigationView.getMenu().findItem(R.id.nav_rateapp).setIcon(R.drawable.ic_rate_app);
        navigationView.getMenu().findItem(R.id.nav_facebookpage).setIcon(R.drawable.ic_likefacebook);
    }

    /**
     * Returning true tells NavigationView the tap was handled, so the tapped item shows as
     * selected.
     */
    private void setNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The checked item is the section shown; rate-app and Facebook are never checked.
                if (!menuItem.isChecked()) {
                    selectNavigationItem(menuItem);
                } else {
                    drawerLayout.closeDrawers();
                }
                return true;
            }
        });
    }

    /**
     * pendingNavigation is cleared first, so an item id missing from the switch leaves it null and
     * nothing closes or navigates.
     */
    private void selectNavigationItem(MenuItem menuItem) {
        pendingNavigation = null;
        currentTitle = menuItem.getTitle();
        switch (menuItem.getItemId()) {
            case R.id.nav_library:
                pendingNavigation = libraryRunnable;
                break;
            case R.id.nav_newalbums:
                pendingNavigation = newAlbumsRunnable;
                break;
            case R.id.nav_newsinger:
                pendingNavigation = newSingerRunnable;
                break;
            case R.id.nav_production:
                pendingNavigation = productionRunnable;
                break;
            case R.id.nav_radio:
                pendingNavigation = radioRunnable;
                break;

            case R.id.nav_playlists:
                pendingNavigation = playlistsRunnable;
                break;
            case R.id.nav_download:
                pendingNavigation = downloadRunnable;
                break;
            case R.id.nav_requestsong:
                pendingNavigation = requestSongRunnable;
                break;
            case R.id.nav_rateapp:
                pendingNavigation = rateAppRunnable;
                break;
            case R.id.nav_facebookpage:
                pendingNavigation = facebookPageRunnable;
                break;
            case R.id.nav_setting:
                pendingNavigation = settingsRunnable;
                break;

        }
        if (pendingNavigation != null) {
            // Collapse the player panel so the new section is not hidden under it.
            if (isPanelExpanded){
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            // Checkable items become checked. Items that are not checkable are set unchecked, so
            // the listener always treats them as a new selection.
            menuItem.setChecked(menuItem.isCheckable());
            drawerLayout.closeDrawers();

            // let the drawer close before switching content
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingNavigation.run();
                }
            }, 350);
        }
    }

    /**
     * True when the container holds one of the nine drawer sections. It is false for any other
     * fragment, and for an empty container because instanceof is false on null. The home button
     * uses it to decide whether to open the drawer.
     */
    private boolean isNavigationFragmentShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        return (fragment instanceof HomeFragment
                || fragment instanceof NewAlbumsFragment
                || fragment instanceof AllSingersFragment
                || fragment instanceof AllAlbumsFragment
                || fragment instanceof PlaylistFragment
                || fragment instanceof AllRadiosFragment
                || fragment instanceof DownloadFragment
                || fragment instanceof RequestSongFragment
                || fragment instanceof SettingsFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Same request code as requestStoragePermissions.
            case 2909: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }

    /**
     * Runtime permissions apply only from Android M. The check looks at read access alone, but the
     * request asks for both read and write.
     */
    public void requestStoragePermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2909);
            }
        }
    }

    /**
     * startCounter is static, so it survives recreation within the process and cycles 0, 1, … 10,
     * 0. An interstitial is considered only on a start that sees 0, and only while
     * ApplicationPlayer.adShown is false. For example, when the counter is 10, this start resets
     * it to 0, and the next start can show an ad if SearchActivity.onStop has cleared adShown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!ApplicationPlayer.adShown) {
            if (startCounter == 0) {
                ApplicationPlayer.adShown = true;
                ApplicationPlayer.showInterstitialAd(this);
            }
        }

        if (startCounter >= 10) {
            startCounter = 0;
        } else {
            startCounter++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSongInfo(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Playback is torn down only when a PlaybackManager exists and ApplicationPlayer.isReady is
     * false: the service is stopped and unbound, the singleton cleared, and the counters reset.
     * isReady is cleared on every destroy, so setting it spares only the next one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PlaybackManager.instance != null && !ApplicationPlayer.isReady) {
            stopService(new Intent(this, MusicService.class));
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            PlaybackManager.instance = null;
            startCounter = 0;
            playbackState = 0;
        }
        ApplicationPlayer.isReady = false;
    }

    /**
     * This never calls the superclass, so back does not pop section fragments. Only the library
     * item unwinds them.
     */
    @Override
    public void onBackPressed() {
        if (isPanelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (backPressedOnce) {
                // A second press within 1500 ms opens the device home screen and finishes this
                // activity instead of returning to an earlier screen.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                return;
            }

            backPressedOnce = true;
            AppUtils.showToast(this, getString(R.string.closeApp));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button collapses an open player panel first. Otherwise it opens the drawer
            // only on a section screen, and it consumes the event in both cases.
            case android.R.id.home:
                if (isPanelExpanded) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if (isNavigationFragmentShown()) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSongInfo(String info) {
        // Song info from the player is shown through BaseActivity's lyrics view.
        showLyrics(info);
    }

    @Override
    public void onPlaybackStateChanged(int newState) {
        // The new state is stored in the shared playbackState before the player controls are
        // redrawn from it.
        playbackState = newState;
        updatePlaybackUi();
    }

    @Override
    public void onSongChanged(Song song) {
        updateSongInfo(song);
    }

}
