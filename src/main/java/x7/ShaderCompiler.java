/*
 * Compiles GLES2 shader sources and links a vertex and a fragment shader into a program, returning
 * the GL object names. Both methods query their status into the one shared status array. On
 * failure each reads the info log, deletes the object and throws, so a caller gets either a usable
 * handle or an exception.
 */
package x7;

import android.opengl.GLES20;

/**
 * Builds GLES2 shaders and programs; a failed compile or link throws with the GL log.
 */
public class ShaderCompiler
{
    /**
     * Single-slot output buffer for glGetShaderiv and glGetProgramiv; each method reads slot 0
     * right after its own query.
     */
    private static final int[] status = new int[1];

    public static int compileShader(int type, String source, String name)
    {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader error in " + name + ": " + log);
        }
        return shader;
    }

    /**
     * Each attribute is bound to its index in attribs before linking.
     */
    public static int linkProgram(int vertexShader, int fragmentShader, String[] attribs)
    {
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // Bindings only take effect at link time, so they must come before glLinkProgram;
        // attribs[0] gets location 0, attribs[1] location 1, and so on.
        for (int i = 0; i < attribs.length; i++) {
            GLES20.glBindAttribLocation(program, i, attribs[i]);
        }
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            final String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Program link error: " + log);
        }
        return program;
    }
}
