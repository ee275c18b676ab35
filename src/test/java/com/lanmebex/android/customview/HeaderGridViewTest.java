/*
 * Checks that a two-column HeaderGridView lets a header view take a whole row, with the adapter's
 * items starting after it. It also checks that changes to the wrapped adapter reach the grid's
 * count and positions.
 */
package com.lanmebex.android.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderGridViewTest {

    @Test
    public void theHeaderFillsTheFirstRowAndItemsStartAtPositionTwo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderGridView grid = new HeaderGridView(activity);
        grid.setNumColumns(2);
        View header = new View(activity);
        header.setLayoutParams(new AbsListView.LayoutParams(100, 150));
        grid.addHeaderView(header);
        List<String> posts = new ArrayList<String>(Arrays.asList("a", "b", "c"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, posts);
        grid.setAdapter(adapter);

        // Counted by the columns the grid asks for, before it is laid out.
        assertEquals(5, grid.getCount());
        // With two columns the header takes position 0 and position 1 is an empty filler with no
        // item. The three posts sit at 2 to 4, which gives the count of 5.
        assertNull(grid.getItemAtPosition(1));
        assertEquals("a", grid.getItemAtPosition(2));
        assertEquals("c", grid.getItemAtPosition(4));

        activity.setContentView(grid);
        // Idling the main looper runs the layout pass, so the children have sizes and positions.
        shadowOf(Looper.getMainLooper()).idle();
        View headerRow = grid.getChildAt(0);
        assertEquals(grid.getWidth(), headerRow.getWidth());
        assertEquals(150, headerRow.getHeight());
        // Child 2 is the first post, "a"; it must start no higher than the header row's bottom
        // edge.
        assertTrue(grid.getChildAt(2).getTop() >= headerRow.getBottom());

        // Changes of the posts' adapter reach the grid.
        posts.add("d");
        adapter.notifyDataSetChanged();
        // One more post makes 6: two header slots plus four posts.
        assertEquals(6, grid.getCount());
        assertEquals("d", grid.getItemAtPosition(5));
    }
}
