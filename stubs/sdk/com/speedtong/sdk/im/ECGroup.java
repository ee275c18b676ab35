// Stand-in for the speedtong (Yuntongxun) IM SDK's ECGroup (com.speedtong.sdk.im): a chat group.
package com.speedtong.sdk.im;

public class ECGroup {
    private String groupId;

    public ECGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
