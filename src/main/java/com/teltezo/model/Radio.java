/*
 * Adds a fourth cursor column, the stream address, to the three columns that Item reads.
 */
package com.teltezo.model;

import android.database.Cursor;

/** A live radio station; its fourth column is the stream address. */
public class Radio extends Item {
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public void read(Cursor cursor) {
        super.read(cursor);
        url = cursor.getString(3);
    }
}
