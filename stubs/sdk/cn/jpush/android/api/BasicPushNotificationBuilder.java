// Stand-in for the JPush push SDK's BasicPushNotificationBuilder (cn.jpush.android.api): the
// sound/vibrate/lights defaults of the notifications push shows.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context context) {
    }
}
