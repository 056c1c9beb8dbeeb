package com.pushwoosh.internal.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Pushwoosh's event bus: hands each event to the listeners subscribed to its class,
 * until their subscription is cancelled.
 */
public final class EventBus {
	private static final Map<Class<?>, List<EventListener<?>>> listeners = new ConcurrentHashMap<>();

	private EventBus() {
	}

	public static <T extends Event> Subscription<T> subscribe(Class<T> eventClass, EventListener<T> listener) {
		List<EventListener<?>> subscribed = listeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>());
		subscribed.add(listener);
		return () -> subscribed.remove(listener);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Event> void sendEvent(T event) {
		List<EventListener<?>> subscribed = listeners.get(event.getClass());
		if (subscribed == null) {
			return;
		}
		for (EventListener<?> listener : subscribed) {
			((EventListener<T>) listener).onReceive(event);
		}
	}
}
