/*
 * Creates the one ExPlayerController when the process starts and publishes the Application through
 * a static field, so MainActivity can read BaseApp.instance.controller in its onCreate.
 */
package com.ex.app;

import android.app.Application;

import com.ex.controller.ExPlayerController;

/**
 * The application: holds the cast engine's controller for every screen.
 */
public class BaseApp extends Application {
    public static BaseApp instance;

    public ExPlayerController controller;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        controller = new ExPlayerController();
    }
}
