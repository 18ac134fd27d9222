/*
 * Lists one category's songs and handles row taps as the adapter's SongSelectListener. The
 * category string is handed to DataRepository, whose change listener stores the latest results in
 * songs and repaints the list. Both tap handlers index that same field, so positions refer to the
 * results last shown.
 */
package com.teltezo.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.khmersongfree.R;
import com.teltezo.adapter.AllSongsAdapter;
import com.teltezo.cache.DataRepository;
import com.teltezo.listener.SongSelectListener;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.PlaylistManager;
import com.teltezo.model.Song;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * A home tab: the songs of one category. A row tap plays the list from that row; the row's
 * button offers the song to a playlist.
 */
public class SongsTabFragment extends Fragment implements SongSelectListener {
    private final String category;
    /**
     * Null until the first query result arrives; afterwards it holds the live results the adapter
     * is showing.
     */
    private RealmResults<Song> songs;

    protected SongsTabFragment(String category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_tab_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final AllSongsAdapter adapter = new AllSongsAdapter(getActivity(), this);
        list.setAdapter(adapter);
        DataRepository.getInstance(getActivity()).queryCategorySongs(category, new RealmChangeListener<RealmResults<Song>>() {
            @Override
            public void onChange(RealmResults<Song> result) {
                songs = result;
                adapter.setSongs(songs, -1);
                adapter.notifyDataSetChanged();
            }
        });
        return list;
    }

    @Override
    public void onItemClick(int position) {
        // The whole list goes to the player together with the tapped index, so playback can
        // continue past that row. For example, tapping row 4 starts at songs.get(4).
        PlaybackManager.getInstance().play(songs, position);
    }

    @Override
    public void onButtonClick(int position) {
        // The activity serves both for the label lookup and as the host of the playlist dialog.
        PlaylistManager.getInstance(getActivity()).addToPlaylist(getActivity(), songs.get(position));
    }
}
