/*
 * Maps a media key broadcast to one of the music service's command strings, then forwards it by
 * starting the service with a command intent. The command travels in the "command" extra.
 * handleIntent is static, so an intent can be tested without a receiver instance.
 */
package com.teltezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.teltezo.manager.MusicService;

/**
 * Turns the headset's play/pause, next and previous keys into MusicService commands. The service
 * is started with the command and the "frommediabutton" extra.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = handleIntent(intent);
        // Key releases, repeats and unknown keys produce null, and then no service is started.
        if (command != null) {
            context.startService(new Intent(context, MusicService.class)
                    .setAction("com.khmermusic.musicservicecommand")
                    .putExtra("command", command)
                    .putExtra("frommediabutton", true));
        }
    }

    /**
     * The service command ("togglepause", "next" or "previous") for a key press in a media button
     * intent; null for any other intent, such as the service's own command intents.
     */
    public static String handleIntent(Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return null;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first key-down counts. The matching key-up, and the repeats sent while a key is
        // held, would otherwise toggle or skip several times for one press.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return null;
        }
        switch (event.getKeyCode()) {
            // A headset's single hook button is treated the same as play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return "togglepause";
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return "next";
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return "previous";
            default:
                return null;
        }
    }
}
