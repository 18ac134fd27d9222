/*
 * Shows albums or singers in a two-column RecyclerView. Which query runs depends on the two flags
 * fixed by the subclass. The repository answers through a Realm change listener, so the grid
 * starts empty. It is then refilled each time the results arrive or change; the adapter is final
 * so the listener can reach it.
 */
package com.teltezo.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.khmersongfree.R;
import com.teltezo.adapter.AlbumsAdapter;
import com.teltezo.cache.DataRepository;
import com.teltezo.model.Album;
import com.teltezo.model.Singer;
import com.teltezo.utility.AppUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/** An album or singer tab: the new or the original ones, two a row; a tap opens their songs. */
public class GridTabFragment extends Fragment {
    private final boolean singers;
    private final boolean original;

    /**
     * Only subclasses choose the flag pair. For example, (true, false) gives new singers and
     * (false, true) gives original albums.
     */
    protected GridTabFragment(boolean singers, boolean original) {
        this.singers = singers;
        this.original = original;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_tab_list, container, false);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        final AlbumsAdapter adapter = new AlbumsAdapter(getActivity());
        grid.setAdapter(adapter);
        if (singers) {
            DataRepository.getInstance(getActivity()).querySingers(original, new RealmChangeListener<RealmResults<Singer>>() {
                @Override
                public void onChange(RealmResults<Singer> result) {
                    // Singers pass their category ordinal, so the adapter can tell them apart from
                    // albums, which set no category here.
                    adapter.setSingers(result, AppUtils.Category.Singer.ordinal());
                    // A full refresh on every change, since the whole result set is replaced.
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            DataRepository.getInstance(getActivity()).queryAlbumList(original, new RealmChangeListener<RealmResults<Album>>() {
                @Override
                public void onChange(RealmResults<Album> result) {
                    adapter.setAlbums(result);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return grid;
    }
}
