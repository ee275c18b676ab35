package com.lanmebex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.service.FileUnZipService;
import com.lanmebex.android.service.MessageService;
import com.lanmebex.android.service.SlyService;
import com.lanmebex.android.ui.MainPageActivity;
import com.lanmebex.stub.server.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What a phone and the running app give a screen under Robolectric: the server stand-in, free
 * memory (DataCache sizes its caches by it), named networks (Util reads the names), the binders of
 * SlyService and MessageService, and the expression data the app unzips at start; a user signed up
 * at the stand-in, calls to it, a tab of the main page, and waits for what the app does on other
 * threads.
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
        FileUnZipService task = new FileUnZipService(context, 1, null);
        task.execute();
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Signs up at the stand-in and keeps the user, as sign-up does. */
    public static SecretUser signUp(Context context, String phone, String password) throws Exception {
        SecretUser user = TestDevice.<SecretService.SignupResponse>call((c, cb) ->
                c.signup("", phone, password, null, null, null, null, 0, null, cb)).getCurrentUser();
        SlyAccountManager.get(context).setAccount(user);
        return user;
    }

    /** A call through the app's client. */
    public interface Call<T> {
        void run(SecretClient client, Callback<T> callback);
    }

    /** Calls the server through the app's client as the current user; waits for the answer, which must be a success. */
    public static <T> T call(Call<T> call) throws Exception {
        final Object[] got = new Object[1];
        call.run(SecretSoul.get(RuntimeEnvironment.getApplication()).getClient(), new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                got[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                got[0] = error;
            }
        });
        idleUntil(() -> got[0] != null);
        assertFalse("server refused: " + got[0], got[0] instanceof RetrofitError);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    /**
     * A tab's screen run in a new main page as the page runs it (Robolectric starts no tab
     * children); its getParent() is the page, which hands results on to it.
     */
    public static <T extends Activity> T tab(Class<T> type) {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ActivityController<T> child = Robolectric.buildActivity(type);
        shadowOf(child.get()).setParent(page);
        child.setup();
        shadowOf(page).setCurrentActivity(child.get());
        return child.get();
    }

    /** A finger pulls the view down from its top. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        }
    }

    /** Runs the main looper until the condition holds (the server answers on other threads), at most 60 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.nanoTime() < end);
        assertTrue("condition not met in time", condition.call());
    }
}
