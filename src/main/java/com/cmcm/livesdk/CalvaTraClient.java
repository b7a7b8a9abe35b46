/*
 * Gives the SDK one lazily created CalvaTraClient and a java.lang.reflect.Proxy that implements
 * CalvaTraLiveInterface by looking up liveInterface on every call. The ten final interface fields
 * all hold that single proxy, so code may keep any of them from startup and still reach an
 * implementation assigned later.
 */
package com.cmcm.livesdk;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Process-wide holder for the CalvaTraLiveInterface implementation; liveInterface stays null until
 * something assigns it.
 */
public class CalvaTraClient {
    /**
     * Set once, by the first getInstance call; the private constructor leaves getInstance as the
     * only way to obtain a client.
     */
    private static CalvaTraClient instance;
    public CalvaTraLiveInterface liveInterface;

    /**
     * The same host interface under the names parts of the code read it by: each forwards every
     * call to liveInterface as it is at the time of the call, and returns a default value while it is null.
     */
    public final CalvaTraLiveInterface delegate = forwarder();
    public final CalvaTraLiveInterface uiDelegate = delegate;
    public final CalvaTraLiveInterface socialDelegate = delegate;
    public final CalvaTraLiveInterface uiProvider = delegate;
    public final CalvaTraLiveInterface notificationHandler = delegate;
    public final CalvaTraLiveInterface clientListener = delegate;
    public final CalvaTraLiveInterface liveDelegate = delegate;
    public final CalvaTraLiveInterface payListener = delegate;
    public final CalvaTraLiveInterface payFactory = delegate;
    public final CalvaTraLiveInterface toolInterface = delegate;

    private CalvaTraClient() {
    }

    private CalvaTraLiveInterface forwarder() {
        return (CalvaTraLiveInterface) Proxy.newProxyInstance(CalvaTraLiveInterface.class.getClassLoader(),
                new Class<?>[]{CalvaTraLiveInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString are answered by the client object rather
                        // than the host, so they work even while liveInterface is null.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(CalvaTraClient.this, args);
                        }
                        // Read once into a local, so the null check and the call below use the
                        // same reference even if the field is reassigned in between.
                        CalvaTraLiveInterface target = liveInterface;
                        if (target == null) {
                            Class<?> type = method.getReturnType();
                            // A one-element primitive array starts zeroed, so element 0 is the
                            // type's default: int gives 0, boolean false, char the zero character;
                            // void and reference returns give null.
                            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                        }
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the host's own exception instead of the reflection wrapper,
                            // so callers catch the same types they would from a direct call.
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * The outer check skips the lock once the client exists; the inner check stops two threads
     * that both saw null from each creating a client.
     */
    public static CalvaTraClient getInstance() {
        if (instance == null) {
            synchronized (CalvaTraClient.class) {
                if (instance == null) {
                    instance = new CalvaTraClient();
                }
            }
        }
        return instance;
    }
}
