// Stand-in for the Easemob IM SDK 2.x message.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public static enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public static enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	Type type;
	String msgId = UUID.randomUUID().toString();
	String from;
	String to;
	long msgTime = System.currentTimeMillis();
	MessageBody body;
	boolean unread;

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** A message from the current user; setReceipt names the receiver. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** The receiver's copy of a sent message, unread. */
	EMMessage copyReceived() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.msgTime = msgTime;
		// The receiver's copy shares this same body object with the sent message. In the real SDK,
		// sender and receiver build their messages on separate devices, so no body is shared
		// between them.
		m.body = body;
		m.unread = true;
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public Type getType() {
		return type;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public boolean isUnread() {
		return unread;
	}
}
