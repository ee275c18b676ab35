// Stand-in for RenderScript's Allocation (android.support.v8.renderscript): a block of ARGB pixels
// that the stand-in scripts read and write.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Keeps an allocation's pixels as one ARGB int per cell in a plain array; the four-argument
 * createFromBitmap ignores mipmap and usage, which RenderScript honours.
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Type mType;
    final int[] mPixels;

    private Allocation(Type type) {
        mType = type;
        mPixels = new int[type.mX * type.mY];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation(new Type(b.getWidth(), b.getHeight()));
        b.getPixels(a.mPixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return a;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        return createFromBitmap(rs, b);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Element getElement() {
        return Element.RGBA_8888;
    }

    public Type getType() {
        return mType;
    }

    public void copyTo(int[] d) {
        System.arraycopy(mPixels, 0, d, 0, mPixels.length);
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, mPixels, 0, mPixels.length);
    }

    public void copyTo(Bitmap b) {
        b.setPixels(mPixels, 0, mType.mX, 0, 0, mType.mX, mType.mY);
    }
}
