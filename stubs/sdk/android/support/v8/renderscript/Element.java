// Stand-in for RenderScript's Element (android.support.v8.renderscript): the cell type of an
// Allocation; here always one ARGB_8888 pixel.
package android.support.v8.renderscript;

public class Element {
    static final Element RGBA_8888 = new Element();

    private Element() {
    }
}
