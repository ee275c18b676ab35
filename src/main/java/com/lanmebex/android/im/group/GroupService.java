package com.lanmebex.android.im.group;

import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.im.storage.GroupSqlManager;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.im.ECGroup;
import com.speedtong.sdk.im.ECGroupManager;

/**
 * Joins IM groups through the IM SDK and keeps the joined ones in GroupSqlManager.
 */
public class GroupService {

    public interface OnApplyGroupCallbackListener {
        void onApplyGroup(boolean isSuccess);
    }

    /** Applies to join the group with the given declaration; the listener hears whether it joined. */
    public static void applyGroup(String groupId, String declare, final OnApplyGroupCallbackListener listener) {
        SDKCoreHelper.getInstance(SDKCoreHelper.getContext());
        ECDevice.getECGroupManager().joinGroup(groupId, declare, new ECGroupManager.OnJoinGroupListener() {
            @Override
            public void onJoinGroupComplete(boolean success, ECGroup group) {
                if (success) {
                    GroupSqlManager.insertGroup(group);
                }
                listener.onApplyGroup(success);
            }
        });
    }
}
