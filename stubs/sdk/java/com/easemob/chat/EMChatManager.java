// Stand-in for the Easemob IM SDK 2.x chat manager: accounts, login and conversations in memory.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	// owner account -> (other user -> conversation)
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Accounts live only in this process's memory, whereas Easemob creates them on its server.
	 */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		accounts.put(username, password);
	}

	/**
	 * Runs and calls back on the caller's thread before returning, whereas Easemob logs in over
	 * the network asynchronously.
	 */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			// The app's backend makes each user's chat account (uid, salt) on its own side, which
			// this app never shows: an account met first at login is made with that password.
			if (password != null && !accounts.containsKey(username)) {
				accounts.put(username, password);
			}
			if (password == null || !password.equals(accounts.get(username))) {
				callback.onError(-1005, "invalid username or password");
				return;
			}
			currentUser = username;
		}
		callback.onSuccess();
		EMContactManager.getInstance().deliverPending(username);
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public void logout(EMCallBack callback) {
		logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Does nothing, as conversations live only in memory; Easemob loads them from its local
	 * database.
	 */
	public void loadAllConversations() {
	}

	public void activityResumed() {
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] types) {
		listeners.put(listener, Arrays.asList(types));
	}

	public void registerEventListener(EMEventListener listener) {
		registerEventListener(listener, EMNotifierEvent.Event.values());
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		Hashtable<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new Hashtable<String, EMConversation>();
			conversations.put(owner, map);
		}
		return map;
	}

	private EMConversation conversation(String owner, String username) {
		Hashtable<String, EMConversation> map = conversationsOf(owner);
		EMConversation c = map.get(username);
		if (c == null) {
			c = new EMConversation(username);
			map.put(username, c);
		}
		return c;
	}

	/** The current user's conversation with username, created empty when there is none. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(String.valueOf(currentUser), username);
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(String.valueOf(currentUser)));
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : conversationsOf(String.valueOf(currentUser)).values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized void markAllConversationsAsRead() {
		for (EMConversation c : conversationsOf(String.valueOf(currentUser)).values()) {
			c.resetUnreadMsgCount();
		}
	}

	/** Stores the message in the sender's and (unread) in the receiver's conversation. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		// Nothing goes over a network: the message reaches only accounts held in this process.
		final EMMessage received = message.copyReceived();
		final List<EMEventListener> toTell = new ArrayList<EMEventListener>();
		synchronized (this) {
			conversation(String.valueOf(message.from), message.to).addMessage(message);
			conversation(String.valueOf(message.to), message.from).addMessage(received);
			if (message.to != null && message.to.equals(currentUser)) {
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
					if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
						toTell.add(e.getKey());
					}
				}
			}
		}
		for (final EMEventListener l : toTell) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, received));
				}
			});
		}
	}

	/**
	 * The callback runs before this returns, whereas Easemob sends asynchronously and calls back
	 * later.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		try {
			sendMessage(message);
			callback.onSuccess();
		} catch (EaseMobException e) {
			callback.onError(e.getErrorCode(), e.getMessage());
		}
	}
}
