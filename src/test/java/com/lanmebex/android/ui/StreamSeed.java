package com.lanmebex.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Post;
import com.lanmebex.android.provider.Sly;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.utils.Util;
import com.lanmebex.stub.server.TestServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The Stream tab under test, and what other users do at the stand-in before a feed test. */
final class StreamSeed {
    private StreamSeed() {
    }

    /**
     * TestDevice.prepare(); an empty feed, as on a new install (the database helper lives on across
     * tests); and a relay that hands a change of a feed's URI on to its channel "0", which the
     * feed's cursor watches (Android's content service notifies an URI's descendants, Robolectric
     * only the URI's own and its ancestors' watchers).
     */
    static Application prepare() {
        Application app = TestDevice.prepare();
        SQLiteDatabase db = SlyDatabaseHelper.getDatabaseHelper(app).getWritableDatabase();
        for (String table : new String[]{"feed_item_groups", "feed_items", "comment_list"}) {
            db.delete(table, null, null);
        }
        final ContentResolver resolver = app.getContentResolver();
        for (final Uri feed : new Uri[]{Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE,
                Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND}) {
            resolver.registerContentObserver(feed, false, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    resolver.notifyChange(Uri.withAppendedPath(feed, "0"), null);
                }
            });
        }
        return app;
    }

    /** 0 the friends' feed, 1 the school's. */
    static FeedFragment feed(StreamActivity stream, int which) {
        return (FeedFragment) stream.getFragmentManager().getFragments().get(which);
    }

    /** The view of the feed row at a position (the list's first row is the pull header), after a frame. */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    static String rowText(ListView list, int position) {
        View row = row(list, position);
        TextView text = row.findViewById(R.id.message_text);
        return String.valueOf((text != null ? text : (TextView) row.findViewById(R.id.fixin_subtitle)).getText());
    }

    /** The post (sent or pending) the feed's row at a position holds. */
    static Post postAt(FeedFragment feed, int position) {
        return (Post) Util.fromByteArray(((Cursor) feed.getCursorAdapter().getItem(position)).getBlob(6));
    }

    /** POSTs a JSON body to /_/path with the session; returns the answer's body, failing on an error. */
    static String call(String sid, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "/_/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.setRequestProperty("X-Whispr-Sid", sid);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(path + " answered " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** Posts a text as the session's user and returns the new post's id. */
    static String post(String sid, String text) throws Exception {
        String answer = call(sid, "post", "{\"Message\":\"" + text + "\"}");
        int i = answer.indexOf("\"Id\":\"") + 6;
        return answer.substring(i, answer.indexOf('"', i));
    }

    /** The post as the session's user opens it at the server, as JSON. */
    static String open(String sid, String id) throws Exception {
        return call(sid, "open", "{\"Id\":\"" + id + "\"}");
    }
}
