/*
 * GPU stand-in for Robolectric (see the README): texImage2D keeps the bitmap that GPUImage
 * uploads, so that ShadowGLImpl.glReadPixels can hand its pixels back. No shader runs on it.
 */
package gpu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
    static Bitmap texture;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        texture = bitmap;
    }
}
