package com.lanmebex.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.service.ImageUploadTask;
import com.lanmebex.stub.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Account, feed and avatar calls through SecretSoul's client against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SecretClientTest {
    private static final AtomicInteger PHONES = new AtomicInteger();
    private SecretClient client;

    @Before
    public void setUp() {
        TestServer.start();
        client = SecretSoul.get(RuntimeEnvironment.getApplication()).getClient();
    }

    @Test
    public void signUpThenLogInWithTheSamePhoneAndPassword() throws Exception {
        String phone = newPhone();
        Answer<SecretService.SignupResponse> signup = new Answer<>();
        client.signup("", phone, "secret1", null, null, null, null, 0, null, signup);
        SecretUser user = signup.await().value.getCurrentUser();
        assertEquals(phone, user.PhoneNumber);

        Answer<SecretService.LoginResponse> login = new Answer<>();
        client.login(phone, "secret1", null, null, login);
        assertEquals(user.Id, login.await().value.getCurrentUser().Id);
        assertNotNull(login.value.getCurrentUser().SessionId);

        Answer<SecretService.LoginResponse> wrong = new Answer<>();
        client.login(phone, "secret2", null, null, wrong);
        assertEquals(614, wrong.await().error.getResponse().getStatus());
        Answer<SecretService.SignupResponse> again = new Answer<>();
        client.signup("", phone, "secret1", null, null, null, null, 0, null, again);
        assertEquals(612, again.await().error.getResponse().getStatus());
    }

    @Test
    public void aPostShowsInTheSchoolStream() throws Exception {
        signUpAndKeepSession();
        PendingSecretPost post = new PendingSecretPost();
        post.message = "图书馆三楼的猫又来了";
        Answer<SecretService.PostResponse> posted = new Answer<>();
        client.post(post, "0", posted);
        String id = posted.await().value.Secret.id;

        SecretService.FeedRequest feed = new SecretService.FeedRequest();
        feed.Type = SecretService.FeedRequest.STREAM_TYPE_SCHOOL;
        Answer<SecretService.FeedResponse> stream = new Answer<>();
        client.stream(feed, stream);
        SecretPost first = stream.await().value.getPosts().get(0);
        assertEquals(id, first.id);
        assertEquals("图书馆三楼的猫又来了", first.message);
        assertTrue(first.owner);
    }

    @Test
    public void anUploadedAvatarBecomesTheUsersAvatar() throws Exception {
        signUpAndKeepSession();
        File image = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Files.write(image.toPath(), bytes);
        final String[] url = new String[1];
        new ImageUploadTask(RuntimeEnvironment.getApplication(), image.getPath(), "avatar",
                new ImageUploadTask.AliUploadListener() {
                    @Override
                    public void onSuccess(String cdnUrl) {
                        url[0] = cdnUrl;
                    }

                    @Override
                    public void onFailure() {
                        url[0] = "failed";
                    }
                }).execute(null, null, null);
        for (int i = 0; i < 1000 && url[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        try (InputStream in = new URL(url[0]).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        Answer<SecretService.EmptyReadResponse> saved = new Answer<>();
        client.updateAvatar(url[0], saved);
        saved.await();
        Answer<SecretUser> me = new Answer<>();
        client.auth(me);
        assertEquals(url[0], me.await().value.AvatarUrl);
    }

    private static String newPhone() {
        // Unique in this JVM, which other test classes share with this one's server.
        return String.format("+86137%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000);
    }

    private void signUpAndKeepSession() throws Exception {
        Answer<SecretService.SignupResponse> signup = new Answer<>();
        client.signup("", newPhone(), "secret1", null, null, null, null, 0, null, signup);
        SlyAccountManager.get(RuntimeEnvironment.getApplication()).setAccount(signup.await().value.getCurrentUser());
    }

    /** Waits for retrofit's answer, which comes on the main looper. */
    private static class Answer<T> implements Callback<T> {
        T value;
        RetrofitError error;
        boolean done;

        @Override
        public void success(T t, Response response) {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer from the server", done);
            return this;
        }
    }
}
