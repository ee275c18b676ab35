/*
 * Fetches the channel list from the test server, posts twice to the first channel, then opens
 * ChannelActivity and waits until that row shows the fetched new count plus two. After a third
 * post, a second opening shows 1 for that channel and 0 for the second. Opening the list therefore
 * restarts each count from that moment.
 */
package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Channel;
import com.lanmebex.android.ui.promo.Topics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The channel list from the server, each row with the count of posts new since the list was last seen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    @Test
    public void listsTheChannelsWithThePostsNewSinceTheLastLook() throws Exception {
        Topics t = new Topics("+8615800003301");
        List<Channel> channels =
                TestDevice.<SecretService.ChannelListResponse>call(SecretClient::getChannelList).Channels;
        String busy = channels.get(0).channelId;
        t.post("频道帖一", null, busy);
        t.post("频道帖二", null, busy);

        final ListView first = open();
        // The fetched count predates the two posts; for example, 5 becomes "7".
        final String total = String.valueOf(channels.get(0).addPostCount + 2);
        TestDevice.idleUntil(() -> total.equals(newCount(first, 0)));
        // The second channel got no posts, so its shown count equals the fetched one.
        assertEquals(String.valueOf(channels.get(1).addPostCount), newCount(first, 1));

        t.post("频道帖三", null, busy);
        final ListView again = open();
        // Only the third post came after the first opening, so the count is 1.
        TestDevice.idleUntil(() -> "1".equals(newCount(again, 0)));
        assertEquals("0", newCount(again, 1));
    }

    /** The channel list, as an intent starts it. */
    private static ListView open() {
        return (ListView) Robolectric.buildActivity(ChannelActivity.class).setup().get().findViewById(R.id.channel_list);
    }

    private static String newCount(ListView list, int row) {
        // Until the adapter loads, the list may have too few rows; returning null lets idleUntil
        // keep waiting instead of throwing.
        if (list.getCount() <= row) {
            return null;
        }
        // getView with no recycled view builds a fresh row, whose count text is read directly.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.channel_new_num)).getText()
                .toString();
    }
}
