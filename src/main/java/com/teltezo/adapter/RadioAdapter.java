/*
 * Binds a RealmResults list of Radio rows to grid cells that show each name in a Khmer font above
 * a cover image. setRadios only swaps the list reference, and getItemCount reports zero until a
 * list is set. Each holder reads the adapter's list at tap time and passes it to the listener
 * together with the holder's current adapter position.
 */
package com.teltezo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.khmersongfree.R;
import com.squareup.picasso.Picasso;
import com.teltezo.ApplicationPlayer;
import com.teltezo.model.Radio;

import io.realm.RealmResults;

/** Grid of radio stations. A tap hands the listener the list shown and the tapped position. */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioHolder> {

    public interface RadioClickListener {
        void onItemClick(View itemView, RealmResults<Radio> radios, int position);
    }

    private final Context context;
    private final RadioClickListener listener;
    private final Typeface typeface;
    private RealmResults<Radio> radios;

    public RadioAdapter(Context context, RadioClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Loaded once per adapter from the assets and shared by every holder, instead of being
        // loaded again for each cell.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /** Only stores the list; the caller refreshes the view. */
    public void setRadios(RealmResults<Radio> radios) {
        this.radios = radios;
    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RadioHolder holder, int position) {
        Radio radio = radios.get(position);
        holder.titleView.setText(radio.getName());
        // Covers are fetched only when the radio names an image and the app-wide imagesEnabled
        // flag is on. Otherwise the default art is set directly, which also replaces any cover a
        // recycled holder still shows.
        if (!TextUtils.isEmpty(radio.getImage()) && ApplicationPlayer.imagesEnabled) {
            // The image name is appended to a fixed base path, and Picasso shows the default art
            // until the download lands.
            Picasso.with(context).load("http://songs.example/web/assets/images/radio/" + radio.getImage())
                    .placeholder(R.drawable.bg_default_album_art).into(holder.coverView);
        } else {
            holder.coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }
    }

    @Override
    public int getItemCount() {
        // Zero before setRadios, so the grid can be attached before any data arrives.
        return radios == null ? 0 : radios.size();
    }

    protected class RadioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected ImageView coverView;

        public RadioHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.line1);
            coverView = (ImageView) view.findViewById(R.id.album_art);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            titleView.setTypeface(typeface);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the list the adapter holds now, so a list swapped in by setRadios after
            // binding is the one the listener receives.
            listener.onItemClick(v, radios, getAdapterPosition());
        }
    }
}
