package com.lanmebex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.service.FileUnZipService;
import com.lanmebex.android.service.MessageService;
import com.lanmebex.android.service.SlyService;
import com.lanmebex.stub.server.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What a phone and the running app give a screen under Robolectric: the server stand-in, free
 * memory (DataCache sizes its caches by it), named networks (Util reads the names), the binders of SlyService and MessageService, and the
 * expression data the app unzips at start; and a user signed up at the stand-in.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /** Call first in a test, before any app class talks to the server. */
    public static Application prepare() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // One binder per service intent: the plain setter keeps only the last binder, for every service.
        Intent sly = new Intent(app, SlyService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sly, sly.getComponent(),
                Robolectric.setupService(SlyService.class).onBind(sly));
        Intent message = new Intent(app, MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(message, message.getComponent(),
                Robolectric.setupService(MessageService.class).onBind(message));
        // A phone names its networks; Robolectric's leave the names empty, which Util reads.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName",
                    n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        return app;
    }

    /** Unzips the shipped expression packs and loads the emoji and expression lists, as start-up does. */
    public static void loadExpressions(Context context) throws Exception {
        final FileUnZipService task = new FileUnZipService(context, 1, null);
        task.execute();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
    }

    /** Signs up at the stand-in and keeps the user, as sign-up does. */
    public static SecretUser signUp(Context context, String phone, String password) throws Exception {
        final SecretService.SignupResponse[] answer = new SecretService.SignupResponse[1];
        final RetrofitError[] error = new RetrofitError[1];
        SecretSoul.get(context).getClient().signup("", phone, password, null, null, null, null, 0, null,
                new Callback<SecretService.SignupResponse>() {
                    @Override
                    public void success(SecretService.SignupResponse r, Response response) {
                        answer[0] = r;
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        error[0] = e;
                    }
                });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null || error[0] != null;
            }
        });
        assertNotNull("sign-up failed: " + error[0], answer[0]);
        SlyAccountManager.get(context).setAccount(answer[0].getCurrentUser());
        return answer[0].getCurrentUser();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads), at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
