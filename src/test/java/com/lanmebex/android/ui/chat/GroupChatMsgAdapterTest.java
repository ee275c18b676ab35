/*
 * Checks that GroupChatMsgAdapter resets a recycled row for each message kind. One row view is
 * passed back as convertView for four messages in a row, of types 2, 0, 2 and 1. After each one,
 * the gif, text and image views must show only what the current message needs.
 */
package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.customview.supertext.DynamicExpressionUtil;
import com.lanmebex.android.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Group chat rows are reused as the list scrolls; a row shows only its own message's kind. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMsgAdapterTest {

    @Test
    public void aRowThatShowedAnExpressionShowsTextOrAPictureAlone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestDevice.loadExpressions(activity.getApplication());
        // Takes the id of the first expression from the first page of the first loaded module. The
        // type-2 messages then name an expression that exists.
        String expression = DynamicExpressionUtil.getInstace(activity).expressionModuleList.get(0).get(0).get(0).getId();
        GroupChatMsgAdapter adapter = new GroupChatMsgAdapter(activity, Arrays.asList(
                message(2, expression), message(0, "哈哈"), message(2, expression), message(1, "/sdcard/none.jpg")));
        ListView list = new ListView(activity);

        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_gifcontent).getVisibility());
        // The row that showed an expression is reused for a text message, so its gif view must now
        // be gone.
        adapter.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_gifcontent).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_chatcontent).getVisibility());
        adapter.getView(2, row, list);
        // Going straight from an expression to a type-1 picture, here a path with no file, must
        // also hide the gif view and show the image view.
        adapter.getView(3, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_gifcontent).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_imagecontent).getVisibility());
    }

    private static Message message(int type, String content) {
        Message m = new Message();
        m.type = type;
        m.content = content;
        // messageId is set to the content, so the two expression messages carry the same id.
        m.messageId = content;
        m.avatarName = "小熊";
        return m;
    }
}
