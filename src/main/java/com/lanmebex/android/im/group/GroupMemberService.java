/*
 * Refreshes one group's member list from the IM SDK and then notifies each registered listener
 * with that group's id. Results go into GroupMemberSqlManager before any listener runs, so
 * listeners can read the new list from there. A failed query stores nothing and notifies no one.
 * Listeners sit in a static set backed by a WeakHashMap, so one is dropped once nothing else
 * references it.
 */
package com.lanmebex.android.im.group;

import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.im.storage.GroupMemberSqlManager;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.im.ECGroupManager;
import com.speedtong.sdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Fetches a group's members from the IM SDK into GroupMemberSqlManager and tells the listeners
 * which group changed. Listeners are held weakly, so a closed screen drops out.
 */
public class GroupMemberService {

    public interface OnSynsGroupMemberListener {
        void onSynsGroupMember(String groupId);
    }

    private static final Set<OnSynsGroupMemberListener> sListeners =
            Collections.newSetFromMap(new WeakHashMap<OnSynsGroupMemberListener, Boolean>());

    public static void addListener(OnSynsGroupMemberListener listener) {
        sListeners.add(listener);
    }

    public static void synsGroupMember(final String groupId) {
        SDKCoreHelper.getInstance(SDKCoreHelper.getContext());
        ECDevice.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
            @Override
            public void onQueryGroupMembersComplete(boolean success, List<ECGroupMember> members) {
                if (success) {
                    GroupMemberSqlManager.updateGroupMembers(groupId, members);
                    // Iterating a copy keeps listeners added during a callback, or entries the
                    // weak map clears, from disturbing the loop.
                    for (OnSynsGroupMemberListener listener : new ArrayList<OnSynsGroupMemberListener>(sListeners)) {
                        listener.onSynsGroupMember(groupId);
                    }
                }
            }
        });
    }
}
