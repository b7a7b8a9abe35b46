// Stand-in for the app maker's modified EventBus 2.x (de.greenrobot.event): the served 2.4.0 lacks its b(), the busy check.
package de.greenrobot.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class EventBus {

    private static volatile EventBus defaultInstance;

    private final Map<Class<?>, List<Subscription>> subscriptionsByType = new HashMap<>();
    private final Map<Object, List<Class<?>>> typesBySubscriber = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    private final AtomicInteger pendingMainEvents = new AtomicInteger();

    private static final int POSTING = 0, MAIN = 1, BACKGROUND = 2, ASYNC = 3;

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final int mode;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, int mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.mode = mode;
        }
    }

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /** Subscribes the public one-argument onEvent, onEventMainThread, onEventBackgroundThread and onEventAsync methods. */
    public synchronized void register(Object subscriber) {
        if (typesBySubscriber.containsKey(subscriber)) {
            throw new RuntimeException("Subscriber " + subscriber.getClass() + " already registered");
        }
        List<Class<?>> types = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                int mode = modeOf(method);
                if (mode < 0 || !seen.add(method.getName() + ">" + method.getParameterTypes()[0].getName())) {
                    continue;
                }
                method.setAccessible(true);
                Class<?> type = method.getParameterTypes()[0];
                List<Subscription> list = subscriptionsByType.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    subscriptionsByType.put(type, list);
                }
                list.add(new Subscription(subscriber, method, mode));
                types.add(type);
            }
        }
        typesBySubscriber.put(subscriber, types);
    }

    private static int modeOf(Method method) {
        int modifiers = method.getModifiers();
        if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & (Modifier.STATIC | Modifier.ABSTRACT)) != 0
                || method.isBridge() || method.getParameterTypes().length != 1) {
            return -1;
        }
        switch (method.getName()) {
            case "onEvent": return POSTING;
            case "onEventMainThread": return MAIN;
            case "onEventBackgroundThread": return BACKGROUND;
            case "onEventAsync": return ASYNC;
            default: return -1;
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return typesBySubscriber.containsKey(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        List<Class<?>> types = typesBySubscriber.remove(subscriber);
        if (types == null) {
            return;
        }
        for (Class<?> type : types) {
            List<Subscription> list = subscriptionsByType.get(type);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).subscriber == subscriber) {
                    list.remove(i).active = false;
                }
            }
        }
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        for (Class<?> type : typesOf(eventClass)) {
            synchronized (this) {
                List<Subscription> list = subscriptionsByType.get(type);
                if (list != null && !list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Busy: events posted for the main thread are still waiting there to be delivered. */
    public boolean b() {
        return pendingMainEvents.get() > 0;
    }

    /** Delivers the event to the subscribers of its class, its superclasses and its interfaces. */
    public void post(final Object event) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Class<?> type : typesOf(event.getClass())) {
                List<Subscription> list = subscriptionsByType.get(type);
                if (list != null) {
                    targets.addAll(list);
                }
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Subscription s : targets) {
            if (s.mode == POSTING || (s.mode == MAIN && onMain) || (s.mode == BACKGROUND && !onMain)) {
                invoke(s, event);
            } else if (s.mode == MAIN) {
                pendingMainEvents.incrementAndGet();
                mainHandler.post(() -> {
                    pendingMainEvents.decrementAndGet();
                    invoke(s, event);
                });
            } else {
                (s.mode == BACKGROUND ? backgroundExecutor : asyncExecutor).execute(() -> invoke(s, event));
            }
        }
    }

    private static Set<Class<?>> typesOf(Class<?> eventClass) {
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
            types.add(c);
            addInterfaces(types, c.getInterfaces());
        }
        return types;
    }

    private static void addInterfaces(Set<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> i : interfaces) {
            if (types.add(i)) {
                addInterfaces(types, i.getInterfaces());
            }
        }
    }

    private static void invoke(Subscription s, Object event) {
        if (!s.active) {
            return;
        }
        try {
            s.method.invoke(s.subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e("Event", "Could not dispatch event " + event.getClass() + " to " + s.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
