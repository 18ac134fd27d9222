/*
 * Keeps an adapter of Playlist rows read from SongStore in position order. Every create, rename or
 * delete goes through SongStore and is followed by loadPlaylists, which rebuilds the adapter from
 * the store, so the adapter never holds edits of its own. Opening a playlist starts
 * ListSongDetailsActivity with the id as text, the name, and the Playlist category ordinal widened
 * to long.
 */
package com.teltezo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.khmersongfree.R;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.cache.Playlist;
import com.teltezo.cache.SongStore;
import com.teltezo.utility.AppUtils;

/**
 * The playlists with their song counts. The button creates one, a tap opens its songs and a long
 * press offers rename and delete.
 */
public class PlaylistFragment extends SectionFragment {

    private ArrayAdapter<Playlist> adapter;
    private SongStore store;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched before anything else, since onResume's reload uses it and runs after
        // onCreateView.
        store = SongStore.getInstance(getContext());
        View rootView = inflateSection(inflater, container, R.layout.fragment_list, R.string.nav_playlists);

        // text1 tells ArrayAdapter which TextView of the two-line layout receives toString, and
        // getView then overwrites both lines.
        adapter = new ArrayAdapter<Playlist>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Playlist playlist = getItem(position);
                TextView nameView = (TextView) row.findViewById(android.R.id.text1);
                nameView.setText(playlist.getName());
                nameView.setTypeface(typeface);
                TextView countView = (TextView) row.findViewById(android.R.id.text2);
                // getString formats the long count into the song_count resource, so that format
                // must accept a long argument.
                countView.setText(getString(R.string.song_count, playlist.getSongCount()));
                countView.setTypeface(typeface);
                return row;
            }
        };
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Playlist playlist = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ListSongDetailsActivity.class);
                // The id travels as a String and the category as a long, so the receiving screen
                // must read both extras with those types.
                intent.putExtra("id", String.valueOf(playlist.getId()));
                intent.putExtra("albumname", playlist.getName());
                intent.putExtra("tagfor", (long) AppUtils.Category.Playlist.ordinal());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it does not also open the playlist.
                showPlaylistMenu(adapter.getItem(position));
                return true;
            }
        });

        View addButton = rootView.findViewById(R.id.fab_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null playlist tells the dialog to create a playlist instead of renaming one.
                showNameDialog(null);
            }
        });
        return rootView;
    }

    /** Counts change while the playlist's own screen is open, so the list is read again here. */
    @Override
    public void onResume() {
        super.onResume();
        loadPlaylists();
    }

    private void loadPlaylists() {
        adapter.clear();
        // The whole list is replaced, so the rows always follow the store's order and counts.
        adapter.addAll(store.getPlaylistsByPosition());
    }

    private void showPlaylistMenu(final Playlist playlist) {
        String[] items = {getString(R.string.rename_playlist), getString(R.string.delete)};
        new AlertDialog.Builder(getContext()).setTitle(playlist.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 matches the first entry of items, which is rename; any other
                        // index deletes.
                        if (which == 0) {
                            showNameDialog(playlist);
                        } else {
                            store.deletePlaylist(playlist);
                            loadPlaylists();
                        }
                    }
                }).show();
    }

    /** Creates a playlist (null) or renames the given one; an empty name is refused. */
    private void showNameDialog(final Playlist playlist) {
        final EditText nameInput = new EditText(getContext());
        nameInput.setTypeface(typeface);
        // A rename starts with the current name filled in, while a new playlist starts empty.
        if (playlist != null) {
            nameInput.setText(playlist.getName());
        }
        new AlertDialog.Builder(getContext())
                .setTitle(playlist == null ? R.string.new_playlist : R.string.rename_playlist)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name made only of spaces counts as empty.
                        String name = nameInput.getText().toString().trim();
                        if (name.isEmpty()) {
                            AppUtils.showMessage(getContext(), getString(R.string.playlist_name_empty));
                        } else if (playlist == null) {
                            store.createPlaylist(name);
                        } else {
                            store.renamePlaylist(playlist, name);
                        }
                        // Runs on every OK, including a refused name, where the list simply
                        // redraws unchanged.
                        loadPlaylists();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
