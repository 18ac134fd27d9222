/*
 * Does the system's part of app start-up for Robolectric tests. bindMusicService builds the real
 * MusicService and registers its binder, so that bindService calls made later by activities
 * connect to it. start() binds first, then runs the splash on the main looper's paused clock and
 * builds whichever activity the splash started. follow() handles any later screen change the same
 * way, failing when a different activity was started.
 */
package com.teltezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.teltezo.activities.SplashScreenActivity;
import com.teltezo.manager.MusicService;
import com.teltezo.manager.PlayerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part of a run (Robolectric does what Android would only where told): binds
 * MusicService when an activity asks for it, and launches the activity that a screen starts.
 * Used by LaunchApp and the tests; not a test itself.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Creates MusicService and hands its binder to every bindService() call for it. */
    public static MusicService bindMusicService() {
        // Static across the tests of one run: a new application starts without a bound service.
        PlayerManager.service = null;
        // The same intent goes to buildService and onBind, so the service is created and bound
        // with identical extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                service.onBind(intent));
        return service;
    }

    /** Launches the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started, and comparing class names catches a screen that
        // opened the wrong activity. Either case fails with the intent in the message.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        // Drains main-looper work posted during create, start and resume, so the new screen's
        // lists and bindings exist before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The start as a user sees it: splash, its 600 ms, then the activity it opens. */
    public static Activity start() {
        bindMusicService();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the paused main looper's clock by the splash's 600 ms so its delayed start of
        // the next activity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // A further 800 ms lets the opened screen finish work it posts during start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return main;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Resolves the started component's class name. A class that is not an Activity fails
            // asSubclass with ClassCastException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
