/*
 * Declares a byte source that reads bytes, ints, longs, UTF-8 text and byte strings, skips or
 * demands a given byte count, and reports when it is exhausted.
 */
package com.tapjoy.internal;

import java.io.IOException;

public interface ByteSourceReader extends ByteSource {
    public void require(long byteCount) throws IOException;

    public String readUtf8(long byteCount) throws IOException;

    public ImmutableBytes readByteString(long byteCount) throws IOException;

    public byte readByte() throws IOException;

    public void skip(long byteCount) throws IOException;

    public boolean exhausted() throws IOException;

    public int readInt() throws IOException;

    public long readLong() throws IOException;
}
