package com.lanmebex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How pages of the feed are merged into the provider's groups and read back through SlyProvider. */
@RunWith(RobolectricTestRunner.class)
public class SlyDatabaseHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<SecretPost> page(String... ids) {
        List<SecretPost> posts = new ArrayList<>();
        for (String id : ids) {
            SecretPost post = new SecretPost();
            post.id = id;
            post.message = "动态" + id;
            posts.add(post);
        }
        return posts;
    }

    /** The feed ids a feed URI's channel "0" lists, in order, as the feed's loader reads them. */
    private List<String> feed(Uri feed) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(feed, "0"),
                SlySQL.FeedItemGroupsQuery.PROJECTION, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(SlySQL.FeedItemGroupsQuery.INDEX_FEED_ID));
            }
        }
        return ids;
    }

    @Test
    public void aFreshPageReplacesItsGroupWithPromosInPlaceAndAnOlderPageAppends() {
        SlyDatabaseHelper db = SlyDatabaseHelper.getDatabaseHelper(app);
        db.getWritableDatabase().delete("feed_item_groups", null, null);
        db.getWritableDatabase().delete("feed_items", null, null);
        Uri circle = Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE;
        Uri beyond = Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND;
        Promo promo = new Promo();
        promo.id = "t1";
        promo.type = "action";
        promo.position = 1;

        db.mergePostGroups(Sly.FeedItemGroups.GROUP_TYPE_CIRCLE, page("a", "b", "c"), Arrays.asList(promo), false);
        db.mergePostGroups(Sly.FeedItemGroups.GROUP_TYPE_BEYOND, page("c", "d"), null, false);
        assertEquals(Arrays.asList("a", "t1", "b", "c"), feed(circle));
        assertEquals(Arrays.asList("c", "d"), feed(beyond));

        // An older page goes below, and a post already shown keeps its place.
        db.mergePostGroups(Sly.FeedItemGroups.GROUP_TYPE_CIRCLE, page("b", "e", "f"), null, true);
        assertEquals(Arrays.asList("a", "t1", "b", "c", "e", "f"), feed(circle));

        // A new post waits on top while it is sent; the fresh first page then replaces the group,
        // and a post the school's group still holds stays there.
        PendingSecretPost pending = new PendingSecretPost();
        pending.clientId = "client-1";
        pending.message = "发送中";
        db.savePendingSecret(pending, "0", Sly.FeedItems.TYPE_PENDING_SECRET, Sly.FeedItemGroups.GROUP_TYPE_CIRCLE);
        assertEquals("client-1", feed(circle).get(0));
        db.mergePostGroups(Sly.FeedItemGroups.GROUP_TYPE_CIRCLE, page("g", "a"), null, false);
        assertEquals(Arrays.asList("g", "a"), feed(circle));
        assertEquals(Arrays.asList("c", "d"), feed(beyond));
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(Sly.FeedItemGroupsView.CONTENT_URI_SINGLE,
                "g"), SlySQL.FeedItemGroupsQuery.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("动态g", ((SecretPost) Util.fromByteArray(
                    c.getBlob(SlySQL.FeedItemGroupsQuery.INDEX_DATA))).message);
        }
    }
}
