/*
 * One page of the emoji panel: a grid of 32dp cells, each showing an emoji drawable with its name
 * as the content description.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * emoji表情面板的一页
 */
public class FaceAdapter extends ImageCellAdapter<EmojiModule> {

    public FaceAdapter(Context context, List<EmojiModule> list) {
        super(context, list, 32, false);
    }

    @Override
    protected void bindImage(ImageView iv, EmojiModule emoji) {
        // For the delete key this id is face_del_icon and the content description is empty.
        iv.setImageResource(emoji.getId());
        iv.setContentDescription(emoji.getCharacter());
    }
}
