/*
 * Declares the contract shared by the content provider and the SQL schema: the provider authority,
 * the content URIs, and the table, view and column names for each stored kind of record. SlySQL
 * builds its CREATE statements from these names, and SlyProvider registers its URI patterns and
 * chooses tables from them, so a renamed constant changes both the schema and the routing. The int
 * constants give the stored codes for the feed item type and group_type columns. The provider
 * passes the group codes as string selection arguments.
 */
package com.lanmebex.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.lanmebex.android.utils.BuildUtil;

public class Sly {
	/**
	 * Appends a fixed suffix to the build-specific prefix from BuildUtil. SlyProvider registers
	 * every URI pattern under this same value, so URIs built here only match there if both read
	 * the same prefix.
	 */
	public static final String AUTHORITY = BuildUtil.getAuthority()
			+ ".provider.SlyProvider";

	public static final String CONTENT_AUTHORITY = "content://" + AUTHORITY
			+ "/";

	/**
	 * Column names of the feed_items table, reused by the joined view so that both describe item
	 * columns with the same strings.
	 */
	public interface ItemColumns {

		String CREATED_AT = "created_at";

		String DATA = "data";

		String FEED_ID = "feed_id";

		String TYPE = "type";

		String CHANNEL_ID = "channel_id";

	}

	/**
	 * Column names of the feed_item_groups table. FEED_ITEM_ID holds the same string "feed_id" as
	 * ItemColumns.FEED_ID, and the view joins the two tables on this shared column name.
	 */
	public interface FeedGroupColumns {

		String FEED_ITEM_ID = "feed_id";

		String GROUP_ORDER = "group_order";

		String GROUP_TYPE = "group_type";

		String TAG = "tag";

	}

	/**
	 * Feed items table: one row per feed entry, with the serialized entry in the data column and
	 * its kind in the type column.
	 */
	public static final class FeedItems implements BaseColumns, ItemColumns {

		/**
		 * Codes 1 to 13 stored in the INT type column. The secret states take 1 to 3 and the
		 * promotion kinds take 4 to 13.
		 */
		public static final int TYPE_SECRET = 1;
		public static final int TYPE_PENDING_SECRET = 2;
		public static final int TYPE_PENDING_SECRET_FAILED = 3;

		public static final int TYPE_PROMO_ACTION = 4;
		public static final int TYPE_PROMO_ACTION_BLOCKS = 5;
		public static final int TYPE_PROMO_ACTION_TOPO = 6;
		public static final int TYPE_PROMO_INVITE = 7;
		public static final int TYPE_PROMO_WEBVIEW = 8;
		public static final int TYPE_PROMO_ANNOUNCEMENT = 9;
		public static final int TYPE_PROMO_ANNOUNCEMENT_FLAG = 10;
		public static final int TYPE_PROMO_MILESTONE = 11;
		public static final int TYPE_PROMO_ICEBREAKER = 12;
		// unknown promotion type
		public static final int TYPE_PROMO_UNKNOWN = 13;

		/**
		 * TABLE_NAME is declared below, but it is a compile-time constant reached through the
		 * class name, so this still resolves to "feed_items".
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY
				+ FeedItems.TABLE_NAME);

		/** MIME TYPE for list of items. */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sly.android.items";

		/** MIME TYPE for single item. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sly.android.items";

		public static final String TABLE_NAME = "feed_items";

	}

	/**
	 * Group table: each row places one feed item, matched by feed_id, into a list given by
	 * group_type, at position group_order, with an opaque tag blob.
	 */
	public static final class FeedItemGroups implements BaseColumns,
			FeedGroupColumns {

		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY
				+ FeedItemGroups.TABLE_NAME);

		/** MIME TYPE for list of items */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sly.android.items.groups";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sly.android.items.groups";

		public static final String TABLE_NAME = "feed_item_groups";

		/**
		 * Codes stored in the group_type column. SlyProvider filters the view on MAIN, CIRCLE,
		 * BEYOND and HIDDEN.
		 */
		public static final int GROUP_TYPE_MAIN = 1;
		public static final int GROUP_TYPE_NOTIFICATIONS = 2;
		public static final int GROUP_TYPE_ORPHAN = 3;
		public static final int GROUP_TYPE_CIRCLE = 4;
		public static final int GROUP_TYPE_BEYOND = 5;
		public static final int GROUP_TYPE_HIDDEN = 6;

	}

	/**
	 * Table of expression entries. Each row holds a name, a root path, an index blob and an icon
	 * path.
	 */
	public static final class ExpressionItems implements BaseColumns {

		public static final String TABLE_NAME = "expression_table";

		public static final String EXPRESSION_NAME = "name";

		public static final String ROOT_PATH = "root_path";

		/**
		 * The column is named index_data rather than the SQL keyword index, so the DDL needs no
		 * quoting.
		 */
		public static final String INDEX = "index_data";

		public static final String ICON_PATH = "icon_path";

	}

	/**
	 * Names for the read-only view that joins groups to their items. The class implements both
	 * column interfaces because the view exposes columns from both tables under their plain names.
	 */
	public static final class FeedItemGroupsView implements BaseColumns,
			FeedGroupColumns, ItemColumns {

		/**
		 * The default order for the group-filtered timeline queries in SlyProvider, lowest
		 * group_order first. A non-empty sort order from the caller replaces it.
		 */
		public static final String SORT_ORDER_DEFAULT = FeedGroupColumns.GROUP_ORDER
				+ " ASC";

		public static final String VIEW_NAME = "feed_item_groups_view";

		/**
		 * The bare view URI has no pattern in SlyProvider's matcher, so a query on it sets no
		 * table.
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY
				+ VIEW_NAME);

		/**
		 * Matches FEED_GROUPS_VIEW_MAIN as it stands, with no extra segment.
		 */
		public static final Uri CONTENT_URI_TIMELINE = Uri
				.parse(CONTENT_AUTHORITY + VIEW_NAME + "/main");

		public static final Uri CONTENT_URI_TIMELINE_CIRCLE = Uri
				.parse(CONTENT_AUTHORITY + VIEW_NAME + "/main_circle");

		public static final Uri CONTENT_URI_TIMELINE_BEYOND = Uri
				.parse(CONTENT_AUTHORITY + VIEW_NAME + "/main_beyond");

		/**
		 * Matches FEED_GROUPS_VIEW_HIDDEN with no extra segment.
		 */
		public static final Uri CONTENT_URI_TIMELINE_HIDDEN = Uri
				.parse(CONTENT_AUTHORITY + VIEW_NAME + "/hidden");

		/**
		 * Despite the view path, SlyProvider answers this URI from notification_list rather than
		 * from the view.
		 */
		public static final Uri CONTENT_URI_NOTIFICATIONS = Uri
				.parse(CONTENT_AUTHORITY + VIEW_NAME + "/notifications");

		/**
		 * Callers append the feed id as one more segment. The provider reads it with
		 * getLastPathSegment and returns at most one row.
		 */
		public static final Uri CONTENT_URI_SINGLE = Uri.parse(CONTENT_AUTHORITY
				+ VIEW_NAME + "/single");

	}

	/**
	 * Channel list table. Its _id is a TEXT primary key, and ADDPOSTCOUNT maps to the column named
	 * count.
	 */
	public static final class ChannelListItems implements BaseColumns {

		public static final String TABLE_NAME = "channel_list";
		public static final String SUBJECT = "subject";
		public static final String PIC_URL = "pic_url";
		public static final String COLOR = "color";
		public static final String ADDPOSTCOUNT = "count";
	}

	/**
	 * Chat list table keyed by a TEXT _id. UPDATE_TIME is the INT column named time, and
	 * LAST_MESSAGE is stored as a BLOB.
	 */
	public static final class ChatListItems implements BaseColumns {
		public static final String TABLE_NAME = "chat_list";
		public static final String LAST_MESSAGE = "last_message";
		public static final String SENDER_NAME = "sender_name";
		public static final String SENDER_AID = "sender_aid";
		public static final String BACKGROUNG_COLOR = "background_color";
		public static final String AVATAR_URL = "avatar_url";
		public static final String TYPE = "type";
		public static final String NEW_MESSAGE_COUNT = "new_message_count";
		public static final String UPDATE_TIME = "time";
		public static final String GROUP_SECRET_ID = "group_secret_id";
		public static final String GROUP_SECRET_URL = "group_secret_url";
		public static final String GROUP_SECRET_MESSAGE = "group_secret_message";
		public static final String OWNER_AVATARURL = "owner_avatarurl";
		public static final String OWNER_NAME = "owner_name";
		public static final String IS_CONCERNED = "is_concerned";
		public static final String IS_SHOWTEXT = "is_show_text";
		public static final String TOP_ID = "top_id";
		public static final String IS_READ = "is_read";
	}

	/**
	 * Message table keyed by a TEXT _id. Rows belong to a conversation through WHISPER_ID, and
	 * IS_OWNER is stored as an INT flag.
	 */
	public static final class MessageItems implements BaseColumns {
		public static final String TABLE_NAME = "message_list";
		public static final String SENT_TIME = "time";
		public static final String CONTENT = "content";
		public static final String OWNER_AVATARURL = "owner_avatarurl";
		public static final String OWNER_NAME = "owner_name";
		public static final String TYPE = "type";

		public static final String IS_OWNER = "owner";
		public static final String WHISPER_ID = "whisper_id";
	}
	
	/**
	 * Group details keyed by a TEXT _id and linked to a conversation by WHISPER_ID. IS_JOIN_GROUP
	 * is an INT flag.
	 */
	public static final class GroupInfo implements BaseColumns{
		public static final String TABLE_NAME = "group_info";
		public static final String WHISPER_ID = "whisper_id";
		public static final String NAME = "group_name";
		public static final String DESCRIPTION = "group_description";
		public static final String BACKGROUNDURLS = "group_backgroundUrls";
		public static final String IS_JOIN_GROUP = "group_is_join_group";
		public static final String MEMBER_COUNT = "group_memberCount";
	}

	/**
	 * Comment table keyed by a TEXT _id and linked to its post by SECRET_ID. The avatar colour is
	 * split into three INT channels, R, G and B.
	 */
	public static final class CommentItems implements BaseColumns {
		public static final String TABLE_NAME = "comment_list";
		public static final String CLIENT_ID = "client_id";
		public static final String SECRET_ID = "secret_id";
		public static final String AVATAR_SYMBOL_URL = "avatar_symbol_url";
		public static final String COMMENT = "comment";
		public static final String SENT_TIME = "sent_time";
		public static final String IS_OWNER = "is_owner";
		public static final String IS_AUTHOR = "is_author";
		public static final String IS_LIKED = "is_liked";
		public static final String DELIVERED_LABEL = "delivered_label";
		public static final String AVATAR_COLOR_R = "avatar_color_r";
		public static final String AVATAR_COLOR_G = "avatar_color_g";
		public static final String AVATAR_COLOR_B = "avatar_color_b";
		public static final String LIKE_COUNT = "like_count";
		public static final String AVATAR_NAME = "avatar_name";
		public static final String ALIAS_ID = "alias_id";
		public static final String FLOOR_NUMBER = "floor_number";
		public static final String REPLY_LABEL = "reply_label";
	}

	/**
	 * Notification table. These column names are camelCase, unlike the other tables. SlyProvider
	 * sorts on UPDATE_TIME, newest first.
	 */
	public static final class NotificationItems implements BaseColumns {

		public static final String TABLE_NAME = "notification_list";

		public static final String IS_READ = "isRead";
		public static final String NUM_HEARTS = "numHearts";
		public static final String UPDATE_TIME = "updateTime";
		public static final String SECRET_ID = "secret_id";
		public static final String NUM_CMT_HEARTS = "numCmtHearts";
		public static final String AVATAR_NAME = "avatarName";
		public static final String COMMENT = "comment";
		public static final String IMG_URL = "imgUrl";
		public static final String SECRET_MESSAGE = "secret_message";
		public static final String NUM_SUBSCRIBES = "numSubscribes";
		public static final String COMMENT_ID = "comment_id";
		public static final String TYPE = "type";

	}
	
	/**
	 * Table keyed by a TEXT _id with a name, a description and an INT open time.
	 */
	public static final class LunjianItems implements BaseColumns {

		public static final String TABLE_NAME = "lunjian_list";

		public static final String NAME = "name";
		public static final String DESC = "description";
		public static final String OPEN_TIME = "opentime";
		
	}

}
