/*
 * Stand-in for the event bus library's method finder (see EventBus): the cache and the pool of
 * find states that PlayerActivity's inlined registration uses.
 */
package org.greenrobot.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriberMethodFinder {
    public static final Map<Class<?>, List<SubscriberMethod>> METHOD_CACHE = new ConcurrentHashMap<>();
    public static final FindState[] FIND_STATE_POOL = new FindState[4];

    public static class FindState {
        public final List<SubscriberMethod> subscriberMethods = new ArrayList<>();
        public final Map<Class<?>, Object> anyMethodByEventType = new HashMap<>();
        public final Map<String, Class<?>> subscriberClassByMethodKey = new HashMap<>();
        public final StringBuilder methodKeyBuilder = new StringBuilder(128);
        public Class<?> clazz;
        public boolean skipSuperClasses;

        /**
         * Whether a method for eventType is to be added: false when a class met earlier in the
         * walk (a subclass) already has a method of the same name for that event type.
         */
        public boolean a(Class<?> eventType, Method method) {
            methodKeyBuilder.setLength(0);
            methodKeyBuilder.append(method.getName()).append('>').append(eventType.getName());
            String methodKey = methodKeyBuilder.toString();
            return subscriberClassByMethodKey.putIfAbsent(methodKey, method.getDeclaringClass()) == null;
        }
    }
}
