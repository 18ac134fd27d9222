/*
 * Tests DataRepository's queries under Robolectric, with the test object acting as every result
 * callback and change listener. Each load, search or lookup query is expected to call back twice
 * with the same RealmResults: once as the result and once as a change. names() checks that pair,
 * turns the rows into song titles or item names, and clears the list for the next query, so
 * assertions must follow each query in turn.
 */
package com.teltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.teltezo.cache.DataRepository;
import com.teltezo.model.Item;
import com.teltezo.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/** The catalogue's rules: order by name either way, search by part of a name, never null. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class DataRepositoryTest implements RealmChangeListener, DataRepository.ProductionsCallback,
        DataRepository.RadiosCallback, DataRepository.AlbumCallback, DataRepository.SongCallback,
        DataRepository.ChangeListener {
    // Collects every list delivered by either kind of callback until names() reads and clears it.
    private final List<RealmResults> results = new ArrayList<>();
    private final DataRepository repository = DataRepository.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void sortsByNameAToZOrZToA() {
        // false sorts A to Z and true sorts Z to A, as the two expected orders show.
        repository.loadProductions(false, this, this);
        assertEquals(Arrays.asList("Angkor Star", "Bayon Records", "Mekong Sound", "ផលិតកម្ម ទន្លេ"), names());
        repository.loadRadios(true, this, this);
        assertEquals(Arrays.asList("វិទ្យុជាតិ FM 96", "Mekong FM 102", "Bayon FM 95.7", "Angkor Radio 99.5"), names());
    }

    @Test
    public void searchesMatchAnyPartOfTheNameInAnyCase() {
        repository.searchProductions("SOUND", this, this);
        assertEquals(Arrays.asList("Mekong Sound"), names());
        repository.searchRadios("fm", this, this);
        assertEquals(3, names().size());
        // The second argument limits the album search: "vol" finds two albums under it and
        // "mekong" none.
        repository.searchAlbums("vol", "2", this, this);
        assertEquals(Arrays.asList("Angkor Star Vol. 12", "Angkor Star Vol. 13"), names());
        repository.searchAlbums("mekong", "2", this, this);
        assertEquals(0, names().size());
        repository.searchSongs("ស្រលាញ់", this, this);
        assertEquals(Arrays.asList("ស្រលាញ់អូនតែម្នាក់"), names());
        // A query containing an apostrophe gives an empty list rather than failing.
        repository.searchSongs("Don't", this, this);
        assertEquals(0, names().size());
    }

    @Test
    public void lookupsFindByIdAndElseGiveAnEmptyObject() {
        assertEquals("Chea Vanna", repository.getSinger("4").getName());
        assertEquals("Bayon Classics", repository.getAlbum("3").getName());
        // An unknown, null or empty id gives an object rather than null. An unknown id's name is
        // null, so callers can read it without a null check.
        assertNull(repository.getAlbum("99").getName());
        assertNull(repository.getSinger(null).getName());
        assertNotNull(repository.getProduction(""));
        repository.queryAlbumSongs("99", this, this);
        assertEquals(0, names().size());
    }

    /** Each query hands the same list to its callback and to its change listener. */
    private List<String> names() {
        // Exactly two deliveries of the same object are required; a query that answered only once,
        // or with two lists, fails here.
        assertEquals(2, results.size());
        assertSame(results.get(0), results.get(1));
        List<String> names = new ArrayList<>();
        for (Object row : results.get(0)) {
            // Songs are named by title and every other row by Item name; a row of any other type
            // fails the cast.
            names.add(row instanceof Song ? ((Song) row).getTitle() : ((Item) row).getName());
        }
        results.clear();
        return names;
    }

    // The raw RealmChangeListener and the typed ChangeListener both receive change notifications,
    // and both feed the same list.
    @Override
    public void onChange(Object list) {
        results.add((RealmResults) list);
    }

    @Override
    public void onLoaded(RealmResults list) {
        results.add(list);
    }

    @Override
    public void onResult(RealmResults list) {
        results.add(list);
    }

    @Override
    public void onChange(RealmResults list) {
        results.add(list);
    }
}
