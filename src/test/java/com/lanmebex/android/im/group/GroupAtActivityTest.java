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
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.model.SecretUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupAtActivityTest {

    @Test
    public void aJoinedGroupsMembersCanBePicked() {
        Application app = RuntimeEnvironment.getApplication();
        SDKCoreHelper.getInstance(app).logout();
        SecretUser user = new SecretUser();
        user.VoIPAccount = "me";
        user.Nickname = "小明";
        SlyAccountManager.get(app).setAccount(user);

        final boolean[] joined = new boolean[1];
        GroupService.applyGroup("g1", "declare", new GroupService.OnApplyGroupCallbackListener() {
            @Override
            public void onApplyGroup(boolean isSuccess) {
                joined[0] = isSuccess;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(joined[0]);

        Intent intent = new Intent(app, GroupAtActivity.class).putExtra(GroupAtActivity.GROUP_ID, "g1");
        GroupAtActivity activity = Robolectric.buildActivity(GroupAtActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.member_lv);
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list);
        list.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("me", shadow.getResultIntent().getStringExtra("Vid"));
        assertEquals("小明", shadow.getResultIntent().getStringExtra("Name"));
    }

    private static void join(Application app, String groupId) {
        SDKCoreHelper.getInstance(app).logout();
        GroupService.applyGroup(groupId, "declare", new GroupService.OnApplyGroupCallbackListener() {
            @Override
            public void onApplyGroup(boolean isSuccess) {
                assertTrue(isSuccess);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherMembersNameComesFromTheServer() throws Exception {
        Application app = TestDevice.prepare();
        SecretUser other = TestDevice.signUp(app, "+8615800007005", "secret1");
        join(app, "g7005");
        TestDevice.signUp(app, "+8615800007006", "secret1");
        join(app, "g7005");

        Intent intent = new Intent(app, GroupAtActivity.class).putExtra(GroupAtActivity.GROUP_ID, "g7005");
        GroupAtActivity activity = Robolectric.buildActivity(GroupAtActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.member_lv);
        assertEquals(2, list.getAdapter().getCount());
        final TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_card_item_nick);
        TestDevice.idleUntil(() -> name.getText().length() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals(other.VoIPAccount, shadowOf(activity).getResultIntent().getStringExtra("Vid"));
        assertEquals(other.Nickname, shadowOf(activity).getResultIntent().getStringExtra("Name"));
    }
}
