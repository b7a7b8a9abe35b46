package com.cm.common.run;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread it makes after the given prefix and a running number.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + count.getAndIncrement());
    }
}
