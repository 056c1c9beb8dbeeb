package com.pushwoosh.inbox;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.inbox.event.InboxMessagesUpdatedEvent;
import com.pushwoosh.internal.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Pushwoosh's inbox: holds the messages that arrived and not yet read, and counts
 * them. {@link #messageArrived} stands in for the push service delivering a message.
 */
public final class PushwooshInbox {
	private static final List<String> unreadMessages = new CopyOnWriteArrayList<>();

	private PushwooshInbox() {
	}

	public static void unreadMessagesCount(Callback<Integer> callback) {
		callback.process(new Result<>(unreadMessages.size(), null));
	}

	/**
	 * The push service's side: a message reaches the inbox unread, and the inbox tells the bus.
	 */
	public static void messageArrived(String text) {
		unreadMessages.add(text);
		EventBus.sendEvent(new InboxMessagesUpdatedEvent());
	}
}
