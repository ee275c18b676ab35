/*
 * Registers a receiver for the app's own notification action, then sends the JPush
 * notification-received broadcast and drains the main looper. It checks that the receiver ran
 * exactly once and that the delivery was ordered. The action string is matched exactly as written.
 */
package com.lanmebex.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** A pushed notification goes on to the notification screen (MineMsgActivity), which listens for it ordered. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void pushedNotificationReachesTheNotificationScreenAsAnOrderedBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ordered = new ArrayList<Boolean>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // isOrderedBroadcast is read inside onReceive, the only time it reflects the
                // current delivery.
                ordered.add(isOrderedBroadcast());
            }
        }, new IntentFilter("com.lanmebex.android.NOTIFICATION_RECEIVERD_ACTION"));
        // This is sent as a plain broadcast, so the ordered delivery seen above must come from the
        // app's handling of it.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        // Deliveries are queued on the main looper, and idling runs them before the assert.
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing to a one-element list fails both when no delivery arrives and when two do.
        assertEquals(List.of(true), ordered);
    }
}
