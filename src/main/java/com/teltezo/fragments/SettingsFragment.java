/*
 * Builds one radio button per theme name at runtime, checks the saved index and writes each new
 * choice straight to preferences. Screens that are already open keep their current theme.
 */
package com.teltezo.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
public class SettingsFragment extends SectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateSection(inflater, container, R.layout.fragment_settings, R.string.nav_setting);

        final SharedPreferences prefs = getContext().getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        RadioGroup themeGroup = (RadioGroup) rootView.findViewById(R.id.theme_group);
        String[] names = getResources().getStringArray(R.array.theme_names);
        // The button id is the theme index.
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // With three names the buttons get ids 0, 1 and 2, so a saved THEME of 2 checks the
            // third button.
            button.setId(i);
            button.setText(names[i]);
            button.setTypeface(typeface);
            themeGroup.addView(button);
        }
        // Checking before the listener is attached keeps the initial state from being written back
        // as a change.
        themeGroup.check(prefs.getInt("THEME", 0));
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // apply returns at once and writes in the background.
                prefs.edit().putInt("THEME", checkedId).apply();
            }
        });
        return rootView;
    }
}
