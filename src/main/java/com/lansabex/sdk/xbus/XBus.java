/*
 * Process-wide event bus singleton. post calls onEvent on every registered subscriber
 * synchronously, on the posting thread, in registration order.
 */
package com.lansabex.sdk.xbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 简单事件总线：post 的事件发给所有已注册的订阅者
public class XBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final XBus INSTANCE = new XBus();
    /**
     * Copy-on-write lets a subscriber register or unregister during post, while the running loop
     * keeps iterating its snapshot.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static XBus getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
