/*
 * Forwards inbox changes from the Pushwoosh library to JavaScript. initListener subscribes to
 * InboxMessagesUpdatedEvent on the library's EventBus. Each event triggers an asynchronous
 * unread-count query, and a successful count is emitted to JavaScript as an "unreadMessageCount"
 * device event. The subscription field is shared by initListener and invalidate, and nothing
 * reaches JavaScript until initListener has run.
 */
package com.ixdania.comptenickel;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.inbox.PushwooshInbox;
import com.pushwoosh.inbox.event.InboxMessagesUpdatedEvent;
import com.pushwoosh.internal.event.Event;
import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.internal.event.EventListener;
import com.pushwoosh.internal.event.Subscription;

public class PushwooshModule extends ReactContextBaseJavaModule {
    /**
     * Kept from the constructor but not used on the event path, which fetches the context through
     * getReactApplicationContext instead.
     */
    ReactApplicationContext reactContext;

    public PushwooshModule(ReactApplicationContext reactContext) {
            super(reactContext);
            this.reactContext = reactContext;
        }

    /**
     * Null until the first initListener call; it holds only the latest subscription.
     */
    private Subscription<InboxMessagesUpdatedEvent> subscription;

    /**
     * Replaces this module's subscription on the event bus, then resolves. Updates reach
     * JavaScript through sendUnreadMessageCountEvent.
     */
    @ReactMethod
    public void initListener(final Promise promise) {
        // Drops any earlier subscription first, so calling initListener again does not leave two
        // listeners emitting duplicate counts.
        invalidate();
        subscription = EventBus.subscribe(
                InboxMessagesUpdatedEvent.class,
                new EventListener() {
                    @Override
                    public void onReceive(Event event) {
                        // The cast makes this call resolve to the typed overload below rather than
                        // recurse into this method.
                        onReceive((InboxMessagesUpdatedEvent) event);
                    }

                    public void onReceive(InboxMessagesUpdatedEvent event) {
                        sendUnreadMessageCountEvent();
                    }
                }
        );
        // Resolves as soon as the listener is registered. No count is sent now, so JavaScript gets
        // its first value only after the next inbox update.
        promise.resolve(null);
    }

    // Called by React Native when the module goes away, e.g. on a JavaScript reload.
    @Override
    public void invalidate() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void sendUnreadMessageCountEvent() {
        PushwooshInbox.unreadMessagesCount(
            new Callback() {
                @Override
                public void process(Result result) {
                    // Failed queries and null data emit nothing, so JavaScript keeps the last
                    // count it received.
                    if (result.isSuccess() && result.getData() != null) {
                        ReactApplicationContext reactContext = getReactApplicationContext();
                        // The data is cast to Integer, so a count delivered as any other type
                        // would throw ClassCastException here.
                        sendEvent(reactContext, "unreadMessageCount", (Integer) result.getData());
                    }
                }
            }
        );
    }

    private void sendEvent(ReactContext reactContext, String eventName, Integer message) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, message);
    }

    // Required for rn built in EventEmitter Calls.
    @ReactMethod
    public void addListener(String eventName) {}

    // Required for rn built in EventEmitter Calls.
    @ReactMethod
    public void removeListeners(Integer count) {}

    @Override
    public String getName() {
        // JavaScript uses this name to find the module among the native modules.
        return "PushwooshModule";
    }
}
