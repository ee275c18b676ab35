/*
 * Loads the shipped expressions twice, then downloads and unzips the "miaomiao" pack twice. It
 * then counts how many entries each pack name has in DynamicExpressionUtil's expressionKindList.
 * Each download waits in TestDevice.idleUntil for its finish callback before the next one starts,
 * so the two unzips never overlap.
 */
package com.lanmebex.android.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanmebex.android.TestDevice;
import com.lanmebex.android.customview.supertext.DynamicExpressionUtil;
import com.lanmebex.android.model.ExpressionKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pack is recorded, and offered in the panel, once: not again at each start, nor when downloaded again. */
@RunWith(RobolectricTestRunner.class)
public class FileUnZipServiceTest {

    @Test
    public void aPackIsListedOnceHoweverOftenItIsUnzipped() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        // The second load stands for a later app start, which must not list the shipped pack
        // again.
        TestDevice.loadExpressions(app);
        for (int i = 0; i < 2; i++) {
            // A fresh flag each round, so the wait covers this download and not the previous one.
            final boolean[] done = new boolean[1];
            OssDownloader.downloadExpZip(app, "miaomiao", new OssDownloader.ExpDownloadCallback() {
                public void onDownloadStart() {
                }

                public void onDownloadProcess(int process) {
                }

                public void onDownloadFinish(String filePath) {
                    done[0] = true;
                }

                public void onDownloadFailure() {
                }
            });
            TestDevice.idleUntil(() -> done[0]);
        }
        // "xiaomeng" is the shipped pack, loaded twice above; each name must appear once.
        assertEquals(1, listed(app, "xiaomeng"));
        assertEquals(1, listed(app, "miaomiao"));
    }

    /**
     * Counts the kinds whose name equals pack exactly, so 0 means missing and 2 means a duplicate.
     */
    private static int listed(Application app, String pack) {
        int n = 0;
        for (ExpressionKind kind : DynamicExpressionUtil.getInstace(app).expressionKindList) {
            n += kind.name.equals(pack) ? 1 : 0;
        }
        return n;
    }
}
