package font.text;

import android.opengl.GLES20;

/**
 * Puts the GL state the text and sprite paths expect back in place after programs were built.
 */
public class GlState
{
    public static void reset()
    {
        GLES20.glUseProgram(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
