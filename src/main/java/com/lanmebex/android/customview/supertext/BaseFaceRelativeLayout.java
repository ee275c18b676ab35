/*
 * An emoji picker panel for a comment box. On inflate it builds one 7-column GridView per page
 * from the shared SuperTextConversionUtil emoji pages, adds one indicator dot per page, and puts
 * the grids in a ViewPager that keeps the current page index and the dot images up to date.
 * Tapping a cell finds the emoji in the adapter of the current page. It then either deletes text
 * before the cursor in the EditText or inserts the emoji name with its image span. show, hide and
 * toggle change only the panel's visibility and height.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 只有emoji表情的表情面板（评论输入框用），与FaceRelativeLayout的emoji部分相同
 */
public class BaseFaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Lowest panel height in pixels, used when the stored keyboard height is smaller.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 300;

    private ViewPager vp_face;
    private EditText et_sendmessage;
    private LinearLayout layout_point;
    private View view;
    /**
     * Indexed by page number, the same as the ViewPager pages, so that current picks the grid that
     * was tapped.
     */
    private List<FaceAdapter> faceAdapters = new ArrayList<FaceAdapter>();
    private List<ImageView> pointViews = new ArrayList<ImageView>();
    /**
     * Index of the page on show. Only the page change listener updates it, and it starts at 0, the
     * first page.
     */
    private int current = 0;

    public BaseFaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFaceRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four views are found by id among the inflated children, so the layout must contain
        // them before onFinishInflate runs.
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        view = findViewById(R.id.ll_facechoose);

        List<View> pageViews = new ArrayList<View>();
        for (List<EmojiModule> page : SuperTextConversionUtil.getInstace(getContext()).emojiLists) {
            GridView grid = new GridView(getContext());
            FaceAdapter adapter = new FaceAdapter(getContext(), page);
            grid.setAdapter(adapter);
            faceAdapters.add(adapter);
            grid.setOnItemClickListener(this);
            // A full page holds 20 emojis plus the delete key, 21 cells in all, which fills 3 rows
            // of 7.
            grid.setNumColumns(7);
            grid.setBackgroundColor(Color.TRANSPARENT);
            grid.setVerticalSpacing(20);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setPadding(5, 20, 5, 20);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setGravity(Gravity.CENTER);
            pageViews.add(grid);

            ImageView point = new ImageView(getContext());
            // The first dot gets d2 because page 0 is shown first. onPageSelected uses the same d2
            // and d1 choice for every later page.
            point.setBackgroundResource(pointViews.isEmpty() ? R.drawable.d2 : R.drawable.d1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            layout_point.addView(point, lp);
            pointViews.add(point);
        }

        vp_face.setAdapter(new ViewPagerAdapter(pageViews));
        vp_face.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                for (int i = 0; i < pointViews.size(); i++) {
                    pointViews.get(i).setBackgroundResource(i == position ? R.drawable.d2 : R.drawable.d1);
                }
            }
        });
    }

    public boolean isFaceViewShown() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void toggleFaceView() {
        if (view.getVisibility() == View.VISIBLE) {
            hideFaceView();
        } else {
            showFaceView();
        }
    }

    public boolean showFaceView() {
        if (view.getVisibility() == View.GONE) {
            int keyboardHeight = KeyboardUtils.getInstance(getContext()).getKeyboardHeight();
            // The height is set before the panel becomes visible so its first layout already uses
            // it. Example: a stored keyboard height of 0 gives 300 px.
            view.getLayoutParams().height = Math.max(keyboardHeight, KEYBOARD_MIN_HEIGHT);
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public boolean hideFaceView() {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        EmojiModule emoji = (EmojiModule) faceAdapters.get(current).getItem(position);
        // The delete key is the cell whose drawable is face_del_icon. SuperTextConversionUtil adds
        // one at the end of each page.
        if (emoji.getId() == R.drawable.face_del_icon) {
            int selection = et_sendmessage.getSelectionStart();
            String text = et_sendmessage.getText().toString();
            if (selection > 0) {
                int start = text.lastIndexOf("[", selection - 1);
                // If the character before the cursor is "]", deletion runs back to the nearest "["
                // before it. Example: "hi[smile]" with the cursor at 9 finds "[" at 2 and leaves
                // "hi". Otherwise one character is deleted.
                if ("]".equals(text.substring(selection - 1, selection)) && start >= 0) {
                    et_sendmessage.getText().delete(start, selection);
                } else {
                    et_sendmessage.getText().delete(selection - 1, selection);
                }
            }
        }
        // The delete key's character is empty, so it never inserts text after deleting.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            // getSelectionStart returns -1 when there is no selection, so this falls back to
            // inserting at 0.
            int cursor = Math.max(et_sendmessage.getSelectionStart(), 0);
            et_sendmessage.getText().insert(cursor, SuperTextConversionUtil.getInstace(getContext())
                    .addFace(emoji.getId(), emoji.getCharacter()));
        }
    }
}
