// Stand-in for RenderScript's ScriptIntrinsicBlur (android.support.v8.renderscript): a box blur of
// the given radius in plain Java, horizontal then vertical.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation mInput;
    private int mRadius = 5;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    /** Radius must be in (0, 25], as for the real script. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        mRadius = Math.max(1, Math.round(radius));
    }

    public void forEach(Allocation out) {
        int w = mInput.mType.mX;
        int h = mInput.mType.mY;
        int[] tmp = new int[w * h];
        blurLines(mInput.mPixels, tmp, w, h, 1, w);
        blurLines(tmp, out.mPixels, h, w, w, 1);
    }

    /** Averages each run of `len` cells (stride `step`) over a window of 2 * radius + 1. */
    private void blurLines(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - mRadius); k <= Math.min(len - 1, i + mRadius); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
