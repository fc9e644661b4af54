// Stand-in for the Easemob IM SDK 2.x conversation (one account's chat with one user).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private String userName;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	/**
	 * Conversations exist only in memory here, whereas Easemob keeps them in a local database.
	 */
	EMConversation(String userName) {
		this.userName = userName;
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}

	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				count++;
			}
		}
		return count;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.unread = false;
		}
	}
}
