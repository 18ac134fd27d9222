/*
 * Drives one grid that can list albums, productions or singers, chosen by the category field. That
 * field decides which RealmResults is counted, bound and opened on tap. The constructor defaults
 * to Albums, while setProductions and setSingers switch the category to the value they are given
 * along with the list. Tapping a production opens ListAlbumsActivity. Tapping an album or singer
 * opens ListSongDetailsActivity with a tagfor extra naming the category.
 */
package com.teltezo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltezo.ApplicationPlayer;
import com.teltezo.activities.ListAlbumsActivity;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.model.Album;
import com.teltezo.model.Production;
import com.teltezo.model.Singer;
import com.teltezo.utility.AppUtils;
import com.khmersongfree.R;

import io.realm.RealmResults;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumViewHolder> {
    /**
     * Holds an AppUtils.Category ordinal. The -1 start value is replaced by the Albums ordinal in
     * the constructor.
     */
    private long category = -1;
    private Activity activity;
    private Typeface typeface;

    /**
     * Only the list that matches the current category is read, so the other two may stay null.
     */
    private RealmResults<Album> albums;
    private RealmResults<Production> productions;
    private RealmResults<Singer> singers;

    public AlbumsAdapter(Activity activity) {
        this.activity = activity;
        this.category = AppUtils.Category.Albums.ordinal();

        typeface = Typeface.createFromAsset(this.activity.getAssets(),  "fonts/SamsungKhmer-Regular.ttf");
    }

    public void setAlbums(RealmResults<Album> albums) {
        this.albums = albums;
    }

    /**
     * Setting a list also sets the category. For example, setSingers(list, Singer.ordinal()) makes
     * getItemCount return list.size() and binds every cell from singers; earlier lists are kept
     * but no longer read.
     */
    public void setProductions(RealmResults<Production> productions, long cat) {
        this.category = cat;
        this.productions = productions;
    }

    public void setSingers(RealmResults<Singer> singers, long cat) {
        this.category = cat;
        this.singers = singers;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {

        // The three branches differ only in the list read and the image folder; each falls back to
        // the default drawable when there is no image name or images are disabled.
        if (category == AppUtils.Category.Albums.ordinal()) {

            Album alb = albums.get(position);

             /* Bind view holder**************************************************************** */
            holder.titleView.setText(alb.getName());
            // Album covers come from the music image folder on the server.
            String albArtUrl = "http://songs.example/web/assets/images/music/" + alb.getImage();
            if (!TextUtils.isEmpty(alb.getImage()) && ApplicationPlayer.imagesEnabled) {
                Picasso.with(activity).load(albArtUrl).placeholder(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art))
                        .into(holder.coverView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                // The default is set explicitly so a recycled cell does not keep the previous
                // item's picture.
                holder.coverView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art));
            }

        } else if (category == AppUtils.Category.Production.ordinal()) {

            Production production = productions.get(position);

             /* Bind view holder**************************************************************** */
            holder.titleView.setText(production.getName());
            // Production art comes from its own production image folder.
            String proArtUrl = "http://songs.example/web/assets/images/production/" + production.getImage();
            if (!TextUtils.isEmpty(production.getImage()) && ApplicationPlayer.imagesEnabled) {
                Picasso.with(activity).load(proArtUrl).placeholder(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art))
                        .into(holder.coverView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {}
                        });
            } else {
                holder.coverView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art));
            }

        } else {

            // Any category other than Albums or Production is bound from the singer list, and getItemCount()
            // counts it the same way.
            Singer singer = singers.get(position);

             /* Bind view holder**************************************************************** */
            holder.titleView.setText(singer.getName());
            // Singer art comes from the singer image folder.
            String singerArtUrl = "http://songs.example/web/assets/images/singer/" + singer.getImage();
            if (!TextUtils.isEmpty(singer.getImage()) && ApplicationPlayer.imagesEnabled) {
                Picasso.with(activity).load(singerArtUrl).placeholder(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art))
                        .into(holder.coverView,new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError() {}
                        });
            } else {
                holder.coverView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art));
            }

        }
    }

    @Override
    public int getItemCount() {
        // This must mirror the branch order in onBindViewHolder, so that every index counted here
        // maps to an element of the list that bind reads.
        if (category == AppUtils.Category.Albums.ordinal()) {
            return albums == null ? 0 : albums.size();
        } else if (category == AppUtils.Category.Production.ordinal()) {
            return productions == null ? 0 : productions.size();
        } else {
            return singers == null ? 0 : singers.size();
        }
    }

    protected class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        public ImageView coverView;

        /**
         * Every holder shares the adapter's typeface, and the holder itself handles clicks on the
         * whole cell.
         */
        public AlbumViewHolder(View view) {
            super(view);

            this.titleView = (TextView) view.findViewById(R.id.line1);
            this.coverView = (ImageView) view.findViewById(R.id.album_art);
            this.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            this.titleView.setTypeface(typeface);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A production tap opens the album list for that production and sends no tagfor extra,
            // only the id, title and art URL.
            if (category == AppUtils.Category.Production.ordinal()) {

                Production production = productions.get(getAdapterPosition());

                Intent i = new Intent(activity, ListAlbumsActivity.class);
                Bundle extras = new Bundle();
                extras.putString("id", production.getId());
                extras.putString("albumname", ((TextView) v.findViewById(R.id.line1)).getText().toString().trim());
                extras.putString("imagedisplay", "http://songs.example/web/assets/images/production/" + production.getImage());
                i.putExtras(extras);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            } else {

                // These defaults are sent when the category matches neither Albums nor Singer: an
                // empty id, an empty art URL and tagfor -1.
                long tagFor = -1;
                String albArtUrl = "";
                String id = "";

                // The id and art URL come from the album, and tagfor marks the id as an album id.
                if (category == AppUtils.Category.Albums.ordinal()) {
                    Album album = albums.get(getAdapterPosition());
                    albArtUrl = "http://songs.example/web/assets/images/music/" + album.getImage();
                    id = album.getId();
                    tagFor = AppUtils.Category.Albums.ordinal();

                } else if (category == AppUtils.Category.Singer.ordinal()) {
                    // Uses the singer's id and the singer image folder, and tagfor marks the id as
                    // a singer id.
                    Singer singer = singers.get(getAdapterPosition());
                    albArtUrl = "http://songs.example/web/assets/images/singer/" + singer.getImage();
                    id = singer.getId();
                    tagFor = AppUtils.Category.Singer.ordinal();
                }

                Intent i = new Intent(activity, ListSongDetailsActivity.class);
                Bundle extras = new Bundle();
                extras.putString("id", id);
                extras.putLong("tagfor", tagFor);
                // As in the production branch, the title passed on is the cell's visible text,
                // trimmed.
                extras.putString("albumname", ((TextView) v.findViewById(R.id.line1)).getText().toString().trim());
                extras.putString("imagedisplay", albArtUrl);
                i.putExtras(extras);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }


        }
    }

}
