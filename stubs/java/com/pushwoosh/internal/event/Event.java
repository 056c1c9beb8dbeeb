package com.pushwoosh.internal.event;

/**
 * Stand-in for Pushwoosh's event type: anything posted on the {@link EventBus}.
 */
public interface Event {
}
