// Stand-in for the ShareSDK share service's entry point (cn.sharesdk.framework), which no registry serves.
package cn.sharesdk.framework;

public class ShareSDK {
    /** The platform of that name ("Wechat", "WechatMoments"). */
    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
