/*
 * Keeps one SQLite database that caches feed posts and promos, notifications, channels, chats,
 * messages, comments, group info, expression packs and lunjian entries, and reads and writes them
 * for the rest of the app. Feed content is split in two: feed_items holds one serialized object
 * per feed_id, feed_item_groups places that id in one or more groups with an order and an optional
 * serialized tag, and feed_item_groups_view joins the two back together. Almost all public methods
 * are synchronized on the one shared helper. After writing, many of them call
 * ContentResolver.notifyChange on Sly.FeedItemGroupsView URIs or pass the changed objects to the
 * registered CacheObserver. Multi-step merges run in a transaction that is ended through
 * safeEndTransaction, and raising DATABASE_VERSION wipes the schema and other local state instead
 * of migrating it.
 */
package com.lanmebex.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.Channel;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.model.ExpressionKind;
import com.lanmebex.android.model.Group;
import com.lanmebex.android.model.Lunjian;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SlyDatabaseHelper extends SQLiteOpenHelper implements Consts.DataCache {
    private static final String TAG = "SlyDatabaseHelper";
    private static final String DATABASE_NAME = "sly-db";
    /**
     * First group_order value handed out when a fresh, non-older page of posts is merged.
     * savePendingSecret places a pending post at the group's smallest order minus one, so a fresh
     * page starting at 100 leaves 99, 98 and lower for pending posts above it.
     */
    private static final int START_ORDER = 100;

    /**
     * Any increase makes SQLiteOpenHelper call onUpgrade, which drops every table and also clears
     * the image caches, the stored user and the default shared preferences, so bumping this value
     * wipes all local state rather than migrating it.
     */
    private static final int DATABASE_VERSION = 17;

    /**
     * Process-wide instance created lazily by getDatabaseHelper. All callers share it, so every
     * synchronized instance method locks on this one object.
     */
    private static SlyDatabaseHelper sDb;

    /**
     * Used to post change notifications on the Sly.FeedItemGroupsView URIs after feed,
     * notification and comment writes.
     */
    private final ContentResolver mContentResolver;
    /**
     * Application context kept for onUpgrade, which needs it to reach the account manager and the
     * default shared preferences.
     */
    private Context mContext;

    /**
     * The single listener for chat and message cache changes. Callbacks run synchronously on the
     * writing thread while the helper's lock is still held, and are skipped while it is null.
     */
    private CacheObserver mCacheObserver;

    /**
     * 设置监听
     */
    public void setCacheObserver(CacheObserver observer) {
        // Replaces any earlier observer; only one can be registered at a time.
        mCacheObserver = observer;
    }

    /**
     * After this, writes still go to the database but no observer callbacks are made.
     */
    public void unsetCacheObserver() {
        mCacheObserver = null;
    }

    /**
     * Lazily builds the shared helper. Because the static method is synchronized, the null check
     * and the creation happen atomically, so concurrent first callers still end up with one
     * instance.
     */
    public static synchronized SlyDatabaseHelper getDatabaseHelper(Context c) {
        if (sDb == null) {
            // The application context is stored, so the long-lived singleton does not keep the
            // caller's activity or service context alive.
            sDb = new SlyDatabaseHelper(c.getApplicationContext());
        }
        return sDb;
    }

    private SlyDatabaseHelper(Context c) {
        // Passes a null cursor factory. The database file is only opened or created on the first
        // getWritableDatabase or getReadableDatabase call, which then runs onCreate or onUpgrade
        // as needed.
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = c;
        mContentResolver = c.getContentResolver();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates every table regardless of oldVersion, so no cached row survives an
        // upgrade.
        dropTables(db);
        createTables(db);

        // After the schema reset, the in-memory and on-disk image caches, the stored user and all
        // default shared preferences are cleared too, so no local state outlives the reset.
        CDownloader.getInstance().clearMemoryCache();
        CDownloader.getInstance().clearDiscCache();
        SlyAccountManager.get(mContext).clearUser();
        // commit() writes the cleared preferences synchronously, before onUpgrade returns.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
    }

    private void createTables(SQLiteDatabase db) {
        // feed_items holds a row per feed_id with the whole post or promo serialized into data.
        // type is 1 for posts written by the merge methods, promo.getIntegerType() for promos, and
        // the caller's value for pending posts.
        db.execSQL("CREATE TABLE feed_items (_id INTEGER PRIMARY KEY,feed_id TEXT,channel_id TEXT,data BLOB,type INT,created_at INT);");

        // Each row places a feed_id into a group. group_type selects the list, group_order gives
        // the position and tag holds an optional serialized object, such as the ClientNotification
        // for group type 2. feed_id is not unique here, so one post can sit in several groups.
        db.execSQL("CREATE TABLE feed_item_groups (_id INTEGER PRIMARY KEY,feed_id TEXT,group_type INT,group_order INT,tag BLOB);");

        // The view left-joins each group row to its item, so it yields one row per group
        // membership. A post in two groups appears twice, which matters to every method that
        // checks getCount() == 1 on the view.
        db.execSQL("CREATE VIEW feed_item_groups_view AS SELECT feed_item_groups._id AS _id,feed_item_groups.group_type AS group_type,feed_item_groups.group_order AS group_order,feed_item_groups.tag AS tag,feed_items.feed_id AS feed_id,feed_items.channel_id AS channel_id,feed_items.data AS data,feed_items.type AS type,feed_items.created_at AS created_at FROM feed_item_groups LEFT JOIN feed_items ON feed_item_groups.feed_id=feed_items.feed_id;");

        // _id is the channel id. count holds the absolute post count last written, which
        // insertOrUpdateChannelList uses to work out a delta.
        db.execSQL("CREATE TABLE channel_list (_id TEXT PRIMARY KEY,subject TEXT,pic_url TEXT,color TEXT,count INT);");

        // One row per whisper, keyed by whisper id. last_message is a serialized Message, time is
        // compared with the incoming updateTime to skip unchanged rows, and top_id orders pinned
        // chats; cancelTopWhisperById resets it to 0.
        db.execSQL("CREATE TABLE chat_list (_id TEXT PRIMARY KEY,last_message BLOB,sender_name TEXT,sender_aid TEXT,background_color TEXT,avatar_url TEXT,type TEXT,new_message_count INT,time INT,group_secret_id TEXT,group_secret_url TEXT,group_secret_message TEXT,owner_avatarurl TEXT,owner_name TEXT,is_concerned INT,is_show_text  INT,top_id INT);");

        // Messages are keyed by message id and linked to their chat by whisper_id; the queries
        // order them by time.
        db.execSQL("CREATE TABLE message_list (_id TEXT PRIMARY KEY,whisper_id TEXT,type INT,content TEXT,owner INT,owner_avatarurl TEXT,owner_name TEXT,time INT);");

        // Flat notification store used by the insert, query and delete notification methods. It is
        // separate from the group type 2 rows that mergeNotifications writes into
        // feed_item_groups.
        db.execSQL("CREATE TABLE notification_list(_id TEXT PRIMARY KEY,numHearts INT,updateTime INT,isRead INT,secret_id TEXT,numCmtHearts INT,avatarName TEXT,comment TEXT,imgUrl TEXT,secret_message TEXT,numSubscribes INT,comment_id TEXT,type TEXT);");

        // Comments are keyed by comment id and linked to their post by secret_id; like state lives
        // in is_liked and like_count.
        db.execSQL("CREATE TABLE comment_list (_id TEXT PRIMARY KEY,secret_id TEXT,client_id TEXT,avatar_symbol_url TEXT,comment TEXT,sent_time INT,is_owner INT,is_author INT,is_liked INT,delivered_label TEXT,avatar_color_r INT,avatar_color_g INT,avatar_color_b INT,like_count INT,avatar_name TEXT,alias_id TEXT,floor_number INT,reply_label TEXT);");

        // group_backgroundUrls stores the URL list as one string, with each URL followed by a
        // comma.
        db.execSQL("CREATE TABLE group_info (_id TEXT PRIMARY KEY,group_name TEXT,group_description TEXT,group_backgroundUrls TEXT,group_is_join_group INT,whisper_id TEXT,group_memberCount INT);");

        // _id is an auto-assigned integer and name is not unique, so inserting the same expression
        // twice creates two rows.
        db.execSQL("CREATE TABLE expression_table(_id INTEGER PRIMARY KEY,name TEXT,root_path TEXT,index_data BLOB,icon_path TEXT);");

        db.execSQL("CREATE TABLE lunjian_list (_id TEXT PRIMARY KEY,name TEXT,description TEXT,opentime INT);");
    }

    private void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets a partial or older schema be dropped without error.
        db.execSQL("DROP TABLE IF EXISTS feed_item_groups;");
        db.execSQL("DROP TABLE IF EXISTS feed_items;");
        db.execSQL("DROP TABLE IF EXISTS channel_list;");
        db.execSQL("DROP TABLE IF EXISTS chat_list;");
        db.execSQL("DROP VIEW IF EXISTS feed_item_groups_view;");
        db.execSQL("DROP TABLE IF EXISTS notification_list;");
        db.execSQL("DROP TABLE IF EXISTS message_list;");
        db.execSQL("DROP TABLE IF EXISTS comment_list;");
        db.execSQL("DROP TABLE IF EXISTS group_info;");
        db.execSQL("DROP TABLE IF EXISTS expression_table;");
        db.execSQL("DROP TABLE IF EXISTS lunjian_list;");
        Log.v(TAG, "Tables dropped.");
    }

    private void deleteFromTables(SQLiteDatabase db) {
        // Empties every table but keeps the schema. The view needs no step because it holds no
        // rows of its own.
        db.execSQL("DELETE FROM feed_item_groups;");
        db.execSQL("DELETE FROM feed_items;");
        db.execSQL("DELETE FROM channel_list;");
        db.execSQL("DELETE FROM chat_list;");
        db.execSQL("DELETE FROM notification_list;");
        db.execSQL("DELETE FROM message_list;");
        db.execSQL("DELETE FROM comment_list;");
        db.execSQL("DELETE FROM group_info;");
        db.execSQL("DELETE FROM expression_table;");
        db.execSQL("DELETE FROM lunjian_list;");
    }

    // Notifications
    public synchronized MergeResult insertNotification(ClientNotification notif) {
        // A null notification writes nothing and reports zero counts. For any other input the
        // result is fixed at one insertion; db.insert's return value is not consulted, so an
        // insert rejected by an existing _id still reports one.
        if (notif == null) {
            return new MergeResult(0, 0, 0);
        }
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id", notif.notifyId);
        cv.put("numHearts", notif.numHearts);
        // The cast to int keeps only the low 32 bits of updateTime.
        cv.put("updateTime", (int) notif.updateTime);
        cv.put("isRead", notif.isRead);
        cv.put("secret_id", notif.secret.id);
        cv.put("numCmtHearts", notif.numCmtHearts);

        // Only comment notifications carry avatarName and comment, both taken from the first
        // comment of the attached secret, so for this type that list has to hold at least one
        // entry.
        if (notif.type.equals("Comment")) {
            cv.put("avatarName", (notif.secret.comments.get(0)).avatarName);
            cv.put("comment", (notif.secret.comments.get(0)).comment);
        }

        cv.put("imgUrl", notif.secret.cdnImageUrl);
        cv.put("secret_message", notif.secret.message);
        cv.put("type", notif.type);

        db.insert("notification_list", null, cv);

        return new MergeResult(1, 0, 0);
    }

    /**
     * Inserts each notification in turn. The returned count is the list size, including any null
     * entries, which insertNotification skips.
     */
    public synchronized MergeResult insertNotificateions(ArrayList<ClientNotification> notifs) {
        if (notifs == null) {
            return new MergeResult(0, 0, 0);
        }

        for (ClientNotification notif : notifs) {
            insertNotification(notif);
        }

        return new MergeResult(notifs.size(), 0, 0);
    }

    /**
     * Inserts new notifications and rewrites existing ones only when updateTime or the read flag
     * changed. The change notification is sent in every case. One ContentValues is reused and
     * refilled by getCursorVaules for each write.
     */
    public synchronized void insertOrUpdateNotifications(ArrayList<ClientNotification> notifs) {
        if (notifs == null) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        for (ClientNotification notif : notifs) {
            // One lookup per notification fetches only updateTime and isRead, the two fields that
            // decide whether a rewrite is needed.
            Cursor c = db.query("notification_list",
                    new String[]{"updateTime", "isRead"},
                    "_id = ?",
                    new String[]{notif.notifyId}, null, null, null);
            if (c != null) {
                if (c.moveToFirst() && c.getCount() > 0) {
                    long updateTime = c.getInt(c.getColumnIndex("updateTime"));
                    // Column 1 is isRead in the projection above. The row is rewritten if either
                    // value differs; for example, a stored row with updateTime 500 and isRead 0 is
                    // updated when the incoming notification also has time 500 but is read.
                    if (updateTime != notif.updateTime || (c.getInt(1) != 0) != notif.isRead) {
                        ClientNotification.getCursorVaules(notif, values);
                        db.update("notification_list", values, "_id = ?", new String[]{notif.notifyId});
                    }
                } else {
                    ClientNotification.getCursorVaules(notif, values);
                    db.insert("notification_list", null, values);
                }
                c.close();
            }
        }
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
    }

    /**
     * 获取未读通知数量
     */
    public synchronized int getUnreadNotificationsCount() {
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds and an empty table
        // gives 0.
        SQLiteDatabase db = getWritableDatabase();
        int sum = 0;
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM notification_list WHERE isRead=0", null);
        if (c != null) {
            c.moveToFirst();
            sum = c.getInt(0);
        }
        return sum;
    }

    public synchronized ArrayList<ClientNotification> queryAllNotifications() {
        ArrayList<ClientNotification> notifs = new ArrayList<ClientNotification>();
        SQLiteDatabase db = getWritableDatabase();
        ClientNotification notif;
        // Column indexes 1 to 7 and 10 follow the column order of
        // SlySQL.NotificationsQuery.PROJECTION, so reordering that projection means changing these
        // reads. Only secretId is restored, not the full secret.
        Cursor c = db.query("notification_list", SlySQL.NotificationsQuery.PROJECTION,
                null, null, null, null, null);
        if (c != null) {
            // A fresh cursor sits before the first row, so moveToNext alone visits every row and
            // an empty table leaves the list empty.
            while (c.moveToNext()) {
                notif = new ClientNotification();
                notif.numHearts = c.getInt(1);
                notif.updateTime = c.getInt(2);
                notif.isRead = c.getInt(3) != 0;
                notif.secretId = c.getString(4);
                notif.numCmtHearts = c.getInt(5);
                notif.avatarName = c.getString(6);
                notif.comment = c.getString(7);
                notif.type = c.getString(10);
                notifs.add(notif);
            }
        }

        // A change notification is sent on this read path as well.
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
        return notifs;
    }

    public synchronized void deleteSingleNotif(String notifId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("notification_list", "_id = ?",
                new String[]{notifId});
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
    }


    public synchronized void deleteAllNotifications() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("notification_list", null, null);
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
    }

    /**
     * Replaces the notification group (group_type 2) in feed_item_groups with the given list,
     * inside one transaction. All old type 2 rows are deleted first. Each secret is then added to
     * feed_items if it is missing, and each notification gets a group row whose tag is the
     * serialized notification. The updated count in the result stays 0.
     */
    public synchronized MergeResult mergeNotifications(ArrayList<ClientNotification> notifs) {
        if (notifs == null) {
            return new MergeResult(0, 0, 0);
        }
        int inserted = 0, updated = 0, deleted = 0;

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // Because the whole group is cleared first, the later lookup for an existing group row
            // only finds rows added earlier in this same call, that is, repeated secret ids in the
            // list.
            deleted = db.delete("feed_item_groups",
                    "group_type=?",
                    new String[]{String.valueOf(2)});

            String[] outProjectionPk = new String[]{"feed_id"};
            String[] outGroupProjectionPk = new String[]{"_id"};
            String pkPredicate = "feed_id=?";
            String groupPkPredicate = "feed_id=? AND group_type=?";

            Cursor c = null;
            ContentValues cv = new ContentValues();

            // itemOrder starts at 1 and grows only on an insert. For notifications X, Y, X: X gets
            // order 1 and Y order 2, and the second X updates X's row with order 3 and its own
            // tag.
            int itemOrder = 1;
            for (ClientNotification notif : notifs) {
                c = db.query("feed_items", outProjectionPk,
                        pkPredicate, new String[]{notif.secret.id}, null, null, null);

                if (c != null) {
                    // A secret already in feed_items is left as it is. A missing one is stored
                    // with type 1 and the current time, so the joined view has data for its group
                    // row.
                    if (!c.moveToFirst() || c.getCount() <= 0) {
                        cv.clear();
                        cv.put("feed_id", notif.secret.id);
                        cv.put("type", 1);
                        cv.put("data", Util.toByteArray(notif.secret));
                        cv.put("created_at", System.currentTimeMillis());
                        db.insert("feed_items", null, cv);
                    }
                    c.close();
                }

                cv.clear();
                cv.put("feed_id", notif.secret.id);
                cv.put("group_order", itemOrder);
                cv.put("group_type", 2);
                cv.put("tag", Util.toByteArray(notif));

                c = db.query("feed_item_groups", outGroupProjectionPk,
                        groupPkPredicate, new String[]{notif.secret.id,
                                String.valueOf(2)}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        db.update("feed_item_groups", cv,
                                "_id=?", new String[]{c.getString(0)});
                    } else {
                        db.insert("feed_item_groups", null, cv);
                        ++inserted;
                        ++itemOrder;
                    }
                    c.close();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            safeEndTransaction(db);
        }
        // Only insertions trigger the change notification; a call that only removed old rows does
        // not notify.
        if (inserted > 0) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
        }
        Log.v("s", "Merge result for notifications: " + inserted + " inserted and "
                + deleted + " deleted and updated " + updated);
        return new MergeResult(inserted, updated, deleted);
    }

    /**
     * Adds a post that is not cached yet, marked as not hydrated, and links it to the given group.
     * If feed_items already holds the id, the method returns zero counts without touching
     * feed_item_groups, so an existing post is not added to a new group this way.
     */
    public synchronized MergeResult mergeSkeletonPost(int group, SecretPost post) {
        SQLiteDatabase db = getWritableDatabase();

        // do feed_items first
        String[] outPkProjection = new String[]{"feed_id"};
        String pkPredicate = "feed_id=?";
        Cursor c = db.query("feed_items", outPkProjection, pkPredicate,
                new String[]{post.id}, null, null, null);
        boolean pkExists = false;
        if (c != null) {
            if (c.moveToFirst()) {
                pkExists = true;
            }
            c.close();
        }
        if (pkExists) {
            return new MergeResult(0, 0, 0);
        }

        ContentValues cv = new ContentValues();
        // hydrated is cleared on the caller's object before it is serialized. savePost and
        // fillPostContentValues set it back to true when a full copy is written.
        post.hydrated = false;
        cv.put("feed_id", post.id);
        cv.put("data", Util.toByteArray(post));
        // Only feed_id and data are written, so type, channel_id and created_at stay null for a
        // skeleton row.
        int inserted = db.insert("feed_items", null, cv) > 0 ? 1 : 0;

        int updated = 0;

        // do feed_item_groups second
        String groupPredicate = "feed_id=? AND group_type=?";

        c = db.query("feed_item_groups", new String[]{"feed_id"},
                groupPredicate, new String[]{post.id, String.valueOf(group)}, null, null, null);

        ContentValues groupCV = new ContentValues();
        groupCV.put("feed_id", post.id);
        groupCV.put("group_type", group);

        if (c != null) {
            if (c.moveToFirst()) {
                // The group row carries no group_order. Rewriting an existing row with the same
                // feed_id and group_type counts as one update.
                updated = db.update("feed_item_groups", groupCV, groupPredicate,
                        new String[]{post.id, String.valueOf(group)}) > 0 ? 1 : 0;
            } else {
                db.insert("feed_item_groups", null, groupCV);
            }
            c.close();
        }
        return new MergeResult(inserted, updated, 0);
    }

    /**
     * Same as the five-argument form with silent false, so on a fresh page the group members
     * missing from the page are deleted.
     */
    public synchronized MergeResult mergePostGroups(int group, List<SecretPost> posts,
                                                    List<Promo> promos, boolean olderPosts) {
        return mergePostGroups(group, posts, promos, olderPosts, false);
    }

    /**
     * Merges one page of posts and promos into a group. Each item gets a group_order. Posts
     * already in the group are updated and new ones inserted, and on a fresh, non-silent page
     * every existing member not in the page is removed. With olderPosts the page is appended after
     * the group's current largest order, and existing rows are neither updated nor removed. The
     * three timeline URIs are notified when anything changed or any promo was given.
     */
    public synchronized MergeResult mergePostGroups(int group, List<SecretPost> posts,
                                                    List<Promo> promos, boolean olderPosts, boolean silent) {
        boolean promosPresent = false;
        if (promos != null && !promos.isEmpty()) {
            promosPresent = true;
        }
        // Zero counts are returned only when the promo list and the post list are both null or
        // empty.
        if (!promosPresent &&
                (posts == null || posts.isEmpty())) {
            return new MergeResult(0, 0, 0);
        }
        long startMs = System.currentTimeMillis();

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return new MergeResult(-1, -1, -1);
        }

        // Working sets: incomingPosts starts with every page post and loses the ones already in
        // the group, which move to updatePosts. deletePosts gathers group members absent from the
        // page, and postPositionsMap and promoMap hold the order each item will get. With
        // duplicate post ids, the later entry wins in both maps.
        HashMap<String, SecretPost> incomingPosts = new HashMap<String, SecretPost>(posts.size());
        HashMap<String, SecretPost> updatePosts = new HashMap<String, SecretPost>(posts.size());
        HashSet<String> deletePosts = new HashSet<String>();
        HashMap<String, Integer> postPositionsMap = new HashMap<String, Integer>(posts.size());
        TreeMap<Integer, Promo> promoMap = new TreeMap<Integer, Promo>();

        for (SecretPost sp : posts) {
            incomingPosts.put(sp.id, sp);
        }

        // order is the first position to hand out: START_ORDER for a fresh page, or one above the
        // group's current largest group_order when appending older posts. A group ending at 129
        // makes the next older page start at 130.
        int order = START_ORDER;
        if (!olderPosts) {
            order = START_ORDER;
        } else {
            String[] columns = new String[]{"max(group_order)"};
            String predicate = "group_type=?";
            Cursor c = db.query("feed_item_groups_view", columns, predicate,
                    new String[]{String.valueOf(group)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst() && c.getCount() == 1) {
                    order = c.getInt(0) + 1;
                }
                c.close();
            }
        }

        if (promos != null) {
            for (Promo promo : promos) {
                // promo.position is relative to the page start, so a promo at position 2 on a
                // fresh page is keyed 102. Two promos with the same position collide, and the
                // later one replaces the earlier in promoMap.
                int promoPosition = promo.position + order;
                promoMap.put(promoPosition, promo);
            }
        }

        // Positions are handed out upward from order. A position claimed by a promo goes to that
        // promo and the post iterator is not advanced; any other position goes to the next post.
        // With posts A, B, C and a promo keyed 102: A=100, B=101, promo=102, C=103, and order ends
        // at 104. Every post ends up in postPositionsMap.
        Iterator<SecretPost> newPostsIter = posts.iterator();
        while (newPostsIter.hasNext()) {
            if (promosPresent && promoMap.containsKey(order)) {
                Promo p = promoMap.get(order);
                p.translatedStreamOrder = order;
            } else {
                SecretPost sp = newPostsIter.next();
                postPositionsMap.put(sp.id, order);
            }
            ++order;
        }

        // If there were more promos than posts, just insert the rest of the promos
        for (Map.Entry<Integer, Promo> insertOnlyPromo : promoMap.tailMap(order, true).entrySet()) {
            Promo p = insertOnlyPromo.getValue();
            p.translatedStreamOrder = order;
            ++order;
        }


        String[] projection = new String[]{"feed_id"};
        String groupPkPredicate = "group_type=?";
        String[] predicateArgs = new String[]{String.valueOf(group)};

        // Sorts the group's current members. A member also in the page moves from incomingPosts to
        // updatePosts. Any other member is queued for deletion, but only on a fresh, non-silent
        // page. Promo ids already in the group are not among the page's posts, so a fresh page
        // queues them too, and the promo loop below writes them back.
        Cursor c = db.query("feed_item_groups_view", projection, groupPkPredicate,
                predicateArgs, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                String postId = c.getString(0);
                if (incomingPosts.containsKey(postId)) {
                    SecretPost updateThisPost = incomingPosts.get(postId);
                    incomingPosts.remove(postId);
                    updatePosts.put(postId, updateThisPost);
                } else {
                    if (!olderPosts && !silent) {
                        deletePosts.add(postId);
                    }
                }
            } while (c.moveToNext());
            c.close();
        }

        Log.v(TAG, "Got " + incomingPosts.size() + " are new posts groups for type " + group);
        Log.v(TAG, "Got " + updatePosts.size() + " are updated posts groups" + group);
        Log.v(TAG, "Got " + deletePosts.size() + " are to be deleted posts groups" + group);
        if (promosPresent) {
            Log.v(TAG, "Got " + promos.size() + " promos");
        }

        int inserted = 0, updated = 0, deleted = 0;
        try {
            db.beginTransaction();
            String pkPredicate = "feed_id=?";
            String groupTypePredicate = "feed_id=? AND group_type=?";

            String[] outProjectionPk = new String[]{"feed_id"};
            String[] outGroupProjectionPk = new String[]{"feed_id"};

            ContentValues cv = new ContentValues();

            // New posts: the item is upserted because it may already be cached for another group.
            // A new group row is then inserted at the computed position, and only successful group
            // inserts are counted.
            for (SecretPost sp : incomingPosts.values()) {
                c = db.query("feed_items", outProjectionPk, pkPredicate, new String[]{sp.id}, null, null, null);
                if (c != null) {
                    cv.clear();
                    fillPostContentValues(sp, cv);
                    if (c.moveToFirst() && c.getCount() > 0) {
                        db.update("feed_items", cv, pkPredicate, new String[]{c.getString(0)});
                    } else {
                        db.insert("feed_items", null, cv);
                    }
                    c.close();
                }

                cv.clear();
                fillPostGroupContentValues(sp.id, postPositionsMap.get(sp.id), group, null, cv);
                if (db.insert("feed_item_groups", null, cv) > 0) {
                    ++inserted;
                }
            }

            // Existing members are refreshed only on a fresh page. Their group_order moves to the
            // new position, so the group is reordered to match the page.
            if (!olderPosts) {
                for (SecretPost sp : updatePosts.values()) {
                    cv.clear();
                    fillPostContentValues(sp, cv);
                    db.update("feed_items", cv, pkPredicate, new String[]{sp.id});

                    cv.clear();
                    fillPostGroupContentValues(sp.id, postPositionsMap.get(sp.id), group, null, cv);
                    if (db.update("feed_item_groups", cv, groupTypePredicate,
                            new String[]{sp.id, String.valueOf(group)}) > 0) {
                        ++updated;
                    }
                }

            }

            // Removing a post from this group deletes its feed_items row only when no other group
            // row still references it, so a post shared with another group stays cached.
            for (String id : deletePosts) {

                boolean result = db.delete("feed_item_groups", groupTypePredicate,
                        new String[]{id, String.valueOf(group)}) > 0;
                c = db.query("feed_item_groups", outGroupProjectionPk, pkPredicate,
                        new String[]{id}, null, null, null);
                if (c != null && c.getCount() <= 0) {
                    db.delete("feed_items", pkPredicate, new String[]{id});
                    Log.i(TAG, "Deleted post " + id);
                    c.close();
                }

                if (result) {
                    deleted++;
                }
            }

            // Each promo is upserted into feed_items with channel_id "0" and its promo type, and
            // its group row is then inserted or moved to translatedStreamOrder.
            if (promosPresent) {
                for (Promo promo : promos) {
                    int promoPosition = promo.translatedStreamOrder;

                    boolean exists = false;

                    cv.clear();
                    cv.put("feed_id", promo.id);
                    cv.put("channel_id", "0");
                    cv.put("data", Util.toByteArray(promo));
                    cv.put("type", promo.getIntegerType());
                    cv.put("created_at", System.currentTimeMillis());

                    c = db.query("feed_items", outProjectionPk, pkPredicate, new String[]{promo.id}, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            exists = true;
                        }
                        c.close();
                    }
                    if (!exists) {
                        db.insert("feed_items", null, cv);
                    } else {
                        String[] selectionArgs = new String[1];
                        selectionArgs[0] = promo.id;
                        db.update("feed_items", cv, "feed_id =? ", selectionArgs);
                    }

                    boolean groupEntryExists = false;
                    c = db.query("feed_item_groups", outGroupProjectionPk,
                            groupTypePredicate,
                            new String[]{promo.id, String.valueOf(group)}, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            groupEntryExists = true;
                        }
                        c.close();
                    }
                    cv.clear();
                    cv.put("feed_id", promo.id);
                    cv.put("group_type", group);
                    cv.put("group_order", promoPosition);
                    if (!groupEntryExists) {
                        db.insert("feed_item_groups", null, cv);
                    } else {
                        db.update("feed_item_groups", cv, groupTypePredicate,
                                new String[]{promo.id, String.valueOf(group)});
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            safeEndTransaction(db);
        }
        // promosPresent alone forces the notification, because promo writes are not counted in
        // inserted, updated or deleted.
        if (inserted > 0 || updated > 0 || deleted > 0 || promosPresent) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        }

        Log.v("s", "counts: " + inserted + "  " + updated + " " + deleted + " in "
                + (System.currentTimeMillis() - startMs)
                + " ms for group " + group);
        return new MergeResult(inserted, updated, deleted);
    }

    /**
     * Marks every notification stored as a tag in group 2 as read. Each tag is deserialized, its
     * flag is flipped and it is written back, all in one transaction. The updated count is the
     * number of rows changed, and the notification URI is told even when nothing was found.
     */
    public synchronized MergeResult markAllNotificationsRead() {
        SQLiteDatabase db = getWritableDatabase();
        String[] projectionPk = new String[]{"feed_id", "tag"};
        String predicatePk = "group_type=?";
        String[] predicateArgs = new String[]{String.valueOf(2)};

        int updatedNotifications = 0;

        Cursor c = db.query("feed_item_groups_view", projectionPk, predicatePk, predicateArgs,
                null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                try {

                    db.beginTransaction();
                    ContentValues cv = new ContentValues();
                    // each notification keeps its own tag, only the read flag changes
                    do {
                        // Column 1 is tag. Group 2 rows are expected to hold a serialized
                        // ClientNotification there, as mergeNotifications writes them.
                        ClientNotification notif = (ClientNotification) Util.fromByteArray(c.getBlob(1));
                        notif.isRead = true;
                        cv.clear();
                        cv.put("tag", Util.toByteArray(notif));
                        updatedNotifications += db.update("feed_item_groups", cv, "feed_id=? AND group_type=?",
                                new String[]{c.getString(0), String.valueOf(2)});
                    } while (c.moveToNext());
                    db.setTransactionSuccessful();
                } finally {
                    safeEndTransaction(db);
                }
            }
            c.close();
        }
        Log.v("s", "Marked " + updatedNotifications + " notifications as read");
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
        return new MergeResult(0, updatedNotifications, 0);
    }

    /**
     * Marks each listed post read in one transaction: its data blob is loaded from the view,
     * markRead is called and the blob is stored back into feed_items. Posts already read are
     * skipped and not counted, and so is a post with zero or several view rows, since each group
     * membership is a separate row. postIds must not be null, and no change notification is sent.
     */
    public synchronized MergeResult markPostsRead(String[] postIds) {
        SQLiteDatabase db = getWritableDatabase();
        String[] projectionPk = new String[]{"data"};
        String predicatePk = "feed_id=?";

        int updatedNotifications = 0;

        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            for (String id : postIds) {
                Cursor c = db.query("feed_item_groups_view", projectionPk, predicatePk,
                        new String[]{id}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() == 1) {
                        SecretPost p = (SecretPost) Util.fromByteArray(c.getBlob(0));
                        if (!p.isRead()) {
                            p.markRead();
                            cv.clear();
                            // The rewritten copy is stored with hydrated true, whatever the stored
                            // copy had.
                            p.hydrated = true;
                            cv.put("data", Util.toByteArray(p));
                            if (db.update("feed_items", cv, predicatePk, new String[]{id}) > 0) {
                                ++updatedNotifications;
                            }
                        }
                    }
                    c.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            safeEndTransaction(db);
        }

        Log.v("s", "Marked " + updatedNotifications + " posts as read");
        return new MergeResult(0, updatedNotifications, 0);
    }

    /**
     * Flips isRead in the tag of one notification's group 2 row. If several rows match, only the
     * first tag is read, but the update writes that tag to every matching row. Observers are
     * notified only when a row changed.
     */
    public synchronized MergeResult markNotificationRead(String id) {
        String predicate = "feed_id=? AND group_type=?";
        String[] predicateValues = new String[]{id, String.valueOf(2)};
        String[] projection = new String[]{"tag"};

        int updatedItems = 0;
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query("feed_item_groups_view", projection,
                predicate, predicateValues, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getCount() >= 1) {
                try {
                    db.beginTransaction();
                    ClientNotification notif = (ClientNotification) Util.fromByteArray(c.getBlob(0));
                    notif.isRead = true;
                    ContentValues cv = new ContentValues();
                    cv.put("tag", Util.toByteArray(notif));
                    int result = db.update("feed_item_groups", cv, predicate, predicateValues);
                    if (result > 0) {
                        ++updatedItems;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    safeEndTransaction(db);
                }
            }
            c.close();
        }
        if (updatedItems > 0) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
        }
        return new MergeResult(0, updatedItems, 0);
    }

    /**
     * Overwrites only the data blob of a post that is already cached, flagged as hydrated. Nothing
     * is inserted: when feed_items has no row for post.id, only a log line is written. inserted
     * and deleted always stay 0, and notify decides whether the two timeline URIs are told.
     */
    public synchronized MergeResult savePost(SecretPost post, boolean notify) {
        ContentValues cv = new ContentValues();
        // hydrated is set on the caller's object before serializing, so the caller's copy changes
        // too.
        post.hydrated = true;
        cv.put("data", Util.toByteArray(post));
        SQLiteDatabase db = getWritableDatabase();

        int inserted = 0, updated = 0, deleted = 0;
        String pkPredicate = "feed_id=?";
        Cursor c = db.query("feed_items", new String[]{"feed_id"},
                pkPredicate, new String[]{post.id}, null, null, null);
        if (c != null) {
            if (c.getCount() == 1) {
                try {
                    db.beginTransaction();
                    db.update("feed_items", cv, pkPredicate, new String[]{post.id});
                    db.setTransactionSuccessful();
                    ++updated;
                } finally {
                    safeEndTransaction(db);
                }
            } else if (c.getCount() <= 1) {
                Log.v("s", "this shouldn't happen");
            }
            c.close();
        }
        if (notify) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        }
        return new MergeResult(inserted, updated, deleted);
    }

    /**
     * Removes the post from every group and from feed_items, outside a transaction. The deleted
     * count is the number of group rows removed, and notifications go out only when at least one
     * was removed.
     */
    public synchronized MergeResult deletePost(String postId) {
        SQLiteDatabase db = getWritableDatabase();
        String groupPredicate = "feed_id=?";
        int deleted = db.delete("feed_item_groups", groupPredicate,
                new String[]{postId});
        String pkPredicate = "feed_id=?";
        db.delete("feed_items", pkPredicate, new String[]{postId});
        if (deleted > 0) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        }
        return new MergeResult(0, 0, deleted);

    }

    /**
     * Removes the post from one group and, in the same transaction, deletes its feed_items row
     * only if no other group still lists it, the same rule as the delete step of mergePostGroups.
     * No change notification is sent.
     */
    public synchronized MergeResult deleteFromPostGroup(String postId, int group) {
        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        try {
            db.beginTransaction();
            String groupTypePredicate = "feed_id=? AND group_type=?";
            result = db.delete("feed_item_groups", groupTypePredicate,
                    new String[]{postId, String.valueOf(group)}) > 0;

            boolean other = false;
            Cursor c = db.query("feed_item_groups",
                    new String[]{"feed_id"},
                    "feed_id=?",
                    new String[]{postId}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    other = true;
                }
                c.close();
            }
            if (!other) {
                db.delete("feed_items",
                        "feed_id=?",
                        new String[]{postId});
            }
            db.setTransactionSuccessful();
        } finally {
            safeEndTransaction(db);
        }
        return new MergeResult(0, 0, result ? 1 : 0);
    }


    /**
     * Copies likeCount and liked from the given comment onto the matching comment inside the
     * cached post blob, then saves the post through savePost with notifications. A readable handle
     * is enough for the lookup because savePost opens its own writable one. The synchronized lock
     * is re-entrant, so the nested call does not block, and each matching comment triggers its own
     * save.
     */
    public synchronized MergeResult saveCommentValues(SecretComment comment) {
        SQLiteDatabase db = getReadableDatabase();
        int updated = 0;
        Cursor c = db.query("feed_items", new String[]{"data"}, "feed_id=?",
                new String[]{comment.secretId}, null, null, null);
        if (c != null) {
            // Proceeds only when exactly one feed_items row exists for the secret.
            if (c.moveToFirst() && c.getCount() == 1) {
                SecretPost post = (SecretPost) Util.fromByteArray(c.getBlob(0));
                for (SecretComment sc : post.comments) {
                    if (sc.commentId.equals(comment.commentId)) {
                        sc.likeCount = comment.likeCount;
                        sc.liked = comment.liked;
                        MergeResult result = savePost(post, true);
                        if (result.updatedPosts > 0) {
                            updated = result.updatedPosts;
                        }
                    }
                }
            }
            c.close();
        }
        return new MergeResult(0, updated, 0);
    }

    /**
     * Adds a comment to the cached post blob, removing any earlier copy with the same commentId
     * first so the new one goes to the end of the list. If savePost changed a row, a replacement
     * counts as one update plus one deletion, and a new comment as one insertion.
     */
    public synchronized MergeResult saveNewComment(SecretComment comment, boolean create) {
        SQLiteDatabase db = getWritableDatabase();
        int inserted = 0, updated = 0, deleted = 0;
        Cursor c = db.query("feed_items", new String[]{"data"}, "feed_id=?",
                new String[]{comment.secretId}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                SecretPost post = (SecretPost) Util.fromByteArray(c.getBlob(0));
                if (post != null) {
                    List<SecretComment> comments = post.comments;
                    SecretComment deleteMe = null;
                    for (SecretComment sc : comments) {
                        if (sc.commentId.equals(comment.commentId)) {
                            deleteMe = sc;
                            break;
                        }
                    }
                    if (deleteMe != null) {
                        comments.remove(deleteMe);
                    }
                    comments.add(comment);
                    MergeResult result = savePost(post, false);
                    if (result.updatedPosts > 0) {
                        if (deleteMe != null) {
                            ++updated;
                            ++deleted;
                        } else {
                            ++inserted;
                        }
                    }
                }
            }
            c.close();
        }
        if (inserted > 0 || updated > 0 || deleted > 0) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        }
        return new MergeResult(inserted, updated, deleted);
    }

    /**
     * Removes the comment with the same commentId from the cached post blob and saves the post
     * with notifications. The loop does not stop at the first match, so with duplicate ids the
     * last match is the one removed.
     */
    public synchronized MergeResult deleteComment(SecretComment comment) {
        int deleted = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("feed_items", new String[]{"data"}, "feed_id=?",
                new String[]{comment.secretId}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getCount() == 1) {
                SecretPost post = (SecretPost) Util.fromByteArray(c.getBlob(0));
                SecretComment deleteMe = null;
                for (SecretComment sc : post.comments) {
                    if (sc.commentId.equals(comment.commentId)) {
                        deleteMe = sc;
                    }
                }
                if (deleteMe != null) {
                    post.comments.remove(deleteMe);
                    MergeResult result = savePost(post, true);
                    if (result.updatedPosts > 0) {
                        ++deleted;
                    }
                }
            }
            c.close();
        }
        return new MergeResult(0, 0, deleted);
    }

    /**
     * Removes a promo from every group and from feed_items in one transaction. The view gives one
     * row per group membership, and each row runs both deletes, so after the first row the rest
     * delete nothing. deleted counts the rows read from the view: a promo in two groups reports 2.
     */
    public synchronized MergeResult deletePromo(String promoId) {

        SQLiteDatabase db = getWritableDatabase();
        String groupsPredicate = "feed_id=?";

        int deleted = 0;
        try {
            db.beginTransaction();
            String[] projection = new String[]{"feed_id"};

            Cursor c = db.query("feed_item_groups_view", projection,
                    groupsPredicate, new String[]{promoId}, null, null, null);

            if (c != null) {
                if (c.moveToFirst() && c.getCount() > 0) {
                    do {
                        String pk = c.getString(0);
                        String[] predicateArgs = new String[]{pk};
                        Log.v("s", "deleting promo " + pk);
                        db.delete("feed_item_groups", groupsPredicate, predicateArgs);
                        db.delete("feed_items", groupsPredicate, predicateArgs);
                        ++deleted;
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {
            safeEndTransaction(db);
        }
        if (deleted > 0) {
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        }
        return new MergeResult(0, 0, deleted);
    }

    /**
     * Puts a locally created post, keyed by its clientId, at the top of a group: its group_order
     * is one less than the group's current smallest order, so it sorts first in ascending order.
     * When the group has no rows, nothing is written and inserted is 0, but the timeline
     * notifications are still sent.
     */
    public synchronized MergeResult savePendingSecret(PendingSecretPost post, String channelId, int feedItemType, int groupType) {
        SQLiteDatabase db = getWritableDatabase();
        int inserted = 0;
        Cursor c = db.query("feed_item_groups_view",
                new String[]{"group_order"},
                "group_type=?",
                new String[]{String.valueOf(groupType)}, null, null,
                "group_order ASC ", "1");
        // ORDER BY group_order ASC with limit 1 returns the smallest order. With 100 there, the
        // pending post gets 99, and a second pending post saved afterwards gets 98.
        if (c != null) {
            if (c.moveToFirst()) {
                // pending post goes just above the current top of the group
                int order = c.getInt(0) - 1;
                try {
                    db.beginTransaction();
                    boolean alreadyExists = false;
                    // Saving again with the same clientId updates the existing item and group row
                    // in place instead of adding a second copy. A null clientId skips this check
                    // and always takes the insert branch.
                    if (post.clientId != null) {
                        Cursor fic = db.query("feed_item_groups_view",
                                new String[]{"feed_id"},
                                "feed_id=?", new String[]{post.clientId}, null, null, null);
                        if (fic != null) {
                            if (fic.moveToFirst() && fic.getCount() >= 1) {
                                alreadyExists = true;
                            }
                            fic.close();
                        }
                    }
                    ContentValues cv = new ContentValues();
                    post.hydrated = true;
                    if (alreadyExists) {
                        cv.put("feed_id", post.clientId);
                        cv.put("type", feedItemType);
                        cv.put("data", Util.toByteArray(post));
                        cv.put("created_at", System.currentTimeMillis());
                        cv.put("channel_id", channelId);
                        db.update("feed_items",
                                cv,
                                "feed_id=?", new String[]{post.clientId});
                        cv.clear();
                        cv.put("feed_id", post.clientId);
                        cv.put("group_type", groupType);
                        cv.put("group_order", order);
                        db.update("feed_item_groups",
                                cv, "feed_id=? AND group_type=?",
                                new String[]{post.clientId, String.valueOf(groupType)});
                    } else {
                        cv.put("feed_id", post.clientId);
                        cv.put("type", feedItemType);
                        cv.put("data", Util.toByteArray(post));
                        cv.put("created_at", System.currentTimeMillis());
                        cv.put("channel_id", channelId);
                        db.insert("feed_items", null, cv);
                        cv.clear();
                        cv.put("feed_id", post.clientId);
                        cv.put("group_type", groupType);
                        cv.put("group_order", order);
                        db.insert("feed_item_groups", null, cv);
                    }
                    db.setTransactionSuccessful();
                    // inserted is reported as 1 for both the update and the insert branch.
                    inserted = 1;
                } finally {
                    safeEndTransaction(db);
                }
            }
            c.close();
        }
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        return new MergeResult(inserted, 0, 0);
    }

    /**
     * 插入或更新频道列表
     */
    public synchronized List<Channel> insertOrUpdateChannelList(List<Channel> channelList) {
        // Upserts each channel and rewrites addPostCount on the returned objects as the change
        // since the stored count. A stored 5 and an incoming 8 leave the row at 8 and the channel
        // at 3, while new channels keep the full incoming count. The list is changed in place and
        // returned, and no transaction is used.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        for (Channel channel : channelList) {
            Cursor c = db.query("channel_list",
                    new String[]{"_id", "count"},
                    "_id=?",
                    new String[]{channel.channelId},
                    null, null, null);
            if (c != null) {
                values.clear();
                values.put("_id", channel.channelId);
                values.put("subject", channel.channelSubject);
                values.put("pic_url", channel.channelPicUrl);
                values.put("count", channel.addPostCount);
                values.put("color", channel.channelColor);
                if (c.moveToFirst() && c.getCount() > 0) {
                    db.update("channel_list",
                            values,
                            "_id=?",
                            new String[]{c.getString(0)});
                    // The subtraction runs after the update, so the row keeps the absolute value
                    // and only the in-memory object holds the delta.
                    channel.addPostCount -= c.getInt(1);
                } else {
                    db.insert("channel_list", null, values);
                }
                c.close();
            }
        }
        return channelList;
    }

    /**
     * 插入或更新私信列表
     */
    public synchronized List<Whisper> insertOrUpdateWhisperList(List<Whisper> whisperList) {
        // Upserts chat rows, skipping any whose stored time already equals the incoming updateTime
        // cast to int. Only the whispers actually written go to the observer, in one
        // TYPE_INSERT_OR_UPDATE_WHISPER call that is made even when that list is empty.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        List<Object> datas = new ArrayList<>();
        for (Whisper whisper : whisperList) {
            Cursor c = db.query("chat_list",
                    new String[]{"_id", "time"},
                    "_id=?",
                    new String[]{whisper.whisperId},
                    null, null, null);

            if (c != null) {
                if (c.moveToFirst() && c.getCount() > 0) {
                    int localUpdateTime = c.getInt(c.getColumnIndex("time"));
                    // An equal timestamp is taken to mean nothing changed, so the row is left
                    // alone and the whisper is not reported.
                    if (localUpdateTime == (int) whisper.updateTime) {
                        c.close();
                        continue;
                    }
                }

                datas.add(whisper);

                values.clear();
                values.put("_id", whisper.whisperId);
                // The last message is stored whole as a serialized blob.
                values.put("last_message", Util.toByteArray(whisper.lastMessage));
                values.put("sender_name", whisper.senderName);
                values.put("background_color", whisper.backgroundColor);
                values.put("type", whisper.type);
                values.put("avatar_url", whisper.senderAvatarUrl);
                values.put("new_message_count", whisper.newMessageCount);
                values.put("time", whisper.updateTime);
                values.put("top_id", whisper.topId);
                // Promo chats take their info fields from the attached group: its id, its first
                // background URL and its name. For that type, group and at least one background
                // URL must be present; every other type stores empty strings.
                if (whisper.type.equals("Promo")) {
                    whisper.infoId = whisper.group.groupId;
                    whisper.infoUrl = whisper.group.backgroundUrls.get(0);
                    whisper.infoMessage = whisper.group.name;
                } else if (whisper.type.equals("Whisper")) {
                    whisper.infoId = "";
                    whisper.infoMessage = "";
                    whisper.infoUrl = "";
                } else {
                    whisper.infoId = "";
                    whisper.infoMessage = "";
                    whisper.infoUrl = "";
                }
                values.put("group_secret_id", whisper.infoId);
                values.put("group_secret_url", whisper.infoUrl);
                values.put("group_secret_message", whisper.infoMessage);
                values.put("owner_name", whisper.ownerName);
                values.put("owner_avatarurl", whisper.ownerAvatarUrl);
                values.put("is_concerned", whisper.isConcerned ? 1 : 0);
                values.put("is_show_text", whisper.isShowText ? 1 : 0);

                // The same cursor decides between update and insert. moveToFirst rewinds it, so
                // the earlier time check has not used it up.
                if (c.moveToFirst() && c.getCount() > 0) {
                    db.update("chat_list",
                            values,
                            "_id=?",
                            new String[]{c.getString(0)});
                } else {
                    db.insert("chat_list", null, values);
                }
                c.close();
            }
        }

        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_INSERT_OR_UPDATE_WHISPER, datas);
        }

        return whisperList;
    }

    /**
     * Rewrites only last_message, then reports a placeholder Whisper that has just the id and the
     * new message set, under TYPE_UPDATE_WHISPER_LASTMESSAGE.
     */
    public synchronized void updateWhisperLastMessage(String whisperId, Message message) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("last_message", Util.toByteArray(message));
        db.update("chat_list", values, "_id = ?", new String[]{whisperId});
        Whisper temWhisper = new Whisper();
        temWhisper.whisperId = whisperId;
        temWhisper.lastMessage = message;
        List<Object> datas = new ArrayList<>();
        datas.add(temWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_UPDATE_WHISPER_LASTMESSAGE, datas);
        }
    }

    /**
     * Changes only owner_avatarurl; the placeholder sent to the observer carries just the id and
     * the new URL.
     */
    public synchronized void updateWhisperOwnerUrl(String whisperId, String ownerUrl) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("owner_avatarurl", ownerUrl);
        db.update("chat_list", values, "_id = ?", new String[]{whisperId});

        Whisper temWhisper = new Whisper();
        temWhisper.whisperId = whisperId;
        temWhisper.ownerAvatarUrl = ownerUrl;
        List<Object> datas = new ArrayList<>();
        datas.add(temWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_UPDATE_WHISPER_OWNER_URL, datas);
        }
    }

    /**
     * Changes only owner_name; the placeholder sent to the observer carries just the id and the
     * new name.
     */
    public synchronized void updateWhisperOwnerName(String whisperId, String ownerName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("owner_name", ownerName);
        db.update("chat_list", values, "_id = ?", new String[]{whisperId});

        Whisper temWhisper = new Whisper();
        temWhisper.whisperId = whisperId;
        temWhisper.ownerName = ownerName;
        List<Object> datas = new ArrayList<>();
        datas.add(temWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_UPDATE_WHISPER_OWNER_NAME, datas);
        }
    }

    /**
     * Deletes the chat row only; its messages in message_list are left for deleteMessagesById.
     */
    public synchronized void deleteWhisperById(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("chat_list", "_id = ?", new String[]{id});

        Whisper temWhisper = new Whisper();
        temWhisper.whisperId = id;
        List<Object> datas = new ArrayList<>();
        datas.add(temWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_DELETE_WHISPER, datas);
        }
    }

    /**
     * Returns the first matching row mapped through Whisper.fromCursor, or null when the id is
     * absent.
     */
    public synchronized Whisper queryWhisperById(String whisperId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("chat_list", null,
                "_id = ?", new String[]{whisperId}, null, null, null);
        if (c != null && c.moveToFirst()) {
            return Whisper.fromCursor(c);
        } else
            return null;
    }


    /**
     * Loads all chats and orders them with two stable sorts: newest updateTime first, then highest
     * topId first. Collections.sort keeps equal elements in their order, so pinned chats come by
     * top_id descending, and within the same top_id, including all unpinned ones at 0, newest
     * first. (top 0, t 5), (top 2, t 1), (top 0, t 9) becomes top 2, then t 9, then t 5.
     */
    public synchronized List<Whisper> queryWhisperList() {
        List<Whisper> whisperList = new ArrayList<Whisper>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("chat_list", null,
                null, null, null, null, null);

        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            do {
                Whisper whisper = Whisper.fromCursor(c);
                whisperList.add(whisper);
            } while (c.moveToNext());


            Collections.sort(whisperList, new Comparator<Whisper>() {
                @Override
                public int compare(Whisper lhs, Whisper rhs) {
                    return lhs.updateTime == rhs.updateTime ? 0 : (lhs.updateTime > rhs.updateTime ? -1 : 1);
                }
            });

            Collections.sort(whisperList, new Comparator<Whisper>() {
                @Override
                public int compare(Whisper lhs, Whisper rhs) {
                    return lhs.topId == rhs.topId ? 0 : (lhs.topId > rhs.topId ? -1 : 1);
                }
            });
        }

        c.close();
        return whisperList;
    }


    /**
     * Pins a chat above all others by giving it the current largest top_id plus one: if the
     * highest is 3, the chat gets 4. With an empty chat_list nothing is updated and 1 is returned.
     * The target row counts toward the maximum too, so pinning the top chat again raises it
     * further.
     */
    public synchronized int topWhisperById(String whisperId) {
        SQLiteDatabase db = getWritableDatabase();
        int maxTopNo = 1;
        ContentValues values = new ContentValues();
        Cursor c = db.query("chat_list", null,
                null, null, null, null, "top_id DESC");
        if (c != null && c.moveToFirst()) {
            // Rows come sorted by top_id descending, so the first row holds the maximum.
            maxTopNo = c.getInt(c.getColumnIndex("top_id")) + 1;
            values.put("top_id", maxTopNo);

            db.update("chat_list", values, "_id=?", new String[]{whisperId});

            Whisper temWhisper = new Whisper();
            temWhisper.whisperId = whisperId;
            temWhisper.topId = maxTopNo;
            List<Object> datas = new ArrayList<>();
            datas.add(temWhisper);
            if (mCacheObserver != null) {
                mCacheObserver.onDataChange(TYPE_UPDATE_WHISPER_TOPID, datas);
            }
        }
        return maxTopNo;
    }

    /**
     * Stores the flag as 1 or 0; unlike the other chat updates, it does not inform the observer.
     */
    public synchronized void setWhisperConcernStatus(String whisperId, boolean isConcerned) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_concerned", isConcerned == true ? 1 : 0);
        db.update("chat_list", values, "_id = ?", new String[]{whisperId});
    }

    /**
     * Sums new_message_count over all chats; an empty table gives 0.
     */
    public synchronized int getUnReadMessageCount() {
        SQLiteDatabase db = getReadableDatabase();
        int sum = 0;
        Cursor c = db.query("chat_list", new String[]{"new_message_count"}, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                sum += c.getInt(c.getColumnIndex("new_message_count"));
            }
        } else
            return sum;
        return sum;
    }

    /**
     * Zeroes one chat's unread count, which lowers getUnReadMessageCount by that amount, and
     * reports the id under TYPE_UPDATE_WHISPER_UNREADCOUNT.
     */
    public synchronized void setWhisperRead(String whisperId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("new_message_count", 0);
        db.update("chat_list", values, "_id=?", new String[]{whisperId});

        Whisper temWhisper = new Whisper();
        temWhisper.whisperId = whisperId;
        List<Object> datas = new ArrayList<>();
        datas.add(temWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_UPDATE_WHISPER_UNREADCOUNT, datas);
        }
    }

    /**
     * top_id 0 puts the chat back among the unpinned ones in queryWhisperList's ordering, and the
     * observer gets the same TYPE_UPDATE_WHISPER_TOPID event as for pinning.
     */
    public synchronized void cancelTopWhisperById(String whisperId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("top_id", 0);
        db.update("chat_list", values, "_id=?", new String[]{whisperId});
        Whisper temWhisper = new Whisper();
        temWhisper.whisperId = whisperId;
        temWhisper.topId = 0;
        List<Object> datas = new ArrayList<>();
        datas.add(temWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_UPDATE_WHISPER_TOPID, datas);
        }
    }

    /**
     * 查询频道列表
     */
    public synchronized List<Channel> queryChannelList() {
        // Returns channels with addPostCount holding the stored absolute count, not the delta
        // returned by insertOrUpdateChannelList. The query has no ORDER BY.
        List<Channel> channelList = new ArrayList<Channel>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("channel_list", null,
                null, null, null, null, null);
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            do {
                Channel newChannel = new Channel();
                newChannel.channelId = c.getString(c.getColumnIndex("_id"));
                newChannel.channelSubject = c.getString(c.getColumnIndex("subject"));
                newChannel.channelPicUrl = c.getString(c.getColumnIndex("pic_url"));
                newChannel.addPostCount = c.getInt(c.getColumnIndex("count"));
                newChannel.channelColor = c.getString(c.getColumnIndex("color"));
                channelList.add(newChannel);
            } while (c.moveToNext());
        }
        c.close();
        return channelList;
    }

    /**
     * 查询消息列表
     */
    public List<Message> queryMessagesByWhisperId(String whisperId) {
        // Returns the chat's messages oldest first, each built by Message.fromCursor; an unknown
        // id gives an empty list.
        List<Message> messageList = new ArrayList<Message>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("message_list", null,
                "whisper_id =? ", new String[]{whisperId}, null, null, "time ASC");
        if (c != null) {
            while (c.moveToNext()) {
                Message newMessage = Message.fromCursor(c);
                messageList.add(newMessage);
            }
        }
        c.close();
        return messageList;
    }


    /**
     * Returns the message with that id, or null when none is stored.
     */
    public Message queryMessageByMessageId(String messageId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("message_list", null,
                "_id =?", new String[]{messageId}, null, null, null);
        Message message = null;
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            message = Message.fromCursor(c);
        }
        c.close();
        return message;
    }


    /**
     * 查询论鉴列表
     */
    public synchronized List<Lunjian> queryLunjianList() {
        // Maps each row by column name; OpenTime is read as a long.
        List<Lunjian> lunjianList = new ArrayList<Lunjian>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("lunjian_list", null, null, null, null, null, null);
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            do {
                Lunjian lunjian = new Lunjian();
                lunjian.Id = c.getString(c.getColumnIndex("_id"));
                lunjian.Name = c.getString(c.getColumnIndex("name"));
                lunjian.Description = c.getString(c.getColumnIndex("description"));
                lunjian.OpenTime = c.getLong(c.getColumnIndex("opentime"));
                lunjianList.add(lunjian);
            } while (c.moveToNext());
        }
        c.close();
        return lunjianList;
    }

    /**
     * Upserts every entry, matched on _id, in one transaction that is committed once after the
     * whole list is written.
     */
    public synchronized void insertOrUpdateLunjianList(List<Lunjian> lunjianList) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        for (Lunjian lunjian : lunjianList) {
            Cursor c = db.query("lunjian_list",
                    new String[]{"_id"},
                    "_id=?",
                    new String[]{lunjian.Id},
                    null, null, null);
            if (c != null) {
                values.clear();
                values.put("_id", lunjian.Id);
                values.put("name", lunjian.Name);
                values.put("description", lunjian.Description);
                values.put("opentime", lunjian.OpenTime);
                if (c.moveToFirst() && c.getCount() > 0) {
                    db.update("lunjian_list",
                            values,
                            "_id=?",
                            new String[]{c.getString(0)});
                } else {
                    db.insert("lunjian_list", null, values);
                }
                c.close();
            }
        }
        db.setTransactionSuccessful();
        safeEndTransaction(db);
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 because _id is the primary key.
     */
    public synchronized int deleteLunjianById(String lunjianId) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("lunjian_list", "_id =?", new String[]{lunjianId});
    }

    /**
     * Inserts messages whose id is not stored yet and leaves existing ones untouched, even if
     * their content changed. Only the inserted messages go to the observer, in one
     * TYPE_INSERT_MESSAGES call.
     */
    public synchronized void insertMessages(List<Message> messages) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        List<Object> datas = new ArrayList<Object>();

        for (Message message : messages) {
            Cursor c = db.query("message_list", null,
                    "_id = ?", new String[]{message.messageId},
                    null, null, null);


            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                c.close();
            } else {
                values.clear();

                values.put("_id", message.messageId);
                values.put("content", message.content);
                values.put("owner", message.isOwner);
                values.put("time", message.sentTime);
                values.put("type", message.type);
                values.put("whisper_id", message.whisperId);
                values.put("owner_name", message.avatarName);
                values.put("owner_avatarurl", message.avatarUrl);
                db.insert("message_list", null, values);
                datas.add(message);
                c.close();
            }
        }

        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_INSERT_MESSAGES, datas);
        }
    }

    /**
     * Works like insertMessages(List) but files every message under the given whisperId, and also
     * sets that id on each inserted Message object so the observer sees it.
     */
    public synchronized void insertMessages(List<Message> messages, String whisperId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        List<Object> datas = new ArrayList<Object>();

        for (Message message : messages) {
            Cursor c = db.query("message_list", null,
                    "_id = ?", new String[]{message.messageId},
                    null, null, null);


            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                c.close();
            } else {
                values.clear();
                values.put("_id", message.messageId);
                values.put("content", message.content);
                values.put("owner", message.isOwner);
                values.put("time", message.sentTime);
                values.put("type", message.type);
                values.put("whisper_id", whisperId);
                values.put("owner_name", message.avatarName);
                values.put("owner_avatarurl", message.avatarUrl);
                db.insert("message_list", null, values);
                message.whisperId = whisperId;
                datas.add(message);
                c.close();
            }
        }
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_INSERT_MESSAGES, datas);
        }
    }

    /**
     * Writes the full row whether it is new or already stored. The observer gets the message under
     * TYPE_INSERT_MESSAGES in both cases.
     */
    public synchronized void insertOrUpdateSingleMessage(Message message) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query("message_list", null,
                "_id = ?", new String[]{message.messageId},
                null, null, null);

        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                values.clear();
                values.put("_id", message.messageId);
                values.put("content", message.content);
                values.put("owner", message.isOwner);
                values.put("time", message.sentTime);
                values.put("type", message.type);
                values.put("whisper_id", message.whisperId);
                values.put("owner_avatarurl", message.avatarUrl);
                values.put("owner_name", message.avatarName);
                db.update("message_list", values, "_id = ?", new String[]{message.messageId});
            } else {
                values.clear();
                values.put("_id", message.messageId);
                values.put("content", message.content);
                values.put("owner", message.isOwner);
                values.put("time", message.sentTime);
                values.put("type", message.type);
                values.put("whisper_id", message.whisperId);
                values.put("owner_avatarurl", message.avatarUrl);
                values.put("owner_name", message.avatarName);
                db.insert("message_list", null, values);
            }

            c.close();
        }

        List<Object> datas = new ArrayList<Object>();
        datas.add(message);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_INSERT_MESSAGES, datas);
        }
    }


    /**
     * Re-keys a stored message by rewriting its _id. The observer receives two placeholders in a
     * fixed order, old id first and new id second, both carrying the whisper id.
     */
    public synchronized void updateMessageId(String oldMessageId, String newMessageId, String whisperId) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();

        values.put("_id", newMessageId);
        db.update("message_list", values, "_id = ?", new String[]{oldMessageId});

        List<Object> datas = new ArrayList<Object>();
        Message tempMessage1 = new Message();
        tempMessage1.messageId = oldMessageId;
        tempMessage1.whisperId = whisperId;
        datas.add(tempMessage1);

        Message tempMessage2 = new Message();
        tempMessage2.messageId = newMessageId;
        tempMessage2.whisperId = whisperId;
        datas.add(tempMessage2);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_UPDATE_MESSAGE_ID, datas);
        }
    }

    /**
     * Deletes every message of one chat (the parameter is a whisper id, not a message id) and
     * reports a placeholder Whisper with that id under TYPE_CLEAR_MESSAGES_BY_WHISPER_ID.
     */
    public synchronized void deleteMessagesById(String whisperId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("message_list", "whisper_id =?", new String[]{whisperId});
        List<Object> datas = new ArrayList<Object>();
        Whisper tempWhisper = new Whisper();
        tempWhisper.whisperId = whisperId;
        datas.add(tempWhisper);
        if (mCacheObserver != null) {
            mCacheObserver.onDataChange(TYPE_CLEAR_MESSAGES_BY_WHISPER_ID, datas);
        }
    }

    /**
     * New comments are inserted in full through SecretComment.getCursorVaules. For stored ones
     * only is_liked and like_count are compared and rewritten, so other changed fields are not
     * saved. A null list does nothing, and no notification is sent.
     */
    public synchronized void insertComments(List<SecretComment> commentList) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        if (commentList != null) {
            for (SecretComment comment : commentList) {
                Cursor c = db.query("comment_list", null,
                        "_id = ?", new String[]{comment.commentId},
                        null, null, null);

                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        // is_liked is written from a boolean, which ContentValues binds as 1 or 0,
                        // so comparing with 1 recovers the flag.
                        boolean isLiked = c.getInt(c.getColumnIndex("is_liked")) == 1 ? true : false;
                        int likeCount = c.getInt(c.getColumnIndex("like_count"));
                        if (isLiked != comment.liked || likeCount != comment.likeCount) {
                            values.clear();
                            values.put("is_liked", comment.liked);
                            values.put("like_count", comment.likeCount);
                            db.update("comment_list", values,
                                    "_id = ?", new String[]{comment.commentId});
                        }
                    } else {
                        values.clear();
                        SecretComment.getCursorVaules(comment, values);
                        db.insert("comment_list", null, values);
                    }
                    c.close();
                }
            }
        }
    }

    /**
     * Applies the same insert-or-update-likes rule to one comment, then notifies both timeline
     * URIs whenever the comment is non-null.
     */
    public synchronized void insertSingleComment(SecretComment comment) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        if (comment != null) {
            Cursor c = db.query("comment_list", null,
                    "_id = ?", new String[]{comment.commentId},
                    null, null, null);

            if (c != null) {
                if (c.moveToFirst() && c.getCount() > 0) {
                    boolean isLiked = c.getInt(c.getColumnIndex("is_liked")) == 1 ? true : false;
                    int likeCount = c.getInt(c.getColumnIndex("like_count"));
                    if (isLiked != comment.liked || likeCount != comment.likeCount) {
                        values.clear();
                        values.put("is_liked", comment.liked);
                        values.put("like_count", comment.likeCount);
                        db.update("comment_list", values,
                                "_id = ?", new String[]{comment.commentId});
                    }
                } else {
                    values.clear();
                    SecretComment.getCursorVaules(comment, values);
                    db.insert("comment_list", null, values);
                }
                c.close();
            }
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
            mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
        }
    }


    /**
     * Deletes the row only; it sends no notification and does not touch the comment copies inside
     * cached post blobs.
     */
    public synchronized void deleteSingleComment(String commentId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("comment_list", "_id = ?", new String[]{commentId});
    }

    /**
     * Sets both like fields without checking them first and notifies the timeline URIs, even when
     * the id matches no row.
     */
    public synchronized void updateComment(String commentId, boolean isLiked, int likeCount) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_liked", isLiked);
        values.put("like_count", likeCount);
        db.update("comment_list", values,
                "_id = ?", new String[]{commentId});

        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, null);
        mContentResolver.notifyChange(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND, null);
    }

    /**
     * Returns the post's comments ordered by sent_time, oldest first.
     */
    public synchronized List<SecretComment> querComments(String secretId) {
        List<SecretComment> commentList = new ArrayList<SecretComment>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("comment_list", null, "secret_id = ?",
                new String[]{secretId}, null, null, "sent_time ASC");

        if (c != null) {
            while (c.moveToNext()) {
                SecretComment comment = SecretComment.fromCursor(c);
                commentList.add(comment);
            }
            c.close();
        }
        return commentList;
    }

    /**
     * Returns the first row with that id mapped by SecretComment.fromCursor, or null.
     */
    public synchronized SecretComment queryComment(String commentId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("comment_list", null, "_id = ?",
                new String[]{commentId}, null, null, null);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                return SecretComment.fromCursor(c);
            }
            c.close();
        }
        return null;
    }


    /**
     * Upserts group details. Background URLs are joined with a comma after each one, so [a, b] is
     * stored as "a,b," and an empty list as an empty string. A null cursor falls back to a plain
     * insert.
     */
    public synchronized void insertOrUpdateGroupInfo(Group group) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", group.groupId);
        values.put("group_name", group.name);
        values.put("group_description", group.description);
        values.put("group_memberCount", group.memberCount);
        values.put("group_is_join_group", group.isJoinGroup == true ? 1 : 0);
        values.put("whisper_id", group.whisperId);
        String tempUrl = "";
        for (int i = 0; i < group.backgroundUrls.size(); i++) {
            tempUrl = tempUrl + group.backgroundUrls.get(i) + ",";
        }
        values.put("group_backgroundUrls", tempUrl);

        Cursor c = db.query("group_info", null,
                "_id = ?", new String[]{group.groupId}, null, null, null);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                db.update("group_info", values,
                        "_id = ?", new String[]{group.groupId});
            } else {
                db.insert("group_info", null, values);
            }
            c.close();
        } else {
            db.insert("group_info", null, values);
        }
    }


    /**
     * Returns the first row with that id mapped by Group.fromCursor, or null when none is stored.
     */
    public synchronized Group queryGroupInfo(String groupId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("group_info", null, "_id = ?",
                new String[]{groupId}, null, null, null);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                return Group.fromCursor(c);
            }
            c.close();
        }
        return null;
    }


    /**
     * Always adds a new row with an auto-assigned _id, so isExpressionExist can be checked first
     * to avoid a second row with the same name. index is serialized into index_data.
     */
    public synchronized void insertExpressionItem(ExpressionKind expressionKind) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", expressionKind.name);
        values.put("root_path", expressionKind.rootPath);
        values.put("index_data", Util.toByteArray(expressionKind.index));
        values.put("icon_path", expressionKind.iconPath);
        db.insert("expression_table", null, values);
    }

    /**
     * Rows that ExpressionKind.fromCursor maps to null are left out of the result.
     */
    public synchronized List<ExpressionKind> queryExpressionList() {
        SQLiteDatabase db = getWritableDatabase();
        List<ExpressionKind> expressionKindList = new ArrayList<ExpressionKind>();
        Cursor c = db.query("expression_table", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ExpressionKind expressionKind = ExpressionKind.fromCursor(c);
                if (expressionKind != null)
                    expressionKindList.add(expressionKind);
            }
            c.close();
        }
        return expressionKindList;
    }


    /**
     * Returns the stored rootPath of the first row with that name, or null when there is none, so
     * a non-null result also answers whether the expression exists.
     */
    public synchronized String isExpressionExist(String expressionName) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("expression_table", null, "name = ?",
                new String[]{expressionName}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                ExpressionKind expressionKind = ExpressionKind.fromCursor(c);
                c.close();
                return expressionKind.rootPath;
            }
            c.close();
        }
        return null;
    }


    /**
     * Remove all data out of the database without dropping anything
     */
    public synchronized void deleteAllData() {
        // Unlike onUpgrade, this leaves caches, the account and preferences alone and sends no
        // change notification; the deletes run outside a transaction.
        SQLiteDatabase db = getWritableDatabase();
        deleteFromTables(db);
    }

    /**
     * Fills a group row. mergePostGroups passes a null tag, so rewriting an existing row this way
     * also clears any tag it had.
     */
    private static void fillPostGroupContentValues(String postId, int order, int type, String tagData, ContentValues cv) {
        cv.put("feed_id", postId);
        cv.put("group_order", order);
        cv.put("group_type", type);
        cv.put("tag", tagData);
    }

    /**
     * Receives a type constant from Consts.DataCache plus the affected objects: either the written
     * models, or placeholders with only their key and the changed field set.
     */
    public interface CacheObserver {
        void onDataChange(int type, List<Object> datas);
    }

    /**
     * Counts returned by the merge and save methods. The fields are package-visible, and
     * saveCommentValues reads updatedPosts directly. -1 in all three means mergePostGroups could
     * not open the database.
     */
    public static class MergeResult {
        int newPosts;
        int updatedPosts;
        int deletedPosts;

        public MergeResult(int newPosts, int updatedPosts, int deletedPosts) {
            this.newPosts = newPosts;
            this.updatedPosts = updatedPosts;
            this.deletedPosts = deletedPosts;
        }

        public int getNewPostsCount() {
            return newPosts;
        }

        @Override
        public String toString() {
            return "MergeResult: " + newPosts + " new, " + updatedPosts + " updated, and " + deletedPosts + " deleted.";
        }
    }

    /**
     * Ends the current transaction, committing if setTransactionSuccessful was called and rolling
     * back otherwise. It returns at once when no transaction is open, so a finally block can call
     * it even if beginTransaction did not take effect. Disk I/O and other SQLite errors are
     * rethrown. On SQLiteFullException, endTransaction is called once more if the transaction is
     * still open, and an error from that second call propagates.
     */
    public static void safeEndTransaction(SQLiteDatabase db) {
        if (!db.inTransaction()) {
            return; // not in a transaction, nothing to end
        }

        try {
            db.endTransaction();
        } catch (SQLiteDiskIOException e) {
            // Java requires these subclass catches to come before the SQLiteException catch, their
            // superclass.
            throw e;
        } catch (SQLiteFullException e) {
            // retry once
            if (db.inTransaction())
                db.endTransaction();
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Builds a full feed_items row for a post. hydrated is set on the caller's object before
     * serializing, type is fixed at 1, and created_at is reset to the current time on every write,
     * including updates of an existing row.
     */
    private static void fillPostContentValues(SecretPost post, ContentValues cv) {
        post.hydrated = true;
        cv.put("feed_id", post.id);
        cv.put("channel_id", post.channelId);
        cv.put("type", 1);
        cv.put("created_at", System.currentTimeMillis());
        byte[] postData = Util.toByteArray(post);
        cv.put("data", postData);
    }
}
