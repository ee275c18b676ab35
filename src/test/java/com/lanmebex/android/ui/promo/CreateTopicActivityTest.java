/*
 * Tests CreateTopicActivity when the Topic tab's New list starts it for a result. Each test signs
 * up through Topics, opens the tab, switches to the New list and waits for it to fill. It then
 * clicks the list's post_topic view and builds the create screen from the recorded intent. The
 * screen's result reaches the main page only through a manual receiveResult call. The list is
 * checked after the main looper idles.
 */
package com.lanmebex.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Creating a topic from the New list: it comes first in that list; a name already taken is refused; Up adds nothing. */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityTest {

    @Test
    public void aNewNameComesFirstInTheNewListAndATakenNameIsRefused() throws Exception {
        Topics t = new Topics("+8615800003201");
        TopicActivity tab = t.topicTab();
        // On the Hot list (index 0) the create button is hidden; only the New list is expected to
        // show it.
        assertEquals(View.GONE, ((View) Topics.list(tab, 0).getParent()).findViewById(R.id.post_topic).getVisibility());
        tab.findViewById(R.id.promo_new).performClick();
        // Idling lets the switch to New finish before list(tab, 1) looks up the second child of
        // the fragment container.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView fresh = Topics.list(tab, 1);
        TestDevice.idleUntil(() -> fresh.getCount() > 0);
        View create = ((View) fresh.getParent()).findViewById(R.id.post_topic);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        // The request is read from t.page, the main page set by topicTab, because the tab runs
        // inside it.
        ShadowActivity.IntentForResult request = shadowOf(t.page).getNextStartedActivityForResult();
        assertEquals(CreateTopicActivity.class.getName(), request.intent.getComponent().getClassName());

        // The first screen tries a name the service already holds. It must toast the
        // already-exists message and stay open.
        final CreateTopicActivity taken = Robolectric.buildActivity(CreateTopicActivity.class, request.intent)
                .setup().get();
        ((EditText) taken.findViewById(R.id.topic_text)).setText("毕业季");
        taken.findViewById(R.id.topic_create).performClick();
        TestDevice.idleUntil(() -> "该话题已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        // A second screen from the same intent uses an unused name and must finish with the
        // success toast. Once its result code and intent reach the page, the new topic is expected
        // at position 0 of the New list with at least one action.
        final CreateTopicActivity screen = Robolectric.buildActivity(CreateTopicActivity.class, request.intent)
                .setup().get();
        ((EditText) screen.findViewById(R.id.topic_text)).setText("食堂夜宵");
        screen.findViewById(R.id.topic_create).performClick();
        TestDevice.idleUntil(screen::isFinishing);
        assertEquals("创建话题成功", ShadowToast.getTextOfLatestToast());
        shadowOf(t.page).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Topic first = (Topic) fresh.getItemAtPosition(0);
        assertEquals("食堂夜宵", first.text);
        assertTrue(first.actions.size() > 0);
    }

    @Test
    public void leavingByUpAddsNothing() throws Exception {
        Topics t = new Topics("+8615800003202");
        TopicActivity tab = t.topicTab();
        tab.findViewById(R.id.promo_new).performClick();
        final ListView fresh = Topics.list(tab, 1);
        TestDevice.idleUntil(() -> fresh.getCount() > 0);
        // The current head is kept so it can be compared by identity. After a cancelled result,
        // the same object must still be first, so nothing was inserted.
        Object first = fresh.getItemAtPosition(0);
        ((View) fresh.getParent()).findViewById(R.id.post_topic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(t.page).getNextStartedActivityForResult();

        CreateTopicActivity screen = Robolectric.buildActivity(CreateTopicActivity.class, request.intent).setup().get();
        // android.R.id.home is the Up button. It must finish the screen with RESULT_CANCELED,
        // which is then delivered to the page like a real result.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(t.page).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, fresh.getItemAtPosition(0));
    }
}
