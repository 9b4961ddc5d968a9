/* Stand-in for the event bus library's delivery threads (see EventBus). */
package org.greenrobot.eventbus;

public enum ThreadMode {
    /**
     * Lacks the library's MAIN_ORDERED mode.
     */
    POSTING, MAIN, BACKGROUND, ASYNC
}
