/*
 * Answers read queries over the local SQLite store by mapping content URIs to a table or to the
 * joined feed view. A static UriMatcher turns each URI into an int code, and query switches on
 * that code to set the table, the fixed selection and arguments, the sort order and the row limit,
 * taking the channel or feed id from the last path segment where the pattern has one. The database
 * is fetched from SlyDatabaseHelper on every query. The returned cursor is tied to the requested
 * URI for change notifications. The insert, update, delete and getType overrides return null or 0
 * without touching the database.
 */
package com.lanmebex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanmebex.android.provider.Sly.FeedItemGroups;
import com.lanmebex.android.provider.Sly.FeedItemGroupsView;
import com.lanmebex.android.provider.Sly.FeedItems;
import com.lanmebex.android.provider.Sly.NotificationItems;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;

/**
 * 数据库
 *
 */
public class SlyProvider extends ContentProvider implements Consts.PageConst {
	private static final String TAG = "SlyProvider";
	public static final String QUERY_PARAMETER_LIMIT = "limit";

	/**
	 * Codes returned by sUriMatcher.match and handled by the switch in query. The view codes start
	 * at 10, apart from the table codes 1 and 2.
	 */
	public static final int FEED = 1;
	public static final int FEED_GROUPS = 2;

	public static final int FEED_GROUPS_VIEW_MAIN = 10;
	public static final int FEED_GROUPS_VIEW_NOTIFICATIONS = 11;
	public static final int FEED_GROUPS_VIEW_SINGLE = 12;
	public static final int FEED_GROUPS_VIEW_MAIN_CIRCLE = 13;
	public static final int FEED_GROUPS_VIEW_MAIN_BEYOND = 14;
	public static final int FEED_GROUPS_VIEW_HIDDEN = 15;

	/**
	 * Built once in the static block. It must be fully registered before the first query, which
	 * the class initializer guarantees.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Passed to SQLiteQueryBuilder as the LIMIT clause unless a case in query replaces it, so
	 * plain table and timeline queries return at most 1000 rows.
	 */
	private static final String DEFAULT_LIMIT = "1000";
	static {
		// NO_MATCH makes match return -1 for unregistered URIs, and -1 falls through every case of
		// the switch in query.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(Sly.AUTHORITY, FeedItems.TABLE_NAME, FEED);

		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroups.TABLE_NAME,
				FEED_GROUPS);

		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroupsView.VIEW_NAME
				+ "/main", FEED_GROUPS_VIEW_MAIN);

		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroupsView.VIEW_NAME
				+ "/notifications", FEED_GROUPS_VIEW_NOTIFICATIONS);

		// The * wildcard matches exactly one more path segment, which query reads back as the feed
		// id, or as the channel id in the two patterns below.
		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroupsView.VIEW_NAME
				+ "/single/*", FEED_GROUPS_VIEW_SINGLE);

		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroupsView.VIEW_NAME
				+ "/main_circle/*",
				FEED_GROUPS_VIEW_MAIN_CIRCLE);

		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroupsView.VIEW_NAME
				+ "/main_beyond/*",
				FEED_GROUPS_VIEW_MAIN_BEYOND);

		sUriMatcher.addURI(Sly.AUTHORITY, FeedItemGroupsView.VIEW_NAME
				+ "/hidden",
				FEED_GROUPS_VIEW_HIDDEN);

	}

	/**
	 * Does no work at creation; the database is opened lazily inside query.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// These defaults hold for the FEED and FEED_GROUPS codes, which keep the caller's
		// selection, arguments and sort order.
		String limit = DEFAULT_LIMIT;
		String orderBy = null;
		String groupBy = null;
		SQLiteDatabase db;
		try {
			// A failure to open the database is logged and rethrown unchecked, so callers see an
			// exception and never a null cursor.
			db = SlyDatabaseHelper.getDatabaseHelper(getContext())
					.getReadableDatabase();
		} catch (SQLiteException e) {
			Log.e(TAG, "Unable to get readable database.", e);
			throw new RuntimeException(e);
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Log.d(TAG, "QUERY: uri " + uri + " -> " + sUriMatcher.match(uri));
		// Every view case discards the caller's selection and selectionArgs and installs its own,
		// so filters passed for these URIs have no effect.
		switch (sUriMatcher.match(uri)) {
		case FEED:
			qb.setTables(FeedItems.TABLE_NAME);
			break;
		case FEED_GROUPS:
			qb.setTables(FeedItemGroups.TABLE_NAME);
			break;
		case FEED_GROUPS_VIEW_MAIN:
			qb.setTables(FeedItemGroupsView.VIEW_NAME);
			selection = SlySQL.SELECTION_FEED_ITEM_GROUP;
			selectionArgs = new String[] { String
					.valueOf(FeedItemGroups.GROUP_TYPE_MAIN) };
			orderBy = FeedItemGroupsView.SORT_ORDER_DEFAULT;
			break;
		case FEED_GROUPS_VIEW_MAIN_BEYOND:
			qb.setTables(FeedItemGroupsView.VIEW_NAME);
			// Adds a channel filter whose value is the last URI segment. For example,
			// .../main_beyond/7 gives the arguments {"5", "7"}, which select group_type 5 and
			// channel_id 7.
			selection = SlySQL.SELECTION_FEED_ITEM_GROUP + " AND "
					+ FeedItemGroupsView.CHANNEL_ID + "=?";
			selectionArgs = new String[] {
					String.valueOf(FeedItemGroups.GROUP_TYPE_BEYOND),
					uri.getLastPathSegment() };
			orderBy = FeedItemGroupsView.SORT_ORDER_DEFAULT;
			break;
		case FEED_GROUPS_VIEW_MAIN_CIRCLE:
			qb.setTables(FeedItemGroupsView.VIEW_NAME);
			selection = SlySQL.SELECTION_FEED_ITEM_GROUP + " AND "
					+ FeedItemGroupsView.CHANNEL_ID + "=?";
			selectionArgs = new String[] {
					String.valueOf(FeedItemGroups.GROUP_TYPE_CIRCLE),
					uri.getLastPathSegment() };
			orderBy = FeedItemGroupsView.SORT_ORDER_DEFAULT;
			break;
		case FEED_GROUPS_VIEW_HIDDEN:
			qb.setTables(FeedItemGroupsView.VIEW_NAME);
			selection = SlySQL.SELECTION_FEED_ITEM_GROUP;
			selectionArgs = new String[] { String
					.valueOf(FeedItemGroups.GROUP_TYPE_HIDDEN) };
			orderBy = FeedItemGroupsView.SORT_ORDER_DEFAULT;
			break;
		case FEED_GROUPS_VIEW_SINGLE:
			qb.setTables(FeedItemGroupsView.VIEW_NAME);
			// Filters on feed_id, which the view takes from the feed_items side of the join. The
			// limit of 1 keeps only the first matching row.
			selection = SlySQL.SELECTION_FEED_ITEM_GROUP + " AND "
					+ FeedItemGroupsView.FEED_ID + "=?";
			selectionArgs = new String[] {
					String.valueOf(FeedItemGroups.GROUP_TYPE_CIRCLE),
					uri.getLastPathSegment() };
			limit = String.valueOf(1);
			break;
		case FEED_GROUPS_VIEW_NOTIFICATIONS:
			// Queries the notification table directly, not the view, and clears any caller filter.
			qb.setTables(NotificationItems.TABLE_NAME);
			selection = null;
			selectionArgs = null;
			orderBy = (NotificationItems.UPDATE_TIME + " DESC");
			Context context = getContext();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The page count is read from default SharedPreferences, so another component that
			// raises it widens the window. Page 1, the default, returns 20 rows, and page 3
			// returns 60, always from the newest.
			int page = settings.getInt("mine_msg_page_num", 1);
			limit = String.valueOf(20 * page);
			break;

		}

		// a caller-supplied sort order overrides the default one
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		try {
			// groupBy is always null, and having is passed as null. Any failure while building or
			// running the query is rethrown as a RuntimeException.
			Cursor c = qb.query(db, projection, selection, selectionArgs,
					groupBy, null, orderBy, limit);
			// Registers the cursor for change notifications on the URI it was queried with, so a
			// notifyChange on that same URI lets observers requery.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
