/*
 * Adds nothing to DividerItemDecoration: the context and orientation go straight through, so the
 * drawable and spacing are the parent's.
 */
package com.teltezo.utility;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/** A thin line (the theme's listDivider) between the rows of a list. */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
