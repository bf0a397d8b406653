/*
 * Provides one static front to a single greenrobot EventBus, shared by every register, unregister
 * and post call, and configured to stay silent when an event has no subscriber.
 */
package jp.co.lanvebex.android.extoragelink.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class EventServer {

    private static final EventBus _bus;
    static {
        final EventBusBuilder builder = EventBus.builder();
        builder.logNoSubscriberMessages(false);
        builder.sendNoSubscriberEvent(false);
        // The library refuses to install a default bus once one exists, so this class must load
        // before any other EventBus.getDefault() call.
        builder.installDefaultEventBus();
        _bus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    // 登録
    public static void register(Object subscriber) {
        _bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        _bus.unregister(subscriber);
    }

    public static void post(Object event) {
        _bus.post(event);
    }
}
