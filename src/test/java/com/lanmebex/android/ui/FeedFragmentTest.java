package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.provider.Sly;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Test
    public void theFriendsFeedShowsWhatTheProviderHoldsForItsGroup() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800000611", "secret1");
        final int[] pulls = {0};
        AppController.get(app).registerAppSessionListener(new AppSessionListener() {
            @Override
            public void onPullFeedComplete(int statusCode, String errMsg, List<SecretPost> posts, List<Promo> promos,
                                           boolean hasBeyond, boolean hasCircle, int beyondCount, int circleCount) {
                pulls[0]++;
            }
        });
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
        FeedFragment visible = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                visible = (FeedFragment) f;
            }
        }
        final FeedFragment friends = visible;
        // Both feeds pull their first page when they open.
        TestDevice.idleUntil(() -> pulls[0] >= 2);
        // An older page of the friends' group and one of the school's reach the provider.
        SlyDatabaseHelper db = SlyDatabaseHelper.getDatabaseHelper(app);
        db.mergePostGroups(Sly.FeedItemGroups.GROUP_TYPE_CIRCLE, posts("室友今天又没回来", "食堂的包子涨价了"), null, true);
        db.mergePostGroups(Sly.FeedItemGroups.GROUP_TYPE_BEYOND, posts("只在学校里"), null, true);
        // Android tells the observers of the feed's URI (.../main_circle/0) of the change to its
        // parent that the provider announces; Robolectric's resolver does not, so the test does.
        app.getContentResolver().notifyChange(
                Uri.withAppendedPath(Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE, "0"), null);
        TestDevice.idleUntil(() -> postsShown(friends).size() == 2);
        assertEquals(Arrays.asList("室友今天又没回来", "食堂的包子涨价了"), postsShown(friends));
    }

    /** The messages of the feed's post rows, in order; promo rows have none. */
    private static List<String> postsShown(FeedFragment feed) {
        CursorAdapter adapter = feed.getCursorAdapter();
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                View row = adapter.getView(i, null, feed.getListView());
                messages.add(((TextView) row.findViewById(R.id.message_text)).getText().toString());
            }
        }
        return messages;
    }

    private static ArrayList<SecretPost> posts(String... messages) {
        ArrayList<SecretPost> posts = new ArrayList<SecretPost>();
        for (String message : messages) {
            SecretPost post = new SecretPost();
            post.id = "feed-test-" + message;
            post.message = message;
            posts.add(post);
        }
        return posts;
    }
}
