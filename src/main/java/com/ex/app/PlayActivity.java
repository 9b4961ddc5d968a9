/*
 * Tracks whether this screen is alive: onCreate sets running and instance, and onDestroy clears
 * both before super, so MainActivity.closePlayActivity finds the screen only while it lives.
 * running is volatile because other threads read it.
 */
package com.ex.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen that a cast start closes: running is true while it lives.
 */
public class PlayActivity extends Activity {
    public static volatile boolean running;
    public static PlayActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        instance = null;
        super.onDestroy();
    }
}
