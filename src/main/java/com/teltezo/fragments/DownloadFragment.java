/*
 * The songs field and the adapter hold the same order, and the click handlers index songs by row
 * position. For that reason loadSongs refills both together after any change. A delete goes
 * through SongStore and then reloads the whole list.
 */
package com.teltezo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.khmersongfree.R;
import com.teltezo.cache.SongStore;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.model.Song;

import java.util.List;

/**
 * The local songs, newest first. A tap plays the list from there; a long press asks to delete the
 * song, which removes its row and its file.
 */
public class DownloadFragment extends SectionFragment {

    private ArrayAdapter<Song> adapter;
    private List<Song> songs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateSection(inflater, container, R.layout.fragment_list, R.string.nav_download);

        // Library titles already carry the singer ("Song - Name").
        adapter = new ArrayAdapter<Song>(getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the cast holds. The text that
                // super sets from toString is then replaced by the title.
                TextView titleView = (TextView) super.getView(position, convertView, parent);
                titleView.setText(getItem(position).getTitle());
                titleView.setTypeface(typeface);
                return titleView;
            }
        };
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list goes over with the tapped index, so playback can continue through
                // the following songs.
                PlaybackManager.getInstance().play(songs, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(songs.get(position));
                // Returning true consumes the long press, so no tap fires after it.
                return true;
            }
        });
        loadSongs();
        return rootView;
    }

    private void loadSongs() {
        // songs is replaced before the adapter is refilled, so the positions the handlers use
        // always match the rows on screen.
        songs = SongStore.getInstance(getContext()).getSortedSongs(true);
        adapter.clear();
        adapter.addAll(songs);
    }

    private void confirmDelete(final Song song) {
        // The song is captured when the dialog opens, so a reload while the dialog is showing does
        // not change which song is deleted.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.deleteLocalsongConfirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SongStore.getInstance(getContext()).deleteSong(song);
                        // Reloads from the store instead of removing one row, which keeps songs
                        // and the adapter aligned.
                        loadSongs();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
