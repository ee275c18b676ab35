package com.lanmebex.android.ui.promo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.ui.MainPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** What the topic and channel tests share: a signed-up user on the main page, topics and posts made at the stand-in. */
public final class Topics {
    public final Application app = TestDevice.prepare();
    public final SecretClient client = SecretSoul.get(app).getClient();
    MainPageActivity page;

    public Topics(String phone) throws Exception {
        TestDevice.signUp(app, phone, "secret1");
    }

    /** The main page with its Topic tab's child running in it, as a user sees it after sign-in. */
    TopicActivity topicTab() {
        page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class);
        shadowOf(controller.get()).setParent(page);
        controller.setup();
        page.getTabHost().setCurrentTabByTag("2");
        shadowOf(page).setCurrentActivity(controller.get());
        return controller.get();
    }

    /** The Hot (0) or New (1) list of the Topic tab. */
    static ListView list(TopicActivity tab, int which) {
        ViewGroup container = (ViewGroup) tab.findViewById(R.id.fragmentContainer);
        return (ListView) container.getChildAt(which).findViewById(R.id.promo_list);
    }

    SecretService.PostTopicResponse topic(String text) throws Exception {
        return answer(cb -> client.postPromo(text, cb));
    }

    public void post(String text, String topicId, String channel) throws Exception {
        PendingSecretPost post = new PendingSecretPost();
        post.message = text;
        post.setPromoId(topicId);
        post.generateClientId();
        answer((Consumer<Callback<SecretService.PostResponse>>) cb -> client.post(post, channel, cb));
    }

    @SuppressWarnings("unchecked")
    public static <T> T answer(Consumer<Callback<T>> call) throws Exception {
        final Object[] got = new Object[2];
        call.accept(new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                got[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                got[1] = error;
            }
        });
        TestDevice.idleUntil(() -> got[0] != null || got[1] != null);
        assertNotNull("server call failed: " + got[1], got[0]);
        return (T) got[0];
    }
}
