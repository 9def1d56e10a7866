/*
 * Application entry point that runs once per process: it seeds default preferences on first
 * launch, then configures the global Universal Image Loader singleton used by the adapters.
 * Preferences are written first and the loader is set up after, and both happen before any
 * activity runs.
 */
package com.calvetix.musicplayer;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.calvetix.musicplayer.util.PreferenceHelper;

public class MyApplication extends Application {

    /**
     * The same 52,428,800-byte limit (50 * 1024 * 1024) is set twice, once through the LruMemoryCache
     * constructor and once through memoryCacheSize().
     */
    private void initImageLoader() {
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(400);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .displayer(displayer)
                .cacheOnDisk(true)
                .build();

        // Three loader threads at priority 3 (below Java's normal priority of 5); LIFO ordering
        // fetches the most recently requested image first, and disk cache files are named by the
        // MD5 of the image URI.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(50 * 1024 * 1024)) // 50 MiB
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPriority(3)
                .memoryCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions);
        // Application.onCreate runs before any activity, so this configuration is in place before
        // the adapters call ImageLoader.getInstance().
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = PreferenceHelper.getPreferences(this);
        // The flag reads as true when it was never written, so only the first run enters this
        // block: lock screen off, grid layout on, then the flag is cleared so later launches keep
        // the user's choices.
        if (prefs.getBoolean("pref_first_launch", true)) {
            prefs.edit().putBoolean("pref_enable_lock_screen", false).apply();
            prefs.edit().putBoolean("pref_is_grid", true).apply();
            prefs.edit().putBoolean("pref_first_launch", false).apply();
        }
        initImageLoader();

    }
}
