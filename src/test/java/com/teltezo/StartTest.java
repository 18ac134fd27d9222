/*
 * Starts the app through AppHost.start() under Robolectric and checks the activity it returns.
 * That activity must be MainActivity, its header must show the teltezo string, and its tab bar
 * must hold six tabs. The first tab must be a custom TextView with a fixed label in the activity's
 * typeface, and the sliding panel must start collapsed.
 */
package com.teltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.teltezo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithSixSongTabsAndCollapsedPanel() {
        Activity main = AppHost.start();
        assertTrue(main instanceof MainActivity);

        TextView header = (TextView) main.findViewById(R.id.header_title);
        assertEquals(main.getString(R.string.teltezo), header.getText().toString());

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        // The cast needs tabs built with a custom TextView, since getCustomView gives null
        // otherwise and the next line would throw.
        TextView firstTab = (TextView) tabs.getTabAt(0).getCustomView();
        assertEquals(((MainActivity) main).typeface, firstTab.getTypeface());
        assertEquals("\u1785\u1798\u17d2\u179a\u17c0\u1784\u1790\u17d2\u1798\u17b8\u17d7", firstTab.getText().toString());

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }
}
