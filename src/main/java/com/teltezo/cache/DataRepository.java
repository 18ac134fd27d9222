/*
 * Opens the catalogue file read-only and turns each query's rows into a RealmResults list filled
 * in memory. Generic tables go through items, where each model reads its own columns through
 * Item.read. Songs go through songs, which maps the song columns itself. Every public query runs
 * on the calling thread and delivers the finished list synchronously, to the callback first and
 * then to the listener. getInstance keeps one repository, and so one open database, per
 * application context.
 */
package com.teltezo.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.ApplicationPlayer;
import com.teltezo.model.Album;
import com.teltezo.model.Item;
import com.teltezo.model.Production;
import com.teltezo.model.Radio;
import com.teltezo.model.Singer;
import com.teltezo.model.Song;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;

/**
 * The catalogue: productions, albums, singers, radios and songs, read from the copy of
 * backupPH.db that ApplicationPlayer puts in the files folder. A query hands its list to the
 * callback (the first result) and to the change listener; the catalogue never changes, so the
 * listener hears nothing more. Lookups by id return an empty object when nothing matches.
 */
public class DataRepository {

    public interface AlbumCallback {
        void onResult(RealmResults<Album> albums);
    }

    public interface SongCallback {
        void onResult(RealmResults<Song> songs);
    }

    public interface ChangeListener {
        void onChange(RealmResults<Song> songs);
    }

    public interface ProductionsCallback {
        void onLoaded(RealmResults<Production> productions);
    }

    public interface RadiosCallback {
        void onLoaded(RealmResults<Radio> radios);
    }

    private static DataRepository instance;
    private final Context context;
    private final SQLiteDatabase db;

    private DataRepository(Context context) {
        this.context = context;
        // OPEN_READONLY does not create the file, so ApplicationPlayer's copy must exist before
        // the first getInstance, or openDatabase throws SQLiteException.
        db = SQLiteDatabase.openDatabase(new File(context.getFilesDir(), ApplicationPlayer.backupDbName).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
    }

    /** One instance per application (a new application, as in each test, opens its own copy). */
    public static synchronized DataRepository getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares by identity with the stored application context, so a different application
        // context replaces the instance and opens the file again.
        if (instance == null || instance.context != app) {
            instance = new DataRepository(app);
        }
        return instance;
    }

    public void loadProductions(Boolean reversed, RealmChangeListener<RealmResults<Production>> listener, ProductionsCallback callback) {
        // The sort order is pasted into the SQL because it cannot be a bound parameter. Since
        // reversed is a Boolean, a null value throws NullPointerException when unboxed.
        RealmResults<Production> list = items(Production.class, "SELECT * FROM productions ORDER BY name" + (reversed ? " DESC" : ""));
        callback.onLoaded(list);
        listener.onChange(list);
    }

    public void searchProductions(String query, RealmChangeListener<RealmResults<Production>> listener, ProductionsCallback callback) {
        // The query is wrapped in % and bound, so "son" becomes "%son%" and matches anywhere in
        // the name. A % or _ typed by the user acts as a LIKE wildcard, and SQLite's LIKE ignores
        // case only for ASCII letters.
        RealmResults<Production> list = items(Production.class, "SELECT * FROM productions WHERE name LIKE ?", "%" + query + "%");
        callback.onLoaded(list);
        listener.onChange(list);
    }

    public void queryAlbums(String productionId, RealmChangeListener<RealmResults<Album>> listener, AlbumCallback callback) {
        RealmResults<Album> list = items(Album.class, "SELECT * FROM albums WHERE production_id = ?", productionId);
        callback.onResult(list);
        listener.onChange(list);
    }

    public void searchAlbums(String query, String productionId, RealmChangeListener<RealmResults<Album>> listener, AlbumCallback callback) {
        RealmResults<Album> list = items(Album.class, "SELECT * FROM albums WHERE production_id = ? AND name LIKE ?",
                productionId, "%" + query + "%");
        callback.onResult(list);
        listener.onChange(list);
    }

    /** The new (original false) or original albums, for the album tabs. */
    public void queryAlbumList(boolean original, RealmChangeListener<RealmResults<Album>> listener) {
        // The flag is bound as the text "1" or "0" because rawQuery only takes string arguments.
        listener.onChange(items(Album.class, "SELECT * FROM albums WHERE original = ?", original ? "1" : "0"));
    }

    /** The new (original false) or original singers, for the singer tabs. */
    public void querySingers(boolean original, RealmChangeListener<RealmResults<Singer>> listener) {
        listener.onChange(items(Singer.class, "SELECT * FROM singers WHERE original = ?", original ? "1" : "0"));
    }

    public void loadRadios(Boolean reversed, RealmChangeListener<RealmResults<Radio>> listener, RadiosCallback callback) {
        RealmResults<Radio> list = items(Radio.class, "SELECT * FROM radios ORDER BY name" + (reversed ? " DESC" : ""));
        callback.onLoaded(list);
        listener.onChange(list);
    }

    public void searchRadios(String query, RealmChangeListener<RealmResults<Radio>> listener, RadiosCallback callback) {
        RealmResults<Radio> list = items(Radio.class, "SELECT * FROM radios WHERE name LIKE ?", "%" + query + "%");
        callback.onLoaded(list);
        listener.onChange(list);
    }

    /** The songs of one home tab: category is new, popular, original, wedding, dance or request. */
    public void queryCategorySongs(String category, RealmChangeListener<RealmResults<Song>> listener) {
        listener.onChange(songs("category = ?", category));
    }

    public void queryAlbumSongs(String albumId, RealmChangeListener<RealmResults<Song>> listener, SongCallback callback) {
        RealmResults<Song> list = songs("album_id = ?", albumId);
        callback.onResult(list);
        listener.onChange(list);
    }

    public void querySingerSongs(String singerId, RealmChangeListener<RealmResults<Song>> listener, SongCallback callback) {
        RealmResults<Song> list = songs("singer_id = ?", singerId);
        callback.onResult(list);
        listener.onChange(list);
    }

    public void searchSongs(String query, RealmChangeListener<RealmResults<Song>> listener, ChangeListener callback) {
        RealmResults<Song> list = songs("title LIKE ?", "%" + query + "%");
        callback.onChange(list);
        listener.onChange(list);
    }

    public Album getAlbum(String id) {
        return item(Album.class, "albums", id);
    }

    public Singer getSinger(String id) {
        return item(Singer.class, "singers", id);
    }

    public Production getProduction(String id) {
        return item(Production.class, "productions", id);
    }

    /**
     * The where fragment is pasted into the SQL while its one value is bound. Each getString index
     * must match the position of its column in the SELECT list: 0 is id, and so on through 8,
     * which is lyric.
     */
    private RealmResults<Song> songs(String where, String arg) {
        RealmResults<Song> list = new RealmResults<>();
        Cursor cursor = db.rawQuery("SELECT id, title, image, path, album_id, singer_id, duration, views, lyric"
                + " FROM songs WHERE " + where, new String[]{arg});
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setId(cursor.getString(0));
            song.setTitle(cursor.getString(1));
            song.setImage(cursor.getString(2));
            song.setPath(cursor.getString(3));
            song.setAlbumId(cursor.getString(4));
            song.setSingerId(cursor.getString(5));
            song.setDuration(cursor.getString(6));
            song.setViews(cursor.getString(7));
            song.setLyric(cursor.getString(8));
            list.add(song);
        }
        cursor.close();
        return list;
    }

    /**
     * Creates one T per row through its no-argument constructor and lets it read its own columns
     * from the cursor at that row. args may be empty, as in loadProductions.
     */
    private <T extends Item> RealmResults<T> items(Class<T> type, String sql, String... args) {
        RealmResults<T> list = new RealmResults<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            T item = create(type);
            item.read(cursor);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /** The row with this id, or an empty object (also for a null id). */
    private <T extends Item> T item(Class<T> type, String table, String id) {
        // A null id never reaches the query, and an empty list stands in for it. The table name is
        // concatenated because table names cannot be bound.
        RealmResults<T> found = id == null ? new RealmResults<T>() : items(type, "SELECT * FROM " + table + " WHERE id = ?", id);
        // If two rows share an id, the first one the cursor returns wins.
        return found.isEmpty() ? create(type) : found.get(0);
    }

    /**
     * T needs an accessible no-argument constructor; otherwise the reflective failure is rethrown
     * unchecked as IllegalStateException.
     */
    private static <T> T create(Class<T> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
