package com.talnelin.ytb.chat.domian;

/**
 * One received friend invitation: the sender's uid and, once looked up, the sender's nickname.
 */
public class InviteMessage {
	private String from;
	private String nick;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
