/*
 * Searches songs as the user types into the action-bar SearchView. Each query passes through
 * onQueryTextChange: repeated text is ignored, blank text clears the results, and anything else
 * goes to DataRepository.searchSongs. Both of its callbacks store songResults and call
 * showResults, which refreshes the adapter and the empty-state view. Row taps play the whole
 * result list from the tapped position, and the row button adds that song to a playlist.
 */
package com.teltezo.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.ApplicationPlayer;
import com.teltezo.adapter.AllSongsAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.cache.DataRepository;
import com.teltezo.listener.SongSelectListener;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.PlaylistManager;
import com.teltezo.model.Song;
import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private LinearLayoutCompat emptyDataView;
    private TextView headerTitle;
    private Context context;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Starts as null, so the first text typed always differs and triggers a search.
     */
    private String lastQuery;
    private AllSongsAdapter songAdapter;
    /**
     * Null when there is no active search; adapter positions index into it.
     */
    private RealmResults<Song> songResults;
    /**
     * Clearing the SearchView focus before playing hides the keyboard. Passing the whole result
     * list lets playback continue through the rest of the results.
     */
    private SongSelectListener itemClickListener = new SongSelectListener() {
        @Override
        public void onItemClick(int position) {
            if (searchView != null) {
                searchView.clearFocus();
            }
            if (songResults != null && songResults.size() > 0) {
                PlaybackManager.getInstance().play(songResults, position);
            }
        }

        @Override
        public void onButtonClick(int position) {
            Song song = songResults.get(position);
            PlaylistManager.getInstance(context).addToPlaylist(SearchActivity.this, song);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listalbums);

        context = this;
        emptyDataView = (LinearLayoutCompat) findViewById(R.id.display_emptydata);
        // Visible from the start, because there are no results until a query returns.
        emptyDataView.setVisibility(View.VISIBLE);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.searchSong);
        initList();
        initViews();
        updateSongInfo(null);
        loadBannerAd();

    }

    private void loadBannerAd() {
        final AdView adView = (AdView) findViewById(R.id.adViewBannerAll);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }
    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        songAdapter = new AllSongsAdapter(this, itemClickListener);
        recyclerView.setAdapter(songAdapter);

        // hide the keyboard once the list is scrolled
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag lets MainActivity's next onStart show an interstitial if startCounter
        // is then 0.
        ApplicationPlayer.adShown = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_searchview:
                searchView.setOnQueryTextListener(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expanding the action view opens the search field at once. searchView is assigned only here,
     * which is why the list callbacks check it for null.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_searchview);
        menuItem.expandActionView();
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Submitting goes through onQueryTextChange, so submitting the same text that was last typed
     * triggers no new search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The blank check uses trimmed text, but the search gets the text untrimmed. For example,
        // "  " clears the list and shows the empty view, while " ab" is searched with its leading
        // space.
        if (!newText.equals(lastQuery)) {
            lastQuery = newText;
            if (lastQuery.trim().equals("")) {
                songResults = null;
                showResults();
            } else {
                searchSongs(lastQuery);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isPanelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // The fade transition replaces the default one, and finish closes the screen.
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        }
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

    public void searchSongs(String searchQuery) {
        // Either callback ends up doing the same thing: it replaces songResults and redraws
        // through showResults.
        DataRepository.getInstance(context).searchSongs(searchQuery, new RealmChangeListener<RealmResults<Song>>() {
            @Override
            public void onChange(RealmResults<Song> songs) {
                songResults = songs;
                showResults();
            }
        }, new DataRepository.ChangeListener() {

            @Override
            public void onChange(RealmResults<Song> songs) {
                songResults = songs;
                showResults();
            }
        });
    }

    /**
     * The empty view shows for null and for zero results. The adapter gets the same songResults,
     * including null once the query is cleared.
     */
    private void showResults() {
        if (songResults != null) {
            if (songResults.size() > 0) {
                emptyDataView.setVisibility(View.GONE);
            } else {
                emptyDataView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyDataView.setVisibility(View.VISIBLE);
        }
        songAdapter.setSongs(songResults, -1);
        songAdapter.notifyDataSetChanged();
    }
}
