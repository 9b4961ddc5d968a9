/*
 * Stand-in for the event bus library: PlayerActivity's inlined registration needs members that the
 * published jar keeps private. Only what the app calls; subscribe records the subscription and
 * unregister drops the subscriber's.
 */
package org.greenrobot.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    /** Subscribers with their methods, by event type. */
    public final Map<Class<?>, List<Object[]>> subscriptionsByEventType = new HashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void subscribe(Object subscriber, SubscriberMethod subscriberMethod) {
        List<Object[]> subscriptions = subscriptionsByEventType.get(subscriberMethod.eventType);
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
            subscriptionsByEventType.put(subscriberMethod.eventType, subscriptions);
        }
        // Appends with no duplicate check or priority ordering, unlike the library, which throws
        // EventBusException on a repeat registration and keeps higher priorities first.
        subscriptions.add(new Object[]{subscriber, subscriberMethod});
    }

    public synchronized void unregister(Object subscriber) {
        for (List<Object[]> subscriptions : subscriptionsByEventType.values()) {
            subscriptions.removeIf(subscription -> subscription[0] == subscriber);
        }
    }
}
