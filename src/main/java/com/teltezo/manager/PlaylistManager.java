/*
 * Carries out the song menus' playlist and library actions. It asks SongStore for playlists and
 * songs, shows either a list dialog or a toast, and hands playback to PlaybackManager. getInstance
 * must run before playLocalSongsLabel is read, because that call fills the label from the
 * context's resources. The label is refreshed on every call, so it follows the resources of the
 * last context passed.
 */
package com.teltezo.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.khmersongfree.R;
import com.teltezo.cache.Playlist;
import com.teltezo.cache.SongStore;
import com.teltezo.model.Song;
import com.teltezo.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The song menus' playlist and local-song actions, on top of SongStore.
 */
public class PlaylistManager {

    /** Label of the player menu's last row, which playLocalSongs serves. */
    public static String playLocalSongsLabel;

    private static PlaylistManager instance;

    /**
     * The context is used only for the label; the instance itself keeps no reference to it.
     */
    public static PlaylistManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        playLocalSongsLabel = context.getString(R.string.play_local_songs);
        return instance;
    }

    /**
     * Lists the playlists; the tapped one gets the song unless it holds it already, and its stored
     * count is brought up to date.
     */
    public void addToPlaylist(final Activity activity, final Song song) {
        final SongStore store = SongStore.getInstance(activity);
        final List<Playlist> playlists = store.getPlaylists(false);
        // With no playlists a toast replaces the dialog, so the user is never shown an empty list.
        if (playlists.isEmpty()) {
            AppUtils.showMessage(activity, activity.getString(R.string.no_playlist));
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        for (Playlist playlist : playlists) {
            adapter.add(playlist.getName());
        }
        ListView listView = (ListView) activity.getLayoutInflater().inflate(R.layout.addplaylist_layout, null, false);
        listView.setAdapter(adapter);
        // The dialog is created before the listener is attached, so the click handler can close
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(listView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows were added in the order of playlists, so the tapped position
                // indexes that same list. For example, tapping the third row picks
                // playlists.get(2).
                Playlist playlist = playlists.get(position);
                // The check takes the playlist id as a String. When the song is already there,
                // nothing is written and the dialog still closes.
                if (store.isSongNotInPlaylist(song, String.valueOf(playlist.getId()))) {
                    store.addSongToPlaylist(song, playlist);
                    // The count is refreshed only after an insert, so it changes only when a row
                    // was actually added.
                    store.updateSongCount(playlist);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Downloads the song into AppUtils.songFile (the file AppUtils.deleteSongFile removes) and
     * records it in the library. The row keeps the song's
     * own path, which MusicService plays.
     */
    public void addToLocalSongs(Activity activity, Song song) {
        SongStore store = SongStore.getInstance(activity);
        // A song already in the library is not downloaded again; the user gets a toast instead.
        if (!store.isSongNotInLibrary(song)) {
            AppUtils.showMessage(activity, activity.getString(R.string.already_local_song));
            return;
        }
        // The request address is the song's path appended to a fixed media folder, so path must be
        // relative to that folder.
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse("http://media.example/khmersongweb/assets/music/" + song.getPath()));
        request.setTitle(song.getTitle());
        request.setDestinationUri(Uri.fromFile(AppUtils.songFile(song)));
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        store.addSongToLibrary(song, song.getPath());
    }

    /** Plays every local song, newest first. */
    public void playLocalSongs(Activity activity) {
        // Playback starts at index 0, the first song in the store's order.
        ArrayList<Song> songs = SongStore.getInstance(activity).getAllSongs();
        if (songs.isEmpty()) {
            AppUtils.showMessage(activity, activity.getString(R.string.no_local_song));
        } else {
            PlaybackManager.getInstance().play(songs, 0);
        }
    }
}
