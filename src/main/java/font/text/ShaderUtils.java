/*
 * Creates and compiles a GLES shader from source; this needs a current GL context.
 */
package font.text;

import android.opengl.GLES20;

class ShaderUtils {
    public static int program;

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
