/*
 * Shows the albums of one production in a two-column grid and lets a search box narrow them.
 * onCreate builds the toolbar and grid, then reads the production id and name from the intent
 * extras, and then starts the first query. Each DataRepository query hands its results back
 * through both a change listener and a callback. Both store them in the albums field and redraw
 * the grid through refreshAdapter. Text in the search view goes to filterAlbums, or back to
 * loadAlbums when it is blank. Player events are passed on to the inherited song and playback UI
 * updates.
 */
package com.teltezo.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.ApplicationPlayer;
import com.teltezo.adapter.AlbumSongsAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.cache.DataRepository;
import com.teltezo.model.Album;
import com.teltezo.model.Song;
import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Shows the albums of the production passed in the launching intent, in a grid that a search box
 * can narrow.
 */
public class ListAlbumsActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private TextView headerTitle;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private View toolbarView;

    private int defaultColor = 0xffffff;

    /**
     * Starts as "" so that loadAlbums and filterAlbums skip querying when no extras arrive.
     * TextUtils.isEmpty treats null the same way, so a missing "id" also leaves the grid empty.
     */
    private String productionId = "";
    private String productionName = "";

    private SearchView searchView;
    /**
     * Last query handled by onQueryTextChange. It starts as null, so the first text received never
     * counts as a repeat.
     */
    private String searchQuery;

    private AlbumSongsAdapter albumAdapter;
    /**
     * Holds whichever result set arrived most recently, from either the full load or the filtered
     * search.
     */
    private RealmResults<Album> albums;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listalbums);
        // The typeface must exist before initToolbarAndGrid, which applies it to headerTitle.
        // That method must also run before loadFromExtras, which writes the title into headerTitle.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        initToolbarAndGrid();
        loadFromExtras();
        initViews();
        updateSongInfo(null);
        loadBannerAd();
    }

    private void loadBannerAd() {

        final AdView adView = (AdView) findViewById(R.id.adViewBannerAll);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            // Reveals the banner from the listener callback
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initToolbarAndGrid() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Same view as toolbar, held as a plain View.
        toolbarView = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_grid);
        recyclerView.setEnabled(false);
        // The 2 is the column count, so albums fill the grid two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        albumAdapter = new AlbumSongsAdapter(this);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            // Scrolling the grid takes the focus away from the search field
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // searchView stays null until onCreateOptionsMenu runs, so a scroll that happens
                // before the menu exists is ignored.
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });
    }

    private void loadFromExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras lack "id", getString returns null and replaces the initial productionId.
            productionId = bundle.getString("id");
            productionName = bundle.getString("albumname");
            headerTitle.setText(productionName);
        }
        // Runs even without extras, because loadAlbums checks productionId itself.
        loadAlbums();
    }

    private void loadAlbums() {
        if (!TextUtils.isEmpty(productionId)) {
            // Both the listener and the callback assign albums and refresh. The grid therefore
            // updates whenever DataRepository invokes either one, and each invocation replaces
            // what was shown before.
            DataRepository.getInstance(this).queryAlbums(productionId, new RealmChangeListener<RealmResults<Album>>() {
                @Override
                public void onChange(RealmResults<Album> albumList) {
                    albums = albumList;
                    refreshAdapter();
                }
            }, new DataRepository.AlbumCallback() {
                @Override
                public void onResult(RealmResults<Album> albumList) {
                    albums = albumList;
                    refreshAdapter();
                }
            });
        }
    }

    /**
     * Works like loadAlbums, but only keeps matches for the query within the same production.
     */
    private void filterAlbums(String query) {
        // With an empty productionId, typing in the search box changes nothing.
        if (!TextUtils.isEmpty(productionId)) {
            DataRepository.getInstance(this).searchAlbums(query, productionId, new RealmChangeListener<RealmResults<Album>>() {
                @Override
                public void onChange(RealmResults<Album> albumList) {
                    albums = albumList;
                    refreshAdapter();
                }
            }, new DataRepository.AlbumCallback() {
                @Override
                public void onResult(RealmResults<Album> albumList) {
                    albums = albumList;
                    refreshAdapter();
                }
            });
        }
    }

    private void refreshAdapter() {
        // notifyDataSetChanged redraws every cell, because the whole result set may have been
        // replaced.
        albumAdapter.setAlbums(albums);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When the sliding panel is open, back only collapses it. A second back press leaves the
        // screen.
        if (isPanelExpanded)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSongInfo(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared ApplicationPlayer flag each time this screen stops.
        ApplicationPlayer.adShown = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like back, including the panel collapse. Control
                // still falls through to the superclass afterwards.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops repeated menu creation from adding the search item more than once.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_searchview);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // The field is shown expanded, and clearFocus keeps the keyboard closed until the user
        // taps into it.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

        return true;
    }

    // Runs the same filtering as a text change
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        // Returning false leaves SearchView free to run its default submit handling.
        return false;
    }

    // An empty query reloads the whole list, anything else filters it
    @Override
    public boolean onQueryTextChange(String newText) {
        // Identical text is skipped. For example, typing "abc" and then submitting "abc" finds
        // searchQuery already equal to "abc" and runs no second query.
        if (newText.equals(searchQuery))
            return true;
        searchQuery = newText;
        // Whitespace-only text such as "  " counts as blank and reloads the full list. searchQuery
        // still stores the raw text, so a later " " differs from it and runs again.
        if (searchQuery.trim().equals("")) {
            loadAlbums();
        } else {
            filterAlbums(searchQuery);
        }
        return false;
    }

    @Override
    public void onPlaybackStateChanged(int newState) {
        playbackState = newState;
        updatePlaybackUi();
    }

    @Override
    public void onSongChanged(Song song) {
        updateSongInfo(song);
    }
}
