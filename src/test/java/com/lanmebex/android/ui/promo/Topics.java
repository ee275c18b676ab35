package com.lanmebex.android.ui.promo;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.ui.MainPageActivity;

/** What the topic and channel tests share: a signed-up user on the main page, topics and posts made at the stand-in. */
public final class Topics {
    public final Application app = TestDevice.prepare();
    MainPageActivity page;

    public Topics(String phone) throws Exception {
        TestDevice.signUp(app, phone, "secret1");
    }

    /** The main page with its Topic tab's child running in it, as a user sees it after sign-in. */
    TopicActivity topicTab() {
        TopicActivity tab = TestDevice.tab(TopicActivity.class);
        page = (MainPageActivity) tab.getParent();
        return tab;
    }

    /** The Hot (0) or New (1) list of the Topic tab. */
    static ListView list(TopicActivity tab, int which) {
        ViewGroup container = (ViewGroup) tab.findViewById(R.id.fragmentContainer);
        return (ListView) container.getChildAt(which).findViewById(R.id.promo_list);
    }

    SecretService.PostTopicResponse topic(String text) throws Exception {
        return TestDevice.call((c, cb) -> c.postPromo(text, cb));
    }

    public void post(String text, String topicId, String channel) throws Exception {
        PendingSecretPost post = new PendingSecretPost();
        post.message = text;
        post.setPromoId(topicId);
        post.generateClientId();
        TestDevice.<SecretService.PostResponse>call((c, cb) -> c.post(post, channel, cb));
    }
}
