package com.lanmebex.android.service;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<Intent>();
    private final List<Boolean> ordered = new ArrayList<Boolean>();

    private void listen(String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
                ordered.add(isOrderedBroadcast());
            }
        }, new IntentFilter(action));
    }

    @Test
    public void pushedMessageReachesTheChatScreensWithTheExtrasTheyRead() {
        listen("com.lanmebex.android.MESSAGE_RECEIVED_ACTION");
        String extras = "{\"type\":\"whisper\",\"id\":\"w1\",\"messageid\":\"m7\",\"messagetype\":0}";
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "在吗")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("在吗", received.get(0).getStringExtra("message"));
        assertEquals(extras, received.get(0).getStringExtra("extras"));
    }

    @Test
    public void pushedNotificationReachesTheNotificationScreenAsAnOrderedBroadcast() {
        listen("com.lanmebex.android.NOTIFICATION_RECEIVERD_ACTION");
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertTrue(ordered.get(0));
    }
}
