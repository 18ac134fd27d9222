/*
 * Only the song name is checked. Singer and note may be empty and are copied exactly as typed. The
 * subject joins the section title and the song name, and the body lists each field under its label
 * string.
 */
package com.teltezo.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.khmersongfree.R;
import com.teltezo.utility.AppUtils;

/**
 * A song request form. A request with a song name goes to the device's mail app, addressed to
 * R.string.request_email; without a name it is refused with a message.
 */
public class RequestSongFragment extends SectionFragment {

    private EditText songNameView, singerView, noteView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateSection(inflater, container, R.layout.fragment_request_song, R.string.nav_requestsong);

        songNameView = (EditText) rootView.findViewById(R.id.request_song_name);
        singerView = (EditText) rootView.findViewById(R.id.request_singer);
        noteView = (EditText) rootView.findViewById(R.id.request_note);
        Button sendButton = (Button) rootView.findViewById(R.id.request_send);
        songNameView.setTypeface(typeface);
        singerView.setTypeface(typeface);
        noteView.setTypeface(typeface);
        sendButton.setTypeface(typeface);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        return rootView;
    }

    private void sendRequest() {
        // Trimmed, so a name made only of spaces is refused.
        String songName = songNameView.getText().toString().trim();
        if (songName.isEmpty()) {
            AppUtils.showMessage(getContext(), getString(R.string.request_name_empty));
            return;
        }
        // ACTION_SENDTO with a mailto URI lets only mail apps answer the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.request_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nav_requestsong) + ": " + songName);
        // With song name "A", singer "B" and an empty note, the body has three label lines, and
        // the last ends in ": " with nothing after it.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.request_song_name) + ": " + songName
                + "\n" + getString(R.string.request_singer) + ": " + singerView.getText()
                + "\n" + getString(R.string.request_note) + ": " + noteView.getText());
        // As with rate app: without a mail app the tap does nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
