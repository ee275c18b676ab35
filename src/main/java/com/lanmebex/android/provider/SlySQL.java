/*
 * Holds the raw SQL used by the storage layer: the CREATE statements for the tables and the joined
 * feed view, the selection fragments SlyProvider fills with arguments, and the fixed projections
 * with their column indices for reading cursors. Each statement is assembled at class load from
 * the names in Sly, so the schema follows those constants. FeedItemGroupsQuery is meant for
 * cursors from the view, because its columns span both joined tables. NotificationsQuery matches
 * the notification table.
 */
package com.lanmebex.android.provider;

import com.lanmebex.android.provider.Sly.ChannelListItems;
import com.lanmebex.android.provider.Sly.ChatListItems;
import com.lanmebex.android.provider.Sly.CommentItems;
import com.lanmebex.android.provider.Sly.ExpressionItems;
import com.lanmebex.android.provider.Sly.FeedItemGroups;
import com.lanmebex.android.provider.Sly.FeedItemGroupsView;
import com.lanmebex.android.provider.Sly.FeedItems;
import com.lanmebex.android.provider.Sly.GroupInfo;
import com.lanmebex.android.provider.Sly.LunjianItems;
import com.lanmebex.android.provider.Sly.MessageItems;
import com.lanmebex.android.provider.Sly.NotificationItems;

public class SlySQL {
	/**
	 * Selection with one placeholder; the argument is a group code as a string, such as "1" for
	 * the main group. SlyProvider appends further " AND column=?" terms to it.
	 */
	public static final String SELECTION_FEED_ITEM_GROUP = FeedItemGroups.GROUP_TYPE
			+ "=?";
	/**
	 * Argument order is feed id first, then group code, for example {"abc", "2"}.
	 */
	public static final String SELECTION_FEED_ITEM_ID_AND_GROUP = FeedItemGroups.FEED_ITEM_ID
			+ "=? AND "
			+ FeedItemGroups.GROUP_TYPE
			+ "=?";
	/**
	 * Building blocks for the statements below. The spaces around AS matter because names are
	 * concatenated against it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE ";
	public static final String CREATE_VIEW = "CREATE VIEW ";
	public static final String AS = " AS ";

	/**
	 * _id INTEGER PRIMARY KEY makes it the rowid alias. feed_id has no UNIQUE constraint, so
	 * several rows may share one feed id.
	 */
	public static final String CREATE_FEED_ITEMS_TABLE_SQL = CREATE_TABLE
			+ FeedItems.TABLE_NAME + " (" + FeedItems._ID + " INTEGER PRIMARY KEY,"
			+ FeedItems.FEED_ID + " TEXT," + FeedItems.CHANNEL_ID + " TEXT,"
			+ FeedItems.DATA + " BLOB," + FeedItems.TYPE + " INT,"
			+ FeedItems.CREATED_AT + " INT" + ");";

	/**
	 * Each group row refers to an item by its feed_id text, not by the item's _id.
	 */
	public static final String CREATE_FEED_ITEMS_GROUP_TABLE_SQL = CREATE_TABLE
			+ FeedItemGroups.TABLE_NAME + " (" + FeedItemGroups._ID
			+ " INTEGER PRIMARY KEY," + FeedItemGroups.FEED_ITEM_ID
			+ " TEXT," + FeedItemGroups.GROUP_TYPE + " INT,"
			+ FeedItemGroups.GROUP_ORDER + " INT," + FeedItemGroups.TAG
			+ " BLOB" + ");";

	public static final String CREATE_EXPRESSION_TABLE_SQL = CREATE_TABLE
			+ ExpressionItems.TABLE_NAME + "(" + ExpressionItems._ID
			+ " INTEGER PRIMARY KEY," + ExpressionItems.EXPRESSION_NAME
			+ " TEXT," + ExpressionItems.ROOT_PATH + " TEXT,"
			+ ExpressionItems.INDEX + " BLOB," + ExpressionItems.ICON_PATH
			+ " TEXT" + ");";

	/**
	 * A LEFT JOIN keeps every group row. When no item has a matching feed_id, the item columns are
	 * NULL, and so is the view's feed_id, because the view takes it from feed_items rather than
	 * from the group table. If two items share a feed_id, the group row appears once per match.
	 */
	public static final String CREATE_FEED_ITEM_GROUPS_VIEW_SQL = CREATE_VIEW
			+ FeedItemGroupsView.VIEW_NAME + AS + "SELECT"
			+ " " + FeedItemGroups.TABLE_NAME + "." + FeedItemGroups._ID + AS
			+ FeedItemGroups._ID + ','

			+ FeedItemGroups.TABLE_NAME + "." + FeedItemGroups.GROUP_TYPE + AS
			+ FeedItemGroups.GROUP_TYPE + ','

			+ FeedItemGroups.TABLE_NAME + "." + FeedItemGroups.GROUP_ORDER + AS
			+ FeedItemGroups.GROUP_ORDER + ','

			+ FeedItemGroups.TABLE_NAME + "." + FeedItemGroups.TAG + AS
			+ FeedItemGroups.TAG + ','

			+ FeedItems.TABLE_NAME + "." + FeedItems.FEED_ID + AS
			+ FeedItems.FEED_ID + ','

			+ FeedItems.TABLE_NAME + "." + FeedItems.CHANNEL_ID + AS
			+ FeedItems.CHANNEL_ID + ','

			+ FeedItems.TABLE_NAME + "." + FeedItems.DATA + AS
			+ FeedItems.DATA + ','

			+ FeedItems.TABLE_NAME + "." + FeedItems.TYPE + AS + FeedItems.TYPE
			+ ',' + FeedItems.TABLE_NAME + "." + FeedItems.CREATED_AT + AS +
			FeedItems.CREATED_AT

			+ " FROM " + FeedItemGroups.TABLE_NAME + " LEFT JOIN "
			+ FeedItems.TABLE_NAME + " ON " + FeedItemGroups.TABLE_NAME + "." +
			FeedItemGroups.FEED_ITEM_ID + "=" + FeedItems.TABLE_NAME + "." +
			FeedItems.FEED_ID + ';';

	/**
	 * Unlike the feed tables, this table and the ones below use a TEXT _id, so they have no
	 * integer rowid alias and are keyed by the supplied string.
	 */
	public static final String CREATE_CHANNEL_LIST_TABLE_SQL = CREATE_TABLE +
			ChannelListItems.TABLE_NAME + " (" + ChannelListItems._ID +
			" TEXT PRIMARY KEY," + ChannelListItems.SUBJECT + " TEXT," +
			ChannelListItems.PIC_URL + " TEXT," + ChannelListItems.COLOR +
			" TEXT," + ChannelListItems.ADDPOSTCOUNT + " INT" + ");";

	/**
	 * Column types follow Sly.ChatListItems. LAST_MESSAGE is a BLOB, and time, counts and flags
	 * are INT.
	 */
	public static final String CREATE_CHAT_LIST_TABLE_SQL = CREATE_TABLE +
			ChatListItems.TABLE_NAME + " (" + ChatListItems._ID +
			" TEXT PRIMARY KEY," + ChatListItems.LAST_MESSAGE + " BLOB," +
			ChatListItems.SENDER_NAME + " TEXT," +
			ChatListItems.SENDER_AID + " TEXT," +
			ChatListItems.BACKGROUNG_COLOR + " TEXT," +
			ChatListItems.AVATAR_URL + " TEXT," +
			ChatListItems.TYPE + " TEXT," +
			ChatListItems.NEW_MESSAGE_COUNT + " INT," +
			ChatListItems.UPDATE_TIME + " INT," +
			ChatListItems.GROUP_SECRET_ID + " TEXT," +
			ChatListItems.GROUP_SECRET_URL + " TEXT," +
			ChatListItems.GROUP_SECRET_MESSAGE + " TEXT," +
			ChatListItems.OWNER_AVATARURL + " TEXT," +
			ChatListItems.OWNER_NAME + " TEXT," +
			ChatListItems.IS_CONCERNED + " INT," +
			ChatListItems.IS_SHOWTEXT + "  INT," +
			ChatListItems.TOP_ID + " INT" + ");";

	/**
	 * Messages join to a conversation only through the whisper_id text. No foreign key is
	 * declared.
	 */
	public static final String CREATE_MESSAGE_TABLE_SQL = CREATE_TABLE +
			MessageItems.TABLE_NAME + " (" + MessageItems._ID +
			" TEXT PRIMARY KEY," + MessageItems.WHISPER_ID + " TEXT," +
			MessageItems.TYPE + " INT," + MessageItems.CONTENT + " TEXT," +
			MessageItems.IS_OWNER + " INT," +
			MessageItems.OWNER_AVATARURL + " TEXT," +
			MessageItems.OWNER_NAME + " TEXT," +
			MessageItems.SENT_TIME + " INT" + ");";

	/**
	 * Column names are prefixed with group_, apart from _id and whisper_id.
	 */
	public static final String CREATE_GROUP_INFO_TABLE_SQL = CREATE_TABLE +
			GroupInfo.TABLE_NAME + " (" + GroupInfo._ID +
			" TEXT PRIMARY KEY," + GroupInfo.NAME + " TEXT," +
			GroupInfo.DESCRIPTION + " TEXT," +
			GroupInfo.BACKGROUNDURLS + " TEXT," +
			GroupInfo.IS_JOIN_GROUP + " INT," +
			GroupInfo.WHISPER_ID + " TEXT," +
			GroupInfo.MEMBER_COUNT + " INT" + ");";

	public static final String CREATE_LUNJIAN_TABLE_SQL = CREATE_TABLE +
			LunjianItems.TABLE_NAME + " (" + LunjianItems._ID +
			" TEXT PRIMARY KEY," + LunjianItems.NAME + " TEXT," +
			LunjianItems.DESC + " TEXT," +
			LunjianItems.OPEN_TIME + " INT" + ");";

	/**
	 * The avatar colour is stored as three separate INT channels.
	 */
	public static final String CREATE_COMMENT_TABLE_SQL = CREATE_TABLE +
			CommentItems.TABLE_NAME + " (" +
			CommentItems._ID + " TEXT PRIMARY KEY," +
			CommentItems.SECRET_ID + " TEXT," +
			CommentItems.CLIENT_ID + " TEXT," +
			CommentItems.AVATAR_SYMBOL_URL + " TEXT," +
			CommentItems.COMMENT + " TEXT," +
			CommentItems.SENT_TIME + " INT," +
			CommentItems.IS_OWNER + " INT," +
			CommentItems.IS_AUTHOR + " INT," +
			CommentItems.IS_LIKED + " INT," +
			CommentItems.DELIVERED_LABEL + " TEXT," +
			CommentItems.AVATAR_COLOR_R + " INT," +
			CommentItems.AVATAR_COLOR_G + " INT," +
			CommentItems.AVATAR_COLOR_B + " INT," +
			CommentItems.LIKE_COUNT + " INT," +
			CommentItems.AVATAR_NAME + " TEXT," +
			CommentItems.ALIAS_ID + " TEXT," +
			CommentItems.FLOOR_NUMBER + " INT," +
			CommentItems.REPLY_LABEL + " TEXT" + ");";

	/**
	 * Column names are taken from Sly.NotificationItems, including the camelCase ones, and
	 * update_time is stored as an INT so it can be ordered.
	 */
	public static final String CREATE_NOTIFICATION_ITEMS_TABLE_SQL = CREATE_TABLE +
			NotificationItems.TABLE_NAME + "(" +
			NotificationItems._ID + " TEXT PRIMARY KEY,"
			+ NotificationItems.NUM_HEARTS + " INT,"
			+ NotificationItems.UPDATE_TIME + " INT,"
			+ NotificationItems.IS_READ + " INT,"
			+ NotificationItems.SECRET_ID + " TEXT,"
			+ NotificationItems.NUM_CMT_HEARTS + " INT,"
			+ NotificationItems.AVATAR_NAME + " TEXT,"
			+ NotificationItems.COMMENT + " TEXT,"
			+ NotificationItems.IMG_URL + " TEXT,"
			+ NotificationItems.SECRET_MESSAGE + " TEXT,"
			+ NotificationItems.NUM_SUBSCRIBES + " INT,"
			+ NotificationItems.COMMENT_ID + " TEXT,"
			+ NotificationItems.TYPE + " TEXT" + ");";

	/**
	 * The unqualified names type, data and created_at exist only in the view, so this projection
	 * fits cursors from FeedItemGroupsView URIs.
	 */
	public static final class FeedItemGroupsQuery {
		public static final String[] PROJECTION = {
				FeedItemGroups._ID,
				FeedItemGroups.FEED_ITEM_ID,
				FeedItemGroups.GROUP_TYPE,
				FeedItems.TYPE,
				FeedItemGroups.GROUP_ORDER,
				FeedItemGroups.TAG,
				FeedItems.DATA,
				FeedItems.CREATED_AT };

		// Columns from the projection
		public static final int INDEX_ID = 0;
		/**
		 * Each index must equal the position of its column in PROJECTION, because cursors are read
		 * by position. Index 1 reads feed_id, which is NULL for group rows without a matching
		 * item.
		 */
		public static final int INDEX_FEED_ID = 1;
		public static final int INDEX_GROUP = 2;
		public static final int INDEX_TYPE = 3;
		public static final int INDEX_ORDER = 4;
		public static final int INDEX_TAG = 5;
		public static final int INDEX_DATA = 6;
		public static final int INDEX_CREATED_AT = 7;
	}

	/**
	 * The projection for cursors over notification_list, including the notifications URI that
	 * SlyProvider routes there.
	 */
	public static final class NotificationsQuery {
		public static final String[] PROJECTION = {
				NotificationItems._ID,
				NotificationItems.NUM_HEARTS,
				NotificationItems.UPDATE_TIME,
				NotificationItems.IS_READ,
				NotificationItems.SECRET_ID,
				NotificationItems.NUM_CMT_HEARTS,
				NotificationItems.AVATAR_NAME,
				NotificationItems.COMMENT,
				NotificationItems.IMG_URL,
				NotificationItems.SECRET_MESSAGE,
				NotificationItems.TYPE,
				NotificationItems.NUM_SUBSCRIBES,
				NotificationItems.COMMENT_ID };

		// Columns from the projection.
		public static final int INDEX_ID = 0;
		public static final int INDEX_NUM_HEARTS = 1;
		public static final int INDEX_UPDATE_TIME = 2;
		public static final int INDEX_IS_READ = 3;
		public static final int INDEX_SECRET_ID = 4;
		public static final int INDEX_NUM_CMT_HEARTS = 5;
		public static final int INDEX_AVATAR_NAME = 6;
		public static final int INDEX_COMMENT = 7;
		public static final int INDEX_IMG_URL = 8;
		public static final int INDEX_SECRET_MESSAGE = 9;
		/**
		 * These indices follow the projection order, not the table order. The type column comes
		 * 10th here but last in the table, so reordering PROJECTION means renumbering these
		 * constants.
		 */
		public static final int INDEX_TYPE = 10;
		public static final int INDEX_NUM_SUBSCRIBES = 11;
		public static final int INDEX_COMMENT_ID = 12;
	}
}
