/*
 * Shows every production in a two-column grid under a toolbar, with search and sort in the options
 * menu. onCreateView builds the toolbar and header, then setupRecyclerView reads the saved sort
 * direction and starts the first load. Loads, searches and sort changes all go through
 * DataRepository and end in refreshAdapter, which hands the current productions field to the
 * adapter. The sortReversed field is shared, so clearing the search text reloads the list in the
 * direction chosen last.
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

import com.teltezo.adapter.AlbumsAdapter;
import com.teltezo.cache.DataRepository;
import com.teltezo.manager.PlaybackPrefs;
import com.teltezo.model.Production;
import com.teltezo.utility.AppUtils;
import com.khmersongfree.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * A simple {@link Fragment} subclass.
 */
public class AllAlbumsFragment extends Fragment implements android.support.v7.widget.SearchView.OnQueryTextListener {

    private AlbumsAdapter adapter;
    private RecyclerView recyclerView;
    private RealmResults<Production> productions;
    private SearchView searchView;
    /**
     * True after the Z-A menu item is chosen and false after A-Z; read from PlaybackPrefs at setup
     * and reused whenever a blank query reloads the full list.
     */
    private Boolean sortReversed;
    private Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A font from the app assets is loaded each time the view is created and is applied only
        // to the header title.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        View rootView = inflater.inflate(R.layout.fragmentchild_album, null);

        // The layout's toolbar must become the activity's action bar before getSupportActionBar is
        // called, or the bar configured below would not be this toolbar; the casts assume the host
        // is an AppCompatActivity.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The home button shows a menu icon instead of a back arrow, and the action bar title is
        // hidden because the header TextView carries the title.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView headerTitleTView = (TextView) rootView.findViewById(R.id.header_title);
        headerTitleTView.setTypeface(typeface);
        headerTitleTView.setText(R.string.allproduction);
        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View rootView) {

        // The stored direction is read before the first load, so the grid opens in the order
        // chosen last time.
        sortReversed = PlaybackPrefs.isProductionSortReversed(getContext());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_grid);

        // Two productions per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        adapter = new AlbumsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // onScrolled does nothing; each time scrolling starts or stops, focus is taken from the
        // search field, which stays null until the options menu has been built.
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

        loadProductions(sortReversed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host to route onCreateOptionsMenu and onOptionsItemSelected to this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Whichever of the two callbacks DataRepository invokes, the delivered results replace
     * productions and the grid is redrawn, so the latest delivery is what the user sees.
     */
    private void loadProductions(Boolean sortReversed) {
        DataRepository.getInstance(getContext())
                .loadProductions(sortReversed, new RealmChangeListener<RealmResults<Production>>() {
                    @Override
                    public void onChange(RealmResults<Production> element) {
                        productions = element;
                        refreshAdapter();
                    }
                }, new DataRepository.ProductionsCallback() {
                    @Override
                    public void onLoaded(RealmResults<Production> realmObjects) {
                        productions = realmObjects;
                        refreshAdapter();
                    }
                });
    }

    /**
     * Only the query is passed, so search results do not take sortReversed into account.
     */
    private void searchProductions(String query) {
        DataRepository.getInstance(getContext())
                .searchProductions(query, new RealmChangeListener<RealmResults<Production>>() {
                    @Override
                    public void onChange(RealmResults<Production> element) {
                        productions = element;
                        refreshAdapter();
                    }
                }, new DataRepository.ProductionsCallback() {
                    @Override
                    public void onLoaded(RealmResults<Production> realmObjects) {
                        productions = realmObjects;
                        refreshAdapter();
                    }
                });
    }

    /**
     * The choice goes into the field and into PlaybackPrefs before reloading, so both a later
     * blank query and the next visit use it.
     */
    private void saveSortOrder(Boolean sortReversed) {
        this.sortReversed = sortReversed;
        PlaybackPrefs.setProductionSortReversed(getContext(), sortReversed);
        loadProductions(sortReversed);
    }

    /**
     * The second argument is the ordinal of AppUtils.Category.Production, passed to the adapter as
     * a plain int; notifyDataSetChanged then redraws every cell.
     */
    private void refreshAdapter() {
        adapter.setProductions(productions, AppUtils.Category.Production.ordinal());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or by an earlier call, so the search
        // and sort items are not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_search_sort, menu);

        MenuItem searchItem = menu.findItem(R.id.action_searchview);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        // Not iconified means the search field is shown expanded; clearFocus keeps it from taking
        // focus as soon as the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both sort items return true; any other id, such as the home button, goes to the default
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
        // Returning false lets the SearchView also run its own default submit action.
        return false;
    }

    // Blank text reloads the full list, anything else searches
    @Override
    public boolean onQueryTextChange(String newText) {
        // Trimming makes text of only spaces count as blank, so "  " reloads the full list, while
        // " ab" is searched with its spaces kept.
        if (newText.trim().equals("")) {
            loadProductions(sortReversed);
        } else {
            searchProductions(newText);
        }
        // False means the listener does not claim the change, leaving the SearchView's default
        // behaviour in place.
        return false;
    }


}
