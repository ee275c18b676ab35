package com.lanmebex.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.lanmebex.android.utils.Consts;

/**
 * The app's receiver for the push service. A pushed custom message goes on to the open message
 * and chat screens as MESSAGE_RECEIVED_ACTION with its title, message and JSON extras; a pushed
 * notification goes to the notification screen as the ordered NOTIFICATION_RECEIVERD_ACTION.
 */
public class PushReceiver extends BroadcastReceiver implements Consts.UIChatConst {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent message = new Intent(MESSAGE_RECEIVED_ACTION);
            message.setPackage(context.getPackageName());
            message.putExtra(KEY_TITLE, intent.getStringExtra(JPushInterface.EXTRA_TITLE));
            message.putExtra(KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            message.putExtra(KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Intent notification = new Intent(NOTIFICATION_RECEIVERD_ACTION);
            notification.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(notification, null);
        }
    }
}
