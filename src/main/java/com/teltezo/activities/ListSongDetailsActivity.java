/*
 * Shows the songs of an album, a singer or a playlist. The "tagfor" extra selects which, by
 * matching it against AppUtils.Category ordinals. Album and singer songs come from DataRepository
 * queries, which also load header art from the "imagedisplay" URL. Playlist songs are read
 * directly from SongStore. Every loader writes into the shared songs field, which the adapter, the
 * row listener and the floating button all read. In playlist mode a row's button opens a dialog
 * that can remove the song, and removal rereads the playlist. In the other modes the button adds
 * the song to a playlist straight away.
 */
package com.teltezo.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.ApplicationPlayer;
import com.teltezo.adapter.AllSongsAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.cache.DataRepository;
import com.teltezo.cache.SongStore;
import com.teltezo.listener.SongSelectListener;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.PlaylistManager;
import com.teltezo.model.Song;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.ListDividerDecoration;
import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class ListSongDetailsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Context context;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View toolbarView;

    /**
     * Replaced in initDetailViews by the theme's colorPrimary before it is used.
     */
    private int colorPrimary = 0xffffff;

    /**
     * Null until a loader fills it. The tap handlers and the floating button read whatever list
     * was loaded last.
     */
    private List<Song> songs;

    private ImageView albumArt;
    private TextView albumTitle, albumDetails;
    private ImageView artistArt;
    private String albumId = "";
    private String albumName;

    /**
     * -1 matches no enum ordinal, so without extras no loader runs. When extras exist but lack
     * "tagfor", getLong returns 0, and that selects whichever Category has ordinal 0.
     */
    private long tagFor = -1;
    /**
     * An empty URL makes loadAlbumArt show the default artwork.
     */
    private String imageUrl ="";

    private FloatingActionButton fab;

    private AllSongsAdapter songAdapter;
    private SongSelectListener songClickListener = new SongSelectListener() {
        @Override
        public void onItemClick(int position) {
            // position is the tapped row, passed as the start index into the list given to the
            // player.
            if (songs != null && songs.size() > 0) {
                PlaybackManager.getInstance().playSongs(songs, position);
            }
        }

        @Override
        public void onButtonClick(int position) {
            Song song = songs.get(position);
            // Only playlist mode offers the dialog that can remove a song. Other modes add the
            // song to a playlist directly.
            if (tagFor == AppUtils.Category.Playlist.ordinal()) {
                showPlaylistDialog(ListSongDetailsActivity.this, song);
            } else {
                PlaylistManager.getInstance(ListSongDetailsActivity.this).addToPlaylist(ListSongDetailsActivity.this, song);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumandartisdetails);
        // initDetailViews must come first. The loaders started by loadFromExtras use songAdapter and
        // albumArt, animateFab uses fab, and initDetailViews creates all three.
        initDetailViews();
        loadFromExtras();
        initViews();
        updateSongInfo(null);
        animateFab();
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

    private void animateFab() {
        // Scale on both axes and alpha all run from 0 to 1 together, so the button grows and fades
        // in over the same 500 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fab, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fab, "scaleY", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fab, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, objectAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    private void loadFromExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            albumId = bundle.getString("id");
            tagFor = bundle.getLong("tagfor");
            albumName = bundle.getString("albumname");
            // The name is shown in the collapsing toolbar, not in the action bar, whose title is
            // hidden.
            collapsingToolbar.setTitle(albumName);
            imageUrl = bundle.getString("imagedisplay");
        }
        // Each branch passes the same "id" extra, read as an album id, a singer id or a playlist
        // id depending on the mode.
        if (tagFor == AppUtils.Category.Albums.ordinal()) {
            loadAlbumSongs(albumId);
        } else if (tagFor == AppUtils.Category.Singer.ordinal()) {
            loadSingerSongs(albumId);
        } else if (tagFor == AppUtils.Category.Playlist.ordinal()) {
            // Unlike the other two modes, playlist mode never calls loadAlbumArt, so albumArt
            // keeps the image the layout gives it.
            loadPlaylistSongs(albumId);
        }
    }

    private void initDetailViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarView = findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, a colour reference is followed, so data holds the final
        // colour value.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;

        // Colour 0 is fully transparent, so the toolbar shows whatever the collapsing header draws
        // behind it.
        toolbarView.setBackgroundColor(0);

        // Any exception from the button setup is printed, and the rest of the view setup still
        // runs.
        try {
            fab = (FloatingActionButton) findViewById(R.id.fab_button);
            fab.setColorFilter(colorPrimary);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (songs != null && songs.size() > 0) {
                        PlaybackManager.getInstance().playSongs(songs, 0);
                    }
                }
            });
            // API 16 and above sets the image's alpha, while older versions set the whole view's
            // alpha. In both cases 255 is fully opaque.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fab.setImageAlpha(255);
            } else {
                fab.setAlpha(255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        albumArt = (ImageView) findViewById(R.id.album_art);
        artistArt = (ImageView) findViewById(R.id.artist_art);
        albumTitle = (TextView) findViewById(R.id.album_title);
        albumDetails = (TextView) findViewById(R.id.album_details);

        albumTitle.setTypeface(typeface);
        albumDetails.setTypeface(typeface);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets songClickListener, so row taps and row button presses land in the
        // handlers above.
        songAdapter = new AllSongsAdapter(context, songClickListener);
        recyclerView.addItemDecoration(new ListDividerDecoration(context, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(songAdapter);
    }

    private void loadPlaylistSongs(String id) {
        // A synchronous read, also used to refresh the list after confirmDeleteSong removes a
        // song.
        songs = SongStore.getInstance(this).getPlaylistSongs(id);
        songAdapter.setSongs(songs, -1);
        songAdapter.notifyDataSetChanged();
    }

    private void loadAlbumSongs(String albumId) {
        DataRepository.getInstance(this).queryAlbumSongs(albumId, new RealmChangeListener<RealmResults<Song>>() {
            @Override
            public void onChange(RealmResults<Song> songList) {
                songs = songList;
                refreshSongs();
            }
        }, new DataRepository.SongCallback() {
            @Override
            public void onResult(RealmResults<Song> songList) {
                songs = songList;
                refreshSongs();
            }
        });
        // Art loading starts as soon as the query is issued, without waiting for any song results.
        loadAlbumArt();
    }

    private void loadSingerSongs(String singerId) {
        DataRepository.getInstance(this).querySingerSongs(singerId, new RealmChangeListener<RealmResults<Song>>() {
            @Override
            public void onChange(RealmResults<Song> songList) {
                songs = songList;
                refreshSongs();
            }
        }, new DataRepository.SongCallback() {
            @Override
            public void onResult(RealmResults<Song> songList) {
                songs = songList;
                refreshSongs();
            }
        });
        // Singer mode uses the same imageUrl header art as album mode.
        loadAlbumArt();
    }

    private void loadAlbumArt() {
        // Picasso is used only when a URL is present and images are enabled app-wide. The
        // placeholder shows while loading, and onError falls back to the same default drawable.
        if(!TextUtils.isEmpty(imageUrl) && ApplicationPlayer.imagesEnabled) {
            Picasso.with(context).load(imageUrl)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
                    .into(albumArt, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            albumArt.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
                        }
                    });
        } else {
            albumArt.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }
    }

    private void refreshSongs() {
        songAdapter.setSongs(songs, -1);
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isPanelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        }
    }

    public void showPlaylistDialog(final Activity activity, final Song song) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, because the ListView becomes the dialog's content view below.
        final ListView listView = (ListView) inflater.inflate(R.layout.addplaylist_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listView);
        final AlertDialog dialog = builder.create();

        // Overriding getView applies the screen's typeface and 17sp text to every row the stock
        // layout produces.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position,
                                View convertView, ViewGroup parent) {

                View rowView = super.getView(position, convertView,
                        parent);

                TextView rowText = (TextView) rowView
                        .findViewById(android.R.id.text1);

                rowText.setTextSize(17);
                rowText.setTypeface(typeface);

                return rowView;
            }
        };

        // The order of these two adds fixes positions 0 and 1, which the click switch below relies
        // on.
        adapter.add(activity.getString(R.string.add_playlist));
        adapter.add(activity.getString(R.string.deletesongs));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        PlaylistManager.getInstance(ListSongDetailsActivity.this).addToPlaylist(activity, song);
                        break;

                    case 1:
                        confirmDeleteSong(song);
                        break;
                }
                // The dialog closes after any row tap, including the delete choice, which opens
                // its own confirmation.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void confirmDeleteSong(final Song song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deleteLocalsongConfirm);
        // A non-cancelable dialog forces the user to choose Delete or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In playlist mode albumId holds the playlist id, so the same id serves for
                // removal and for the reload that follows it.
                SongStore.getInstance(ListSongDetailsActivity.this).removeSongFromPlaylist(song, albumId);
                loadPlaylistSongs(albumId);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    @Override
    public void onPlaybackStateChanged(int newState) {
        // The new state is stored before updatePlaybackUi runs.
        playbackState = newState;
        updatePlaybackUi();
    }

    @Override
    public void onSongChanged(Song song) {
        updateSongInfo(song);
    }
}
