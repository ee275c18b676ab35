package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanmebex.android.R;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.ui.mine.MineActivity;
import com.lanmebex.android.ui.promo.CreateTopicActivity;
import com.lanmebex.android.ui.promo.TopicActivity;
import com.lanmebex.stub.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main page's four tabs, and a result handed back to the tab child that asked for it.
 * Robolectric starts no TabActivity children, so the test makes the topic tab's child itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    @Test
    public void opensFourTabsAndRoutesAResultToTheChildThatAsked() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A device reports its free memory, by which DataCache sizes its caches; Robolectric reports 0.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        signUp(app);

        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        TabHost tabHost = page.getTabHost();
        Class<?>[] children = {StreamActivity.class, TopicActivity.class, MessageActivity.class,
                MineActivity.class};
        for (int tab = 1; tab <= 4; tab++) {
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(String.valueOf(tab));
            assertEquals(children[tab - 1].getName(),
                    shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class);
        TopicActivity topics = controller.get();
        shadowOf(topics).setParent(page);
        controller.setup();
        tabHost.setCurrentTabByTag("2");
        shadowOf(page).setCurrentActivity(topics);

        topics.findViewById(R.id.post_topic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CreateTopicActivity.class.getName(), request.intent.getComponent().getClassName());

        Topic created = new Topic();
        created.id = "created";
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("TOPIC", created));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) topics.findViewById(R.id.promo_list);
        assertEquals("created", ((Topic) list.getAdapter().getItem(0)).id);
    }

    /** Signs up at the stand-in and keeps the user, as sign-up does. */
    private static void signUp(Application app) throws InterruptedException {
        final SecretService.SignupResponse[] answer = new SecretService.SignupResponse[1];
        SecretSoul.get(app).getClient().signup("", "+8615800000417", "secret1", null, null, null, null, 0,
                null, new Callback<SecretService.SignupResponse>() {
                    @Override
                    public void success(SecretService.SignupResponse r, Response response) {
                        answer[0] = r;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw error;
                    }
                });
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(answer[0]);
        SlyAccountManager.get(app).setAccount(answer[0].getCurrentUser());
    }
}
