/*
 * Hosts two album tabs, NewAlbumsTabFragment and OriginalAlbumsTabFragment, in a ViewPager below a
 * toolbar and a header drawn in a font from the app assets. onCreateView prepares the toolbar and
 * header, then setupViews links the tab strip to the pager, fills the adapter and finally swaps
 * each tab's label for a styled custom view. The titles array is indexed in step with the order in
 * which fragments are added, so the two must stay aligned.
 */
package com.teltezo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.adapter.TabPagerAdapter;
import com.khmersongfree.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewAlbumsFragment extends Fragment {

    private Typeface typeface;
    /**
     * Index 0 labels the first fragment added and index 1 the second; titles.length also sets the
     * adapter's page count to two.
     */
    private final String[] titles = {"\u17a2\u17b6\u179b\u17cb\u1794\u17c9\u17bb\u1798\u1790\u17d2\u1798\u17b8",
            "\u1798\u179a\u1780\u178f\u178a\u17be\u1798"};

    private ViewPager pager;
    private TabPagerAdapter adapter;
    private TabLayout tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        headerTitleTView.setText(R.string.newalbums);
        setupViews(rootView);

        return rootView;
    }


    /**
     * Prepare all the created view for the fragment
     *
     * @param view The view
     */
    private void setupViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);

        tabs.setupWithViewPager(pager);
        // Fixed mode spreads the two tabs across the full width.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        setupAdapter(pager);
        pager.setAdapter(adapter);
        // A limit of 2 exceeds the single neighbour either page can have, so both album tabs stay
        // alive while switching.
        pager.setOffscreenPageLimit(2);

        // Called last because getTabAt only finds tabs once the pager has its adapter; an absent
        // tab returns null and setCustomView would throw.
        setupTabs();
    }

    /**
     * Prepare all the tabs of the viewpagers
     */
    private void setupTabs() {
        // The root of custom_tab is cast to a TextView, so that layout must have a TextView as its
        // root.
        TextView tabOne = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabOne.setText(titles[0]);
        tabOne.setTypeface(typeface);
        tabs.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTwo.setText(titles[1]);
        tabTwo.setTypeface(typeface);
        tabs.getTabAt(1).setCustomView(tabTwo);
    }

    /**
     * Prepare the adapter
     *
     * @param viewPager The viewpager
     */
    private void setupAdapter(ViewPager viewPager) {
        // The child fragment manager nests the album tab fragments inside this fragment, tying
        // them to its lifecycle.
        adapter = new TabPagerAdapter(getChildFragmentManager()
                , titles, titles.length);

        adapter.addFragment(com.teltezo.tabs.NewAlbumsTabFragment.newInstance(getContext())
                , titles[0]);

        adapter.addFragment(com.teltezo.tabs.OriginalAlbumsTabFragment.newInstance(getContext())
                , titles[1]);

        viewPager.setAdapter(adapter);
    }

}
