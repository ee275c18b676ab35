// Stand-in for the RenderScript support library's RenderScript context (android.support.v8.renderscript),
// which no registry serves. The stand-in scripts run in plain Java on the calling thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
