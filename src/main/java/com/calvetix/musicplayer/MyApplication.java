package com.calvetix.musicplayer;

import android.app.Application;
import android.content.SharedPreferences;

import c.b.a.b.a.g;
import c.b.a.b.c.c_2;
import c.b.a.b.d_2;
import c.b.a.b.f_2;
import c.b.a.b.h;

import com.calvetix.musicplayer.util.PreferenceHelper;

public class MyApplication extends Application {

    /**
     * The same 52,428,800-byte limit (50 * 1024 * 1024) is set twice, once through the c_2
     * constructor and once through d().
     */
    private void initImageLoader() {
        c_2 displayer = new c_2(400);
        d_2 defaultOptions = new d_2.a_2()
                .c(false)
                .a(true)
                .a(displayer)
                .d(true)
                .a();

        h.a_2 builder = new h.a_2(this);
        builder.h(3).b()
                .a(new c.b.a.a.b.a.c_2(50 * 1024 * 1024)) // 50 MiB
                .b(new c.b.a.a.a.b.c_2())
                .g(3)
                .d(50 * 1024 * 1024)
                .a(g.LIFO)
                .a(defaultOptions);
        // Application.onCreate runs before any activity, so this configuration is in place before
        // the adapters call f_2.g().
        f_2.g().a(builder.a());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = PreferenceHelper.getPreferences(this);
        // A missing key reads as true, so the defaults are written only on the first start. The
        // flag is cleared last, so if the process dies between these writes the defaults are
        // written again on the next start.
        if (prefs.getBoolean("pref_first_launch", true)) {
            prefs.edit().putBoolean("pref_enable_lock_screen", false).apply();
            prefs.edit().putBoolean("pref_is_grid", true).apply();
            prefs.edit().putBoolean("pref_first_launch", false).apply();
        }
        initImageLoader();

    }
}
