/*
 * Stand-in for the event bus library's Android components (see EventBus): PlayerActivity reads d
 * only to make this class load.
 */
package org.greenrobot.eventbus.android;

public class AndroidComponentsImpl {
    public static int d = 1;
}
