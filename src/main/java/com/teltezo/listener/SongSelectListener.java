package com.teltezo.listener;

/** Taps on a song row of AllSongsAdapter, with the row's position. */
public interface SongSelectListener {
    /** The row itself was tapped. */
    void onItemClick(int position);

    /** The row's button was tapped. */
    void onButtonClick(int position);
}
