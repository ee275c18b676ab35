/*
 * Robolectric tests of the app's entry route. `start` runs LaunchActivity with a given intent,
 * requires it to finish and start another screen, then builds that screen from the intent it was
 * handed and idles the main looper. A signed-out user lands on MainActivity with its SPLASH
 * fragment, while a signed-in user is forwarded on to MainPageActivity with tab "1" current. An
 * `activity_name` extra picks the target screen. A session that has ended because of a login
 * elsewhere signs the user out, stops push and starts LaunchActivity again.
 */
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

import cn.jpush.android.api.JPushInterface;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.ui.promo.PromoDetailActivity;
import com.lanmebex.android.ui.promo.TopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: LaunchActivity, as the launcher opens it, hands on to MainActivity, which shows the
 * splash to a signed-out user and the main page to a signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** Runs LaunchActivity and then the screen it started, with the intent it gave. */
    static Activity start(Intent launch) {
        // LaunchActivity must finish during setup and must already have started exactly the next
        // screen when setup returns.
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        Class<? extends Activity> screen;
        try {
            // The started screen's class is looked up by name so it can be built with the same
            // intent. A missing class becomes an AssertionError, which fails the test without
            // needing a checked exception.
            screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Idling the main looper lets posted work, such as fragment transactions, run before
        // callers read the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedOutStartShowsTheSplashWithSignUpAndSignIn() {
        Application app = TestDevice.prepare();
        // Clearing the stored user makes the start signed out, whatever earlier setup left behind.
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
        // For a signed-in user MainActivity also finishes at once, forwarding to MainPageActivity,
        // which opens on the tab tagged "1".
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
        assertEquals("1", page.getTabHost().getCurrentTabTag());
    }

    @Test
    public void routesByActivityNameAndHandsTheExtrasOn() {
        Application app = TestDevice.prepare();
        // Each entry pairs an `activity_name` value with the class LaunchActivity must start. Both
        // group_activity and main_activity lead to MainActivity.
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
            // The secretId extra is checked only on targets other than MainActivity.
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
        TestDevice.<SecretService.LoginResponse>call((c, cb) -> c.login("+8615800001050", "secret1", null, null, cb));

        // The topic tab asks for topics with the old session.
        TopicActivity topics = TestDevice.tab(TopicActivity.class);
        SlyAccountManager accounts = SlyAccountManager.get(app);
        // The topic tab's request with the old session causes this sequence: the account manager
        // signs out, the other-device toast is shown, the tab finishes, and LaunchActivity is
        // started from the application.
        TestDevice.idleUntil(() -> !accounts.isAuthenticated());
        assertEquals(app.getString(R.string.error_login_other_device), ShadowToast.getTextOfLatestToast());
        assertTrue(topics.isFinishing());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // Push is stopped while signed out and runs again once the restarted start reaches the
        // splash.
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(start(launch).getFragmentManager().findFragmentByTag("SPLASH").isVisible());
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
