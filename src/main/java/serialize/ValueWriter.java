/*
 * Contract for writing int, long, boolean and object values to a ValueSink; each call returns a
 * ValueWriter so writes can be chained, and any write may throw IOException.
 */
package serialize;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeInt(ValueSink sink, int value) throws IOException;

    ValueWriter writeLong(ValueSink sink, long value) throws IOException;

    ValueWriter writeBoolean(ValueSink sink, boolean value) throws IOException;

    ValueWriter writeObject(ValueSink sink, Object value) throws IOException;
}
