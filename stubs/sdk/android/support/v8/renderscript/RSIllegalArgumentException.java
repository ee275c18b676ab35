// Stand-in for RenderScript's RSIllegalArgumentException (android.support.v8.renderscript).
package android.support.v8.renderscript;

/**
 * Unchecked exception carrying a message.
 */
public class RSIllegalArgumentException extends RuntimeException {
    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
