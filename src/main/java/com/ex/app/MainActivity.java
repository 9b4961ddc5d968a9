/*
 * Holds the app's cast state behind a static instance. onCreate binds the controller's screen
 * listener and registers the USB receiver; after that, the player list, the view map keyed by play
 * id and the main-thread handler are shared with listeners and dialogs. onViewCreateDone and
 * closePlayActivity are where a cast start running on another thread meets the UI.
 */
package com.ex.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ex.cast.R;
import com.ex.media.ExPlayer;
import com.ex.view.ExVideoView;
import com.ex.view.VideoViewGroup;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ui.BaseActivity;
import usb.mirror.UsbEventReceiver;
import util.PlayWaiter;

/**
 * The launcher screen. It owns the players and their views, and joins the cast controller and the
 * USB receiver to them.
 */
public class MainActivity extends BaseActivity {
    public static MainActivity instance;

    public Context context;
    public Handler handler;
    /**
     * Copy-on-write, so ExitConfirmListener can loop over it while players that are stopping
     * remove themselves through removePlayer.
     */
    public final CopyOnWriteArrayList<ExPlayer> exPlayers = new CopyOnWriteArrayList<>();
    /**
     * Play id to view, the same key that removePlayer and VideoChangeListener.onRotate use.
     */
    public final Map<Integer, ExVideoView> videoViews = new ConcurrentHashMap<>();
    public ExPlayer replacedPlayer;
    public Timer timer;
    public boolean forceNewPlayer;
    public PlayerActivity playerActivity;
    public VideoViewGroup videoViewGroup;
    public final VideoChangeListener eventListener = new VideoChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which inflates the layout and calls initViews, so anything
        // running from there already sees the instance, the context and the handler.
        instance = this;
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);

        // The controller reports screens through a ScreenPlayListener bound to this activity;
        // AppStartTest checks both the type and the binding.
        BaseApp.instance.controller.setScreenListener(new ScreenPlayListener(this));

        // One shared receiver, registered on the application context, so its registration is not
        // tied to this screen's lifecycle.
        UsbEventReceiver receiver = UsbEventReceiver.getInstance();
        receiver.init(context, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbEventReceiver.ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag exists from Android 13; from 14 on, a receiver of the app's own permission action needs it.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }

    /**
     * Drops the player and its view; the view leaves its group on the main thread.
     */
    public void removePlayer(ExPlayer player) {
        exPlayers.remove(player);
        final ExVideoView view = videoViews.remove(player.getPlayId());
        if (view != null) {
            // Posted to the main looper, so a caller on another thread never touches the view tree
            // itself.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may already be detached by then; a null parent fails the instanceof
                    // test.
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            });
        }
    }

    /**
     * The view of a cast is built: wakes the cast start that waits on PlayWaiter.
     */
    public void onViewCreateDone(int playId) {
        PlayWaiter waiter = PlayWaiter.instance;
        // state is written under the lock before notifyAll, so a waiter woken on the monitor sees
        // 1.
        waiter.lock.lock();
        try {
            waiter.state = 1;
        } finally {
            waiter.lock.unlock();
        }
        // notifyAll needs the monitor held, and the waiting side waits on this same object.
        synchronized (waiter) {
            waiter.notifyAll();
        }
    }

    public static void closePlayActivity(MainActivity activity) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // instance is null once PlayActivity has been destroyed, so there is then nothing
                // to finish.
                if (PlayActivity.instance != null) {
                    PlayActivity.instance.finish();
                }
            }
        });
    }

    public static void sendAction(MainActivity activity, String action) {
        // An action-only broadcast with no extras, sent through the application context.
        activity.context.sendBroadcast(new Intent(action));
    }
}
