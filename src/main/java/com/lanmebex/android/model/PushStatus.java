/*
 * Holds one on/off flag per push notification option, all false until set.
 */
package com.lanmebex.android.model;

public class PushStatus {
	public boolean FriendPost;
	public boolean FriendJoin;
	public boolean HotPush;
	public boolean Comment;
	public boolean Heart;
	public boolean Shake;
	public boolean Whisper;
	public boolean Sound;
	public boolean ShowDetail;
	public boolean ReceiveNew;
}
