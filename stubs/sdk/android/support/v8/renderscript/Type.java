// Stand-in for RenderScript's Type (android.support.v8.renderscript): the shape of an Allocation.
package android.support.v8.renderscript;

public class Type {
    final int mX;
    final int mY;

    Type(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getCount() {
        return mX * mY;
    }
}
