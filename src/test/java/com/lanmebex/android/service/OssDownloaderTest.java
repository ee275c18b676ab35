/*
 * Starts the stub TestServer, loads the shipped expressions, and starts three downloads together:
 * the "paopao" pack zip, a pack the server lacks, and the single gif "miaomiao1". record logs each
 * download's callbacks under its key, and finished waits until every log ends with ".", which only
 * finish and failure append. The test then checks the callback sequences, the order and index of
 * the pack list, and that a single gif does not install its pack. It also renders gifs through
 * draw and compares pixels.
 */
package com.lanmebex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lanmebex.android.TestDevice;
import com.lanmebex.android.customview.cgif.CGifView;
import com.lanmebex.android.customview.cgif.GifDrawalbe;
import com.lanmebex.android.customview.supertext.DynamicExpressionUtil;
import com.lanmebex.android.model.ExpressionKind;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.stub.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Expression packs, shipped or downloaded, are unzipped, listed, and their gifs shown as chats show them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OssDownloaderTest {
    /** Each download's callbacks, in order, as "start p40 p100 /path" or "start failure". */
    private final Map<String, String> calls = new HashMap<String, String>();

    private OssDownloader.ExpDownloadCallback record(final String key) {
        // The key starts as "" so the first append reads "start" and not "null" followed by text.
        calls.put(key, "");
        return new OssDownloader.ExpDownloadCallback() {
            public void onDownloadStart() {
                calls.put(key, calls.get(key) + "start");
            }

            public void onDownloadProcess(int process) {
                calls.put(key, calls.get(key) + " p" + process);
            }

            public void onDownloadFinish(String filePath) {
                // The trailing "." marks this download as done for finished.
                calls.put(key, calls.get(key) + " " + filePath + ".");
            }

            public void onDownloadFailure() {
                calls.put(key, calls.get(key) + " failure.");
            }
        };
    }

    @Test
    public void shippedAndDownloadedPacksAreListedAndTheirGifsPlay() throws Exception {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TestDevice.loadExpressions(activity);

        OssDownloader.downloadExpZip(activity, "paopao", record("zip"));
        OssDownloader.downloadExpZip(activity, "nosuchpack", record("none"));
        OssDownloader.downloadSingleExp(activity, "miaomiao", "miaomiao1", record("gif"));
        // All three keys exist before this wait, because record stored them when each download was
        // started.
        TestDevice.idleUntil(this::finished);
        String zip = OssDownloader.downloadPath + "/paopao.zip";
        String single = OssDownloader.expTmpPath + "/miaomiao_miaomiao1.gif";
        // The log must begin with "start", may hold any progress reports, and must end with p100
        // and the path; for example "start p40 p100 <path>." matches.
        assertTrue(calls.get("zip"), calls.get("zip").matches("start( p\\d+)* p100 " + zip + "\\."));
        assertTrue(calls.get("gif"), calls.get("gif").matches("start( p\\d+)* p100 " + single + "\\."));
        // The missing pack reports start and then failure, with no progress at all.
        assertEquals("start failure.", calls.get("none"));

        List<ExpressionKind> kinds = DynamicExpressionUtil.getInstace(activity).expressionKindList;
        assertEquals("xiaomeng", kinds.get(0).name);
        // Entry 3 of the shipped pack's index is comma-separated, and its second field is the
        // token "[惊讶]".
        assertEquals("[惊讶]", kinds.get(0).index.get(3).split(",")[1]);
        // The downloaded pack is listed after the shipped one.
        assertEquals("paopao", kinds.get(1).name);
        // Indices are pack 1, its first page, and that page's first item, whose id takes the
        // "pack/name" form.
        assertEquals("paopao/paopao1",
                DynamicExpressionUtil.getInstace(activity).expressionModuleList.get(1).get(0).get(0).getId());
        // Downloading one gif from "miaomiao" does not register that pack, so no directory is
        // returned for it.
        assertNull(SlyDatabaseHelper.getDatabaseHelper(activity).isExpressionExist("miaomiao"));

        // As the chat adapters show "pack/name": the installed pack's gif, else the single download.
        // The shipped gifs have two frames (a circle, then a smaller square), the server's one.
        int[] shipped = draw(activity, SlyDatabaseHelper.getDatabaseHelper(activity).isExpressionExist("xiaomeng")
                + "/xiaomeng3.gif");
        // In the first frame the circle covers both the centre and the point near the top, so the
        // two match. A frame later that top point falls outside the smaller square and reads
        // white.
        assertEquals(shipped[0], shipped[1]);
        assertEquals(Color.WHITE, shipped[2]);
        // Each of these gifs is checked only by its first-frame centre colour against a fixed ARGB
        // value.
        assertEquals(0xFF84CCC9, draw(activity, SlyDatabaseHelper.getDatabaseHelper(activity)
                .isExpressionExist("paopao") + "/paopao2.gif")[0]);
        assertEquals(0xFFF8B551, draw(activity, single)[0]);
    }

    /** Shows the gif in a CGifView; the colours at its centre and near its top, then near its top a frame later. */
    private static int[] draw(Activity activity, String path) {
        CGifView view = new CGifView(activity);
        // insertGif puts an ImageSpan into the view's text, and its drawable is a GifDrawalbe.
        view.insertGif(path);
        // destroy is called before drawing, yet the drawable taken from the text still draws and
        // steps a frame when run is called below.
        view.destroy();
        Spanned text = (Spanned) view.getText();
        GifDrawalbe gif = (GifDrawalbe) text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
        // The bitmaps match this 48 px size, so (24,24) is the centre and (24,6) lies near the
        // top.
        assertEquals(48, gif.getBounds().width());
        Bitmap before = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(before));
        // One call to run moves the drawable on by one frame before the second draw.
        gif.run();
        Bitmap after = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(after));
        return new int[]{before.getPixel(24, 24), before.getPixel(24, 6), after.getPixel(24, 6)};
    }

    private boolean finished() {
        // Each log must end in "."; a download still running keeps this false, and idleUntil keeps
        // idling.
        for (String c : calls.values()) {
            if (!c.endsWith(".")) {
                return false;
            }
        }
        return true;
    }
}
