/*
 * Holds the shared string keys for chat: the account-removed flag, pseudo-usernames for the
 * new-friends and group entries, and the voice and video call message attributes.
 */
package com.talnelin.ytb.chat.domian;

public class Constant {

	public static final String ACCOUNT_REMOVED = "account_removed";
	// 新的朋友邀请消息页面
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	// 群聊
	public static final String GROUP_USERNAME = "item_groups";

	/*--------+聊天-----------*/
		
	// 正在通话extra
	public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public final static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
