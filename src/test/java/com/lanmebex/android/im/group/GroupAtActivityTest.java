/*
 * Signs up two users in turn, each joining group "g7005" through GroupService, then opens
 * GroupAtActivity on that group. It checks that both members are listed and that tapping a row
 * sets RESULT_OK with that member's "Vid" and "Name". Each join runs right after its own sign-up,
 * and the second sign-up is the "me" the picker compares against.
 */
package com.lanmebex.android.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.model.SecretUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The @-picker of a joined IM group: another member named by the server, oneself by the account. */
@RunWith(RobolectricTestRunner.class)
public class GroupAtActivityTest {

    /** The signed-in user joins the group through the IM SDK. */
    private static void join(Application app, String groupId) {
        // The SDK is signed out before the join, so the apply starts from no session whichever
        // user was signed up before.
        SDKCoreHelper.getInstance(app).logout();
        // A one-element array lets the lambda write the result back despite the effectively-final
        // rule.
        boolean[] joined = new boolean[1];
        GroupService.applyGroup(groupId, "declare", isSuccess -> joined[0] = isSuccess);
        // The join callback is posted to the main looper, so it has run by the time the assert
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(joined[0]);
    }

    @Test
    public void aJoinedGroupsMembersCanBePicked() throws Exception {
        Application app = TestDevice.prepare();
        SecretUser other = TestDevice.signUp(app, "+8615800007005", "secret1");
        join(app, "g7005");
        SecretUser me = TestDevice.signUp(app, "+8615800007006", "secret1");
        join(app, "g7005");

        Intent intent = new Intent(app, GroupAtActivity.class).putExtra(GroupAtActivity.GROUP_ID, "g7005");
        GroupAtActivity activity = Robolectric.buildActivity(GroupAtActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.member_lv);
        // Two rows: one per user who joined.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_card_item_nick);
        // The nickname fills in after the row is built, so the test waits for non-empty text
        // before clicking row 0, the other member.
        TestDevice.idleUntil(() -> name.getText().length() > 0);
        list.performItemClick(null, 0, 0);
        ShadowActivity picked = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        assertEquals(other.VoIPAccount, picked.getResultIntent().getStringExtra("Vid"));
        assertEquals(other.Nickname, picked.getResultIntent().getStringExtra("Name"));

        // Row 1 is built before its click, as row 0 was; tapping it returns the signed-up user's
        // own account and nickname.
        list.getAdapter().getView(1, null, list);
        list.performItemClick(null, 1, 1);
        assertEquals(me.VoIPAccount, picked.getResultIntent().getStringExtra("Vid"));
        assertEquals(me.Nickname, picked.getResultIntent().getStringExtra("Name"));
    }
}
