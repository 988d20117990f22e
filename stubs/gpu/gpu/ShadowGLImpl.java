/*
 * GPU stand-in for Robolectric (see the README): glReadPixels hands back the pixels of the last
 * texture (ShadowGLUtils), bottom row first as GL reads them, so GPUImage's PixelBuffer returns
 * the photo as it went in.
 */
package gpu;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
public class ShadowGLImpl {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Bitmap part = Bitmap.createBitmap(ShadowGLUtils.texture, x, y, width, height);
        IntBuffer read = IntBuffer.allocate(width * height);
        part.copyPixelsToBuffer(read);
        int[] from = read.array();
        int[] to = ((IntBuffer) pixels).array();
        for (int row = 0; row < height; row++) {
            System.arraycopy(from, (height - 1 - row) * width, to, row * width, width);
        }
    }
}
