/*
 * Robolectric tests of MainPageActivity. The first test runs the topic tab's child through
 * TestDevice.tab and reaches the page through getParent(). It checks each tab's label and child
 * class by tag, then has the topic child ask the page to start CreateTopicActivity for a result
 * and passes a created Topic back through the page. The second test builds the page with
 * notification extras and checks the two screens it starts, in order.
 */
package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.ui.mine.MineActivity;
import com.lanmebex.android.ui.mine.MineMsgActivity;
import com.lanmebex.android.ui.promo.CreateTopicActivity;
import com.lanmebex.android.ui.promo.TopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main page's four tabs, and a result handed back to the tab child that asked for it.
 * Robolectric starts no TabActivity children, so TestDevice.tab runs the topic tab's child.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    @Test
    public void opensFourTabsAndRoutesAResultToTheChildThatAsked() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800000417", "secret1");

        TopicActivity topics = TestDevice.tab(TopicActivity.class);
        // A tab child's startActivityForResult is recorded on its parent. This is why both the
        // request and the result go through `page` rather than `topics`.
        MainPageActivity page = (MainPageActivity) topics.getParent();
        Class<?>[] children = {StreamActivity.class, TopicActivity.class, MessageActivity.class,
                MineActivity.class};
        int[] labels = {R.string.main_page_tab_stream, R.string.main_page_tab_topic,
                R.string.main_page_tab_message, R.string.main_page_tab_mine};
        // Tab tags are the strings "1" to "4", and tag n matches index n-1 of `children` and
        // `labels`.
        for (int tab = 1; tab <= 4; tab++) {
            TabHost.TabSpec spec = shadowOf(page.getTabHost()).getSpecByTag(String.valueOf(tab));
            assertEquals(app.getString(labels[tab - 1]), shadowOf(spec).getIndicatorLabel());
            assertEquals(children[tab - 1].getName(),
                    shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        topics.findViewById(R.id.post_topic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CreateTopicActivity.class.getName(), request.intent.getComponent().getClassName());

        Topic created = new Topic();
        created.id = "created";
        // The result is delivered to the page, which hands it to the topic child. After idling,
        // the created topic is item 0 of the topic list; with id "created": list item 0 has id
        // "created".
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("TOPIC", created));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) topics.findViewById(R.id.promo_list);
        assertEquals("created", ((Topic) list.getAdapter().getItem(0)).id);
    }

    @Test
    public void itsExtrasOpenTheNotificationsAndThePostAPushNamed() {
        Application app = TestDevice.prepare();
        // Three extras are set here: go_to_notifs, a post id under the key extra_secred_id as
        // spelled, and a from-system-notification flag.
        Intent intent = new Intent(app, MainPageActivity.class).putExtra("extra_go_to_notifs", true)
                .putExtra("extra_secred_id", "p1").putExtra("extra_from_system_notif", 1);
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        // The page starts the post's CommentListActivity first, with isFromPush set, and
        // MineMsgActivity second. The two consecutive getNextStartedActivity calls fix that order.
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p1", post.getStringExtra("secretId"));
        assertTrue(post.getBooleanExtra("isFromPush", false));
        assertEquals(MineMsgActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
