package com.lanmebex.android.service;

import android.app.Application;
import android.os.Looper;

import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.stub.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private messages sent through MessageService to the stand-in server, as NewChatActivity sends them. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecretClient client;
    private MessageService service;
    private int sent;
    private String receiver;
    private Whisper whisper;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        client = SecretSoul.get(app).getClient();
        receiver = signUp().PhoneNumber;
        SlyAccountManager.get(app).setAccount(signUp());
        service = Robolectric.setupService(MessageService.class);
        service.addListener(new MessageActionListener() {
            @Override
            public void onMessageSendSuccess() {
                sent++;
            }
        });
        whisper = new Whisper();
        whisper.whisperId = "w" + System.nanoTime();
        whisper.type = "Contact";
    }

    @Test
    public void aSentMessageTakesTheServersId() throws Exception {
        Message m = localMessage("明天图书馆见", 0);
        service.handleMessage(m, whisper, receiver);
        awaitSent();

        SecretService.MessageListResponse onServer = answer(new Call<SecretService.MessageListResponse>() {
            public void run(Callback<SecretService.MessageListResponse> cb) {
                client.getMessageList(whisper.whisperId, cb);
            }
        });
        assertEquals("明天图书馆见", onServer.Messages.get(0).content);
        assertEquals(onServer.Messages.get(0).messageId, m.messageId);
        List<Message> stored = SlyDatabaseHelper.getDatabaseHelper(app).queryMessagesByWhisperId(whisper.whisperId);
        assertEquals(1, stored.size());
        assertEquals(m.messageId, stored.get(0).messageId);
    }

    @Test
    public void anImageIsUploadedFirstAndSentAsItsUrl() throws Exception {
        File image = File.createTempFile("chat", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 7, 8, 9};
        Files.write(image.toPath(), bytes);
        Message m = localMessage(image.getPath(), 1);
        service.addMessageTask(m);
        service.handleMessage(m, whisper, receiver);
        awaitSent();

        SecretService.MessageListResponse onServer = answer(new Call<SecretService.MessageListResponse>() {
            public void run(Callback<SecretService.MessageListResponse> cb) {
                client.getMessageList(whisper.whisperId, cb);
            }
        });
        Message got = onServer.Messages.get(0);
        assertEquals(1, got.type);
        try (InputStream in = new URL(got.content).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** Stored under a negative id first, as the chat screens do. */
    private Message localMessage(String content, int type) {
        Message m = new Message();
        m.content = content;
        m.type = type;
        m.isOwner = true;
        m.sentTime = System.currentTimeMillis() / 1000;
        m.whisperId = whisper.whisperId;
        m.messageId = "-" + m.sentTime;
        SlyDatabaseHelper.getDatabaseHelper(app).insertOrUpdateSingleMessage(m);
        return m;
    }

    private void awaitSent() throws InterruptedException {
        for (int i = 0; i < 1000 && sent == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, sent);
    }

    private com.lanmebex.android.model.SecretUser signUp() throws Exception {
        final String phone = String.format("+86139%08d", System.nanoTime() / 1000 % 100000000);
        return answer(new Call<SecretService.SignupResponse>() {
            public void run(Callback<SecretService.SignupResponse> cb) {
                client.signup("", phone, "secret1", null, null, null, null, 0, null, cb);
            }
        }).getCurrentUser();
    }

    interface Call<T> {
        void run(Callback<T> cb);
    }

    /** Waits for retrofit's answer, which comes on the main looper. */
    private static <T> T answer(Call<T> call) throws InterruptedException {
        final Object[] result = new Object[1];
        call.run(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer: " + result[0], result[0] != null && !(result[0] instanceof RetrofitError));
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }
}
