// Stand-in for the Easemob IM SDK 2.x notifier event.
package com.easemob;

public class EMNotifierEvent {
	public static enum Event {
		EventNewMessage, EventOfflineMessage
	}

	private Event event;
	private Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
