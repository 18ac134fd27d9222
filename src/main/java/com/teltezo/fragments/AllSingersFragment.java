/*
 * Hosts two singer tabs in a ViewPager below a toolbar and a header drawn in a font from the app
 * assets. onCreateView sets up the toolbar and header, then setupViews links the tab strip to the
 * pager, fills the adapter with NewSingersTabFragment and OriginalSingersTabFragment, and gives
 * each tab a styled custom view. The titles array feeds the adapter and the custom tabs, so its
 * order must match the order in which the fragments are added.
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
public class AllSingersFragment extends Fragment {
    private Typeface typeface;
    /**
     * Index 0 labels the first fragment added and index 1 the second; titles.length also gives the
     * adapter its page count of two.
     */
    private final String[] titles = {"\u17a2\u17d2\u1793\u1780\u1785\u1798\u17d2\u179a\u17c0\u1784\u1790\u17d2\u1798\u17b8",
            "\u17a2\u17d2\u1793\u1780\u1785\u1798\u17d2\u179a\u17c0\u1784\u178a\u17be\u1798"};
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
        View view = inflater.inflate(R.layout.fragment_library, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The home button shows a menu icon and the action bar title is hidden, because the header
        // TextView carries the title.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView headerTitleTView = (TextView) view.findViewById(R.id.header_title);
        headerTitleTView.setTypeface(typeface);
        headerTitleTView.setText(R.string.allsinger);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        // Fixed mode spreads the two tabs across the full width instead of letting them scroll.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setupWithViewPager(pager);
        setupAdapter(pager);
        pager.setAdapter(adapter);
        // A limit of 2 exceeds the single neighbour either page can have, so both tab fragments
        // stay alive while switching.
        pager.setOffscreenPageLimit(2);
        // Runs last because getTabAt only finds tabs once the pager has its adapter; for an absent
        // tab it returns null and setCustomView would throw.
        setupTabs();
    }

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

    private void setupAdapter(ViewPager pager) {
        // The child fragment manager nests the tab fragments inside this fragment, so they follow
        // its lifecycle rather than the activity's.
        adapter = new TabPagerAdapter(getChildFragmentManager()
                , titles, titles.length);

        adapter.addFragment(com.teltezo.tabs.NewSingersTabFragment.newInstance(getContext())
                , titles[0]);

        adapter.addFragment(com.teltezo.tabs.OriginalSingersTabFragment.newInstance(getContext())
                , titles[1]);

        pager.setAdapter(adapter);
    }
}
