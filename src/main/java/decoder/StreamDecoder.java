/*
 * Checks the 64-byte header against the identifier, picks the byte order from the endianness
 * field, and skips the key/value block. It then reads each mip level as a size prefix plus data,
 * uploads it with glCompressedTexImage2D and halves the dimensions. A GL context with the target
 * texture bound must be current on the calling thread.
 */
package decoder;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a KTX 1.1 texture and uploads its compressed mip levels to the bound GL_TEXTURE_2D.
 */
public class StreamDecoder
{
    private static final byte[] IDENTIFIER = { (byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n' };

    public void decode(InputStream stream) throws IOException
    {
        final DataInputStream in = new DataInputStream(stream);
        final byte[] header = new byte[64];
        in.readFully(header);
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (header[i] != IDENTIFIER[i]) {
                throw new IOException("Not a KTX file");
            }
        }
        final ByteBuffer h = ByteBuffer.wrap(header);
        // The endianness field reads 0x04030201 in the file's byte order.
        h.order(h.order(ByteOrder.LITTLE_ENDIAN).getInt(12) == 0x04030201 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        final int internalFormat = h.getInt(28);
        int width = h.getInt(36);
        int height = h.getInt(40);
        // A level count of 0 still uploads one level.
        final int levels = Math.max(1, h.getInt(56));
        // Skips the key/value data, whose byte length is the header's last field.
        in.readFully(new byte[h.getInt(60)]);
        final byte[] sizeBytes = new byte[4];
        for (int level = 0; level < levels; level++) {
            in.readFully(sizeBytes);
            // The size prefix is read in the file's byte order, not with DataInputStream's
            // big-endian readInt.
            final int size = ByteBuffer.wrap(sizeBytes).order(h.order()).getInt();
            final byte[] data = new byte[size];
            in.readFully(data);
            // GL needs a direct buffer, and the position goes back to 0 so the upload reads from
            // the first byte.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            buffer.put(data).position(0);
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, level, internalFormat, width, height, 0, size, buffer);
            // Each level is padded to 4 bytes.
            in.readFully(new byte[(4 - size % 4) % 4]);
            // Halving stops at 1, so an 8x2 base gives 4x1, then 2x1, then 1x1.
            width = Math.max(1, width / 2);
            height = Math.max(1, height / 2);
        }
    }
}
