/*
 * Serves as the shared base for the app's player screens, keeping the sliding "now playing" panel
 * in step with the playback service. onCreate applies the saved theme, loads a font asset,
 * registers a connectivity receiver for the activity's lifetime, and starts and binds MusicService
 * once, storing it in the static PlayerManager.service. After a subclass calls initViews, the
 * static playbackState drives updatePlaybackUi, which starts or stops a Runnable that polls
 * PlayerManager to move the slider, progress bar, clocks and lyrics. The PlaybackListener
 * callbacks are empty here, so subclasses must override them and call updatePlaybackUi and
 * updateSongInfo to react.
 */
package com.teltezo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltezo.ApplicationPlayer;
import com.teltezo.cache.DataRepository;
import com.teltezo.cache.PlayerServiceHelper;
import com.teltezo.listener.PlaybackListener;
import com.teltezo.manager.MusicService;
import com.teltezo.manager.PlaybackPrefs;
import com.teltezo.manager.PlayerManager;
import com.teltezo.manager.PlaylistManager;
import com.teltezo.model.Album;
import com.teltezo.model.Singer;
import com.teltezo.model.Song;
import com.teltezo.uicomponent.PlayPauseView;
import com.teltezo.uicomponent.PlaylistSheet;
import com.teltezo.uicomponent.Slider;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.ConnectivityUtil;
import com.teltezo.utility.LyricView;
import com.khmersongfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, PlaybackListener{

    /**
     * Static, so one value is shared by every activity of this type; updatePlaybackUi switches on
     * it, but nothing in this class assigns it.
     */
    public static int playbackState;
    private Context context;
    private int theme;
    public SharedPreferences prefs;

    public android.graphics.Typeface typeface;
    /**
     * Null until initViews runs, and it stays null if the saved shuffle value is neither 0 nor 1;
     * in that case a play-mode click matches no branch in onClick and does nothing.
     */
    private RepeatMode repeatMode;
    private Intent serviceIntent;
    public ServiceConnection serviceConnection;

    public SlidingUpPanelLayout slidingLayout;
    public ImageView albumBgImage;
    public DisplayImageOptions imageOptions;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public TextView playingSongName;
    public TextView songArtistName;

    public TextView playingSongNameSlideTop;
    public TextView artistNameSlideTop;

    public ImageView bottomSlideOneImage;
    public ImageView bottomSlideTwoImage;

    public RelativeLayout slidePanelTopViewOne,slidePanelTopViewTwo;

    public TextView timeProgress, timeTotal;
    public ImageView backwardButton, forwardButton, playlistButton, playModeButton, lyricsButton, moreButton;
    public PlayPauseView playButton, bottomBarPlayButton;
    public ProgressBar playProgressBar, normalProgressBar;
    public Slider progressSlider;
    private LyricView lyricView;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Kept current by the panel slide listener set up in initViews.
     */
    public boolean isPanelExpanded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before applyTheme, which passes this context to AppUtils.applyTheme.
        context = this;
        // The theme is applied before super.onCreate so that it is already in place when the
        // window and its views are created.
        applyTheme();
        super.onCreate(savedInstanceState);
        // get font
        typeface = android.graphics.Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");

        networkReceiver = new NetworkChangeReceiver();
        // Registered here and unregistered only in onDestroy, so connectivity changes are handled
        // for the whole lifetime of the activity, including while it is stopped.
        networkReceiver.register(context);

        startPlaybackService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity coming to the front takes over as the service's listener, so callbacks go
        // to the most recently resumed screen; if the service is not yet connected,
        // onServiceConnected does the same registration later.
        if(PlayerManager.service != null)
            PlayerManager.service.setPlaybackListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister catches its own exceptions, so an unregistered receiver only causes a logged
        // warning here.
        networkReceiver.unregister(context);
        // Non-null only in the activity that did the binding; it is cleared so the connection is
        // never unbound twice.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Starting the service before binding keeps it running after unbindService in onDestroy.
     * Activities created after the service is connected skip both steps and never bind, which also
     * leaves their serviceConnection null.
     */
    private void startPlaybackService() {
        // Start and bind the music service if it isn't connected yet
        if (PlayerManager.service == null) {
            serviceIntent = new Intent(this, MusicService.class);
            startService(serviceIntent);
            createServiceConnection();
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Builds the connection that publishes the bound service through the static
     * PlayerManager.service field, where every other screen reads it.
     */
    private void createServiceConnection() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast holds only for a binder returned by the in-process MusicService.
                PlayerManager.service = ((MusicService.LocalBinder) binder)
                        .getService();
                PlayerManager.service.setPlaybackListener(BaseActivity.this);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes the next activity created start and bind the service
                // again.
                PlayerManager.service = null;
            }
        };
    }

    private void applyTheme(){

        // Reads the THEME key from the private VALUES preferences, with 0 as the theme used when
        // nothing has been saved.
        prefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = prefs.getInt("THEME", 0);
        AppUtils.applyTheme(context, theme);
    }
    /**
     * Must be called by the subclass after its content view is set to a layout containing every id
     * below; otherwise findViewById returns null and the first use of the missing view throws.
     * Leaves both play buttons disabled and the clocks at zero until playback state arrives.
     */
    public void initViews() {

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        albumBgImage = (ImageView) findViewById(R.id.image_songAlbumbg_mid);
        bottomSlideOneImage = (ImageView) findViewById(R.id.img_bottom_slideone);
        bottomSlideTwoImage = (ImageView) findViewById(R.id.img_bottom_slidetwo);
        timeProgress = (TextView) findViewById(R.id.slidepanel_time_progress);
        timeTotal = (TextView) findViewById(R.id.slidepanel_time_total);
        backwardButton = (ImageView) findViewById(R.id.btn_backward);
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        playlistButton = (ImageView) findViewById(R.id.btn_playlist);
        playModeButton = (ImageView) findViewById(R.id.btn_playmode);
        playButton = (PlayPauseView) findViewById(R.id.btn_play);
        bottomBarPlayButton = (PlayPauseView) findViewById(R.id.bottombar_play);
        progressSlider = (Slider) findViewById(R.id.audio_progress_control);
        lyricsButton = (ImageView) findViewById(R.id.bottombar_img_lyrics);
        moreButton = (ImageView) findViewById(R.id.bottombar_moreicon);
        playProgressBar = (ProgressBar) findViewById(R.id.PlayProgress);
        normalProgressBar = (ProgressBar) findViewById(R.id.song_progress_normal);
        lyricView = (LyricView) findViewById(R.id.lyric_view);
        //get themes color from resource
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, the resolved data field holds the accent colour value itself,
        // which is then stored in the static AppUtils.accentColor for other code to read.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);

        AppUtils.accentColor = typedValue.data;
        progressSlider.setBackgroundColor(typedValue.data);
        progressSlider.setValue(0);
        //initialize play i.e which button u want to show by default when song start
        bottomBarPlayButton.showPaused();
        playButton.showPaused();
        timeTotal.setText("00:00");
        timeProgress.setText("00:00");
        // Both play buttons stay disabled until updatePlayButtons re-enables them on the first
        // playback state update.
        bottomBarPlayButton.setEnabled(false);
        playButton.setEnabled(false);

        /*
        Text View
         */
        playingSongName = (TextView) findViewById(R.id.txt_playesongname);
        songArtistName = (TextView) findViewById(R.id.txt_songartistname);
        playingSongNameSlideTop =(TextView) findViewById(R.id.txt_playesongname_slidetoptwo);
        artistNameSlideTop = (TextView) findViewById(R.id.txt_songartistname_slidetoptwo);
        //set type face
        timeTotal.setTypeface(typeface);
        timeProgress.setTypeface(typeface);
        playingSongName.setTypeface(typeface);
        songArtistName.setTypeface(typeface);
        playingSongNameSlideTop.setTypeface(typeface);
        artistNameSlideTop.setTypeface(typeface);

        slidePanelTopViewOne = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewone);
        slidePanelTopViewTwo = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewtwo);

        // Starts in the collapsed layout: the compact top bar is shown and the expanded header is
        // hidden.
        slidePanelTopViewOne.setVisibility(View.VISIBLE);
        slidePanelTopViewTwo.setVisibility(View.INVISIBLE);

        slidePanelTopViewOne.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        slidePanelTopViewTwo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        /**
         * Restore the play mode button from the saved preferences
         */
        int isShuffle = PlaybackPrefs.getShuffleMode(context);
        int repeatCurrentMode = PlaybackPrefs.getRepeatMode(context);
        if (isShuffle == 0) {
            if (repeatCurrentMode == 1) {
                playModeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_dark_select));
                PlayerManager.getInstance().setRepeat(1);
                AppUtils.highlightButton(context,playModeButton,true);
                repeatMode = RepeatMode.CURRENT;
            } else {
                playModeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_dark));
                PlayerManager.getInstance().setRepeat(0);
                AppUtils.highlightButton(context,playModeButton,false);
                repeatMode = RepeatMode.REPEAT_NONE;
            }
        } else if (isShuffle == 1) {
            playModeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shuffle_dark));
            PlayerManager.getInstance().setShuffle(1);
            AppUtils.highlightButton(context,playModeButton,true);
            repeatMode = RepeatMode.SHUFFLE;
        }
        progressSlider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                // The slider runs 0–100 as a percentage; the float cast keeps integer division
                // from making every position below 100 zero. Example: position 25 with a 200000 ms
                // track gives 0.25 × 200000 = 50000 ms.
                int newPosMillis = (int) (((float) position / 100) * PlayerManager.getInstance().getDuration());
                PlayerManager.getInstance().seekTo(newPosMillis);
                // Storing the seek target makes the next progressUpdater tick compute its fraction
                // from the new position, so the slider does not jump back to the old one.
                lastPositionMillis = newPosMillis;
            }
        });

        lyricView.setLineSpace(15);
        lyricView.setTextSize(16);
        // The lyric view starts non-interactive; a first click enables touch and playing, after
        // which a player click seeks to the tapped line's time in milliseconds.
        lyricView.setPlayable(false);
        lyricView.setTouchable(false);
        lyricView.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {
            @Override
            public void onPlayerClicked(long progress, String content) {
                PlayerManager.getInstance().seekTo((int) progress);
            }
        });
        lyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyricView.setPlayable(true);
                lyricView.setTouchable(true);
            }
        });

        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        bottomBarPlayButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // Only an offset of exactly 0 counts as collapsed; any partial slide already swaps
                // to the expanded header.
                if(slideOffset==0){
                    isPanelExpanded = false;
                    slidePanelTopViewOne.setVisibility(View.VISIBLE);
                    slidePanelTopViewTwo.setVisibility(View.INVISIBLE);
                }else{
                    isPanelExpanded = true;
                    slidePanelTopViewOne.setVisibility(View.INVISIBLE);
                    slidePanelTopViewTwo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only EXPANDED and COLLAPSED change the flag; other panel states leave the value
                // set by onPanelSlide.
                if(newState== SlidingUpPanelLayout.PanelState.EXPANDED){
                    isPanelExpanded = true;
                }else if(newState== SlidingUpPanelLayout.PanelState.COLLAPSED){
                    isPanelExpanded= false;
                }
            }
        });

    }
    /**
     * One handler serves every button wired in initViews, dispatching on the clicked view's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_playmode:
                // Cycles REPEAT_NONE → CURRENT → SHUFFLE → REPEAT_NONE. Each step sets both the
                // shuffle and the repeat flag in PlayerManager, so at most one of them is on,
                // updates the icon and highlight, and shows a short message.
                if (repeatMode == RepeatMode.REPEAT_NONE) {
                    playModeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_dark_select));
                    PlayerManager.getInstance().setShuffle(0);
                    PlayerManager.getInstance().setRepeat(1);
                    AppUtils.highlightButton(context,playModeButton,true);
                    repeatMode = RepeatMode.CURRENT;
                    AppUtils.showMessage(this,"\u179f\u17d2\u178f\u17b6\u1794\u17cb\u178f\u17c2\u1798\u17bd\u1799\u1794\u1791");
                } else if (repeatMode == RepeatMode.CURRENT) {
                    playModeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shuffle_dark));
                    PlayerManager.getInstance().setShuffle(1);
                    PlayerManager.getInstance().setRepeat(0);
                    AppUtils.highlightButton(context,playModeButton,true);
                    repeatMode = RepeatMode.SHUFFLE;
                    AppUtils.showMessage(this,"\u179f\u17d2\u178f\u17b6\u1794\u17cb\u1786\u17d2\u179b\u17b6\u179f\u17cb");
                } else if (repeatMode == RepeatMode.SHUFFLE) {
                    playModeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_dark));
                    PlayerManager.getInstance().setShuffle(0);
                    PlayerManager.getInstance().setRepeat(0);
                    AppUtils.highlightButton(context,playModeButton,false);
                    repeatMode = RepeatMode.REPEAT_NONE;
                    AppUtils.showMessage(this,"\u179f\u17d2\u178f\u17b6\u1794\u17cb\u1791\u17b6\u17c6\u1784\u17a2\u179f\u17cb");
                }
                break;
            case R.id.btn_backward:
                PlayerManager.getInstance().previous();
                break;
            case R.id.btn_play:
                playPauseEvent(view);
                break;
            case R.id.btn_forward:
                PlayerManager.getInstance().next();
                break;
            case R.id.btn_playlist:
                PlaylistSheet.newInstance().show(getSupportFragmentManager(), "Custom Bottom Sheet");
                break;
            case R.id.bottombar_play:
                playPauseEvent(view);
                break;
            case R.id.bottombar_img_lyrics:
                if (lyricView.getVisibility() == View.VISIBLE) {
                    lyricView.setVisibility(View.GONE);
                } else {
                    lyricView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bottombar_moreicon:
                // The dialog is only opened when the queue has at least one entry.
                if(PlayerManager.getInstance().getQueue().size() !=0) {
                    showAddToPlaylistDialog(this, PlayerManager.getInstance().getCurrentSong());
                }
                break;
            default:
                break;
        }
    }
    /**
     * Receive broadcast event when the network change
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * Any registration error is logged rather than thrown, so a failure here cannot abort
         * onCreate.
         */
        public void register(Context context) {

            Log.i(getClass().getSimpleName(), "Call Register with " + context.getClass().getSimpleName());
            try {
                // Listens for the system connectivity-change broadcast action.
                context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Cannot register with " + context.getClass().getSimpleName() + " : " + e.getMessage());
            }
        }

        public void unregister(Context context) {
            Log.i(getClass().getSimpleName(), "Call Unregister with " + context.getClass().getSimpleName());
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Cannot unregister with " + context.getClass().getSimpleName() + " : " + e.getMessage());
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Cached connectivity state is refreshed first so the status read on the next line
            // reflects this broadcast.
            ConnectivityUtil.updateConnectivity(context);

            boolean isConnected = ConnectivityUtil.getConnectivityStatus(context) != ConnectivityUtil.TYPE_NOT_CONNECTED;

            // Nothing is done when the network is lost; work happens only when some connection
            // type is available.
            if (isConnected) {

                // With a user id set, playlists and then recent songs are reloaded; a
                // NameNotFoundException from loadPlaylists is only printed, and loadRecentSongs
                // still runs. Without a user id, AppUtils.onNetworkAvailable handles the
                // reconnect.
                if (ApplicationPlayer.userId != null) {
                    try {
                        PlayerServiceHelper.getInstance(context).loadPlaylists();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    PlayerServiceHelper.getInstance(context).loadRecentSongs();
                } else {
                    AppUtils.onNetworkAvailable(context);
                }
            }
        }

    }


    /**
     * Fades in each image the first time it is displayed
     */
    public static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        /**
         * Static and synchronized, so all listener instances and loader threads share it; URLs are
         * added and never removed here, so each URL fades in once per process.
         */
        static final List<String> fadedUrls = Collections.synchronizedList(new LinkedList<>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gets no animation and is not recorded, so a later successful load of
            // the same URL can still fade in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !fadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms.
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    fadedUrls.add(imageUri);
                }
            }
        }
    }
    /**
     * Calculate the progress of time
     */
    private int lastPositionMillis = 0;
    /**
     * Fraction of the track shown by the slider and thin progress bar, in the range 0 to 1 while
     * the position stays within the duration.
     */
    private float progressFraction = 0;
    /**
     * Reschedules itself on the slider's handler every 50 ms while the player reports playing, and
     * drops any pending copy once it does not.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            int posMillis = PlayerManager.getInstance().getCurrentPosition();
            int totalMillis = PlayerManager.getInstance().getDuration();
            lyricView.setCurrentTimeMillis(posMillis);
            // The fraction uses the position saved on the previous tick (or a seek target), then
            // saves the current one, so the bars trail the clock text by one tick. Example:
            // previous 30000 ms of 120000 ms gives 0.25, so slider and bar show 25.
            progressFraction = ((float) lastPositionMillis / (float) totalMillis);
            lastPositionMillis = posMillis;
            progressSlider.setValue((int) (100 * progressFraction));
            normalProgressBar.setProgress((int) (100 * progressFraction));
            timeProgress.setText(AppUtils.formatTime(posMillis));
            timeTotal.setText(AppUtils.formatTime(totalMillis));

            if (PlayerManager.getInstance().isPlaying()) {
                progressSlider.postDelayed(progressUpdater, 50L);
            } else {
                progressSlider.removeCallbacks(this);
            }
        }
    };
    /**
     * Update slide layout play button
     */
    public void updatePlaybackUi() {

        // PLAYING starts the updater after 10 ms; PAUSED and ERROR stop it, with ERROR also
        // zeroing the clocks; BUFFERING shows the spinner, resets every progress display and
        // position, and disables both play buttons. Any other state changes nothing.
        switch (playbackState) {
            case PlaybackStateCompat.STATE_PLAYING:
                playProgressBar.setVisibility(View.GONE);
                updatePlayButtons(PlaybackStateCompat.STATE_PLAYING);
                progressSlider.postDelayed(progressUpdater, 10);
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                playProgressBar.setVisibility(View.GONE);
                updatePlayButtons(PlaybackStateCompat.STATE_PAUSED);
                progressSlider.removeCallbacks(progressUpdater);
                break;

            case PlaybackStateCompat.STATE_ERROR:
                playProgressBar.setVisibility(View.GONE);
                // Error shows the paused icon, and updatePlayButtons re-enables the buttons so the
                // user can retry.
                updatePlayButtons(PlaybackStateCompat.STATE_PAUSED);
                progressSlider.removeCallbacks(progressUpdater);
                timeTotal.setText("00:00");
                timeProgress.setText("00:00");
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
                playProgressBar.setVisibility(View.VISIBLE);
                updatePlayButtons(PlaybackStateCompat.STATE_PAUSED);
                progressSlider.removeCallbacks(progressUpdater);
                timeTotal.setText("00:00");
                timeProgress.setText("00:00");
                progressSlider.setValue(0);
                normalProgressBar.setProgress(0);
                // Resetting the saved position makes the first tick after buffering start the bars
                // from zero.
                lastPositionMillis = 0;
                bottomBarPlayButton.setEnabled(false);
                playButton.setEnabled(false);
                break;
        }
    }
    /**
     * To show lyrics in audio screen
     */
    public void showLyrics(String lyricsText){
        // Null or empty lyrics hide both the lyric view and its button. Non-empty lyrics only
        // reveal the button; the view itself stays hidden until the button toggles it.
        if (!TextUtils.isEmpty(lyricsText)) {

            lyricView.loadLyric(lyricsText, "UTF-8");
            // Alpha runs 0–255, so 200 leaves the background slightly see-through. mutate() keeps the
            // alpha to this view: colour drawables of one value share their state, the panel included.
            lyricView.getBackground().mutate().setAlpha(200);
            lyricsButton.setVisibility(View.VISIBLE);
        } else {
            lyricView.setDefaultHint("No lyrics yet");
            lyricView.setVisibility(View.GONE);
            lyricsButton.setVisibility(View.GONE);
        }
    }

    public void playPauseEvent(View view) {
        // Icons are flipped from the current state before toggling, for immediate feedback; later
        // state callbacks can correct them through updatePlayButtons.
        if (PlayerManager.getInstance().isPlaying()) {
            bottomBarPlayButton.showPaused();
            playButton.showPaused();
        } else {
            bottomBarPlayButton.showPlaying();
            playButton.showPlaying();
        }
        PlayerManager.getInstance().togglePlayPause();
    }

    /**
     * Only PLAYING and PAUSED change the icons, but every call re-enables both buttons, undoing
     * the disabling done while buffering.
     */
    public void updatePlayButtons(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                bottomBarPlayButton.showPlaying();
                playButton.showPlaying();

                break;
            case PlaybackStateCompat.STATE_PAUSED:
                bottomBarPlayButton.showPaused();
                playButton.showPaused();
                break;
        }
        bottomBarPlayButton.setEnabled(true);
        playButton.setEnabled(true);
    }

    /**
     * Update data in slide panel on song change
     */
    public void updateSongInfo(Song song) {
        // A null argument falls back to the player's current song.
        if (song == null) {
            song = PlayerManager.getInstance().getCurrentSong();
        }
        // Images load only when the song names an image and images are enabled app-wide. A type id
        // of "-1" switches to the radio image folder, where the full image doubles as the
        // thumbnail.
        if (!TextUtils.isEmpty(song.getImage()) && ApplicationPlayer.imagesEnabled) {

            String url = "http://media.example/web/assets/images/music/" + song.getImage();
            String thumbUrl = "http://media.example/web/assets/images/music/thumbs/" + song.getImage();
            if ("-1".equals(song.getTypeId())) {
                url = "http://media.example/web/assets/images/radio/" + song.getImage();
                thumbUrl = "http://media.example/web/assets/images/radio/" + song.getImage();
            }
            imageLoader.displayImage(url, albumBgImage, imageOptions, imageLoadingListener);
            imageLoader.displayImage(thumbUrl, bottomSlideOneImage, imageOptions, imageLoadingListener);
            imageLoader.displayImage(thumbUrl, bottomSlideTwoImage, imageOptions, imageLoadingListener);
        }
        // show song title and album
        String songDetails, songTitle;
        String artistName;

        // Songs with an id look up album and singer in the repository: the album name becomes the
        // detail line and the singer is appended to the title. Example: title "A" with singer "B"
        // shows "A - B". Songs without an id show their album id field as the detail text.
        if (!TextUtils.isEmpty(song.getId())) {
            Album album = DataRepository.getInstance(this).getAlbum(song.getAlbumId());
            Singer artist = DataRepository.getInstance(this).getSinger(song.getSingerId());
            if (album.getName() == null)
                songDetails = "";
            else
                songDetails = album.getName();
            if (artist.getName() == null)
                artistName = "";
            else
                artistName = " - " + artist.getName();
        } else {
            songDetails = song.getAlbumId();
            artistName = "";
        }
        // An empty title falls back to a fixed title with no artist appended.
        if (TextUtils.isEmpty(song.getTitle())) {
            songTitle = "Khmer Song";
        } else {
            songTitle = song.getTitle() + artistName;
        }
        playingSongName.setText(songTitle);
        songArtistName.setText(songDetails);

        playingSongNameSlideTop.setText(songTitle);
        artistNameSlideTop.setText(songDetails);

        // Icons come from the player's actual state, then updatePlaybackUi may override them from
        // the shared playbackState, for example while buffering.
        if (PlayerManager.getInstance().isPlaying()) {
            bottomBarPlayButton.showPlaying();
            playButton.showPlaying();
        } else {
            bottomBarPlayButton.showPaused();
            playButton.showPaused();
        }
        showLyrics(song.getLyric());
        updatePlaybackUi();

    }

    /**
     * Builds a four-item menu; the order of the adapter.add calls must match the position cases in
     * the click handler.
     */
    public void showAddToPlaylistDialog(Activity activity, final Song song) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ListView listView = (ListView) inflater.inflate(R.layout.addplaylist_layout, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listView);
        final AlertDialog dialog = builder.create();
        // getView is overridden only to apply the app font and 17 sp text size to each row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = (TextView) v.findViewById(android.R.id.text1);
                textView.setTextSize(17);
                textView.setTypeface(typeface);
                return v;
            }
        };
        adapter.add(activity.getString(R.string.local_song));
        adapter.add(activity.getString(R.string.add_playlist));
        adapter.add(activity.getString(R.string.add_equalizer));
        // The instance is obtained before the static playLocalSongsLabel is read, so anything
        // getInstance() sets up is in place first.
        PlaylistManager.getInstance(activity);
        adapter.add(PlaylistManager.playLocalSongsLabel);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: //local song
                        PlaylistManager.getInstance(activity).addToLocalSongs(activity,song);
                        break;
                    case 1: //add to playlist
                        PlaylistManager.getInstance(activity).addToPlaylist(activity,song);
                        break;
                    case 2: //equilizer
                        try {
                            // Request code 666 is passed with the equalizer intent; if no app
                            // handles it, a toast is shown instead of crashing.
                            startActivityForResult(createEqualizerIntent(), 666);
                        }catch (ActivityNotFoundException e){
                            Toast.makeText(context, "Equalizer not found", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 3:
                        PlaylistManager.getInstance(activity).playLocalSongs(activity);
                        break;
                }
                // The dialog closes after any choice, including a failed equalizer launch.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Asks the system audio-effect control panel to open for the player's audio session, so its
     * effects apply to that session.
     */
    public static Intent createEqualizerIntent() {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlayerManager.getInstance().getAudioSessionId());
        return effects;
    }

    /**
     * Playback event perform
     */

    @Override
    public void onPlaybackStateChanged(int state) {
    }

    /**
     * Left empty here; subclasses override it to handle song info updates.
     */
    @Override
    public void onSongInfo(String info) {
    }


    /**
     * Left empty here; subclasses override it, typically calling updateSongInfo.
     */
    @Override
    public void onSongChanged(Song song) {
    }

    /**
     * The three play modes stepped through by the play-mode button, each mapped to one combination
     * of PlayerManager shuffle and repeat flags.
     */
    public enum RepeatMode {
        REPEAT_NONE,        //No repeat
        CURRENT,      //Repeat the current song
        SHUFFLE         //Shuffle playback
    }


}
