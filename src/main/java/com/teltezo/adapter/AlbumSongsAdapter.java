/*
 * Feeds a RecyclerView grid of albums from a Realm result, with each cell showing the album name
 * in a bundled Khmer font and its cover art. setAlbums supplies the list, and until it is called
 * the grid reports zero items. Tapping a cell opens ListSongDetailsActivity with the album id, the
 * Albums category ordinal, the displayed title and the cover URL. Because of that, the context
 * passed to the constructor must be an Activity.
 */
package com.teltezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltezo.ApplicationPlayer;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.model.Album;
import com.teltezo.utility.AppUtils;
import com.khmersongfree.R;

import io.realm.RealmResults;

public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.SongHolder> {

    /**
     * Used for Picasso requests and drawables, and cast to Activity when a cell is tapped.
     */
    private Context context;
    private RealmResults<Album> albums;
    private Typeface typeface;

    public AlbumSongsAdapter(Context context) {
        this.context = context;
        // Created once per adapter and shared by every holder, rather than loading the font for
        // each cell.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Only swaps the reference; the RecyclerView is not notified here, so the caller has to
     * trigger a refresh.
     */
    public void setAlbums(RealmResults<Album> albums) { this.albums = albums; }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false);
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        // The position comes from getItemCount, so it is always below albums.size().
        Album album = albums.get(position);
        holder.titleView.setText(album.getName());

        String albumArtUrl = "http://songs.example/web/assets/images/music/" + album.getImage();
        // A network load starts only when the album has an image name and images are enabled
        // globally; otherwise the else branch sets the default art.
        if (!TextUtils.isEmpty(album.getImage()) && ApplicationPlayer.imagesEnabled) {
            Picasso.with(context).load(albumArtUrl).placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
                    .into(holder.coverView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError() { }
                    });
        } else {
            // Setting the default explicitly matters for recycled holders, which would otherwise
            // keep the previous album's cover.
            holder.coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid can be attached before setAlbums is called.
        return albums == null ? 0 : albums.size();
    }

    protected class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        public ImageView coverView;

        public SongHolder(View view) {
            super(view);

            this.titleView = (TextView) view.findViewById(R.id.line1);
            this.coverView = (ImageView) view.findViewById(R.id.album_art);
            // Center-crop fills the square cell by trimming the edges of covers that are not
            // square.
            this.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            this.titleView.setTypeface(typeface);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition gives the item's current position, which can differ from the one
            // used when the holder was bound.
            Album album = albums.get(getAdapterPosition());
            String albArtUrl = "http://songs.example/web/assets/images/music/" + album.getImage();
            String id = album.getId();
            // The Albums ordinal tells the detail screen to treat the id as an album id.
            long tagFor = AppUtils.Category.Albums.ordinal();

            Intent i = new Intent(context, ListSongDetailsActivity.class);
            Bundle extras = new Bundle();
            extras.putString("id", id);
            extras.putLong("tagfor", tagFor);
            // The title is read back from the tapped cell's text and trimmed, not taken from
            // album.getName().
            extras.putString("albumname", ((TextView) v.findViewById(R.id.line1)).getText().toString().trim());
            extras.putString("imagedisplay", albArtUrl);
            i.putExtras(extras);
            ((Activity) context).startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

}
