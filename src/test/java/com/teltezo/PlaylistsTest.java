/*
 * Drives the playlist and saved-song screens through Robolectric the way a user would, then checks
 * the same rules directly on SongStore. Each test starts from a fresh SongStore and a newly bound
 * MusicService, so no store or player state carries over between tests. The private helpers open
 * screens, press rows and answer dialogs. Each one idles the main looper after acting, so the next
 * dialog or list refresh is already in place when the test reads it. Songs always come from album
 * "1" as the album screen lists them.
 */
package com.teltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.khmersongfree.R;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.activities.MainActivity;
import com.teltezo.cache.Playlist;
import com.teltezo.cache.SongStore;
import com.teltezo.manager.MusicService;
import com.teltezo.manager.PlayerManager;
import com.teltezo.model.Song;
import com.teltezo.utility.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Playlists and local songs, driven as a user would, and the SongStore rules under them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private MusicService service;
    private SongStore store;

    @Before
    public void setUp() throws Exception {
        // SongStore keeps its first context and database: start each test on this one's.
        Field instance = SongStore.class.getDeclaredField("instance");
        // The singleton must be cleared before getInstance, otherwise the store stays tied to an
        // earlier test's application and database and keeps that test's playlists.
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing the static service first means the binding below leaves PlayerManager on this
        // test's service, which the playback assertions read.
        PlayerManager.service = null;
        service = AppHost.bindMusicService();
        store = SongStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void playlistsCreateRenameDeleteAndEmptyNameIsRefused() {
        Activity main = open("navigate_all_playlist");
        ListView list = (ListView) main.findViewById(R.id.list);
        // A blank name shows the empty-name toast and adds no row, so the list is still empty.
        nameDialog(main, "  ");
        assertEquals(main.getString(R.string.playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        nameDialog(main, "Love");
        nameDialog(main, "Old");
        assertEquals(2, list.getCount());

        // Dialog item 0 of a playlist row's menu renames the playlist; its text field is filled
        // with the current name. Item 1 deletes the playlist without any further confirmation, and
        // the row list then shows only the renamed playlist with a count of 0.
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Love", name.getText().toString());
        name.setText("Love songs");
        click(DialogInterface.BUTTON_POSITIVE);
        longPress(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Love songs", text(row, android.R.id.text1));
        assertEquals(main.getString(R.string.song_count, 0), text(row, android.R.id.text2));
    }

    @Test
    public void playerMenuAndSongRowsAddToTheChosenPlaylistOnce() {
        Playlist a = store.createPlaylist("A");
        Playlist b = store.createPlaylist("B");
        ListSongDetailsActivity album = album("1");
        RecyclerView rows = (RecyclerView) album.findViewById(R.id.recyclerview);
        // Row 1 is played so that the bottom bar's menu acts on that song.
        row(rows, 1).performClick();
        // The same add is done twice, but playlist A still ends with one song, so a duplicate is
        // ignored per playlist.
        for (int i = 0; i < 2; i++) {
            album.findViewById(R.id.bottombar_moreicon).performClick();
            pick(1); // add to playlist
            pick(0); // A
        }
        // The row button goes straight to the playlist chooser, so its single pick(1) chooses B
        // directly.
        row(rows, 0).findViewById(R.id.buttonImage).performClick();
        pick(1); // B
        row(rows, 1).findViewById(R.id.buttonImage).performClick();
        pick(1);

        // getPlaylists(false) lists A before B and carries their counts: A has 1 and B has 2.
        List<Playlist> playlists = store.getPlaylists(false);
        assertEquals(1, playlists.get(0).getSongCount());
        assertEquals(2, playlists.get(1).getSongCount());
        assertEquals("Monsoon Night", store.getPlaylistSongs(String.valueOf(a.getId())).get(0).getTitle());
        assertEquals(2, store.getPlaylistSongs(String.valueOf(b.getId())).size());
    }

    @Test
    public void playlistOpensPlaysAndRemovesASongOnlyAfterConfirming() {
        Playlist a = store.createPlaylist("A");
        Playlist b = store.createPlaylist("B");
        for (Song song : songs("1")) {
            store.addSongToPlaylist(song, a);
            store.addSongToPlaylist(song, b);
        }
        // Only A's stored count is refreshed here. B's songs are still read directly through
        // getPlaylistSongs at the end.
        store.updateSongCount(a);
        Activity main = open("navigate_all_playlist");
        ListView list = (ListView) main.findViewById(R.id.list);
        // Row 0 is playlist A, and clicking it opens the song list through an intent that
        // AppHost.follow starts.
        list.performItemClick(null, 0, 0);
        ListSongDetailsActivity screen = AppHost.follow(main, ListSongDetailsActivity.class);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, 0).performClick(); // newest id first: "2", "13", "1"
        // Playing one row queues the whole playlist, so the service holds all 3 songs.
        assertEquals(3, service.getPlaylist().size());
        assertEquals("Monsoon Night", service.getCurrentTrack().getTitle());

        // In a playlist, item 0 of the row menu is still "add to playlist" and item 1 asks for
        // confirmation before removing the song. Cancelling keeps all 3 rows.
        row(rows, 1).findViewById(R.id.buttonImage).performClick();
        idle();
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(screen.getString(R.string.add_playlist), menu.getAdapter().getItem(0));
        pick(1);
        assertEquals(screen.getString(R.string.deleteLocalsongConfirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, 1).findViewById(R.id.buttonImage).performClick();
        pick(1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Removal affects only A, which drops to 2, while B still holds all 3 songs.
        assertEquals(2, store.getPlaylists(false).get(0).getSongCount());
        assertEquals(3, store.getPlaylistSongs(String.valueOf(b.getId())).size());
    }

    @Test
    public void currentSongIsSavedOnceAndDownloadSectionPlaysAndDeletesIt() throws Exception {
        ListSongDetailsActivity album = album("1");
        row((RecyclerView) album.findViewById(R.id.recyclerview), 1).performClick();
        DownloadManager downloads = (DownloadManager) album.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first save of the playing song enqueues one download; the second shows the
        // already-saved toast and enqueues nothing.
        for (int i = 0; i < 2; i++) {
            album.findViewById(R.id.bottombar_moreicon).performClick();
            pick(0); // local song
        }
        assertEquals(album.getString(R.string.already_local_song), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The file is named after the song id ("2.mp3") inside ApplicationPlayer.musicDirectory.
        assertEquals("http://media.example/khmersongweb/assets/music/as12/02.mp3", shadowOf(request).getUri().toString());
        File file = new File(ApplicationPlayer.musicDirectory, "2.mp3");
        assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());
        // The file is created by hand, as the finished download would leave it, because the delete
        // path later has to remove it from disk.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Song 0 is added last, so it is the newest, and "play local songs" starts with it.
        store.addSongToLibrary(songs("1").get(0), "as12/01.mp3");
        album.findViewById(R.id.bottombar_moreicon).performClick();
        pick(3); // play local songs, newest first
        assertEquals("ស្រលាញ់អូនតែម្នាក់ - Keo Sophea", service.getCurrentTrack().getTitle());

        Activity main = open("navigate_all_download");
        ListView list = (ListView) main.findViewById(R.id.list);
        // The download section lists both saved songs newest first, so row 1 is the song that was
        // downloaded first.
        assertEquals(2, list.getCount());
        assertEquals("ស្រលាញ់អូនតែម្នាក់ - Keo Sophea", text(list.getAdapter().getView(0, null, list), android.R.id.text1));
        list.performItemClick(null, 1, 1);
        assertEquals("Monsoon Night - Meas Dara", service.getCurrentTrack().getTitle());
        assertEquals("as12/02.mp3", service.getCurrentTrack().getPath());
        // Playing from this section also fills the bottom bar: the album name goes in the artist
        // field and the song title in the title field.
        assertEquals("Angkor Star Vol. 12", text(main.getWindow().getDecorView(), R.id.txt_songartistname));
        assertEquals("Monsoon Night - Meas Dara", text(main.getWindow().getDecorView(), R.id.txt_playesongname));

        // A long press asks for confirmation. Cancelling keeps the row; confirming removes the
        // row, deletes the file and takes the song out of the library.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertFalse(file.exists());
        assertTrue(store.isSongNotInLibrary(songs("1").get(1)));
    }

    @Test
    public void playlistRulesDuplicatesPerPlaylistCountsAndDeleteCascade() {
        Playlist a = store.createPlaylist("A");
        Playlist b = store.createPlaylist("B");
        Song song = songs("1").get(0);
        String idA = String.valueOf(a.getId()), idB = String.valueOf(b.getId());
        store.addSongToPlaylist(song, a);
        assertFalse(store.isSongNotInPlaylist(song, idA));
        // Membership is checked per playlist id, so a song in A still counts as absent from B.
        assertTrue(store.isSongNotInPlaylist(song, idB));
        store.addSongToPlaylist(song, b);
        store.addSongToPlaylist(songs("1").get(1), b);
        // getSongCount reflects added songs only after updateSongCount. Removal, below, updates
        // the count without that call.
        store.updateSongCount(b);
        // getPlaylistsByPosition puts B at index 1, matching the creation order.
        assertEquals(2, store.getPlaylistsByPosition().get(1).getSongCount());

        store.removeSongFromPlaylist(song, idB);
        assertEquals(1, store.getPlaylistsByPosition().get(1).getSongCount());
        assertEquals(1, store.getPlaylistSongs(idA).size());

        // Deleting a playlist also deletes its song rows, so idA returns nothing afterwards.
        store.deletePlaylist(a);
        assertEquals(0, store.getPlaylistSongs(idA).size());
        assertEquals(1, store.getPlaylists(true).size());
    }

    @Test
    public void librarySortsByWhenSavedAndKnowsItsSongs() {
        List<Song> album = songs("1");
        assertTrue(store.isSongNotInLibrary(album.get(0)));
        store.addSongToLibrary(album.get(0), "as12/01.mp3");
        album.get(1).setSize("4200000");
        store.addSongToLibrary(album.get(1), "as12/02.mp3");
        assertFalse(store.isSongNotInLibrary(album.get(0)));
        // getSortedSongs(true) puts the most recently saved song first and false puts the oldest
        // first. getAllSongs starts with song "2", the last one saved.
        assertEquals("2", store.getSortedSongs(true).get(0).getId());
        assertEquals("1", store.getSortedSongs(false).get(0).getId());
        assertEquals("198000", store.getAllSongs().get(0).getDuration());
        // The duration and size stored with the song come back as the same strings.
        assertEquals("4200000", store.getAllSongs().get(0).getSize());
    }

    private static Activity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        // setup() runs create, start and resume before idling, so the section chosen by the action
        // is already attached.
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static ListSongDetailsActivity album(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListSongDetailsActivity.class)
                .putExtra("id", id).putExtra("tagfor", (long) AppUtils.Category.Albums.ordinal());
        ListSongDetailsActivity activity = Robolectric.buildActivity(ListSongDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The album's songs as the album screen lists them. */
    private static List<Song> songs(String albumId) {
        ListSongDetailsActivity activity = album(albumId);
        return ((com.teltezo.adapter.AllSongsAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter()).songs;
    }

    private static void nameDialog(Activity main, String name) {
        main.findViewById(R.id.fab_add).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private static void longPress(ListView list, int position) {
        // The listener is called directly with a null view, and the id is the same as the
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    /** Taps a row of the latest dialog whose content is a list (the song menus and the chooser). */
    private static void pick(int position) {
        // The idle before the click lets a dialog posted by the previous action appear, and the
        // idle after it lets the next one appear.
        idle();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, position, position);
        idle();
    }

    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Holders exist only for rows that have been laid out, so the list is measured and laid
        // out at 1080×4000 first. Without that, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
