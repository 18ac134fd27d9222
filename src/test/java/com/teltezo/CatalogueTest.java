/*
 * Robolectric tests that open each catalogue section of MainActivity through its intent action,
 * click rows, and check both the titles shown and what the bound MusicService plays. The helpers
 * share one pattern. list() measures and lays out a RecyclerView at a fixed 1080x4000 so view
 * holders exist, and row() relays out before looking a position up. idle() drains the main looper
 * after anything that posts work. A new MusicService is bound before each test and kept in a
 * field, so assertions can read its current track and playlist.
 */
package com.teltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.khmersongfree.R;
import com.teltezo.activities.ListAlbumsActivity;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.activities.MainActivity;
import com.teltezo.activities.SearchActivity;
import com.teltezo.adapter.AllSongsAdapter;
import com.teltezo.adapter.TabPagerAdapter;
import com.teltezo.cache.SongStore;
import com.teltezo.manager.MusicService;
import com.teltezo.manager.PlayerManager;
import com.teltezo.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The browsing screens of the catalogue, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private MusicService service;

    @Before
    public void bindService() {
        PlayerManager.service = null; // left by an earlier test: the screens would not bind this one
        service = AppHost.bindMusicService();
    }

    @Test
    public void homeTabsListTheirSongsAndTapPlaysFromThatRow() {
        Activity main = open("navigate_library");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        // Selecting each of the six tabs, last first, lets the pager create that page's fragment
        // before its list is read. Every tab must list at least two songs.
        for (int i = 5; i >= 0; i--) {
            pager.setCurrentItem(i);
            idle();
            assertTrue("tab " + i, list(tabs.getItem(i).getView()).getAdapter().getItemCount() >= 2);
        }
        RecyclerView popular = list(tabs.getItem(1).getView());
        assertEquals("Phnom Penh Rain - Keo Sophea", text(row(popular, 0), R.id.list_title));
        // Tapping the second row plays that song with the tab's two songs as the queue, hence a
        // playlist size of 2.
        row(popular, 1).performClick();
        assertEquals("ចាំបងមកវិញ", service.getCurrentTrack().getTitle());
        assertEquals(2, service.getPlaylist().size());

        // With a playlist created beforehand, a row's add button is expected to open a dialog.
        SongStore.getInstance(main).createPlaylist("Favourites");
        row(popular, 0).findViewById(R.id.buttonImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a reused row shows no count for a song without one
        AllSongsAdapter adapter = (AllSongsAdapter) popular.getAdapter();
        // Binds one fresh holder twice: first to a song that has a count, then to an empty Song.
        // Any text left over from the first bind would show up in the second.
        AllSongsAdapter.SongViewHolder holder = adapter.onCreateViewHolder(popular, 0);
        adapter.onBindViewHolder(holder, 0);
        assertFalse(text(holder.itemView, R.id.list_pageview).isEmpty());
        adapter.songs.set(0, new Song());
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", text(holder.itemView, R.id.list_pageview));
    }

    @Test
    public void albumAndSingerTabsOpenTheirSongs() {
        Activity main = open("navigate_new_albums");
        // The album list is page 0 of the pager and the singer list page 1.
        RecyclerView albums = list(tab(main, 0));
        assertEquals("Angkor Star Vol. 12", text(row(albums, 0), R.id.line1));
        row(albums, 0).performClick();
        // follow() asserts that the click started ListSongDetailsActivity and builds it from that
        // intent, so its toolbar title and songs come from the tapped album.
        ListSongDetailsActivity album = AppHost.follow(main, ListSongDetailsActivity.class);
        assertEquals("Angkor Star Vol. 12",
                ((CollapsingToolbarLayout) album.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        RecyclerView songs = list(album.findViewById(R.id.recyclerview));
        assertEquals(3, songs.getAdapter().getItemCount());
        row(songs, 1).performClick();
        assertEquals("Monsoon Night", service.getCurrentTrack().getTitle());

        // A new action builds a new MainActivity; the earlier one is not reused.
        main = open("navigate_all_singer");
        RecyclerView singers = list(tab(main, 1));
        assertEquals("ស៊ុន ចាន់ធី", text(row(singers, 1), R.id.line1));
        row(singers, 1).performClick();
        ListSongDetailsActivity singer = AppHost.follow(main, ListSongDetailsActivity.class);
        assertEquals("ក្រមុំបាត់ដំបង - ស៊ុន ចាន់ធី", text(row(list(singer.findViewById(R.id.recyclerview)), 0), R.id.list_title));
    }

    @Test
    public void productionsSortKeptSearchOpenAlbumsSearchWithinAndPlayAll() {
        Activity main = open("navigate_all_production");
        assertEquals("Angkor Star", firstTitle(main));
        shadowOf(main).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        assertEquals("ផលិតកម្ម ទន្លេ", firstTitle(main));

        // A fresh MainActivity for the same section still shows the Z-A order, so the sort choice
        // outlives the screen that made it.
        main = open("navigate_all_production");
        assertEquals("ផលិតកម្ម ទន្លេ", firstTitle(main));
        // The query goes into the toolbar's SearchView so the section's own query listener does
        // the filtering. "star" leaves one producer.
        search(main, "star");
        RecyclerView grid = list(main.findViewById(R.id.recyclerview_grid));
        assertEquals(1, grid.getAdapter().getItemCount());
        row(grid, 0).performClick();

        ListAlbumsActivity albums = AppHost.follow(main, ListAlbumsActivity.class);
        assertEquals("Angkor Star", text(albums.getWindow().getDecorView(), R.id.header_title));
        RecyclerView albumGrid = list(albums.findViewById(R.id.recyclerview_grid));
        assertEquals(2, albumGrid.getAdapter().getItemCount());
        // Inside the producer's album screen the activity's listener is called directly; "13"
        // keeps one of its two albums.
        albums.onQueryTextChange("13");
        assertEquals(1, albumGrid.getAdapter().getItemCount());
        row(albumGrid, 0).performClick();

        ListSongDetailsActivity songs = AppHost.follow(albums, ListSongDetailsActivity.class);
        assertEquals(3, list(songs.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // The floating button plays the album from its first song, with all three songs queued.
        songs.findViewById(R.id.fab_button).performClick();
        assertEquals("ផ្កាយព្រឹក", service.getCurrentTrack().getTitle());
        assertEquals(3, service.getPlaylist().size());
    }

    @Test
    public void songSearchShowsResultsAndBlankQueryTheEmptyView() {
        // Built without an intent; the empty view must show before any query is typed.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        View empty = activity.findViewById(R.id.display_emptydata);
        RecyclerView results = list(activity.findViewById(R.id.recyclerview_grid));
        assertEquals(View.VISIBLE, empty.getVisibility());

        activity.onQueryTextChange("rain");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        View row = row(results, 0); // on a narrow screen the title ellipsizes and the add button keeps its 48 dp
        // At Robolectric's default mdpi density one dp is one pixel, so the 48 dp button reads as
        // width 48 within the 120 px limit.
        row.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        assertEquals(120, row.findViewById(R.id.buttonImage).getRight());
        assertEquals(48, row.findViewById(R.id.buttonImage).getWidth());
        row.performClick();
        assertEquals("Phnom Penh Rain", service.getCurrentTrack().getTitle());

        // A whitespace-only query counts as blank: the empty view returns and the result list is
        // emptied rather than filtered.
        activity.onQueryTextChange("  ");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void radiosSortSearchAndTapPlaysTheTappedStation() {
        Activity main = open("navigate_all_radio");
        RecyclerView grid = list(main.findViewById(R.id.recyclerview_grid));
        row(grid, 0).performClick();
        assertEquals("Angkor Radio 99.5", service.getCurrentTrack().getTitle());

        // After the Z-A sort, row 0 is the station that sorted last before, so the tap must follow
        // the new order.
        shadowOf(main).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        row(grid, 0).performClick();
        assertEquals("វិទ្យុជាតិ FM 96", service.getCurrentTrack().getTitle());

        search(main, "mekong");
        assertEquals(1, grid.getAdapter().getItemCount());
        // Registers media info for this station's stream with ShadowMediaPlayer so it can be
        // prepared and played. Only this station's playing state is asserted.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.example/live/mekong102"),
                new ShadowMediaPlayer.MediaInfo());
        row(grid, 0).performClick();
        assertEquals("Mekong FM 102", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());
    }

    private static Activity open(String action) {
        // The intent action selects the section MainActivity opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tab(Activity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** Types into the section's search field, as the user would. */
    private static void search(Activity main, String query) {
        // The search field is the action view of the toolbar menu item, so the menu must already
        // be inflated when this runs.
        SearchView field = (SearchView) ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_searchview).getActionView();
        field.setQuery(query, false);
        idle();
    }

    private static String firstTitle(Activity main) {
        return text(row(list(main.findViewById(R.id.recyclerview_grid)), 0), R.id.line1);
    }

    private static RecyclerView list(View view) {
        RecyclerView list = (RecyclerView) view;
        // Exact specs of a fixed size give every list the same viewport, so the first rows always
        // have bound holders after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        list(list);
        // A position outside the laid-out rows has no holder, and the test fails here with a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
