/*
 * Callback for GIF playback, receiving a loop count when playback ends and the total frame count.
 */
package com.lanmebex.android.customview.gifview;

public interface GifListener {

    static final int LOOP_ONLY = 1;

    static final int FRAME_COUNT_ONLY = 2;

    static final int LOOP_AND_FRAME_COUNT = 3;

    /**
     * 动画播放结束
     * @param count
     */
    public void gifEnd(int count);
    /**
     * 总帧数
     * @param count
     */
    public void frameCount(int count);
}
