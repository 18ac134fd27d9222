/*
 * Defines the SQLite schema for the cached music store: a Playlists table, a SongsInPlaylist table
 * whose rows copy song fields and point at a playlist id, and a MusicSongs library table. Android
 * calls onCreate for a new database file and onUpgrade when the file's stored version is below the
 * one given to the constructor.
 */
package com.teltezo.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltezo.ApplicationPlayer;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper() {
        // Takes the application-wide context instead of a parameter, so it can be built with no
        // arguments. Android compares version 6 with the file's stored version to decide whether
        // onUpgrade runs.
        super(ApplicationPlayer.appContext, "MusicSongs", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String playlistTableCreation = "CREATE TABLE Playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, position INTEGER DEFAULT 0,songcount INTEGER DEFAULT 0)";
        db.execSQL(playlistTableCreation);
        String songsInPlaylistTableCreation = "CREATE TABLE SongsInPlaylist (idSong INTEGER, idPlaylist INTEGER,music_id TEXT,music_title TEXT,music_image TEXT,music_thumbs TEXT, music_path TEXT," +
                "albums TEXT,music_size TEXT,music_view TEXT,music_downview TEXT,music_duration TEXT, singer_image TEXT, position INTEGER DEFAULT 0,lyric TEXT, PRIMARY KEY(idSong), FOREIGN KEY(idPlaylist) REFERENCES Playlists (id))";
        db.execSQL(songsInPlaylistTableCreation);
        String musicSongTableCreation = "CREATE TABLE MusicSongs (id INTEGER PRIMARY KEY AUTOINCREMENT,music_id TEXT,music_title TEXT,music_image TEXT,music_thumbs TEXT, music_path TEXT," +
                "albums TEXT,music_size TEXT,music_view TEXT,music_downview TEXT,music_duration TEXT, singer_image TEXT, lyric TEXT)";
        db.execSQL(musicSongTableCreation);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, from any older version, runs the same two ALTER statements adding lyric.
        // A new install gets lyric from onCreate instead.
        if (newVersion > oldVersion) {
            addLyricColumns(db);
        }
    }

    private void addLyricColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MusicSongs ADD lyric TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE SongsInPlaylist ADD lyric TEXT DEFAULT ''");
    }
}
