package com.lanmebex.android.customview.gifview;

public enum GifImageType {
    /**
     * 显示成Bitmap模式
     */
    WAIT_FINISH  (0),
    /**
     * 使用新线程同步显示
     */
    SYNC_DECODER (1),
    /**
     * 动画在COVER模式下，使用[先解码、后播放]策略
     * Under COVER's model, using [First decode, And then play] the strategy,
     * That is in the total cache decode will automatically after the start of playback process,
     * Complete cache before decoding ends
     */
    COVER (2);
    final int nativeInt;
    private GifImageType(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
