/*
 * Adapts a list of songs for a RecyclerView. setSongs supplies the songs and the index of the one
 * playing. Each bind looks up the song's album and singer through DataRepository to build the
 * title and subtitle lines. It also shows the formatted view count and the thumbnail, and on the
 * playing row it swaps the thumbnail for a MusicVisualizer. Taps on a row and on its play button
 * are passed to the SongSelectListener as positions.
 */
package com.teltezo.adapter;

import android.annotation.SuppressLint;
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

import com.squareup.picasso.Picasso;
import com.teltezo.ApplicationPlayer;
import com.teltezo.cache.DataRepository;
import com.teltezo.model.Album;
import com.teltezo.model.Singer;
import com.teltezo.model.Song;
import com.teltezo.listener.SongSelectListener;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.CornerTransform;
import com.teltezo.utility.MusicVisualizer;
import com.khmersongfree.R;

import java.util.List;

public class AllSongsAdapter extends RecyclerView.Adapter<AllSongsAdapter.SongViewHolder> {

    private SongSelectListener listener;
    private Context context;
    private Typeface typeface;

    /**
     * Because the default is 0, the first row shows the visualizer until setSongs gives another
     * index; a negative index such as -1 matches no row, so no visualizer is shown.
     */
    private int playingPosition = 0;
    public List<Song> songs;

    public AllSongsAdapter(Context context, SongSelectListener listener) {
        this.listener = listener;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(),  "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Only stores the values; the caller must notify the RecyclerView for the new list or playing
     * row to appear.
     */
    public void setSongs(List<Song> songs, int playingPosition) {
        this.songs = songs;
        this.playingPosition = playingPosition;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, which later Picasso and drawable
        // calls use.
        this.context = parent.getContext();
        // Inflated without a parent, so the layout_ attributes on the item's root in XML are not
        // applied; the lint warning is suppressed for this.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem, null);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {

        final Song song = songs.get(position);

        // Two repository lookups run on every bind. Their results are used without a null check,
        // so the repository must return objects for every album and singer id.
        Album album = DataRepository.getInstance(context).getAlbum(song.getAlbumId());
        Singer singer = DataRepository.getInstance(context).getSinger(song.getSingerId());

        String albName = album.getName() == null ? "" : album.getName();
        // The singer part carries its own separator. A title "A" with singer "B" shows "A - B",
        // and a null singer name leaves just "A".
        String singerName = singer.getName() == null ? "" : " - " + singer.getName();

        String songTitle = song.getTitle() + singerName;

        holder.titleView.setText(songTitle);
        holder.artistView.setText(albName);
        holder.durationView.setText(song.getDuration());

        // The icon is always hidden, and the count is cleared first so that a recycled row does
        // not show the previous song's count.
        holder.viewCountIcon.setVisibility(View.GONE);
        holder.viewCountView.setText("");
        if (!TextUtils.isEmpty(song.getPageView())) {
            // A non-empty page view must be a decimal number, since it goes through Long.parseLong
            // before AppUtils.formatCount.
            holder.viewCountView.setText(AppUtils.formatCount(Long.parseLong(song.getPageView())));
        }

        String imgSongThumb = "http://songs.example/web/assets/images/music/thumbs/" + song.getImage();
        // A type id of "-1" switches the thumbnail to the radio image folder.
        if("-1".equals(song.getTypeId())) {
            imgSongThumb = "http://songs.example/web/assets/images/radio/" + song.getImage();
        }
        if (!TextUtils.isEmpty(song.getImage()) && ApplicationPlayer.imagesEnabled) {
            // The thumbnail is resized to 100 by 100 pixels and passed through CornerTransform,
            // with the default art shown while it loads.
            Picasso.with(context).load(imgSongThumb).resize(100, 100).transform(new CornerTransform(50, 0)).placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
                    .into(holder.thumbView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError(){}
                    });
        } else {
            holder.thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button tap is forwarded only for songs whose type is not "-1" and that have
                // a page view value; other rows ignore it.
                if (!"-1".equals(song.getTypeId()) && !TextUtils.isEmpty(song.getPageView())) {
                    listener.onButtonClick(position);
                }
            }
        });



        // Visibility is reset on every bind, so a recycled row that last showed the visualizer
        // goes back to showing the thumbnail.
        holder.thumbView.setVisibility(View.VISIBLE);
        holder.visualizer.setVisibility(View.GONE);
        if (playingPosition == position) {
            holder.thumbView.setVisibility(View.GONE);
            holder.visualizer.setVisibility(View.VISIBLE);
        }

    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView durationView;
        protected TextView viewCountView;
        protected ImageView thumbView;
        protected ImageView playButton;

        protected ImageView viewCountIcon;
        private MusicVisualizer visualizer;

        public SongViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.list_title);
            artistView = (TextView) view.findViewById(R.id.list_artist);
            durationView = (TextView) view.findViewById(R.id.list_duration);
            viewCountView = (TextView) view.findViewById(R.id.list_pageview);
            thumbView = (ImageView) view.findViewById(R.id.inflate_imgSongThumb);
            playButton = (ImageView) view.findViewById(R.id.buttonImage);
            viewCountIcon = (ImageView) view.findViewById(R.id.imagepageview);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);

            artistView.setTypeface(typeface);
            titleView.setTypeface(typeface);
            durationView.setTypeface(typeface);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position rather than the one it was bound with.
            listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty until setSongs is called.
        return songs == null ? 0 : songs.size();
    }
}
