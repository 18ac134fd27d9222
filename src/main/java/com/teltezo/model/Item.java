/*
 * Holds a catalogue row's id, name and image. These are copied from a cursor only when read is
 * called, and subclasses read further columns after these three.
 */
package com.teltezo.model;

import android.database.Cursor;

/**
 * A catalogue row with an id, a name and an image. DataRepository fills it from a cursor whose
 * first three columns are id, name and image; an item never read keeps null in all three.
 */
public class Item {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     */
    public void read(Cursor cursor) {
        id = cursor.getString(0);
        name = cursor.getString(1);
        image = cursor.getString(2);
    }
}
