package com.teltezo.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.khmersongfree.R;

/**
 * Lists the app's themes. The choice is saved under "VALUES"/"THEME", which BaseActivity hands to
 * AppUtils.applyTheme, so it colours every screen created after it.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView headerTitleTView = (TextView) rootView.findViewById(R.id.header_title);
        headerTitleTView.setTypeface(typeface);
        headerTitleTView.setText(R.string.nav_setting);

        final SharedPreferences prefs = getContext().getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        RadioGroup themeGroup = (RadioGroup) rootView.findViewById(R.id.theme_group);
        String[] names = getResources().getStringArray(R.array.theme_names);
        // The button id is the theme index.
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i);
            button.setText(names[i]);
            button.setTypeface(typeface);
            themeGroup.addView(button);
        }
        themeGroup.check(prefs.getInt("THEME", 0));
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                prefs.edit().putInt("THEME", checkedId).apply();
            }
        });
        return rootView;
    }
}
