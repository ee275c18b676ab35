/*
 * Drives the post composer end to end under Robolectric. Each flow starts from a Stream feed
 * prepared by StreamSeed and a signed-up user. A click on the promo row or on the feed's post
 * button yields the intent that the composer is built from. The composer's result is then handed
 * back to the hosting page, so the feed can upload the post and show it. The draft box is a
 * process-wide singleton, so the last two tests clean it before they rely on its state.
 */
package com.lanmebex.android.ui;

import static com.lanmebex.android.ui.StreamSeed.feed;
import static com.lanmebex.android.ui.StreamSeed.row;
import static com.lanmebex.android.ui.StreamSeed.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.ui.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Composing a post from the Stream tab (its topic promo or its post button): the length rule, colours, a photo, the draft. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PostActivityTest {

    /**
     * Reads the composer's own on-screen TextView toast_message, not a system Toast; the swipe
     * checks compare this text before and after a stroke.
     */
    private static String toast(Activity post) {
        return ((TextView) post.findViewById(R.id.toast_message)).getText().toString();
    }

    /** A finger stroke over the post's text field from (x, 100) by dx, dy. */
    private static void stroke(View field, float x, float dx, float dy) {
        // All three events share the down time t and step 10 ms apart, with the move halfway, so
        // the gesture is a straight line; stroke(text, 300, -200, 0) runs 300 → 200 → 100 along y
        // = 100.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 100 + dy / 2, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 100 + dy, 0));
    }

    /**
     * Clicks the first promo button of row 0 and takes the start the hosting page recorded; the
     * composer is then built from that intent by hand.
     */
    private static ShadowActivity.IntentForResult beginCompose(ListView list, Activity page) {
        row(list, 0).findViewById(R.id.promo_button_1).performClick();
        // This pops the recorded start, so each call of beginCompose consumes exactly one.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void composesWithinTheRulesWithAPhotoAndTheNewPostShowsInTheFeed() throws Exception {
        Application app = StreamSeed.prepare();
        final SecretUser me = TestDevice.signUp(app, "+8615800002021", "secret1");
        StreamActivity stream = TestDevice.tab(StreamActivity.class);
        // The tab runs inside a parent activity, and starts for a result are recorded on that
        // parent, so shadows are taken of page rather than of stream.
        Activity page = stream.getParent();
        final FeedFragment friends = feed(stream, 0);
        final ListView list = friends.getListView();
        // Rows can only be clicked once the feed has loaded its single row.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 1);

        // The promo's "参与话题" opens the composer with the topic's prefix; back keeps a draft.
        ShadowActivity.IntentForResult request = beginCompose(list, page);
        assertEquals(PostActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the recorded intent, so the topic prefill that the feed put in its extras
        // reaches the text field.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, request.intent).setup().get();
        EditText text = post.findViewById(R.id.postMessage);
        String prefix = text.getText().toString();
        assertTrue(prefix.startsWith("#"));
        text.setText(prefix + "草稿");
        // Back with text beyond the prefix keeps a draft holding the whole text, prefix included;
        // the last test shows that a bare topic is not kept.
        post.onBackPressed();
        assertEquals(prefix + "草稿", DraftBoxManager.getManager().getPostDraft().message);

        post = Robolectric.buildActivity(PostActivity.class, beginCompose(list, page).intent).setup().get();
        text = post.findViewById(R.id.postMessage);
        View send = post.findViewById(R.id.post_button);
        TextView left = post.findViewById(R.id.textlimit);
        String message = prefix + "考完啦";
        text.setText(message);
        assertEquals(View.VISIBLE, send.getVisibility());
        // The counter is 140 minus the trimmed length; with a 6-character prefix plus the 3
        // characters of the message, it reads 131.
        assertEquals(String.valueOf(140 - message.trim().length()), left.getText().toString());

        // Horizontal swipes step the colour (the first shows a tip), vertical ones the texture.
        stroke(text, 300, -200, 0);
        // The first leftward swipe only showed a tip, so this second one is the first colour step;
        // its toast text is kept as the reference.
        stroke(text, 300, -200, 0);
        String colour = toast(post);
        stroke(text, 300, -200, 0);
        assertNotEquals(colour, toast(post));
        // A rightward swipe steps back one colour, so the toast must equal the saved text again;
        // the vertical stroke below changes the texture instead.
        stroke(text, 100, 200, 0);
        assertEquals(colour, toast(post));
        stroke(text, 100, 0, -200);
        assertNotEquals(colour, toast(post));

        // A photo from the gallery goes through CropImage (the phone has its storage card); a drag
        // then blurs it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A solid, opaque 300×300 bitmap saved as PNG in the app cache serves as the gallery file
        // whose Uri comes back as the pick result.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        File file = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        post.findViewById(R.id.addPostPhoto).performClick();
        // Picks the second entry of the chooser dialog, which starts the pick whose result is
        // handed back below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        // Delivering RESULT_OK with the file Uri to the composer makes it start CropImage next,
        // which is the start popped on the following line.
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // The real CropImage activity produces the result intent, which is then delivered to the
        // composer as the crop's result.
        cropper.findViewById(R.id.crop_save).performClick();
        shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // With a photo in place, the background shuffle button is hidden.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.shuffleBackground).getVisibility());
        stroke(text, 50, 180, 0);
        assertTrue(toast(post).startsWith("模糊"));

        // Sent: the feed uploads the picture (ImageUploadTask), posts it, and shows it on top.
        send.performClick();
        // Send only finishes the composer; the post is made by the page once it receives the
        // composer's result with the original request.
        assertTrue(post.isFinishing());
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        // Waits for a second row and for row 0 to deserialize to a SecretPost, which is the sent
        // post on top.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 2
                && StreamSeed.postAt(friends, 0) instanceof SecretPost);
        // Flushes pending layout so that row 0 is redrawn before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, rowText(list, 0));
        SecretPost sent = (SecretPost) StreamSeed.postAt(friends, 0);
        assertTrue(sent.hasImage());
        // The image URL must be reachable and hold at least one byte, since read() returns -1 on
        // an empty stream.
        assertTrue(new URL(sent.getDefaultImage()).openStream().read() >= 0);
        // Sending clears the draft that the first back press saved.
        assertFalse(DraftBoxManager.getManager().hasPostDraft);
    }

    @Test
    public void thePostButtonComposesWithoutATopicAndOffersTheDraftKeptOnBack() throws Exception {
        Application app = StreamSeed.prepare();
        // The draft box outlives tests, so it is emptied before this test.
        DraftBoxManager.getManager().cleanPostDraft();
        SecretUser me = TestDevice.signUp(app, "+8615800002022", "secret1");
        StreamActivity stream = TestDevice.tab(StreamActivity.class);
        Activity page = stream.getParent();
        final FeedFragment friends = feed(stream, 0);
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 1);

        friends.getView().findViewById(R.id.feed_post).performClick();
        Intent first = shadowOf(page).getNextStartedActivityForResult().intent;
        // No promo_id extra means the composer opens without a topic.
        assertNull(first.getStringExtra("promo_id"));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, first).setup().get();
        ((EditText) post.findViewById(R.id.postMessage)).setText("没有话题的一帖");
        post.onBackPressed();

        friends.getView().findViewById(R.id.feed_post).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        post = Robolectric.buildActivity(PostActivity.class, request.intent).setup().get();
        // The new composer offers the kept draft in a dialog; the positive button restores its
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals("没有话题的一帖", ((EditText) post.findViewById(R.id.postMessage)).getText().toString());
        post.findViewById(R.id.post_button).performClick();
        // As in the first test, the page must get the result before the feed posts.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 2
                && StreamSeed.postAt(friends, 0) instanceof SecretPost);
        assertEquals("没有话题的一帖", rowText(friends.getListView(), 0));
        // The server's view of the post contains the message.
        assertTrue(StreamSeed.open(me.SessionId, StreamSeed.postAt(friends, 0).id).contains("没有话题的一帖"));
    }

    @Test
    public void theLimitCountsTrimmedTextAndABareTopicIsNoDraft() {
        // No feed is needed here: the composer is built directly with the extras a promo would
        // pass.
        Application app = TestDevice.prepare();
        DraftBoxManager.getManager().cleanPostDraft();
        Intent compose = new Intent(app, PostActivity.class)
                .putExtra("compose-text-prefill", "#毕业季# ").putExtra("promo_id", "t1");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, compose).setup().get();
        EditText text = post.findViewById(R.id.postMessage);
        TextView left = post.findViewById(R.id.textlimit);
        // Whitespace alone counts as empty, so the send button is gone.
        text.setText("   ");
        assertEquals(View.GONE, post.findViewById(R.id.post_button).getVisibility());
        // new char[140] holds 140 '\0' characters, and replace turns them into 140 copies of one
        // character.
        String full = new String(new char[140]).replace('\0', '字');
        // Trimming drops the two spaces and the newline, leaving exactly 140: the counter reads 0,
        // the button shows and the counter is not red.
        text.setText("  " + full + "\n");
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_button).getVisibility());
        assertEquals("0", left.getText().toString());
        assertNotEquals(Color.RED, left.getCurrentTextColor());
        // 141 characters give -1, turn the counter red and hide send.
        text.setText(full + "字");
        assertEquals(View.GONE, post.findViewById(R.id.post_button).getVisibility());
        assertEquals("-1", left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());

        // The prefill without its trailing space still counts as only the topic, so back saves no
        // draft.
        text.setText("#毕业季#");
        post.onBackPressed();
        assertFalse(DraftBoxManager.getManager().hasPostDraft);
    }
}
