/*
 * One page of a sticker pack panel. It is a grid of 64dp-tall cells, each filled from the
 * sticker's png file on disk through CDownloader, with the sticker's name as the content
 * description.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.CDownloader;

import java.util.List;

/**
 * 表情包面板的一页，显示每个表情的png
 */
public class DynamicExpressionAdapter extends ImageCellAdapter<ExpressionModule> {

    public DynamicExpressionAdapter(Context context, List<ExpressionModule> list) {
        super(context, list, 64, false);
    }

    @Override
    protected void bindImage(ImageView iv, ExpressionModule expression) {
        iv.setContentDescription(expression.getCharacter());
        CDownloader.getInstance().displayImage("file://" + expression.getFileName(), iv, null);
    }
}
