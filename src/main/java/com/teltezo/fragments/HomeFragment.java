/*
 * Home screen with six song-category tabs in a scrollable strip under a toolbar, plus a menu item
 * that opens SearchActivity. newInstance accepts one type string, stores it in the arguments, and
 * onCreate reads it back into playlistType. onCreateView builds the toolbar and header, then
 * setupViews wires the pager, the adapter and the custom tab views in that order. The six titles
 * are used in step with the six fragments added in setupAdapter and the six custom tabs built in
 * setupTabs.
 */
package com.teltezo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.adapter.TabPagerAdapter;
import com.teltezo.activities.SearchActivity;
import com.khmersongfree.R;

public class HomeFragment extends Fragment {

    /**
     * Title i labels the fragment added i-th in setupAdapter and the tab built at index i in
     * setupTabs, and titles.length sets the adapter's page count to six.
     */
    private final String[] titles = {"\u1785\u1798\u17d2\u179a\u17c0\u1784\u1790\u17d2\u1798\u17b8\u17d7",
            "\u1796\u17c1\u1789\u1793\u17b7\u1799\u1798", "\u1785\u1798\u17d2\u179a\u17c0\u1784\u178a\u17be\u1798",
            "\u1797\u17d2\u179b\u17c1\u1784\u1780\u17b6\u179a",
            "\u1785\u1798\u17d2\u179a\u17c0\u1784\u1789\u17b6\u1780\u17cb",
            "\u179f\u17c6\u178e\u17bc\u1798\u1796\u179a"};
    private String playlistType;
    private Typeface typeface;
    private ViewPager pager;
    private TabPagerAdapter adapter;
    private TabLayout tabs;

    /**
     * Only "navigate_all_song" is accepted: it is stored under "playlist_type" in the arguments,
     * and any other string throws a RuntimeException before a fragment is returned.
     */
    public static HomeFragment newInstance(String type) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();

        switch (type) {
            case "navigate_all_song":
                bundle.putString("playlist_type", type);
                fragment.setArguments(bundle);
                break;
            default:
                throw new RuntimeException("wrong action type");
        }
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through its constructor rather than
        // newInstance, and playlistType then stays null.
        if (getArguments() != null) {
            playlistType = getArguments().getString("playlist_type");

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_library, null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The home button shows a menu icon and the action bar title is hidden, because the header
        // TextView carries the title.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        TextView headerTitleTView = (TextView) rootView.findViewById(R.id.header_title);
        headerTitleTView.setTypeface(typeface);
        headerTitleTView.setText(R.string.teltezo);

        setupViews(rootView);
        return rootView;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host to route onCreateOptionsMenu and onOptionsItemSelected to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or an earlier call before this
        // fragment's main menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.memu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item returns true after launching SearchActivity; any other id goes to the
        // default handling.
        boolean result = true;
        switch (item.getItemId()) {

            // The context must be an Activity here. The entering screen fades in, the leaving one
            // fades out.
            case R.id.action_searchbutton:
                ((Activity) (getContext())).startActivity(new Intent(getContext(), SearchActivity.class));
                ((Activity) (getContext())).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }

    /**
     * Prepare all the created view for the fragment
     *
     * @param view The view
     */
    private void setupViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        // Scrollable mode lets the six tabs scroll sideways when they do not fit the screen width.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(pager);
        setupAdapter(pager);
        pager.setAdapter(adapter);
        // A limit of 2 keeps two pages on each side of the current one, so with tab 2 selected
        // pages 0 through 4 are alive, five of the six.
        pager.setOffscreenPageLimit(2);
        // Runs after the adapter is set, because getTabAt only finds tabs once the pager has
        // pages; a missing tab returns null and setCustomView would throw.
        setupTabs();
    }

    /**
     * Prepare all the tabs of the viewpagers
     */
    private void setupTabs() {
        // Each block inflates a custom_tab view whose root must be a TextView, then sets the
        // matching title and the shared font; all six indexes must exist in the strip.
        TextView tabOne = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabOne.setText(titles[0]);
        tabOne.setTypeface(typeface);
        tabs.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTwo.setText(titles[1]);
        tabTwo.setTypeface(typeface);
        tabs.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabThree.setText(titles[2]);
        tabThree.setTypeface(typeface);
        tabs.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabFour.setText(titles[3]);
        tabFour.setTypeface(typeface);
        tabs.getTabAt(3).setCustomView(tabFour);

        TextView tabFive = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabFive.setText(titles[4]);
        tabFive.setTypeface(typeface);
        tabs.getTabAt(4).setCustomView(tabFive);

        TextView tabSix = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabSix.setText(titles[5]);
        tabSix.setTypeface(typeface);
        tabs.getTabAt(5).setCustomView(tabSix);
    }

    /**
     * Prepare the adapter
     *
     * @param viewPager The viewpager
     */
    private void setupAdapter(ViewPager viewPager) {
        // The child fragment manager nests the six tab fragments inside this fragment so they
        // follow its lifecycle; the page count comes from titles.length.
        adapter = new TabPagerAdapter(getChildFragmentManager()
                , titles, titles.length);

        adapter.addFragment(com.teltezo.tabs.NewSongsTabFragment.newInstance(getContext())
                , titles[0]);

        adapter.addFragment(com.teltezo.tabs.PopularSongsTabFragment.newInstance(getContext())
                , titles[1]);

        adapter.addFragment(com.teltezo.tabs.OriginalSongsTabFragment.newInstance(getContext())
                , titles[2]);

        adapter.addFragment(com.teltezo.tabs.WeddingSongsTabFragment.newInstance(getContext())
                , titles[3]);

        adapter.addFragment(com.teltezo.tabs.DanceSongsTabFragment.newInstance(getContext())
                , titles[4]);

        adapter.addFragment(com.teltezo.tabs.RequestSongsTabFragment.newInstance(getContext())
                , titles[5]);

        viewPager.setAdapter(adapter);
    }
}
