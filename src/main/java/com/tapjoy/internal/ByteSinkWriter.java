/*
 * Declares a byte sink whose write methods each return the writer itself so calls can be chained,
 * covering bytes, ints, longs, UTF-8 strings and immutable byte strings.
 */
package com.tapjoy.internal;

import java.io.IOException;

public interface ByteSinkWriter extends ByteSink {
    public ByteSinkWriter writeByte(int value) throws IOException;

    public ByteSinkWriter writeInt(int value) throws IOException;

    public ByteSinkWriter writeByteString(ImmutableBytes byteString) throws IOException;

    public ByteSinkWriter writeLong(long value) throws IOException;

    public ByteSinkWriter emit() throws IOException;

    public ByteSinkWriter writeUtf8(String string) throws IOException;
}
