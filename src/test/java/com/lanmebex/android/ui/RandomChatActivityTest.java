/*
 * Exercises the shake-to-chat screen under Robolectric. The first item of the discover list opens
 * RandomChatActivity only inside the allowed hours, and a synthetic accelerometer event triggers
 * matching. A match leads to ChatActivity, and the message sent there must reach the server. The
 * hours come from the system property lanmebex.stub.random-window: closedNow sets a window that
 * starts an hour ahead, and openAllDay clears it, both after each test and mid-test. shaken
 * registers an accelerometer before the activity is built, then sends one shake; awaitText
 * advances the main looper in 100 ms steps until the status line reads the chat prompt.
 */
package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.ui.chat.Phones;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;

/** Random chat, opened from the discover list within its hours and refused outside them; a shake finds a partner. */
@RunWith(RobolectricTestRunner.class)
public class RandomChatActivityTest {

    /**
     * System properties are JVM-wide, so clearing the window here keeps a closed window from
     * leaking into later tests.
     */
    @After
    public void openAllDay() {
        System.clearProperty("lanmebex.stub.random-window");
    }

    @Test
    public void shakeWithinTheHoursFindsSomeoneToChatWith() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004051", "secret1");
        TestDevice.signUp(app, "+8615800004052", "secret1");
        Phones.switchTo(app, a);
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ListView list = (ListView) discover.findViewById(R.id.discover_list);

        // The window begins an hour from now, so the click must be refused with a toast and start
        // nothing.
        closedNow();
        list.performItemClick(null, 0, 0);
        TestDevice.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("摇一摇开启的时间是"));
        assertNull(shadowOf(discover).getNextStartedActivity());

        // Calling the @After method directly reopens the hours mid-test.
        openAllDay();
        list.performItemClick(null, 0, 0);
        // Peek, not get, so the intent stays queued for shaken to take.
        TestDevice.idleUntil(() -> shadowOf(discover).peekNextStartedActivity() != null);
        RandomChatActivity random = shaken(app, shadowOf(discover).getNextStartedActivity());
        awaitText(random, app.getString(R.string.random_chat_activity_text_chat));
        random.findViewById(R.id.random_text).performClick();
        Intent open = shadowOf(random).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // A chat opened from random chat carries chat_type 2.
        assertEquals(2, open.getIntExtra("chat_type", -1));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("摇到你了");
        chat.findViewById(R.id.btn_send).performClick();
        String whisperId = open.getStringExtra("chat_id");
        // A sent message's id starts with "-" until the server's id replaces it, so this waits for
        // the send to complete.
        TestDevice.idleUntil(() -> !chat.messages.get(0).messageId.startsWith("-"));
        assertEquals("摇到你了", Phones.messages(whisperId).get(0).content);
    }

    @Test
    public void afterAFailedMatchAnotherShakeTriesAgain() throws Exception {
        Application app = TestDevice.prepare();
        Phones.switchTo(app, TestDevice.signUp(app, "+8615800004053", "secret1"));
        TestDevice.signUp(app, "+8615800004054", "secret1");
        closedNow();
        // Built directly while closed, the shake is refused with a toast, but the activity stays
        // up to be shaken again.
        RandomChatActivity random = shaken(app, new Intent(app, RandomChatActivity.class));
        TestDevice.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("摇一摇开启的时间是"));

        openAllDay();
        // The same SensorManager still holds the activity's listener, so a second shake after
        // reopening retries the match.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(shake());
        awaitText(random, app.getString(R.string.random_chat_activity_text_chat));
    }

    /** Random chat, on a phone with an accelerometer, shaken once. */
    private static RandomChatActivity shaken(Application app, Intent intent) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor has to exist before the activity is built, so that it can find an
        // accelerometer when it registers its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        RandomChatActivity random = Robolectric.buildActivity(RandomChatActivity.class, intent).setup().get();
        shadowOf(sensors).sendSensorEventToListeners(shake());
        return random;
    }

    private static SensorEvent shake() {
        // x = 25 and z = 9 m/s² give a magnitude of √706 ≈ 26.6, well above gravity's 9.81.
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {25, 0, 9}).build();
    }

    /** Lets the doors and the animal move until the screen's line reads text. */
    private static void awaitText(RandomChatActivity random, String text) throws Exception {
        TextView line = (TextView) random.findViewById(R.id.random_text);
        TestDevice.idleUntil(() -> {
            // Each poll advances the clock by 100 ms, so delayed animation steps run until the
            // text changes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text.equals(line.getText().toString());
        });
    }

    /** The stand-in's random chat hours: from an hour from now for an hour. */
    static void closedNow() {
        // LocalTime.toString starts with HH:mm, which substring(0, 5) keeps; at 14:30:12 the
        // window is "15:30-16:30", which excludes now.
        LocalTime now = LocalTime.now();
        System.setProperty("lanmebex.stub.random-window",
                now.plusHours(1).toString().substring(0, 5) + "-" + now.plusHours(2).toString().substring(0, 5));
    }
}
