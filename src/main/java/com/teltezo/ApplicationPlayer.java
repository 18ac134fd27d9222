/*
 * Sets up the process and holds the shared static state for the app. onCreate runs first. It
 * publishes the application context and a main-thread Handler in static fields, starts crash
 * reporting, measures the screen and configures the image loader. It then copies a bundled backup
 * database into internal storage if it is absent, and fills the name, device and config values
 * kept in public static fields. showInterstitialAd is called with an activity and uses the adShown
 * flag to record whether an interstitial is on screen. updateScreenSize reads appContext, so it
 * only works after onCreate has set it.
 */
package com.teltezo;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.teltezo.activities.MainActivity;
import com.teltezo.utility.AppUtils;
import com.khmersongfree.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplicationPlayer extends Application {
    /**
     * Assigned once in the static initializer below, so the path is fixed for the life of the
     * process.
     */
    public static final String musicDirectory;
    public static String configValue;
    public static String appName;
    public static String userId;
    public static String deviceId;
    /**
     * Stays 1.0 until onCreate overwrites it with the display metrics density.
     */
    public static float screenDensity = 1.0f;
    /**
     * While false, the adapters show the default album drawable and never start an image request;
     * nothing in this file sets it to true.
     */
    public static boolean imagesEnabled = false;
    /**
     * True from the moment an interstitial is shown until its dismissal callback runs.
     */
    public static boolean adShown = false;
    public static Context appContext = null;
    /**
     * Bound to the main looper in onCreate, so work posted to it runs on the UI thread; it is
     * volatile so other threads see the assigned instance.
     */
    public static volatile Handler mainHandler = null;
    public static boolean isReady = false;
    /**
     * Filled in place by updateScreenSize; it stays at (0, 0) if measuring fails.
     */
    public static Point screenSize = new Point();

    /**
     * Used both as the asset name to read and as the file name inside getFilesDir(), so the copy
     * keeps the asset's name.
     */
    public static String backupDbName = "backupPH.db";

    static {
        // Computed once at class load: the public Music folder plus a "Teltezo" subfolder.
        musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + File.separator + "Teltezo";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This must come before updateScreenSize, which reads the static appContext; if it came
        // later, the lookup would throw, the exception would be swallowed, and screenSize would
        // stay (0, 0).
        appContext = getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());
        Fabric.with(this, new Crashlytics());

        updateScreenSize();
        screenDensity = appContext.getResources().getDisplayMetrics().density;
        initImageLoader(appContext);
        copyBackupIfMissing();

        appName = appContext.getResources().getString(R.string.abc842947298);
        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Passes a fixed key string to AppUtils.resolveValue and keeps the result in the static
        // configValue.
        configValue = AppUtils.resolveValue("YWNjZXNzVG9rZW4=");

        // Only runs initialization when no user id has been set yet in this process.
        if (userId == null) {
            AppUtils.initUserId(appContext);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing unless the context is a MainActivity and AppUtils.canShowAds allows it. new
     * Handler() binds to the calling thread's looper, so the caller must be on a Looper thread
     * such as the main thread. After 3000 ms it prepares the activity's ad and attaches a listener
     * that shows the ad once it has loaded.
     */
    public static void showInterstitialAd(Context context) {
        if (context instanceof MainActivity && AppUtils.canShowAds(context)) {
            final MainActivity activity = (MainActivity) context;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.prepareAd();
                    activity.facebookAd.setAdListener(new AbstractAdListener() {

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // show the ad if it is ready
                            super.onAdLoaded(ad);
                            // Checks again that the ad is loaded before showing it, then records
                            // that an interstitial is on screen.
                            if (activity.facebookAd.isAdLoaded()) {
                                activity.facebookAd.show();
                                ApplicationPlayer.adShown = true;
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            // Clears the flag so later code sees that no interstitial is showing.
                            ApplicationPlayer.adShown = false;
                        }

                    });
                }
            }, 3000);
        }
    }

    /**
     * Copies only when the file is absent, so an existing database in internal storage is never
     * overwritten.
     */
    public void copyBackupIfMissing() {
        File file = new File(getApplicationContext().getFilesDir(), backupDbName);
        if (!file.exists()) {
            copyAssetFile(backupDbName);
        }
    }

    private void copyAssetFile(String assetName) {
        AssetManager assetManager = getAssets();
        File outFile = new File(getApplicationContext().getFilesDir(), assetName);
        // Try-with-resources closes both streams. The output file is created before the asset is
        // opened, so a missing asset still leaves an empty file behind, which the catch block
        // removes.
        try (OutputStream out = new FileOutputStream(outFile);
             InputStream in = assetManager.open(assetName)) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1; for example, a 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while((read = in.read(buffer)) > 0){
                out.write(buffer, 0, read);
            }
        } catch(IOException e) {
            // Deleting the partial file makes exists() false on the next launch, so
            // copyBackupIfMissing tries the copy again.
            removeFile(new File(getApplicationContext().getFilesDir(), assetName).getAbsolutePath());
            e.printStackTrace();
        }
    }

    private void removeFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Configures the global ImageLoader singleton once. It sets a low thread priority, keeps one
     * decoded size per image in memory, names disk files by MD5 of the URI and caps the disk cache
     * at 50 MB.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MB
        // LIFO processing serves the most recently requested images first, such as the rows that
        // just scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Updates screen sizes.
     */
    public static void updateScreenSize() {
        // Any exception, including a null appContext, is swallowed and leaves screenSize
        // unchanged.
        try {
            final WindowManager lWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            if (lWindowManager != null) {
                final Display lDisplay = lWindowManager.getDefaultDisplay();
                if (lDisplay != null) {
                    // Display.getSize only exists from API 13, so older devices use the deprecated
                    // width and height getters.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                        screenSize.set(lDisplay.getWidth(), lDisplay.getHeight());
                    } else {
                        lDisplay.getSize(screenSize);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

}
