/*
 * GPU stand-in for Robolectric (see the README): the GLES20 calls that GPUImage's filters, filter
 * group, renderer and OpenGlUtils make are taken and do nothing. Shaders, programs, textures and
 * framebuffers get fresh names, and compile and link report success. Nothing is rendered.
 */
package gpu;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
    /**
     * One static counter serves every kind of name, so names keep rising across tests in one JVM
     * and a deleted name is never reused; GLES20 may reuse deleted names.
     */
    private static int lastName;

    @Implementation
    protected static void __staticInitializer__() {
    }

    private static void names(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = ++lastName;
        }
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastName;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        names(n, textures, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        names(n, framebuffers, offset);
    }

    /** Compile status: success. */
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // pname is ignored: every query gets GL_TRUE, where GLES20 writes the queried parameter's
        // real value.
        params[offset] = GLES20.GL_TRUE;
    }

    /** Link status: success. */
    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        // Any name gives 0 here. GLES20 returns -1 for a name that is not an active attribute of
        // the linked program, and glGetUniformLocation below differs the same way for uniforms.
        return 0;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return 0;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
    }

    @Implementation
    protected static void glCompileShader(int shader) {
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
    }

    @Implementation
    protected static void glLinkProgram(int program) {
    }

    @Implementation
    protected static void glUseProgram(int program) {
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
                                       int format, int type, Buffer pixels) {
    }

    @Implementation
    protected static void glTexParameterf(int target, int pname, float param) {
    }

    @Implementation
    protected static void glTexParameteri(int target, int pname, int param) {
    }

    @Implementation
    protected static void glClear(int mask) {
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
    }

    @Implementation
    protected static void glDisable(int cap) {
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
    }

    @Implementation
    protected static void glUniform1fv(int location, int count, FloatBuffer v) {
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, FloatBuffer v) {
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
    }

    @Implementation
    protected static void glUniform3fv(int location, int count, FloatBuffer v) {
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, FloatBuffer v) {
    }

    @Implementation
    protected static void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
    }
}
