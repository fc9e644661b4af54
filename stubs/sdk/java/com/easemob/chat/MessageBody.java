// Stand-in for the Easemob IM SDK 2.x message body base.
package com.easemob.chat;

public abstract class MessageBody {
}
