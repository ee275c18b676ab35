package com.lanmebex.android.customview.gifview;

public interface GifAction {
    /**
     * 首次调用,只在SYNC_DECODER中有效
     * Invoked when the first frame is drawn.
     * Only works when GifDecoderType equals to SYNC_DECODER
     */
    static final int RETURN_FIRST = 1;
    /**
     * 动画播放完成时调用
     * Invoked when the playBack is finished
     */
    static final int RETURN_FINISH = 2;
    /**
     * 动画在COVER模式下，使用[先解码、后播放]策略
     * Under COVER's model, using [First decode, And then play] the strategy,
     * That is in the total cache decode will automatically after the start of playback process,
     * Complete cache before decoding ends
     */
    static final int RETURN_CACHE_FINISH= 3;
    static final int RETURN_ERROR= 4;//返回错误

    /**
     * return current status, and should be static final int type
     */
    public void parseReturn(int returnCode);

    /**
     * Play to each end callback
     */
    public void loopEnd();

}
