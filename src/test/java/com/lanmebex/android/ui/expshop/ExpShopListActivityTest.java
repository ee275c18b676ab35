/*
 * Walks an expression pack through three activities: a chat with a friend, the shop list it starts
 * for a result, and a pack's detail page that the list starts. Robolectric does not launch started
 * activities or deliver their results, so each screen is built from the intent its caller started,
 * and results go back by hand through receiveResult. Downloads and server loads finish
 * asynchronously, so the test idles the looper until a label or a count changes. The two helpers
 * read a row's label from a freshly bound view and open a detail page the way a row tap does.
 */
package com.lanmebex.android.ui.expshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.ui.chat.ChatExpressionsTest;
import com.lanmebex.android.ui.chat.NewChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 27: from the chat's face panel to the shop; a pack downloaded from the list and one from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class ExpShopListActivityTest {

    @Test
    public void packsDownloadedInTheShopAreOfferedInThePanel() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        Friend friend = new Friend();
        friend.phoneNumber = TestDevice.signUp(app, "+8615800005102", "secret2").PhoneNumber;
        friend.displayName = "同学";
        TestDevice.signUp(app, "+8615800005101", "secret1");
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                new Intent(app, NewChatActivity.class).putExtra("chat_friend", friend)).setup().get();
        AdapterView<?> bar = (AdapterView<?>) chat.findViewById(R.id.face_group_choose);
        // The face group bar shows 2 groups before any download and 4 after both packs arrive, so
        // this count is what shows that the downloads reached the panel.
        assertEquals(2, bar.getAdapter().getCount());

        chat.findViewById(R.id.face_exp_shop).performClick();
        Intent toShop = shadowOf(chat).getNextStartedActivityForResult().intent;
        final ExpShopListActivity shop = Robolectric.buildActivity(ExpShopListActivity.class, toShop).setup().get();
        final ListView list = (ListView) shop.findViewById(R.id.expshop_list);
        // The shop fills its list from the server asynchronously, so the test waits until both
        // packs have rows.
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 2);
        // the first pack from its row: progress, then downloaded
        final TextView download = row(list, 0);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        assertTrue(download.getText().toString().startsWith("下载中"));
        TestDevice.idleUntil(() -> "已下载".equals(download.getText().toString()));
        // Rebinding the row checks the adapter's data, not only the label view that was clicked.
        assertEquals("已下载", row(list, 0).getText().toString());
        assertFalse(row(list, 0).isEnabled());

        // its detail page knows it is downloaded; the second pack's detail downloads it
        assertEquals("已下载", detail(shop, list, 0).getText().toString());
        final TextView other = detail(shop, list, 1);
        Activity page = (Activity) other.getContext();
        // The grid count and the name both come from the second pack's data, which shows the page
        // loaded that pack and not the first one.
        assertEquals(4, ((GridView) page.findViewById(R.id.exp_detail_grid)).getAdapter().getCount());
        assertEquals("喵喵", ((TextView) page.findViewById(R.id.exp_detail_name)).getText().toString());
        other.performClick();
        TestDevice.idleUntil(() -> "已下载".equals(other.getText().toString()));
        page.onBackPressed();
        // Hands the detail page's result to the shop by hand. Without this call the shop never
        // learns of the download that happened on the detail page.
        shadowOf(shop).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
        assertEquals("已下载", row(list, 1).getText().toString());

        // back in the chat, the panel offers both packs
        shop.onBackPressed();
        shadowOf(chat).receiveResult(toShop, shadowOf(shop).getResultCode(), null);
        assertEquals(4, bar.getAdapter().getCount());
        chat.findViewById(R.id.btn_face).performClick();
        // Position 3 is the last of the four groups, the pack downloaded from its detail page;
        // choosing it moves the pager to that group's pages.
        bar.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a frame lays the pages out
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
        assertEquals(8, pager.getCurrentItem());
        // A tap on the shown page's first face sends it, and the message content names the pack's
        // folder and face.
        ChatExpressionsTest.shown(pager).performItemClick(null, 0, 0);
        ListView messages = (ListView) chat.findViewById(R.id.messagelistview);
        assertEquals("miaomiao/miaomiao1", ((Message) messages.getAdapter().getItem(0)).content);
    }

    /** The download label of the list's row, as the list shows it now. */
    private static TextView row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row, so the label reflects
        // the current data rather than a recycled view.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.exp_download);
    }

    /** Opens the row's detail page, as a tap on the row does, and returns its download button once it shows the pack. */
    private static TextView detail(ExpShopListActivity shop, ListView list, int position) throws Exception {
        // The click reaches the list's listener, which starts the detail page for a result; the
        // test then builds that page from the started intent.
        list.performItemClick(null, position, position);
        final ExpDetailActivity page = Robolectric.buildActivity(ExpDetailActivity.class,
                shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
        final TextView name = (TextView) page.findViewById(R.id.exp_detail_name);
        // The detail page loads the pack asynchronously; a non-empty name means the load is done,
        // so the returned button's label is meaningful.
        TestDevice.idleUntil(() -> name.getText().length() > 0);
        return (TextView) page.findViewById(R.id.exp_detail_download);
    }
}
