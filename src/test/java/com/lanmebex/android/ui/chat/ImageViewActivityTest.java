/*
 * Tests the full-screen picture viewer. Tapping a picture message's row passes its URL to
 * ImageViewActivity, and a long press on the loaded picture saves it and names the saved path in a
 * toast. upload writes a small PNG under the base URL given by the lanmebex.oss system property
 * and returns its URL. That URL is then sent as a type-1 message.
 */
package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A picture in a chat, opened full screen and saved to the phone with a long press. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Test
    public void tappedChatPictureOpensFullScreenAndALongPressSavesIt() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004071", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004072", "secret1");
        // No texts are given, so the picture sent next is the conversation's only message.
        String whisperId = Phones.converse(app, b, a.getPhoneNumber());
        String url = upload("chat/4071.png");
        // Type 1 marks an image message, and its content is the uploaded URL itself.
        TestDevice.<SecretService.SendWhisperResponse>call((c, cb) ->
                c.sendWhisper(whisperId, url, "Contact", 1, a.getPhoneNumber(), cb));

        Phones.switchTo(app, a);
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                Phones.openFromMessageTab(app, whisperId)).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_imagecontent).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The viewer receives the URL unchanged under the activity's own extra key.
        assertEquals(url, open.getStringExtra(ImageViewActivity.IAMGE_PATH));

        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        // The long press is repeated inside the wait, because a press made before the picture
        // loads saves nothing, as the second test shows.
        TestDevice.idleUntil(() -> {
            view.findViewById(R.id.iv_photo).performLongClick();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        String saved = ShadowToast.getTextOfLatestToast();
        // The toast is the prefix 图片已保存到 followed by a file path. Stripping the prefix gives the
        // file, which must not be empty.
        assertTrue(saved, saved.startsWith("图片已保存到"));
        assertTrue(new File(saved.substring("图片已保存到".length())).length() > 0);
    }

    @Test
    public void aLongPressBeforeThePictureLoadsSavesNothing() throws Exception {
        TestDevice.prepare();
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, new Intent()
                .putExtra(ImageViewActivity.IAMGE_PATH, "/sdcard/none.jpg")).setup().get();
        view.findViewById(R.id.iv_photo).performLongClick();
        // The early press produces no toast at all, neither a saved message nor an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Puts a small picture into the object store, as the sender's upload does; its URL. */
    private static String upload(String key) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 12 by 9 ARGB bitmap is compressed as PNG at quality 100 into memory.
        Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection put = (HttpURLConnection) new URL(System.getProperty("lanmebex.oss") + "/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // The store must answer the PUT with 200. The returned URL is the same base plus key, so
        // the message points at the uploaded object.
        assertEquals(200, put.getResponseCode());
        return System.getProperty("lanmebex.oss") + "/" + key;
    }
}
