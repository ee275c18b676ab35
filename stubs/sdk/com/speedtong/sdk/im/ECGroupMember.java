// Stand-in for the speedtong (Yuntongxun) IM SDK's ECGroupMember (com.speedtong.sdk.im): one
// member of a chat group, by VoIP account.
package com.speedtong.sdk.im;

public class ECGroupMember {
    private String voipAccount;
    private String displayName;

    public ECGroupMember(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
