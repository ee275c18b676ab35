package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.ui.promo.PromoDetailActivity;
import com.lanmebex.android.ui.promo.TopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The start: LaunchActivity, as the launcher opens it, hands on to MainActivity, which shows the
 * splash to a signed-out user and the main page to a signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** Runs LaunchActivity and then the screen it started, with the intent it gave. */
    static Activity start(Intent launch) {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedOutStartShowsTheSplashWithSignUpAndSignIn() {
        Application app = TestDevice.prepare();
        SlyAccountManager.get(app).clearUser();

        Activity main = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getFragmentManager().findFragmentByTag("SPLASH").isVisible());
        assertEquals(app.getString(R.string.warm_welcome_onboarding_signup),
                ((Button) main.findViewById(R.id.sign_up_button)).getText().toString());
        assertEquals(app.getString(R.string.warm_welcome_onboarding_login),
                ((Button) main.findViewById(R.id.log_in_button)).getText().toString());
    }

    @Test
    public void signedInStartOpensTheMainPageWithItsFourTabs() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001001", "secret1");

        Activity main = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
        TabHost tabs = page.getTabHost();
        int[] labels = {R.string.main_page_tab_stream, R.string.main_page_tab_topic,
                R.string.main_page_tab_message, R.string.main_page_tab_mine};
        for (int tab = 1; tab <= 4; tab++) {
            assertEquals(app.getString(labels[tab - 1]),
                    shadowOf(shadowOf(tabs).getSpecByTag(String.valueOf(tab))).getIndicatorLabel());
        }
        assertEquals("1", tabs.getCurrentTabTag());
    }

    @Test
    public void routesByActivityNameAndHandsTheExtrasOn() {
        Application app = TestDevice.prepare();
        String[][] routes = {{"comment_activity", CommentListActivity.class.getName()},
                {"chat_activity", NewChatActivity.class.getName()},
                {"promo_activity", PromoDetailActivity.class.getName()},
                {"group_activity", MainActivity.class.getName()},
                {"main_activity", MainActivity.class.getName()}};
        for (String[] route : routes) {
            Intent push = new Intent(app, LaunchActivity.class)
                    .putExtra("activity_name", route[0]).putExtra("secretId", "p1");
            LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, push).setup().get();
            assertTrue(launcher.isFinishing());
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(route[1], next.getComponent().getClassName());
            if (!route[1].equals(MainActivity.class.getName())) {
                assertEquals("p1", next.getStringExtra("secretId"));
            }
        }
    }

    @Test
    public void aSessionAnsweredWith611SignsOutAndReturnsToTheStart() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001050", "secret1");
        // The same account signs in on another phone, which ends this phone's session.
        final boolean[] elsewhere = new boolean[1];
        SecretSoul.get(app).getClient().login("+8615800001050", "secret1", null, null,
                new Callback<SecretService.LoginResponse>() {
                    @Override
                    public void success(SecretService.LoginResponse r, Response response) {
                        elsewhere[0] = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        TestDevice.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return elsewhere[0];
            }
        });

        // The topic tab asks for topics with the old session.
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ActivityController<TopicActivity> topics = Robolectric.buildActivity(TopicActivity.class);
        shadowOf(topics.get()).setParent(page);
        topics.setup();
        final SlyAccountManager accounts = SlyAccountManager.get(app);
        TestDevice.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !accounts.isAuthenticated();
            }
        });
        assertEquals(app.getString(R.string.error_login_other_device), ShadowToast.getTextOfLatestToast());
        assertTrue(topics.get().isFinishing());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(start(launch).getFragmentManager().findFragmentByTag("SPLASH").isVisible());
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
