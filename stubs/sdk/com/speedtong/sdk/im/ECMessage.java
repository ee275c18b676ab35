// Stand-in for the speedtong (Yuntongxun) IM SDK's ECMessage (com.speedtong.sdk.im), which no
// registry serves: one chat message; the app's code only passes it on.
package com.speedtong.sdk.im;

public class ECMessage {
}
