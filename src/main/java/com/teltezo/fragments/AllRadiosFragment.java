/*
 * Shows radio stations in a two-column grid with search and sort, and plays a tapped station
 * through PlaybackManager. Stations come from DataRepository into the radios field and reach the
 * adapter through refreshAdapter, which also replaces radioList with an empty list. On a tap, the
 * click listener turns the listed radios into Song objects if the queue is empty, then plays the
 * queue from the tapped position. radioList is created in onCreateView before the adapter exists,
 * so any click finds a list.
 */
package com.teltezo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.adapter.RadioAdapter;
import com.teltezo.cache.DataRepository;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.PlaybackPrefs;
import com.teltezo.model.Radio;
import com.teltezo.model.Song;
import com.khmersongfree.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class AllRadiosFragment extends Fragment implements android.support.v7.widget.SearchView.OnQueryTextListener {

    private final String tag = "FragmentAllRadios";
    private Typeface typeface;

    private RecyclerView recyclerView;
    private RadioAdapter adapter;
    private SearchView searchView;
    /**
     * True after the Z-A menu item and false after A-Z; read from PlaybackPrefs at setup and
     * reused when a blank query reloads the list.
     */
    private Boolean sortReversed;

    /**
     * Play queue of Song objects in the same order as the radios shown, so an adapter position is
     * also a queue index; empty from each refresh until the next tap.
     */
    private ArrayList<Song> radioList;
    /**
     * The queue is filled only while it is empty, so later clicks reuse the list built on the
     * first click and position indexes into it. It is reset to empty whenever the adapter gets a
     * new list (search or sort), so the queue always matches the grid shown.
     */
    private RadioAdapter.RadioClickListener itemClickListener = new RadioAdapter.RadioClickListener() {
        @Override
        public void onItemClick(View itemView, RealmResults<Radio> radios, int position) {


            // Build the playing queue once for the list shown
            if (radioList.size() == 0) {

                // Each Radio becomes one Song: id, name as title, stream URL as path, and image
                // are copied, the singer name is a fixed label, the singer id is "-1", and
                // description and production name are empty. For three radios and a tap on
                // position 2, the loop builds three songs and playback starts at the third.
                for (int i = 0; i < radios.size(); i++) {

                    Radio radio = radios.get(i);
                    Song radioItem = new Song();
                    radioItem.setId(radio.getId());
                    radioItem.setTitle(radio.getName());
                    radioItem.setPath(radio.getUrl());
                    radioItem.setImage(radio.getImage());
                    radioItem.setSingerName("Radio Khmer Live");
                    radioItem.setDescription("");
                    radioItem.setSingerId("-1");
                    radioItem.setProductionName("");
                    radioList.add(radioItem);
                }
            }

            // When the radios passed in are empty the queue stays empty, and nothing is played.
            if (radioList.size() > 0 && radioList != null) {
                PlaybackManager.getInstance().play(radioList, position);
            }
        }
    };

    private RealmResults<Radio> radios;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public AllRadiosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragmentchild_album, null);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Set before setupRecyclerView creates the adapter, so the click listener never reads a
        // null queue.
        radioList = new ArrayList<>();

        // The home button shows a menu icon and the action bar title is hidden, because the header
        // TextView carries the title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView headerTitleTView = (TextView) rootView.findViewById(R.id.header_title);
        headerTitleTView.setTypeface(typeface);
        headerTitleTView.setText(R.string.khmerradio);

        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View rootView) {

        // The saved radio sort direction is read before the first load, so the grid opens in the
        // order chosen last time.
        sortReversed = PlaybackPrefs.isRadioSortReversed(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Passing the click listener here is what routes taps in the grid to the queue-building
        // code above.
        adapter = new RadioAdapter(getContext(), itemClickListener);
        recyclerView.setAdapter(adapter);
        // When scrolling starts or stops, focus is taken from the search field, which is null
        // until the options menu exists.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });

        loadRadios(sortReversed);
    }

    /**
     * Whichever of the two callbacks fires, the delivered results replace radios and
     * refreshAdapter runs, which also empties the play queue.
     */
    private void loadRadios(Boolean sortReversed) {
        DataRepository.getInstance(getContext())
                .loadRadios(sortReversed, new RealmChangeListener<RealmResults<Radio>>() {
                    @Override
                    public void onChange(RealmResults<Radio> element) {
                        radios = element;
                        refreshAdapter();
                    }
                }, new DataRepository.RadiosCallback() {
                    @Override
                    public void onLoaded(RealmResults<Radio> realmObjects) {
                        radios = realmObjects;
                        refreshAdapter();
                    }
                });

    }

    /**
     * Only the query is passed, so search results do not take sortReversed into account.
     */
    private void searchRadios(String query) {
        DataRepository.getInstance(getContext())
                .searchRadios(query, new RealmChangeListener<RealmResults<Radio>>() {
                    @Override
                    public void onChange(RealmResults<Radio> element) {
                        radios = element;
                        refreshAdapter();
                    }
                }, new DataRepository.RadiosCallback() {
                    @Override
                    public void onLoaded(RealmResults<Radio> realmObjects) {
                        radios = realmObjects;
                        refreshAdapter();
                    }
                });
    }

    /**
     * The choice is stored in the field and in PlaybackPrefs before reloading, so later blank
     * queries and later visits keep it.
     */
    private void saveSortOrder(Boolean sortReversed) {
        this.sortReversed = sortReversed;
        PlaybackPrefs.setRadioSortReversed(getContext(), sortReversed);
        loadRadios(sortReversed);
    }

    /**
     * A new empty radioList replaces the old queue, so the next tap rebuilds it from the new
     * results and a position from the new grid never indexes an old list.
     */
    private void refreshAdapter() {
        adapter.setRadios(radios);
        radioList = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or by an earlier call, so the menu
        // items are not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_search_sort, menu);

        MenuItem searchItem = menu.findItem(R.id.action_searchview);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // The search field is shown expanded, and clearFocus keeps it from taking focus as soon as
        // the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both sort items return true; other ids, such as the home button, go to the default
        // handling.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                saveSortOrder(false);
                break;
            case R.id.menu_sort_by_za:
                saveSortOrder(true);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    // Submitting handles the text the same way as typing it
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        // Returning false lets the SearchView also run its default submit action.
        return false;
    }

    // Blank text reloads the full list, anything else searches
    @Override
    public boolean onQueryTextChange(String newText) {

        // Text of only spaces counts as blank and reloads every station in the saved order; any
        // other text is searched as typed, spaces included.
        if (newText.trim().equals("")) {
            loadRadios(sortReversed);
        } else {
            searchRadios(newText);
        }
        return false;
    }
}
