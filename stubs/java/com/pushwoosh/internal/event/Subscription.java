package com.pushwoosh.internal.event;

/**
 * Stand-in for Pushwoosh's event subscription: what EventBus.subscribe gives, to cancel it.
 */
public interface Subscription<T extends Event> {
	void unsubscribe();
}
