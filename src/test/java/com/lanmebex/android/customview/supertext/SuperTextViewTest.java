/*
 * Tests SuperTextView's emoji and link rendering and the BaseFaceRelativeLayout emoji panel. The
 * first test enables face and URL parsing, then reads ImageSpan and URLSpan positions back from
 * the resulting text. The second builds the panel's view tree by hand using the ids the panel
 * looks up, calls onFinishInflate, and taps cells on the first page to insert and delete tokens in
 * the edit box.
 */
package com.lanmebex.android.customview.supertext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lanmebex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SuperTextViewTest {

    /** Known tokens become images, unknown ones and plain brackets stay text, links become links. */
    @Test
    public void emojiTokensShowAsImagesAndUrlsAsLinks() {
        SuperTextView tv = new SuperTextView(Robolectric.buildActivity(Activity.class).get());
        // Both switches are set before setSuperText, whose output the spans below are read from.
        tv.usingFace();
        tv.usingUrl();
        tv.setSuperText("早[微笑][大哭]x[[微笑]] [没有] http://a.example/p");

        Spanned text = (Spanned) tv.getText();
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        // Start and end offsets are flattened into one array and sorted, so the check does not
        // depend on the order getSpans returns.
        int[] ranges = new int[faces.length * 2];
        for (int i = 0; i < faces.length; i++) {
            ranges[2 * i] = text.getSpanStart(faces[i]);
            ranges[2 * i + 1] = text.getSpanEnd(faces[i]);
            assertTrue(faces[i].getDrawable().getBounds().width() > 0);
        }
        Arrays.sort(ranges);
        // Traced: "早" is at 0, "[微笑]" spans 1 to 5, "[大哭]" spans 5 to 9, "x" is at 9, and the
        // outer "[" is at 10. The inner "[微笑]" spans 11 to 15, and its closing "]" stays text.
        // "[没有]" at 17 gets no span.
        assertEquals("[1, 5, 5, 9, 11, 15]", Arrays.toString(ranges));
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://a.example/p", links[0].getURL());
    }

    /** The comment screen's panel: six pages of emoji; a tap inserts the token, the delete key removes it whole. */
    @Test
    public void facePanelPutsTokenInTheEditBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        BaseFaceRelativeLayout panel = new BaseFaceRelativeLayout(activity);
        LinearLayout faces = new LinearLayout(activity);
        // Each id below is one the panel finds its children by; the point-indicator container uses
        // R.id.iv_image.
        faces.setId(R.id.ll_facechoose);
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.vp_contains);
        LinearLayout points = new LinearLayout(activity);
        points.setId(R.id.iv_image);
        EditText edit = new EditText(activity);
        edit.setId(R.id.et_sendmessage);
        faces.addView(pager);
        faces.addView(points);
        panel.addView(faces);
        panel.addView(edit);
        panel.onFinishInflate();

        // One adapter page and one indicator point per page of emoji.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, points.getChildCount());
        // The page's GridView is taken straight from the adapter, so no pager layout is needed.
        GridView page = (GridView) ((ViewPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        edit.setText("好");
        // With the caret after "好", the token is inserted at the end.
        edit.setSelection(1);
        // Cell 0 inserts "[微笑]" as text that carries a single ImageSpan.
        page.performItemClick(null, 0, 0);
        assertEquals("好[微笑]", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

        // Cell 20 on this page works as the delete key: the first tap removes the whole
        // five-character token, and the second tap removes "好".
        page.performItemClick(null, 20, 20);
        assertEquals("好", edit.getText().toString());
        page.performItemClick(null, 20, 20);
        assertEquals("", edit.getText().toString());
    }
}
