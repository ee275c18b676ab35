/*
 * Checks the Topic tab's two lists for a freshly signed-up user. It covers the Hot list's first
 * page, loading a further page when that list is scrolled to its end, and the New list's first
 * entry with its new-post badge. Opening that topic clears the badge. Twelve topics are created
 * first, the last one with two posts, so a page of ten can fill and more remain.
 */
package com.lanmebex.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

/** The Topic tab: the Hot and New lists, a page more as a list is scrolled to its end, opening a topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Test
    public void listsHotAndNewPagesOnScrollAndClearsTheNewCountOfAnOpenedTopic() throws Exception {
        Topics t = new Topics("+8615800003001");
        // Eleven topics here plus "newest" make twelve, more than the ten that the first page of
        // either list is expected to show.
        for (int i = 0; i < 11; i++) {
            t.topic("话题" + i);
        }
        String newest = t.topic("新话题").id;
        t.post("第一帖", newest, "0");
        t.post("第二帖", newest, "0");

        TopicActivity tab = t.topicTab();
        final ListView hot = Topics.list(tab, 0);
        // Within the first page, Hot must be in non-increasing order of likeCount.
        TestDevice.idleUntil(() -> hot.getCount() == 10);
        for (int i = 1; i < 10; i++) {
            assertTrue(((Topic) hot.getItemAtPosition(i - 1)).likeCount >= ((Topic) hot.getItemAtPosition(i)).likeCount);
        }
        // After the last row is selected and the looper settles, the list's scroll listener is
        // called with SCROLL_STATE_IDLE directly, as if scrolling had stopped at the end.
        hot.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(hot).getOnScrollListener().onScrollStateChanged(hot, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestDevice.idleUntil(() -> hot.getCount() > 10);
        // Set.add returns false on a repeat, so every id across both pages must be distinct and
        // the second page cannot repeat the first.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < hot.getCount(); i++) {
            assertTrue(ids.add(((Topic) hot.getItemAtPosition(i)).id));
        }

        tab.findViewById(R.id.promo_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView fresh = Topics.list(tab, 1);
        assertEquals(View.VISIBLE, ((View) fresh.getParent()).getVisibility());
        TestDevice.idleUntil(() -> fresh.getCount() == 10);
        Topic first = (Topic) fresh.getItemAtPosition(0);
        // The topic created last must lead the New list, with newPostCount 2 from its two posts,
        // and its row must show the badge.
        assertEquals(newest, first.id);
        assertEquals(2, first.newPostCount);
        View row = fresh.getAdapter().getView(0, null, fresh);
        assertEquals(View.VISIBLE, row.findViewById(R.id.topic_new_count).getVisibility());

        // The click must set newPostCount on the item itself to 0 and start TopicDetailActivity
        // carrying that topic under "e_promo". A freshly built row then hides the badge.
        fresh.performItemClick(row, 0, 0);
        assertEquals(0, first.newPostCount);
        ShadowActivity.IntentForResult open = shadowOf(t.page).getNextStartedActivityForResult();
        assertEquals(TopicDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(newest, ((Topic) open.intent.getParcelableExtra("e_promo")).id);
        assertEquals(View.GONE, fresh.getAdapter().getView(0, null, fresh)
                .findViewById(R.id.topic_new_count).getVisibility());
    }
}
