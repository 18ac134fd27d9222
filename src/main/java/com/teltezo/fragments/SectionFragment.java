/*
 * Subclasses call inflateSection from onCreateView. It loads the typeface into the shared field,
 * inflates the layout, installs the layout's toolbar as the action bar and sets the header text.
 * typeface stays null until that call, and the layout must contain toolbar and header_title views.
 */
package com.teltezo.fragments;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.khmersongfree.R;

/**
 * A drawer section with its own toolbar as the support action bar (menu button, Khmer header
 * title), as the other sections set theirs up.
 */
public abstract class SectionFragment extends Fragment {

    protected Typeface typeface;

    protected View inflateSection(LayoutInflater inflater, ViewGroup container, int layoutId, int titleId) {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        View rootView = inflater.inflate(layoutId, container, false);

        // The toolbar becomes the activity's action bar, which needs an AppCompatActivity host;
        // any other activity fails the cast with ClassCastException.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because header_title shows it instead, in the Khmer
        // typeface.
        actionBar.setDisplayShowTitleEnabled(false);

        TextView headerTitleTView = (TextView) rootView.findViewById(R.id.header_title);
        headerTitleTView.setTypeface(typeface);
        headerTitleTView.setText(titleId);
        return rootView;
    }
}
