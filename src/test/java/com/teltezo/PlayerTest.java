/*
 * Robolectric tests of playback through the real MusicService and MainActivity's player panel.
 * Before each test, AppHost.start() builds a new app and the service is read back from
 * PlayerManager. Every song of the first tab then gets ShadowMediaPlayer media info: 200000 ms
 * long, prepared after 500 ms. Tests click views, send the service's intents through
 * onStartCommand, or reach private fields with ReflectionHelpers. They then advance the main
 * looper's clock so preparing, progress ticks and notification posts happen.
 */
package com.teltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.khmersongfree.R;
import com.teltezo.adapter.AllSongsAdapter;
import com.teltezo.adapter.TabPagerAdapter;
import com.teltezo.manager.MusicService;
import com.teltezo.manager.PlaybackPrefs;
import com.teltezo.manager.PlayerManager;
import com.teltezo.model.Song;
import com.teltezo.receiver.MediaButtonIntentReceiver;
import com.teltezo.uicomponent.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The player panel, lyrics, queue sheet, equalizer entry and the service's controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Activity main;
    private MusicService service;
    private List<Song> songs; // the "new" tab: row 0 has LRC lyrics, row 1 none

    @Before
    public void start() {
        PlayerManager.service = null;
        main = AppHost.start();
        // Reading the service here relies on the activity having bound it during start().
        service = PlayerManager.service;
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        RecyclerView list = (RecyclerView) ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView();
        songs = ((AllSongsAdapter) list.getAdapter()).songs;
        for (Song song : songs) {
            // Media info is keyed by data source, so this string must equal the one the service
            // sets for each song. MediaInfo(200000, 500) is a 200 s duration with a 500 ms
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "http://media.example/khmersongweb/assets/music/" + song.getPath()),
                    new ShadowMediaPlayer.MediaInfo(200000, 500));
        }
    }

    @Test
    public void tapPlaysWithPanelInfoThenPauseResumeAndSliderSeek() {
        tapRow(1);
        assertEquals(View.VISIBLE, view(R.id.PlayProgress).getVisibility()); // buffering
        assertFalse(view(R.id.btn_play).isEnabled());
        assertTrue(text(R.id.txt_playesongname).startsWith(songs.get(1).getTitle()));
        assertFalse(text(R.id.txt_songartistname).isEmpty());
        // 3000 ms covers 500 ms of preparing and then about 2.5 s of play. The panel shows that as
        // 00:02, and the 200000 ms total as 03:20.
        idle(3000);
        assertEquals(View.GONE, view(R.id.PlayProgress).getVisibility());
        assertTrue(view(R.id.btn_play).isEnabled());
        assertEquals("03:20", text(R.id.slidepanel_time_total));
        assertEquals("00:02", text(R.id.slidepanel_time_progress));
        assertTrue(((ProgressBar) view(R.id.song_progress_normal)).getProgress() > 0);

        view(R.id.btn_play).performClick();
        // The position is taken straight after pausing, and two more seconds must not move it.
        int pausedAt = service.getPosition();
        idle(2000);
        assertFalse(service.isPlaying());
        assertEquals(pausedAt, service.getPosition());
        // Resumes from the bottom bar's button, the second control that toggles playback.
        view(R.id.bottombar_play).performClick();
        idle(1000);
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() > pausedAt);

        Slider slider = (Slider) view(R.id.audio_progress_control);
        // A down event at the slider's horizontal middle is expected to seek to about half of the
        // 200 s song, within 4 s.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        idle(0);
        assertEquals(100000, service.getPosition(), 4000);

        // the stream's server dies: the error state shows the play shape and resets the times
        Object holder = ReflectionHelpers.getField(service, "player");
        // The error is fired through the shadow of the MediaPlayer held inside the service's
        // private player object.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(holder, "mediaPlayer"))
                .invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle(0);
        // The private playing flag of the play button must be false once the error is handled.
        assertFalse((Boolean) ReflectionHelpers.getField(view(R.id.btn_play), "playing"));
        assertTrue(view(R.id.btn_play).isEnabled());
        assertEquals("00:00", text(R.id.slidepanel_time_total));
    }

    @Test
    public void pauseWhileBufferingKeepsTheStreamSilentUntilPlayIsPressed() {
        tapRow(1);
        command(new Intent("com.khmermusic.pause")); // the stream gets ready during this second
        MediaPlayer stream = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "mediaPlayer");
        assertFalse(service.isPlaying());
        // Checks the MediaPlayer as well as the service, so a stream that started itself once
        // prepared would fail here.
        assertFalse(stream.isPlaying());
        // Only this press may start the stream; one second later both the service and the player
        // are playing.
        view(R.id.btn_play).performClick();
        idle(1000);
        assertTrue(service.isPlaying());
        assertTrue(stream.isPlaying());
    }

    @Test
    public void nextPreviousWrapAndPlayModeCyclesWithPrecedenceAndIsRestored() {
        // Starting on the last row makes forward wrap to index 0 and backward wrap back to the
        // last index.
        tapRow(songs.size() - 1);
        view(R.id.btn_forward).performClick();
        assertEquals(0, service.getCurrentIndex());
        view(R.id.btn_backward).performClick();
        assertEquals(songs.size() - 1, service.getCurrentIndex());

        ImageView mode = (ImageView) view(R.id.btn_playmode);
        mode.performClick(); // repeat one
        assertEquals("\u179f\u17d2\u178f\u17b6\u1794\u17cb\u178f\u17c2\u1798\u17bd\u1799\u1794\u1791", ShadowToast.getTextOfLatestToast());
        service.next();
        assertEquals(songs.size() - 1, service.getCurrentIndex());
        service.previous(); // repeat holds next only
        assertEquals(songs.size() - 2, service.getCurrentIndex());
        mode.performClick(); // shuffle
        assertEquals(R.drawable.ic_shuffle_dark, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // previous() had left the index at size - 2, so next() staying there shows repeat-one in
        // force again instead of shuffle.
        service.onStartCommand(new Intent("com.khmermusic.repeat"), 0, 1); // repeat turns shuffle off
        service.next();
        assertEquals(songs.size() - 2, service.getCurrentIndex());

        // a restart (new service, new screen) shows and applies the saved mode: repeat one
        PlayerManager.service = null;
        Activity again = AppHost.start();
        ImageView restored = (ImageView) again.findViewById(R.id.btn_playmode);
        assertEquals(R.drawable.ic_repeat_dark_select, shadowOf(restored.getDrawable()).getCreatedFromResId());
        // Playing from 0 and calling next() on the restored service checks that the saved mode is
        // applied, not only drawn.
        PlayerManager.service.playList(0, songs);
        PlayerManager.service.next();
        assertEquals(0, PlayerManager.service.getCurrentIndex());
        restored.performClick(); // shuffle
        restored.performClick(); // none
        assertEquals(R.drawable.ic_repeat_dark, shadowOf(restored.getDrawable()).getCreatedFromResId());
        // With no mode, next() from index 0 moves on to 1.
        PlayerManager.service.next();
        assertEquals(1, PlayerManager.service.getCurrentIndex());
    }

    @Test
    public void lyricsShownOnlyWithLyricsAndTappedLineSeeks() {
        tapRow(1);
        // Row 1 has no lyrics, so neither the lyrics toggle nor the lyric view appears.
        assertEquals(View.GONE, view(R.id.bottombar_img_lyrics).getVisibility());
        assertEquals(View.GONE, view(R.id.lyric_view).getVisibility());
        tapRow(0);
        idle(1000);
        assertEquals(View.VISIBLE, view(R.id.bottombar_img_lyrics).getVisibility());
        View panel = (View) view(R.id.lyric_view).getParent().getParent();
        assertEquals(255, panel.getBackground().getAlpha()); // the lyric view's see-through background is its own
        view(R.id.bottombar_img_lyrics).performClick();
        View lyrics = view(R.id.lyric_view);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        touch(lyrics, MotionEvent.ACTION_DOWN, 10, 10);
        touch(lyrics, MotionEvent.ACTION_UP, 10, 10); // the first tap only arms the view
        idle(0);
        // That arming tap must not seek, so the position stays near the song's start.
        assertTrue(service.getPosition() < 5000);
        lyrics.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        lyrics.layout(0, 0, 480, 600); // the current (first) line sits on y 300
        Paint text = new Paint();
        text.setTextSize(16); // BaseActivity's 16 sp and 15 dp at mdpi
        float line = text.getFontSpacing() + 15;
        // Half a line height past the next line's baseline falls in the box of the line two below
        // the current one: floor(1.5 + 1) = 2, which is the third line.
        touch(lyrics, MotionEvent.ACTION_DOWN, 240, 300 + 1.5f * line);
        touch(lyrics, MotionEvent.ACTION_UP, 240, 300 + 1.5f * line); // the third line, at 00:25.00
        idle(0);
        // The seek lands on the tapped line's time, within 100 ms.
        assertEquals(25000, service.getPosition(), 100);
        view(R.id.bottombar_img_lyrics).performClick();
        assertEquals(View.GONE, lyrics.getVisibility());
    }

    @Test
    public void queueSheetListsQueueAndTapPlaysThatSong() {
        tapRow(0);
        view(R.id.btn_playlist).performClick();
        idle(0);
        // The queue sheet is a support DialogFragment found by its tag, and its root view is the
        // ListView.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("Custom Bottom Sheet");
        ListView queue = (ListView) sheet.getView();
        assertEquals(songs.size(), queue.getAdapter().getCount());
        // The queue adapter's items are titles, compared with the song at the same position.
        assertEquals(songs.get(2).getTitle(), queue.getAdapter().getItem(2));
        queue.performItemClick(null, 2, 2);
        idle(0);
        assertEquals(2, service.getCurrentIndex());
        // Choosing an entry plays it and dismisses the sheet, so the tag no longer resolves.
        assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet"));
    }

    @Test
    public void equalizerOpensEffectPanelWithSessionIdOrToasts() {
        tapRow(0);
        // Entry 2 of the more menu is the one that opens the audio effect panel.
        chooseMoreItem(2);
        Intent panel = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // The panel intent must carry the service's current audio session id.
        assertEquals(service.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // second choice takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseMoreItem(2);
        assertEquals("Equalizer not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationCommandsSessionMediaButtonAndAudioFocusDrivePlayback() {
        tapRow(0);
        idle(1000);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The foreground notification carries three actions, and the middle one shows pause while
        // playing.
        assertEquals(3, shown.actions.length);
        assertEquals(R.drawable.ic_action_pause, shown.actions[1].icon);
        assertEquals(songs.get(0).getTitle(), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        command(new Intent("com.khmermusic.togglepause"));
        assertFalse(service.isPlaying());
        // Pausing leaves foreground but keeps the notification posted, now showing the play icon.
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        Notification paused = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_action_play, paused.actions[1].icon);
        command(new Intent("com.khmermusic.togglepause"));
        assertTrue(service.isPlaying());
        command(new Intent("fcom.khmermusic.next"));
        assertEquals(1, service.getCurrentIndex());
        idle(1000); // the text is the song's album (album 1), not the album with its singer's id (2)
        assertEquals("Angkor Star Vol. 12", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        command(new Intent("com.khmermusic.previous"));
        assertEquals(0, service.getCurrentIndex());
        command(new Intent("com.khmermusic.shuffle"));
        // The shuffle command saves shuffle mode 1 in PlaybackPrefs.
        assertEquals(1, PlaybackPrefs.getShuffleMode(main));
        command(new Intent("com.khmermusic.stop"));
        assertFalse(service.isPlaying());
        // Stop pauses playback and removes every notification.
        assertEquals(0, shadowOf(notifications).size());

        // what a controller's transport calls reach: the session's callback
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        // The framework callback sits two private fields deep: the compat session's mCallback,
        // then that object's own mCallback.
        MediaSession.Callback controls = ReflectionHelpers.getField(
                ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
        controls.onPlay();
        idle(1000);
        assertTrue(service.isPlaying());
        controls.onSeekTo(60000);
        idle(0);
        assertEquals(60000, service.getPosition(), 100);
        controls.onPause();
        assertFalse(service.isPlaying());

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Cleared first so getNextStartedService returns the intent the receiver has just sent.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new MediaButtonIntentReceiver().onReceive(main, button);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(sent.getBooleanExtra("frommediabutton", false));
        // Robolectric only records started service intents, so the receiver's intent is handed to
        // onStartCommand by hand.
        command(sent);
        assertTrue(service.isPlaying());

        AudioManager.OnAudioFocusChangeListener focus = shadowOf(main.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses and the next gain resumes. A full loss pauses, and a later gain
        // leaves playback stopped.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
    }

    private void tapRow(int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        RecyclerView list = (RecyclerView) ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // The same fixed 1080x4000 layout as the catalogue tests, so the tapped position has a
        // bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void chooseMoreItem(int item) {
        view(R.id.bottombar_moreicon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The more menu is the latest AlertDialog, and its content view is the ListView of
        // entries.
        ListView list = (ListView) shadowOf(dialog).getView();
        list.performItemClick(null, item, item);
        idle(0);
    }

    private void command(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        // One second of looper time after each command lets the player and notification work it
        // posts run.
        idle(1000);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock by millis and runs whatever falls due;
        // with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
