/*
 * Reads and writes the music database through DatabaseHelper: a library of saved songs, named
 * playlists, and per-playlist copies of song rows. Each method builds the helper on first use,
 * opens a database, runs its query or change and closes it again, so no connection is held between
 * calls. Load methods rebuild their list field from scratch, and the get methods return that same
 * list object, which the next load replaces. Playlist song counts live in Playlists.songcount and
 * are recomputed by counting SongsInPlaylist rows after a removal or on request.
 */
package com.teltezo.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.utility.AppUtils;
import com.teltezo.model.Singer;
import com.teltezo.model.Song;

import java.util.ArrayList;

public class SongStore {

	private ArrayList<Song> f_allSongs;
	private ArrayList<Song> f_songsInPlaylist;
	private ArrayList<Playlist> f_listPlaylists;
	private ArrayList<Playlist> f_listPlaylistsByPositions;
	private DatabaseHelper dhp;
	private Context context;

	/**
	 * Volatile so that the null test outside the lock sees a fully built instance.
	 */
	private static volatile SongStore instance = null;
	/**
	 * The context from the first call is kept; later calls return the same store and ignore their
	 * argument.
	 */
	public static SongStore getInstance(Context pcontext) {
		if (instance == null) {
			synchronized(SongStore.class) {
				if (instance == null)
					instance = new SongStore(pcontext);
			}
		}

		return instance;
	}

	public SongStore(Context pcontext) {
		context = pcontext;
	}

	/**
	 * The helper takes its context from ApplicationPlayer, not from this store's context field.
	 */
	private void prepareDataBaseHelper() {
		if (dhp == null) {
			dhp = new DatabaseHelper();
		}
	}

	/**
	 * Returns true when no SongsInPlaylist row has this song's music_id in the given playlist. Any
	 * exception, such as a failed open, is swallowed and yields false, so an error reads as the
	 * song being present.
	 */
	public boolean isSongNotInPlaylist(Song pSong, final String pPlaylistId) {
		boolean bre = false;
		try {
			prepareDataBaseHelper();
			SQLiteDatabase db = dhp.getReadableDatabase();
			Cursor cursor = db.query("SongsInPlaylist", new String[]{"music_id"}, "music_id = ? AND idPlaylist = ?", new String[]{pSong.getId(), pPlaylistId}, null, null, null);
			if (cursor.getCount() > 0) {
				bre = false;
			} else {
				bre = true;
			}
			cursor.close();
			db.close();
		}
		catch(Exception e) {
		}
		return bre;
	}

	/**
	 * Same test against MusicSongs by music_id alone; an exception also yields false.
	 */
	public boolean isSongNotInLibrary(final Song pSong) {
		boolean bre = false;
		try {
			prepareDataBaseHelper();
			SQLiteDatabase db = dhp.getReadableDatabase();
			Cursor cursor = db.query("MusicSongs", new String[]{"music_id"}, "music_id = ?", new String[]{pSong.getId()}, null, null, null);
			if (cursor.getCount() > 0) {
				bre = false;
			} else {
				bre = true;
			}
			cursor.close();
			db.close();
		}
		catch(Exception e) {
		}
		return bre;
	}

	public ArrayList<Song> getPlaylistSongs(final String pPlaylistId) {

		// The returned list is the shared field, which the next load replaces, so a caller holding
		// it does not see later changes.
		loadPlaylistSongs(pPlaylistId);
		return f_songsInPlaylist;
	}

	public void loadPlaylistSongs(final String pPlaylistId) {
		f_songsInPlaylist = new ArrayList<Song>();

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getReadableDatabase();

		// music_id is TEXT, so ordering compares characters: with Desc, '9' comes before '10'.
		Cursor cursor = db.rawQuery("SELECT idSong,music_id, music_title, music_image, music_thumbs, music_path," +
				"albums,music_size,music_view,music_downview,music_duration,singer_image,lyric " +
				"FROM SongsInPlaylist WHERE idPlaylist=? ORDER BY music_id Desc", new String[]{String.valueOf(pPlaylistId)});

		while (cursor.moveToNext()) {
			final Song msong = new Song();

			// Indexes follow the SELECT list. Index 0 (idSong), 4 (music_thumbs) and 11
			// (singer_image) are fetched but not read, and index 9 (music_downview) feeds
			// downloads.
			msong.setId((cursor.getString(1)));
			msong.setTitle((cursor.getString(2)));
			msong.setImage((cursor.getString(3)));
			msong.setPath((cursor.getString(5)));
			msong.setAlbumId((cursor.getString(6)));
			msong.setSize((cursor.getString(7)));
			msong.setViews((cursor.getString(8)));
			msong.setDuration((cursor.getString(10)));
			msong.setDownloads((cursor.getString(9)));
			msong.setLyric(cursor.getString(12));
			f_songsInPlaylist.add(msong);
		}
		cursor.close();
		db.close();
	}

	public ArrayList<Song> getSortedSongs(final Boolean pShortASC) {
		loadAllSongs(pShortASC);
		return f_allSongs;
	}

	public ArrayList<Song> getAllSongs() {
		loadAllSongs(true);
		return f_allSongs;
	}

	public void loadAllSongs(final Boolean pShortASC) {
		f_allSongs = new ArrayList<Song>();

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getReadableDatabase();

		// A true argument sorts by id descending, so the most recently inserted row, with the
		// highest AUTOINCREMENT id, comes first; false gives insertion order.
		Cursor cursor = db.rawQuery("SELECT id,music_id, music_title, music_image, music_thumbs, music_path," +
				"albums,music_size,music_view,music_downview,music_duration,singer_image,lyric " +
				"FROM MusicSongs order by " + (pShortASC ? "id Desc" : "id Asc") + " ", null);

		while (cursor.moveToNext()) {
			final Song msong = new Song();

			msong.setId((cursor.getString(1)));
			msong.setTitle((cursor.getString(2)));
			msong.setImage((cursor.getString(3)));
			msong.setPath((cursor.getString(5)));
			msong.setAlbumId((cursor.getString(6)));
			msong.setSize((cursor.getString(7)));
			// Views is set to empty instead of read, and downloads is never set, unlike
			// loadPlaylistSongs.
			msong.setViews("");
			msong.setDuration((cursor.getString(10)));
			msong.setLyric(cursor.getString(12));
			f_allSongs.add(msong);
		}
		cursor.close();
		db.close();
	}

	public ArrayList<Playlist> getPlaylists(final Boolean pShortASC) {
		loadPlaylists(pShortASC);
		return f_listPlaylists;
	}

	private void loadPlaylists(final Boolean pShortASC) {
		f_listPlaylists = new ArrayList<Playlist>();

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getReadableDatabase();

		// SELECT * relies on the column order from onCreate: 0 id, 1 name, 2 position, 3
		// songcount.
		Cursor cursor = db.rawQuery("SELECT * FROM Playlists ORDER BY " + (pShortASC ? "id Desc" : "id Asc") + " ", null);

		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			long songCount = cursor.getLong(3);
			String name = cursor.getString(1);

			Playlist p = new Playlist(id,name,songCount);
			f_listPlaylists.add(p);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Uses the same row mapping as loadPlaylists but orders by position, which defaults to 0, so
	 * rows with equal positions come back in no set order. It fills its own field and leaves
	 * f_listPlaylists untouched.
	 */
	public ArrayList<Playlist> getPlaylistsByPosition() {
		f_listPlaylistsByPositions = new ArrayList<Playlist>();

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getReadableDatabase();

		// Query for items from the database and get a cursor back
		Cursor cursor = db.rawQuery("SELECT * FROM Playlists ORDER BY position", null);

		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			long songCount = cursor.getLong(3);
			String name = cursor.getString(1);

			Playlist p = new Playlist(id,name,songCount);
			f_listPlaylistsByPositions.add(p);
		}
		cursor.close();
		db.close();
		return f_listPlaylistsByPositions;
	}

	public Playlist createPlaylist(final String pName) {

		Playlist p = null;

		// Created here so the append below works even if getPlaylists was never called.
		if (f_listPlaylists == null) {
			f_listPlaylists = new ArrayList<Playlist>();
		}

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", pName);
		values.put("songcount", 0);
		// Notice how we haven't specified the primary key. SQLite auto increments the primary key column.

		long id = -1;
		try {
			// insertOrThrow throws instead of returning -1. The catch leaves id at -1, so the
			// method returns null and appends nothing.
			id = db.insertOrThrow("Playlists", null, values);
		} catch (Exception e) {
		} finally {
			db.close();
		}

		if (id != -1) { 
			p = new Playlist(id, pName, 0);
			f_listPlaylists.add(p);
		}
		return p;
	}

	public void renamePlaylist(final Playlist pPlaylist,final String pName) {
		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", pName);

		try {
			// The long id is concatenated into the WHERE clause. An id matching no row changes
			// nothing, silently.
			db.update("Playlists", values, "id=" + pPlaylist.getId(), null);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}
	
	public void updateSongCount(final Playlist pPlaylist) {
		// Reloads the playlist's songs only to count them, which also replaces f_songsInPlaylist.
		// For a playlist with 3 rows, the string "3" is stored and SQLite's INTEGER affinity saves
		// it as 3.
		int size = getPlaylistSongs(String.valueOf(pPlaylist.getId())).size();

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("songcount", String.valueOf(size));

		try {
			db.update("Playlists", values, "id=" + pPlaylist.getId(), null);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}
	
	/**
	 * Same count-and-store as updateSongCount, but keyed by a string id bound as a parameter.
	 */
	public void refreshSongCount(final String pPlaylistId) {
		int size = getPlaylistSongs(pPlaylistId).size();

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("songcount", String.valueOf(size));

		try {
			db.update("Playlists", values, "id=?", new String[]{String.valueOf(pPlaylistId)});
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	public void deletePlaylist(final Playlist pPlaylist) {

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();

		try {
			// Songs go before their playlist. The deletes are not in a transaction, so if the
			// first throws, the second is skipped.
			db.delete("SongsInPlaylist", "idPlaylist=" + pPlaylist.getId(), null);
			db.delete("Playlists", "id=" + pPlaylist.getId(), null);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}
	
	public void removeSongFromPlaylist(final Song pSong, final String pPlaylistId) {

		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();

		try {
			// Deletes every row with this music_id in the playlist, so two copies of one song are
			// both removed.
			db.delete("SongsInPlaylist", "music_id=? AND idPlaylist=?", new String[]{String.valueOf(pSong.getId()), pPlaylistId});
		} catch (Exception e) {
		} finally {
			db.close();
		}
		
		// Runs after close because it opens its own connection; a playlist going from 5 songs to 4
		// gets songcount 4.
		refreshSongCount(pPlaylistId);
	}

	public void addSongToPlaylist(final Song pSong, final Playlist pPlaylist) {
		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();
		ContentValues values = new ContentValues();
		// idSong is left out, so SQLite assigns it as the INTEGER primary key. Nothing here checks
		// for an existing copy or updates songcount.
		values.put("idPlaylist", pPlaylist.getId());
		values.put("music_id", pSong.getId());
		values.put("music_title", pSong.getTitle());
		values.put("music_image", pSong.getImage());
		// The thumbnail column receives the same value as music_image.
		values.put("music_thumbs", pSong.getImage());
		values.put("music_path", pSong.getPath());
		values.put("albums", pSong.getAlbumId());
		values.put("music_size", pSong.getSize());
		// music_view takes getPageView, while music_downview and singer_image are left NULL.
		values.put("music_view", pSong.getPageView());
		values.put("music_duration", pSong.getDuration());
		values.put("lyric", pSong.getLyric());

		try {
			db.insertOrThrow("SongsInPlaylist", null, values);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	public void deleteSong(final Song pSong) {

		try {
			// The file is deleted only if the database delete did not throw, since both share one
			// try; an exception from the file deletion is swallowed too.
			prepareDataBaseHelper();
			SQLiteDatabase db = dhp.getWritableDatabase();
			db.delete("MusicSongs", "music_id=?", new String[]{String.valueOf(pSong.getId())});
			db.close();

			AppUtils.deleteSongFile(pSong);
		} catch (Exception e) {
		}
	}

	/**
	 * The artist name is appended to the title, so "Song" by "Name" is stored as "Song - Name".
	 */
	public void addSongToLibrary(final Song pSong,final String pPath) 
	{
		prepareDataBaseHelper();
		SQLiteDatabase db = dhp.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The singer is looked up through DataRepository with this store's context; a null name
		// adds nothing to the title.
		Singer artist = DataRepository.getInstance(context).getSinger(pSong.getSingerId());
		String extra_Artist = (artist.getName() == null) ? "" : " - " + artist.getName();

		values.put("music_id", pSong.getId());
		values.put("music_title", pSong.getTitle() + extra_Artist);
		values.put("music_image", pSong.getImage());
		values.put("music_thumbs", pSong.getImage());
		// The stored path is the argument, not the song's own path.
		values.put("music_path", pPath);
		values.put("albums", pSong.getAlbumId());
		values.put("music_size", pSong.getSize());
		values.put("music_duration",pSong.getDuration());
		values.put("music_view", "");
		values.put("music_downview", "");
		values.put("singer_image", "");
		values.put("lyric", pSong.getLyric());

		try {
			// A failed insert is swallowed, and the caller gets no signal of it.
			db.insertOrThrow("MusicSongs", null, values);                
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}
}
