// Stand-in for the Easemob IM SDK 2.x contact manager: contacts and invitations in memory.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
	// account -> contact events not yet told to it: {kind, username, reason}
	private final Map<String, List<String[]>> pending = new HashMap<String, List<String[]>>();
	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	/** Queues an event for account to; told at once when it is the current user, else at its login. */
	private void tell(String to, String kind, String username, String reason) {
		List<String[]> list = pending.get(to);
		if (list == null) {
			list = new ArrayList<String[]>();
			pending.put(to, list);
		}
		list.add(new String[] { kind, username, reason });
		if (to.equals(EMChatManager.getInstance().getCurrentUser())) {
			deliverPending(to);
		}
	}

	/** Posts the events queued for user to the contact listener on the main looper. */
	synchronized void deliverPending(String user) {
		final List<String[]> list = pending.remove(user);
		if (list == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EMContactListener l;
				synchronized (EMContactManager.this) {
					l = contactListener;
				}
				if (l == null) {
					return;
				}
				for (String[] e : list) {
					if (e[0].equals("invited")) {
						l.onContactInvited(e[1], e[2]);
					} else if (e[0].equals("agreed")) {
						l.onContactAgreed(e[1]);
					} else {
						l.onContactAdded(Collections.singletonList(e[1]));
					}
				}
			}
		});
	}

	/** Sends the current user's friend request to toUser. */
	public synchronized void addContact(String toUser, String reason) throws EaseMobException {
		tell(toUser, "invited", EMChatManager.getInstance().getCurrentUser(), reason);
	}

	/** The current user accepts username's request: both become contacts of each other. */
	public synchronized void acceptInvitation(String username) throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		contactsOf(me).add(username);
		contactsOf(username).add(me);
		tell(me, "added", username, null);
		tell(username, "agreed", me, null);
		tell(username, "added", me, null);
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contactsOf(EMChatManager.getInstance().getCurrentUser()));
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		List<String> list = blackLists.get(EMChatManager.getInstance().getCurrentUser());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized void saveBlackList(List<String> usernames) {
		blackLists.put(EMChatManager.getInstance().getCurrentUser(), new ArrayList<String>(usernames));
	}
}
