// Stand-in for the speedtong (Yuntongxun) IM SDK's group manager (com.speedtong.sdk.im): joins the
// signed-in account to a group and lists a group's members, as this process has joined them.
package com.speedtong.sdk.im;

import com.speedtong.sdk.ECDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each group's members as account sets in memory: joinGroup adds the signed-in account,
 * ignoring the declaration, and queryGroupMembers lists accounts in join order; both answer
 * through ECDevice.post, on the main thread, and fail when signed out.
 */
public class ECGroupManager {

    public interface OnJoinGroupListener {
        void onJoinGroupComplete(boolean success, ECGroup group);
    }

    public interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(boolean success, List<ECGroupMember> members);
    }

    private final Map<String, Set<String>> mMembers = new HashMap<String, Set<String>>();

    /** The declaration goes with the application; this service admits every signed-in account. */
    public void joinGroup(String groupId, String declare, final OnJoinGroupListener listener) {
        String account = ECDevice.getAccount();
        final ECGroup group = account == null || groupId == null ? null : new ECGroup(groupId);
        if (group != null) {
            synchronized (mMembers) {
                Set<String> members = mMembers.get(groupId);
                if (members == null) {
                    members = new LinkedHashSet<String>();
                    mMembers.put(groupId, members);
                }
                members.add(account);
            }
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onJoinGroupComplete(group != null, group);
            }
        });
    }

    public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
        final boolean success = ECDevice.getAccount() != null;
        final List<ECGroupMember> members = new ArrayList<ECGroupMember>();
        synchronized (mMembers) {
            Set<String> accounts = mMembers.get(groupId);
            if (success && accounts != null) {
                for (String account : accounts) {
                    members.add(new ECGroupMember(account));
                }
            }
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryGroupMembersComplete(success, members);
            }
        });
    }
}
