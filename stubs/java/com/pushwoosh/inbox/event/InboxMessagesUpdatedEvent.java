package com.pushwoosh.inbox.event;

import com.pushwoosh.internal.event.Event;

/**
 * Stand-in for Pushwoosh's event that the inbox's messages changed.
 */
public class InboxMessagesUpdatedEvent implements Event {
}
