/* Stand-in for the event bus library's subscriber method record (see EventBus). */
package org.greenrobot.eventbus;

import java.lang.reflect.Method;

/**
 * Equality here is identity, unlike the library's class, whose equals compares method signatures.
 */
public class SubscriberMethod {
    public final Method method;
    public final Class<?> eventType;
    public final ThreadMode threadMode;
    public final int priority;
    public final boolean sticky;

    public SubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.method = method;
        this.eventType = eventType;
        this.threadMode = threadMode;
        this.priority = priority;
        this.sticky = sticky;
    }
}
