/*
 * GPU stand-in for Robolectric (see the README). GPUImage's PixelBuffer sets up an EGL pbuffer,
 * but Robolectric never instruments the javax EGL classes, so their native setup cannot be
 * answered. This shadow skips the EGL setup and teardown only: PixelBuffer's own rendering and
 * read-back run as written, on a GLImpl that ShadowGLImpl answers.
 */
package gpu;

import com.google.android.gles_jni.GLImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "jp.co.cyberagent.android.gpuimage.PixelBuffer", isInAndroidSdk = false)
public class ShadowPixelBuffer {
    @RealObject
    private Object realPixelBuffer;

    @Implementation
    protected void __constructor__(int width, int height) {
        ReflectionHelpers.setField(realPixelBuffer, "mWidth", width);
        ReflectionHelpers.setField(realPixelBuffer, "mHeight", height);
        ReflectionHelpers.setField(realPixelBuffer, "mGL", new GLImpl());
        ReflectionHelpers.setField(realPixelBuffer, "mThreadOwner", Thread.currentThread().getName());
    }

    @Implementation
    protected void destroy() {
    }
}
