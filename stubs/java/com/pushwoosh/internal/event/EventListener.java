package com.pushwoosh.internal.event;

/**
 * Stand-in for Pushwoosh's event listener: told of each event of the class it subscribed to.
 */
public interface EventListener<T extends Event> {
	void onReceive(T event);
}
