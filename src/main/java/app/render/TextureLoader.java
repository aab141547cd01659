/*
 * Creates GL 2D textures from bitmaps, decoded streams or ETC1 data. Each loader generates an id
 * into the caller's array, binds it, sets filter and wrap parameters and uploads the pixel data.
 * The three bitmap loaders differ in those parameters, and the mipmap one also builds a mipmap
 * chain. All three recycle the bitmap once it is uploaded. Every call needs a current GL context
 * on the calling thread.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import decoder.StreamDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;

public class TextureLoader {

    public static int loadBitmapTexture(Bitmap bitmap, int[] textureIds) {
        GLES20.glGenTextures(1, textureIds, 0);
        // A zero id means generation failed; glGetError is read first, which clears the pending GL
        // error flag before the throw.
        if(textureIds[0] == 0) {
            GLES20.glGetError();
            throw new RuntimeException("Could not generate texture.");
        } else {
            GLES20.glBindTexture(3553, textureIds[0]);
            GLES20.glTexParameterf(3553, 10241, 9729.0F);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameterf(3553, 10242, 33071.0F);
            GLES20.glTexParameterf(3553, 10243, 33071.0F);
            // RGB_565 bitmaps get a different format argument from every other config.
            if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
                GLUtils.texImage2D(3553, 0, 6407, bitmap, 0);
            } else {
                GLUtils.texImage2D(3553, 0, 6408, bitmap, 0);
            }

            // Recycling frees the pixels, so the caller's Bitmap is unusable afterwards.
            bitmap.recycle();
            return textureIds[0];
        }
    }

    /**
     * Any exception from binding or decoding is printed and swallowed, so an id is still returned,
     * possibly with no image data.
     */
    public static int loadStreamTexture(int[] textureIds, InputStream stream) {
        GLES20.glGenTextures(1, textureIds, 0);
        if(textureIds[0] == 0) {
            GLES20.glGetError();
            throw new RuntimeException("Could not generate texture.");
        } else {
            try {
                GLES20.glBindTexture(3553, textureIds[0]);
                GLES20.glTexParameteri(3553, 10241, 9987);
                GLES20.glTexParameteri(3553, 10240, 9729);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // decode runs while the new texture is bound.
                new StreamDecoder().decode(stream);
                GLES20.glBindTexture(3553, 0);
            } catch (Exception e){
                e.printStackTrace();
            }


            return textureIds[0];
        }
    }



    /**
     * Same flow as loadBitmapTexture, with different filter and wrap parameters and a generated
     * mipmap chain.
     */
    public static int loadMipmapTexture(Bitmap bitmap, int[] textureIds) {
        GLES20.glGenTextures(1, textureIds, 0);
        if(textureIds[0] == 0) {
            GLES20.glGetError();
            throw new RuntimeException("Could not generate texture.");
        } else {
            GLES20.glBindTexture(3553, textureIds[0]);
            GLES20.glTexParameterf(3553, 10241, 9985.0F);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameterf(3553, 10242, 10497.0F);
            GLES20.glTexParameterf(3553, 10243, 10497.0F);
            if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
                GLUtils.texImage2D(3553, 0, 6407, bitmap, 0);
            } else {
                GLUtils.texImage2D(3553, 0, 6408, bitmap, 0);
            }

            // Must follow texImage2D so the chain is built from the uploaded level 0.
            GLES20.glGenerateMipmap(3553);
            bitmap.recycle();
            return textureIds[0];
        }
    }

    /**
     * Fills textureIds[0..count-1] from the first count streams, so both arrays need at least
     * count entries. A stream that fails to parse leaves 0 in its slot and the loop continues. A
     * zero id from glGenTextures throws instead and leaves later slots unwritten.
     */
    public static void loadEtc1Textures(InputStream[] streams, int count, int[] textureIds) {
        // One one-slot array per texture for glGenTextures to write into.
        int[][] generated = new int[count][1];

        for(int i = 0; i < count; ++i) {
            GLES20.glGenTextures(1, generated[i], 0);
            if(generated[i][0] == 0) {
                throw new RuntimeException("Could not generate texture." + GLES20.glGetError());
            }

            try {
                GLES20.glBindTexture(3553, generated[i][0]);
                GLES20.glTexParameterf(3553, 10241, 9729.0F);
                GLES20.glTexParameterf(3553, 10240, 9729.0F);
                GLES20.glTexParameterf(3553, 10242, 33071.0F);
                GLES20.glTexParameterf(3553, 10243, 33071.0F);
                ETC1Util.ETC1Texture texture = ETC1Util.createTexture(streams[i]);
                int width = texture.getWidth();
                int height = texture.getHeight();
                Buffer data = texture.getData();
                // remaining is the byte size of the compressed payload handed to the upload.
                int remaining = data.remaining();
                // Each dimension is passed as stored in the ETC1 data, so it matches the data size.
                GLES20.glCompressedTexImage2D(3553, 0, 36196, width, height, 0, remaining, data);
                GLES20.glBindTexture(3553, 0);
            } catch (IOException e) {
                e.printStackTrace();
                GLES20.glBindTexture(3553, 0);
                // The texture is deleted and its id zeroed so the caller sees 0 for a stream that
                // could not be read.
                GLES20.glDeleteTextures(1, generated[i], 0);
                generated[i][0] = 0;
            }

            textureIds[i] = generated[i][0];
        }

    }

    /**
     * Same upload and recycle steps as loadBitmapTexture, with different filter parameters.
     */
    public static int loadNearestTexture(Bitmap bitmap, int[] textureIds) {
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(3553, textureIds[0]);
        GLES20.glTexParameterf(3553, 10241, 9728.0F);
        GLES20.glTexParameterf(3553, 10240, 9728.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
            GLUtils.texImage2D(3553, 0, 6407, bitmap, 0);
        } else {
            GLUtils.texImage2D(3553, 0, 6408, bitmap, 0);
        }

        bitmap.recycle();
        return textureIds[0];
    }
}
