/*
 * Hosts the cast playback screen. onCreate sizes the VideoViewGroup to the real display and the
 * stored split count, then registers itself with the default EventBus by scanning for its own
 * @Subscribe methods. The static instance is set in onCreate and cleared in onDestroy, and
 * ScreenPlayListener reads it to reuse this screen or start a new one. onResume counts down the
 * PlayWaiter latch that ScreenPlayListener waits on after starting the activity. onPause mutes
 * every view in MainActivity's map and pauses URL playback.
 */
package com.ex.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.ex.cast.R;
import com.ex.view.ExVideoView;
import com.ex.view.UrlVideoView;
import com.ex.view.VideoViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.SubscriberMethodFinder;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

import event.PlayerEvent;
import ui.BaseActivity;
import ui.ExitCancelListener;
import ui.ExitConfirmListener;
import util.PlayWaiter;
import util.Prefs;

// the playing screen
public class PlayerActivity extends BaseActivity {

    /**
     * Non-null only between onCreate and onDestroy; ScreenPlayListener takes null as no screen and
     * stops the incoming player if it is still null after waiting.
     */
    public static PlayerActivity instance;

    public VideoViewGroup videoViewGroup;
    public AlertDialog exitDialog;
    /**
     * While true, onKeyDown consumes every key before any other handling.
     */
    public boolean blocked;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        Log.e(TAG, "starting PlayerActivity onCreate");

        instance = this;

        videoViewGroup = findViewById(R.id.vv_player);


        //动态获取屏幕分屏个数
        final int screenNum = Prefs.getInt(this, "device-screen-number", 1);

        //真实屏幕分辨率
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);

        int width = realSize.x;
        int height = realSize.y;

        //动态获取真实屏幕分辨率
        Log.e("fix", "group width::" + width + " height::" + height);
        // getRealSize includes system bar areas, so the group gets the full panel size; a
        // 1920x1080 panel gives viewWidth 1920 and viewHeight 1080.
        videoViewGroup.viewWidth = width;
        videoViewGroup.viewHeight = height;
        // Same key SettingsActivity reads for its split label, defaulting to 1.
        videoViewGroup.setItemNum(screenNum);

        //注册eventbus用于观察事件
        EventBus eventBus = EventBus.getDefault();

        // on Android the "eventbus" Android library has to be present
        boolean androidAvailable;
        // Android is detected by reflectively calling Looper.getMainLooper; any reflective failure
        // counts as not Android and skips the components check.
        try {
            androidAvailable = Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper").invoke(null) != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            androidAvailable = false;
        }
        if (androidAvailable) {
            boolean componentsAvailable = false;
            try {
                // reading the field loads the Android components class
                int componentsFlag = AndroidComponentsImpl.d;
                componentsAvailable = true;
            } catch (Exception ignored) {
            }
            // On Android, failing to read the components field aborts onCreate before anything is
            // subscribed.
            if (!componentsAvailable) {
                throw new RuntimeException("It looks like you are using EventBus on Android, make sure to add the \"eventbus\" Android library to your dependencies.");
            }
        }

        Class<?> subscriberClass = getClass();
        // Subscriber methods are cached per class, so the reflective scan below runs only when the
        // cache has no entry for this class.
        List<SubscriberMethod> subscriberMethods = SubscriberMethodFinder.METHOD_CACHE.get(subscriberClass);
        if (subscriberMethods == null) {
            // take a find state from the pool, or create a new one
            SubscriberMethodFinder.FindState findState = null;
            // Takes the first non-null slot of the four-entry pool and empties it under the pool's
            // lock; an empty pool means a new find state is made.
            synchronized (SubscriberMethodFinder.FIND_STATE_POOL) {
                for (int i = 0; i < 4; i++) {
                    SubscriberMethodFinder.FindState pooled = SubscriberMethodFinder.FIND_STATE_POOL[i];
                    if (pooled != null) {
                        SubscriberMethodFinder.FIND_STATE_POOL[i] = null;
                        findState = pooled;
                        break;
                    }
                }
            }
            if (findState == null) {
                findState = new SubscriberMethodFinder.FindState();
            }
            findState.clazz = subscriberClass;
            // Both fields are reset again after the walk, before the state goes back to the pool.
            findState.skipSuperClasses = false;

            // collect the @Subscribe methods of the class and its super classes
            while (findState.clazz != null) {
                Method[] methods;
                // getDeclaredMethods can throw when a referenced type cannot be loaded; the
                // fallback getMethods already includes inherited public methods, so
                // skipSuperClasses ends the walk after this class.
                try {
                    methods = findState.clazz.getDeclaredMethods();
                } catch (Throwable th) {
                    try {
                        methods = findState.clazz.getMethods();
                    } catch (LinkageError error) {
                        String message = "Could not inspect methods of " + findState.clazz.getName()
                                + ". Please make this class visible to EventBus annotation processor to avoid reflection.";
                        throw new EventBusException(message, error);
                    }
                    findState.skipSuperClasses = true;
                }
                for (Method method : methods) {
                    int modifiers = method.getModifiers();
                    // public, and neither abstract, static, bridge nor synthetic
                    if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & 0x1448) == 0) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length == 1) {
                            Subscribe subscribeAnnotation = method.getAnnotation(Subscribe.class);
                            if (subscribeAnnotation != null) {
                                Class<?> eventType = parameterTypes[0];
                                // The map first holds a Method per event type. On a second method
                                // for that type, the stored Method goes through findState.a
                                // (IllegalStateException if it returns false) and the entry is
                                // replaced by the find state itself, so later methods for that
                                // type go straight to findState.a.
                                Object existing = findState.anyMethodByEventType.put(eventType, method);
                                boolean added;
                                if (existing == null) {
                                    added = true;
                                } else {
                                    if (existing instanceof Method) {
                                        if (!findState.a(eventType, (Method) existing)) {
                                            throw new IllegalStateException();
                                        }
                                        findState.anyMethodByEventType.put(eventType, findState);
                                    }
                                    added = findState.a(eventType, method);
                                }
                                // Each accepted method is stored with the thread mode, priority
                                // and sticky flag from its annotation.
                                if (added) {
                                    ThreadMode threadMode = subscribeAnnotation.threadMode();
                                    findState.subscriberMethods.add(new SubscriberMethod(method, eventType, threadMode,
                                            subscribeAnnotation.priority(), subscribeAnnotation.sticky()));
                                }
                            }
                        }
                    }
                }
                if (findState.skipSuperClasses) {
                    findState.clazz = null;
                } else {
                    findState.clazz = findState.clazz.getSuperclass();
                    String name = findState.clazz.getName();
                    // The climb stops at the first class in java., javax., android. or androidx.,
                    // so BaseActivity in package ui is still scanned.
                    if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                            || name.startsWith("androidx.")) {
                        findState.clazz = null;
                    }
                }
            }

            // Copied out before the find state is cleared, so the pooled state does not share this
            // list.
            subscriberMethods = new ArrayList<>(findState.subscriberMethods);
            findState.subscriberMethods.clear();
            findState.anyMethodByEventType.clear();
            findState.subscriberClassByMethodKey.clear();
            findState.methodKeyBuilder.setLength(0);
            findState.clazz = null;
            findState.skipSuperClasses = false;
            // give the find state back to the pool
            synchronized (SubscriberMethodFinder.FIND_STATE_POOL) {
                for (int i = 0; i < 4; i++) {
                    if (SubscriberMethodFinder.FIND_STATE_POOL[i] == null) {
                        SubscriberMethodFinder.FIND_STATE_POOL[i] = findState;
                        break;
                    }
                }
            }
            // An empty result throws before anything is cached or subscribed.
            if (subscriberMethods.isEmpty()) {
                throw new EventBusException("Subscriber " + subscriberClass
                        + " and its super classes have no public methods with the @Subscribe annotation");
            }
            SubscriberMethodFinder.METHOD_CACHE.put(subscriberClass, subscriberMethods);
        }
        // onDestroy removes these subscriptions with unregister.
        synchronized (eventBus) {
            for (SubscriberMethod subscriberMethod : subscriberMethods) {
                eventBus.subscribe(this, subscriberMethod);
            }
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (blocked) {
            return true;
        }
        Log.e(TAG, "keycode::" + keyCode);
        // Press the home button to exit;
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            // Home finishes at once without the dialog; both Home and Back return false, reporting
            // the key as not handled.
            finish();
            return false;
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            // press the return key for dialog prompt;
            showExitDialog();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Uses MainActivity's shared view map, so MainActivity.instance must be set; every view is
        // muted, and only URL-based views are also paused.
        for (ExVideoView view : MainActivity.instance.videoViews.values()) {
            view.setMute(true);
            if (view instanceof UrlVideoView) {
                UrlVideoView urlVideoView = (UrlVideoView) view;
                urlVideoView.pausePlayback();
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.e(TAG, "PlayerActivity on resume.");

        // Releases ScreenPlayListener, which may be waiting up to 3 seconds after starting this
        // activity; later resumes count down a latch already at zero, which has no effect.
        CountDownLatch countDownLatch = PlayWaiter.instance.latch;
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }

    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_player;
    }


    //定义dialog
    public final void showExitDialog() {
        // Built once and kept for reuse, with ExitConfirmListener getting this activity; show is
        // skipped while it is already visible.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("退出确认")
                    .setMessage("确定要退出播放吗？")
                    .setPositiveButton("确定", new ExitConfirmListener(this))
                    .setNegativeButton("取消", new ExitCancelListener());
            exitDialog = builder.create();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    public final void finish() {
        Log.e(TAG, "PlayerActivity::finish");
        super.finish();
    }

    @Override
    public final void onBackPressed() {
        showExitDialog();
    }
    //This method is triggered when the user leaves the activity; it does nothing here.
    @Override
    public final void onUserLeaveHint() {
    }

    @Override
    public final void onDestroy() {
        Log.e(TAG, "PlayerActivity::onDestroy");
        // Cleared first so the next cast finds no screen and starts a new PlayerActivity.
        instance = null;

        // A dialog still showing on destroy would leak its window, so it is dismissed.
        if (this.exitDialog != null && this.exitDialog.isShowing()) {
            this.exitDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    //This method has no functional significance. It is created to avoid false alarms of EventBus.
    @Subscribe
    public void onMessageEvent(PlayerEvent event) {
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.e(TAG, "main activity 111::");

    }

}
