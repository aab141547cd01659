/*
 * Byte-stream helpers that copy an input stream to an output stream in chunks, read a whole stream
 * into a byte array, and close resources while ignoring failures. toByteArray sizes its buffer
 * from a hint. It returns the internal array when the hint was exact, skipping one copy.
 */
package app.render;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Null is ignored, and every Throwable from close, including an Error, is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }

        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, new byte[4096]);
    }

    /**
     * Loops until read returns -1; neither stream is closed here.
     */
    public static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        // available() is only an estimate used as the starting capacity; the result still holds
        // everything up to end of stream.
        return toByteArray(in, in.available());
    }

    public static byte[] toByteArray(InputStream in, int expectedSize) throws IOException {
        // Negative hints clamp to 0; with a hint of 100 and exactly 100 bytes read, the buffer is
        // exactly full and is returned without copying.
        ByteArrayOutputStream out = new ExposedByteArrayOutputStream(Math.max(0, expectedSize));
        copy(in, out);
        return out.toByteArray();
    }

    public static class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
        public ExposedByteArrayOutputStream(int size) {
            super(size);
        }

        // Returns the internal buffer without copying when it is exactly full.
        @Override
        public synchronized byte[] toByteArray() {
            return this.count == this.buf.length?this.buf:super.toByteArray();
        }
    }
}
