/*
 * The group bar under the face panel. It shows 44dp square cells, padded by a fifth of their size,
 * one per group.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.CDownloader;

import java.util.List;

/**
 * 表情面板下方的分组：emoji一组，每个表情包一组（显示表情包的icon.png）
 */
public class FaceGroupAdapter extends ImageCellAdapter<FaceGroupInfoModule> {

    public FaceGroupAdapter(Context context, List<FaceGroupInfoModule> list) {
        super(context, list, 44, true);
    }

    @Override
    protected void bindImage(ImageView iv, FaceGroupInfoModule group) {
        // A fifth of the pixel size on each side. Example: 44dp at density 3 is 132 px, giving 26
        // px of padding.
        iv.setPadding(size / 5, size / 5, size / 5, size / 5);
        // The "emoji" group has no icon file, so the first emoji of the first page stands in. Each
        // page built by SuperTextConversionUtil starts with at least one real emoji.
        if ("emoji".equals(group.iconPath)) {
            List<List<EmojiModule>> emojis = SuperTextConversionUtil.getInstace(context).emojiLists;
            if (!emojis.isEmpty()) {
                iv.setImageResource(emojis.get(0).get(0).getId());
            }
        } else {
            // Any other iconPath is treated as a local file path.
            CDownloader.getInstance().displayImage("file://" + group.iconPath, iv, null);
        }
    }
}
