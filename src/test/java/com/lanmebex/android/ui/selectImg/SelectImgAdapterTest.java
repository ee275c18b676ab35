/*
 * Checks that SelectImgAdapter keeps a single selection. Tapping the second of two images after
 * the first leaves only the second selected, reports its image id and position to the listener,
 * and shows its check mark.
 */
package com.lanmebex.android.ui.selectImg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.lanmebex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectImgAdapterTest {

    @Test
    public void aTapSelectsThatPictureAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // The ids are strings, and the listener gets an int id, so tapping "9" at position 1 is
        // expected to report {9, 1}.
        List<ImageItem> items = Arrays.asList(item("7"), item("9"));
        // The anonymous listener cannot assign to a local variable, so the last callback's values
        // are written into this array.
        final int[] selected = new int[2];
        SelectImgAdapter adapter = new SelectImgAdapter(context, items, new ImageSelectListener() {
            public void onSelected(int id, int position) {
                selected[0] = id;
                selected[1] = position;
            }
        });
        GridView grid = new GridView(context);

        adapter.getView(0, null, grid).performClick();
        adapter.getView(1, null, grid).performClick();

        assertFalse(items.get(0).isSelected);
        assertTrue(items.get(1).isSelected);
        assertArrayEquals(new int[] {9, 1}, selected);
        // A freshly built view for position 1 must show select_img_check, so the row's look
        // follows the item's isSelected flag.
        assertEquals(View.VISIBLE, adapter.getView(1, null, grid).findViewById(R.id.select_img_check).getVisibility());
    }

    private static ImageItem item(String id) {
        ImageItem item = new ImageItem();
        item.imageId = id;
        item.imagePath = "/sdcard/DCIM/" + id + ".jpg";
        return item;
    }
}
