/*
 * Runs background playback of a song list for bound clients and keeps the media session, media
 * buttons and a notification in step with it. A client passes a playlist and index to playList.
 * play then loads the track into a MediaPlayer wrapper that prepares asynchronously and starts
 * once prepared, if the service still counts as playing. Commands arrive through binder calls,
 * service intents from notification buttons, broadcasts and media session callbacks. All of them
 * end in play, pause, resume, next, previous or the mode toggles. Shared state such as playing,
 * currentIndex and resumeOnFocus drives the notification state machine and decides when the idle
 * service stops itself.
 */
package com.teltezo.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.teltezo.ApplicationPlayer;
import com.teltezo.activities.MainActivity;
import com.teltezo.cache.DataRepository;
import com.teltezo.model.Album;
import com.teltezo.model.Production;
import com.teltezo.model.Song;
import com.teltezo.listener.PlaybackListener;
import com.teltezo.receiver.MediaButtonIntentReceiver;
import com.teltezo.utility.AppUtils;
import com.khmersongfree.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Holds one MediaPlayerHolder at a time, and every use of mediaSession sits behind the same
 * Lollipop check that creates it in onCreate.
 */
@SuppressLint("NewApi")
public class MusicService extends Service {
    private static LinkedList<Integer> recentIds = new LinkedList<Integer>();

    // Binder given to clients
    private final IBinder binder;

    /**
     * Must be set through setPlaybackListener before play, pause, resume or any track preparation,
     * since those call it without a null check.
     */
    public PlaybackListener stateReporter;
    private NotificationManagerCompat notificationManager;
    private AudioManager audioManager;
    private MediaPlayerHolder player;
    private MediaSessionCompat mediaSession;
    private Bitmap albumArt;

    /**
     * Created in onCreate and released in onDestroy; because it is not reference counted, one
     * release drops it however many acquires came before.
     */
    private PowerManager.WakeLock wakeLock;

    private SharedPreferences prefs;

    /**
     * Filled by updateTrackInfo from the song's own duration string rather than from the player,
     * so it is set before preparation finishes.
     */
    public Long duration;
    /**
     * Wall-clock time of the last change from playing to not playing; isRecentlyActive measures
     * five minutes from it, and its start value of zero counts as long ago.
     */
    private long lastStopTime;
    private boolean bound = false;
    private boolean playing = false;
    /**
     * Set when a transient focus loss interrupts playback so that focus gain can restart it; while
     * it is set, stopIfIdle and onUnbind keep the service running.
     */
    private boolean resumeOnFocus = false;
    /**
     * Timestamp shown on the notification, kept across rebuilds so updates don't change it, and
     * reset to zero whenever the notification is cancelled.
     */
    private long notificationWhen = 0;
    /**
     * 0 means no notification, 1 means foreground and 2 means a plain notification, as computed in
     * refreshNotification.
     */
    private int notificationState = 0;
    /**
     * Index into playlist of the current track, -1 until playList sets it; play, updateTrackInfo
     * and getCurrentTrack index the list with it without a range check.
     */
    private int currentIndex = -1;
    private int loadedIndex = -1;
    /**
     * Shuffle 1 makes next pick a random index, and repeat 1 makes next replay the current index;
     * 0 for both means sequential order.
     */
    private int shuffleMode = 0;
    private int repeatMode = 0;
    /**
     * Latest start id from onStartCommand; stopSelf(int) stops the service only if this is still
     * the newest id, so a later start request keeps it alive.
     */
    private int startId = -1;
    private ArtworkTarget artworkTarget = new ArtworkTarget();
    /**
     * Replaced by playList with the caller's own list object.
     */
    private List<Song> playlist = new ArrayList<>();
    private BroadcastReceiver extraReceiver = null;
    public String title = "";
    public String artist = "";
    public String artUrl = "";

    {
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        bound = false;

        // Stops only when nothing plays, no focus resume is pending and no playlist is loaded, so
        // a loaded playlist keeps the service alive after its clients leave.
        if (!playing && !resumeOnFocus && playlist.size() <= 0) {
            stopSelf(startId);
        }

        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.stateReporter = listener;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
        bound = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Registered here and again on every play, which makes this receiver the latest registrant
        // for media button events each time playback starts.
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        if (AppUtils.isLollipop()) {
            initMediaSession();
        }

        prefs = getSharedPreferences("Service", MODE_PRIVATE);
        // Shuffle and repeat start from the stored values that setShuffleMode and setRepeatMode
        // write.
        shuffleMode = PlaybackPrefs.getShuffleMode(this);
        repeatMode = PlaybackPrefs.getRepeatMode(this);
        player =new MediaPlayerHolder(this);

        // These actions reach handleCommand through commandReceiver, and the same strings also
        // work as service intent actions through onStartCommand.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.khmermusic.musicservicecommand");
        filter.addAction("com.khmermusic.togglepause");
        filter.addAction("com.khmermusic.pause");
        filter.addAction("com.khmermusic.stop");
        filter.addAction("fcom.khmermusic.next");
        filter.addAction("com.khmermusic.previous");
        filter.addAction("com.khmermusic.previous.force");
        filter.addAction("com.khmermusic.repeat");
        filter.addAction("com.khmermusic.shuffle");
        registerReceiver(commandReceiver, filter);

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
    }

    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, "Listener");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                // Clearing resumeOnFocus after a user pause stops a later focus gain from
                // restarting the track.
                pause();
                resumeOnFocus = false;
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo((int) pos);
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }

            @Override
            public void onStop() {
                // Stop means pause, rewind to zero, then stopIfIdle, the same as the stop command
                // in handleCommand; resumeOnFocus is cleared first so stopIfIdle can go ahead.
                pause();
                resumeOnFocus = false;
                seekTo(0);
                stopIfIdle();
            }
        });
        // FLAG_HANDLES_TRANSPORT_CONTROLS routes play, pause, seek and skip requests to the
        // callback above.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player's audio session id is read for the close broadcast before the player is
        // stopped and released below.
        Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(audioEffectsIntent);
        player.stop();
        player.release();
        // After this, getAudioSessionId returns 0, and loadTrack would build a new holder.
        player = null;
        audioManager.abandonAudioFocus(focusListener);
        if (AppUtils.isLollipop()) {
            mediaSession.release();
        }
        unregisterReceiver(commandReceiver);
        if (extraReceiver != null) {
            unregisterReceiver(extraReceiver);
            extraReceiver = null;
        }
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for stopSelf(startId) in stopIfIdle and onUnbind.
        this.startId = startId;
        if (intent != null) {
            String action = intent.getAction();
            // Shutdown only stops an idle service and never reaches handleCommand.
            if ("com.khmermusic.shutdown".equals(action)) {
                stopIfIdle();
                return Service.START_NOT_STICKY;
            }
            handleCommand(intent);
        }
        // An intent flagged frommediabutton is handled as a command above and is also passed to
        // MediaButtonIntentReceiver.
        if (intent != null && intent.getBooleanExtra("frommediabutton", false)) {
            MediaButtonIntentReceiver.handleIntent(intent);
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    private void stopIfIdle() {
        // Idle means not playing with no focus resume pending. Notification, focus and session are
        // dropped even while clients are bound, but only an unbound service stops.
        if (!isPlaying() && !resumeOnFocus) {
            clearNotification();
            audioManager.abandonAudioFocus(focusListener);
            if (AppUtils.isLollipop()) {
                mediaSession.setActive(false);
            }
            if (!bound) {
                stopSelf(startId);
            }
        }
    }

    private void handleCommand(Intent intent) {
        String action = intent.getAction();
        // The command extra counts only for the musicservicecommand action, and any other action
        // is matched by its own name. For example, musicservicecommand with command next and the
        // action fcom.khmermusic.next both reach next().
        String command = "com.khmermusic.musicservicecommand".equals(action)
                ? intent.getStringExtra("command") : null;
        if ("next".equals(command) || "fcom.khmermusic.next".equals(action)) {
            next();
        } else if ("previous".equals(command) || "com.khmermusic.previous".equals(action)
                || "com.khmermusic.previous.force".equals(action)) {
            previous();
        } else if ("togglepause".equals(command) || "com.khmermusic.togglepause".equals(action)) {
            // Toggling resumes the existing player instead of calling play, so the playback
            // position is kept.
            if (isPlaying()) {
                pause();
                resumeOnFocus = false;
            } else {
                resume();
            }
        } else if ("pause".equals(command) || "com.khmermusic.pause".equals(action)) {
            pause();
            resumeOnFocus = false;
        } else if ("play".equals(command)) {
            // play reloads the current track from its start.
            play();
        } else if ("stop".equals(command) || "com.khmermusic.stop".equals(action)) {
            pause();
            resumeOnFocus = false;
            seekTo(0);
            stopIfIdle();
        } else if ("com.khmermusic.repeat".equals(action)) {
            toggleRepeat();
        } else if ("com.khmermusic.shuffle".equals(action)) {
            toggleShuffle();
        }
    }

    private void refreshNotification() {
        // 1: foreground while playing, 2: plain notification shortly after stopping, 0: none
        final int nextState = isPlaying() ? 1 : (isRecentlyActive() ? 2 : 0);
        // The service's hashCode is the single notification id used by startForeground, notify and
        // cancel, so all of them address one notification.
        final int id = hashCode();
        if (notificationState != nextState) {
            if (notificationState == 1) {
                if (AppUtils.isLollipop()) {
                    stopForeground(nextState == 0);
                } else {
                    stopForeground(nextState == 0 || nextState == 2);
                }
            } else if (nextState == 0) {
                notificationManager.cancel(id);
                notificationWhen = 0;
            }
        }
        // The notification is rebuilt on every call, even with no state change, so its buttons and
        // artwork follow the current track.
        if (nextState == 1) {
            startForeground(id, buildNotification());
        } else if (nextState ==2 ) {
            notificationManager.notify(id, buildNotification());
        }
        notificationState = nextState;
    }

    private void clearNotification() {
        // Removes the notification whatever the current state and resets notificationState to 0,
        // so the next refresh starts from none.
        stopForeground(true);
        notificationManager.cancel(this.hashCode());
        notificationWhen = 0;
        notificationState = 0;
    }

    private void loadCurrent() {
        loadTrack(getSelectedIndex());
    }

    private void loadTrack(int index) {
        // loadedIndex is recorded even when out of range; in that case nothing loads and the
        // existing player stays untouched.
        loadedIndex = index;
        if (loadedIndex < 0 || playlist == null || loadedIndex >= playlist.size()) {
            return;
        }

        Song s = playlist.get(index);
        String pathOnline = "http://media.example/khmersongweb/assets/music/";
        String path = pathOnline + playlist.get(index).getPath();
        String id = s.getId();
        // Songs with an empty id and radios (type "-1", whose path is the stream address) play
        // their path as given. Others are streamed from the remote base path. The id must not be null.
        String mPath = id.isEmpty() || "-1".equals(s.getTypeId()) ? s.getPath() : path;
	    // A new holder is built after onDestroy has cleared the field.
	    if(player == null){
            player = new MediaPlayerHolder(this);
        }
        // load releases the previous MediaPlayer and starts asynchronous preparation; ready only
        // reflects whether preparation started without an exception.
        player.load(mPath);
    }

    /**
     * playstatechanged refreshes the notification and metasonged fetches artwork. On Lollipop,
     * playstatechanged and positionchanged also update the session state. metachanged does nothing
     * here.
     */
    private void broadcastChange(String what) {
        if (AppUtils.isLollipop()) {
            updatePlaybackState(what);
        }
        if (!what.equals("com.khmermusic.positionchanged")) {
            if (what.equals("com.khmermusic.metasonged")) {
                loadArtwork(artUrl);
            } else if (what.equals("com.khmermusic.playstatechanged")) {
                refreshNotification();
            }
        }
    }

    private void updatePlaybackState(String what) {
        // getPosition gives -1 while the player isn't ready, and the speed is 1.
        int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        if (what.equals("com.khmermusic.playstatechanged") || what.equals("com.khmermusic.positionchanged")) {
            if (AppUtils.isLollipop()) {
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(state, getPosition(), 1)
                        .setActions(566).build());
            }
        }
    }

    public void loadArtwork(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Picasso delivers into the shared artworkTarget; an empty url keeps the earlier
            // albumArt.
            Picasso.with(ApplicationPlayer.appContext)
                    .load(url)
                    .into(artworkTarget);
        }
    }

    /**
     * The failure and prepare callbacks do nothing, so a failed load leaves the earlier artwork in
     * place.
     */
    private class ArtworkTarget implements Target {
        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The stored bitmap is picked up by buildNotification, which refreshNotification runs
            // right away.
            albumArt = bitmap;
            refreshNotification();
            if (AppUtils.isLollipop()) {
                updateMetadata(bitmap);
            }
        }
    }

    private void updateMetadata(Bitmap bitmap) {
        int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        if (bitmap != null) {
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // getConfig can return null for some bitmap formats, so ARGB_8888 is used for the
            // immutable copy.
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            bitmap = bitmap.copy(bitmapConfig, false);
        }
        if (AppUtils.isLollipop()) {
            // The artist string fills the artist, album artist, album and genre keys. The track
            // number is index plus one, so index 0 shows as track 1. Duration comes from the
            // player and is -1 while it isn't ready.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, artist)
                    .putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, artist)
                    .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, title)
                    .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, getDuration())
                    .putLong(android.media.MediaMetadata.METADATA_KEY_TRACK_NUMBER, getCurrentIndex() + 1)
                    .putString(android.media.MediaMetadata.METADATA_KEY_GENRE, artist)
                    .putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
                    .build());
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(state, getPosition(), 1)
                    .setActions(566).build());
        }
    }

    public Intent createLibraryIntent(Context context) {
        // Opened when the notification body is tapped; MainActivity receives the navigate_library
        // action.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_library");
        return intent;
    }

    private Notification buildNotification() {
        final String text = this.artist;
        final int playButtonResId = isPlaying()
                ? R.drawable.ic_action_pause
                : R.drawable.ic_action_play;
        Intent nowPlayingIntent = createLibraryIntent(this);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on each
        // build.
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Falls back to the placeholder drawable, loaded synchronously through Universal Image
        // Loader's drawable scheme; it stays in albumArt until Picasso delivers real artwork.
        if (albumArt==null){
            ImageLoader imageLoader = ImageLoader.getInstance();
            String albumArtDrawableUri = "drawable://" + R.drawable.ic_appicon_placeholder;
            albumArt=imageLoader.loadImageSync(albumArtDrawableUri);
        }

        if (notificationWhen == 0) {
            notificationWhen = System.currentTimeMillis();
        }
        // The actions are added as previous, toggle pause and next, so they take indices 0, 1 and
        // 2.
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_appicon)
                .setLargeIcon(albumArt)
                .setContentIntent(clickIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(notificationWhen)
                .addAction(R.drawable.ic_rew_dark, "", createServiceIntent("com.khmermusic.previous"))
                .addAction(playButtonResId, "", createServiceIntent("com.khmermusic.togglepause"))
                .addAction(R.drawable.ic_fwd_dark, "", createServiceIntent("fcom.khmermusic.next"));

        if (AppUtils.hideNotificationTime()) {
            builder.setShowWhen(false);
        }

        if (AppUtils.isLollipop()) {
        	int[] actionsToShow = new int[]{0, 1, 2 , 3};

            // Public visibility shows full content on the lock screen, and MediaStyle ties the
            // notification to the session token.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setStyle(new android.support.v7.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(actionsToShow));
        }

        if (albumArt != null && AppUtils.isLollipop()) {
            builder.setColor(AppUtils.accentColor);
        }

        return builder.build();
    }

    /**
     * Each button's intent has a different action, and Intent equality includes the action. So
     * even with request code 0 and no flags, every button gets its own PendingIntent, delivered to
     * onStartCommand.
     */
    private PendingIntent createServiceIntent(String action) {
        ComponentName component = new ComponentName(this, MusicService.class);
        Intent intent = new Intent(action);
        intent.setComponent(component);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * Receives the broadcast actions registered in onCreate and is unregistered in onDestroy.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommand(intent);
        }
    };

    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    public void setShuffleMode(int shuffleMode) {
            // An unchanged mode is not saved again while a playlist is loaded; with an empty
            // playlist it is always written.
            if (this.shuffleMode == shuffleMode && playlist.size() > 0) {
                return;
            }
            this.shuffleMode = shuffleMode;
            PlaybackPrefs.saveShuffleMode(ApplicationPlayer.appContext, shuffleMode);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        PlaybackPrefs.saveRepeatMode(ApplicationPlayer.appContext, repeatMode);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<Song> getPlaylist() {
        return playlist;
    }

    /**
     * Uses the album name as artist and appends the production name to the title. For example,
     * song A with production P gives A - P, a null production name gives A, and an empty song
     * title gives Khmer Song. A song without an id uses its singer id as artist; an empty playlist
     * sets a fixed title.
     */
    public void updateTrackInfo() {
            if(playlist.size() > 0){
            Song s = playlist.get(currentIndex);
            String id = s.getId();
            if (!TextUtils.isEmpty(id)) {
                Album al = DataRepository.getInstance(this).getAlbum(s.getAlbumId());
                Production ph = DataRepository.getInstance(this).getProduction(s.getProduction());
                artist = al.getName() == null ? "" : al.getName();
                title = ph.getName() == null ? "" : " - " + ph.getName();
            } else {artist = s.getSingerId(); title = "";}
            title = TextUtils.isEmpty(s.getTitle()) ? "Khmer Song" : s.getTitle() + title;
            // parseLong throws NumberFormatException if the song's duration string isn't a decimal
            // number.
            duration = Long.parseLong(s.getDuration());
            // Joins a fixed remote image folder with the song's image name; loadArtwork fetches it
            // on the metasonged event.
            artUrl = "http://media.example/khmersongweb/assets/images/music/" + s.getImage();
        }else{title = "Khmer Song Free";artist="";}
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    /**
     * Returns an empty Song rather than null when no playlist is loaded.
     */
    public Song getCurrentTrack(){
        Song s = null;
        if (playlist != null && playlist.size() > 0) {
            s = playlist.get(currentIndex);
        }else{s=new Song();}
        return s;
    }

    public int seekTo(int whereto) {
            // Seeking is ignored until the holder is ready, and the method returns -1 either way.
            if (player != null && player.isReady()) {
                player.seekTo(whereto);
            }
        return -1;
    }

    public int getPosition() {
        return player != null && player.isReady() ? player.getPosition() : -1;
    }

    public int getDuration() {
        return player != null && player.isReady() ? player.getDuration() : -1;
    }

    private boolean isRecentlyActive() {
        // 5 * 60 * 1000 = 300000 ms; stopping 4 minutes ago gives 240000 < 300000, so it still
        // counts as recent.
        return isPlaying() || System.currentTimeMillis() - lastStopTime < 5 * 60 * 1000;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void setPlaying(boolean playing, boolean notify) {
        // Only a real change records lastStopTime and broadcasts; setting the same value again
        // does nothing.
        if (this.playing != playing) {
            this.playing = playing;
            if (!this.playing) {
                this.lastStopTime = System.currentTimeMillis();
            }
            if (notify) {
                broadcastChange("com.khmermusic.playstatechanged");
            }
        }
    }

    /**
     * Keeps the caller's list; index must be in range because play reads it immediately.
     */
    public void playList(int index,List<Song> songs){
        playlist = songs;
        currentIndex = index;
        play();
    }

    public void play() {
        updateTrackInfo();
        // Requires a non-empty playlist, a valid currentIndex and a set stateReporter.
        stateReporter.onSongInfo(playlist.get(currentIndex).getLyric());
        stateReporter.onSongChanged(playlist.get(currentIndex));
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        // Read before loadCurrent, so this is the holder's cached session id, or 0 before any
        // track has ever loaded.
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(audioEffectsIntent);

        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        if (AppUtils.isLollipop()) {
            mediaSession.setActive(true);
        }
        broadcastChange("com.khmermusic.metachanged");

        loadCurrent();

        // ready turns true as soon as prepareAsync starts, so playing is set before preparation
        // ends and onPrepared starts the player. refreshNotification runs again here because
        // setPlaying broadcasts only on a change, as when skipping while already playing.
        if (player.isReady()) {
            setPlaying(true, true);
            refreshNotification();
        }
        // Fetches the artwork for the artUrl that updateTrackInfo set above.
        broadcastChange("com.khmermusic.metasonged");
    }

    public void pause() {
        // Acts only while playing, so repeated pauses report only once.
        if (playing) {
            player.pause();
            setPlaying(false, true);
            broadcastChange("com.khmermusic.metachanged");
            stateReporter.onPlaybackStateChanged(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void resume() {
        // Resumes the existing player; focus is asked for again, as a stop may have abandoned it.
        if (player != null && player.isReady()) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            setPlaying(true, true);
            refreshNotification();
            broadcastChange("com.khmermusic.metachanged");
            stateReporter.onPlaybackStateChanged(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public void next() {
        if (playlist.size() == 0) {
            return;
        }

        // Shuffle is tested first and wins over repeat; the random index lies in 0 to size-1 and
        // can equal the current one.
        if (shuffleMode == 1) {
            Random random = new Random();
            currentIndex = random.nextInt(playlist.size()) ;
            play();
            return;

        } else if (repeatMode == 1) {
            // Repeat replays the same index, reloading it from the start.
            play();
            return;

        } else {
            // Example: with size 3, index 2 becomes 3 and wraps to 0.
            currentIndex = currentIndex+1;
            if (currentIndex >= playlist.size()) {
        		currentIndex = 0;
                play();
                return;

            } else {
                play();
                return;
			}
        }
    }

    public void previous() {
	if(playlist.size() == 0){
            return;
	}
        // Example: with size 3, index 0 becomes -1 and wraps to 2; shuffle and repeat are not
        // consulted here.
        currentIndex= currentIndex-1;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1 ;
        }

        if (currentIndex >= 0 && currentIndex < playlist.size()) {
            play();
        }
    }

    private void toggleRepeat() {
        if (repeatMode == 0) {
            // Turning repeat on switches shuffle off, because next tests shuffle first and would
            // otherwise override repeat.
            setRepeatMode(1);
            if (shuffleMode != 0) {
                setShuffleMode(0);
            }
        } else {
            setRepeatMode(0);
        }
    }

    private void toggleShuffle() {
        // Only modes 0 and 1 are toggled, and any other value is left as it is.
        if (shuffleMode == 0) {
            setShuffleMode(1);
        } else if (shuffleMode == 1) {
            setShuffleMode(0);
        }
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                	// Ducking only logs, and the volume is left unchanged.
                	Log.d("Log", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying()) {
                        // A transient loss while playing marks the track for resume, and a
                        // permanent loss clears the mark, so AUDIOFOCUS_GAIN restarts playback
                        // only after a transient loss.
                        resumeOnFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                    }
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!isPlaying() && resumeOnFocus) {
                        resumeOnFocus = false;
                        // play reloads the track from its start rather than continuing at the old
                        // position.
                        play();
                    }
                    break;
            }
        }
    };

    /**
     * Static with a weak reference to the service; each callback dereferences serviceRef.get() and
     * relies on the service still existing.
     */
    private static final class MediaPlayerHolder implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

        private final WeakReference<MusicService> serviceRef;
        private MediaPlayer mediaPlayer;
        private boolean ready = false;
        /**
         * Read from the first player and cached, then applied to every later MediaPlayer in load,
         * so all players from this holder share one audio session id.
         */
        private int sessionId = -1;

        public MediaPlayerHolder(MusicService service) {
            super();
            serviceRef = new WeakReference<MusicService>(service);
        }

        public void load(String path) {
            // The previous player is released first so only one MediaPlayer exists; a null path
            // leaves the holder without one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (path == null) {
                return;
            }

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setWakeMode(serviceRef.get(), PowerManager.PARTIAL_WAKE_LOCK);
            // On the first load this reads the new player's own id; later loads apply the cached
            // id.
            mediaPlayer.setAudioSessionId(getAudioSessionId());
            ready = prepare(mediaPlayer, path);
        }

        private boolean prepare(MediaPlayer mp, String url) {
            boolean success = true;
            try {
                // BUFFERING is reported before preparation, and PLAYING follows in onPrepared.
                serviceRef.get().stateReporter.onPlaybackStateChanged(PlaybackStateCompat.STATE_BUFFERING);
                mp.reset();
                mp.setOnPreparedListener(this);
                // The completion listener stays unset until onPrepared, so an error before
                // preparation that returns false does not trigger next().
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(this);
                mp.setDataSource(url);
                // The stream type is set before prepareAsync, which returns at once; onPrepared
                // fires later.
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepareAsync();
            } catch (IOException e) {
                success = false;
            } catch (IllegalArgumentException e) {
                success = false;
            }
            return success;
        }

        public boolean isReady() {
            return ready;
        }

        public void start() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }

        public void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            // With ready false, the service's position and duration getters return -1 and its
            // seeks are ignored.
            ready = false;
        }

        public void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        public void pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        public int getDuration() {
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        }

        public int getPosition() {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        }

        public void seekTo(int whereto) {
            // Has no null check; callers reach it through the service's seekTo, which requires
            // ready.
            mediaPlayer.seekTo(whereto);
        }

        public int getAudioSessionId() {
            // Returns 0 without a player; otherwise the first id read is cached and reused.
            return mediaPlayer != null ? sessionId == -1 ? (sessionId = mediaPlayer.getAudioSessionId()) : sessionId : 0;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w("MusicPlaybackService", "Music Server Error what: " + what + " extra: " + extra);
            // Only server death is handled: the player is replaced by a fresh one with no data
            // source, ready becomes false, ERROR is reported and true is returned. Returning true
            // keeps MediaPlayer from calling the completion listener. Other errors return false,
            // which calls onCompletion and so next() once a track has prepared.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                    MusicService service = serviceRef.get();
                    ready = false;
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);

                    serviceRef.get().stateReporter.onPlaybackStateChanged(PlaybackStateCompat.STATE_ERROR);
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (serviceRef != null) {
                // next chooses the following track according to the shuffle and repeat modes.
                serviceRef.get().next();
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The listeners are attached only now that preparation has finished.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Playback starts as soon as preparation completes, unless it was paused meanwhile.
            if (serviceRef.get().isPlaying()) {
                mediaPlayer.start();
                serviceRef.get().stateReporter.onPlaybackStateChanged(PlaybackStateCompat.STATE_PLAYING);
            }
            if (serviceRef != null) {
                // Sends metachanged, which does nothing in broadcastChange.
                serviceRef.get().broadcastChange("com.khmermusic.metachanged");
            }
        }
    }

    /**
     * Returned from onBind so in-process clients can call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
