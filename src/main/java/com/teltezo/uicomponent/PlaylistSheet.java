/*
 * Builds its list from a snapshot of PlayerManager's queue, taken when the view is created, and
 * shows each song's title. A tap passes that same snapshot and the tapped position to
 * PlaybackManager, so the index matches what was shown. With no bound service the queue is empty
 * and the sheet lists nothing.
 */
package com.teltezo.uicomponent;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.PlayerManager;
import com.teltezo.model.Song;

import java.util.ArrayList;
import java.util.List;

/** The player's queue as a bottom sheet; a tapped song is played and the sheet closes. */
public class PlaylistSheet extends BottomSheetDialogFragment {

    public static PlaylistSheet newInstance() {
        return new PlaylistSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Song> queue = PlayerManager.getInstance().getQueue();
        List<String> titles = new ArrayList<String>();
        for (Song song : queue) {
            titles.add(song.getTitle());
        }
        ListView listView = new ListView(getContext());
        // Titles were added in queue order, so a row's position is also the song's index in queue.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlaybackManager.getInstance().playSongs(queue, position);
                dismiss();
            }
        });
        return listView;
    }
}
