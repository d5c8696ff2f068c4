/*
 * Wraps an InputStream so that bulk reads keep calling the underlying stream until the requested
 * count is met or end of stream is reached, and skips keep going until n bytes are skipped or the
 * stream ends.
 */
package com.tapjoy.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullyReadInputStream extends FilterInputStream {

    public FullyReadInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] b) throws IOException {
        // b.length 10 where the stream yields 4 then 6 returns 10, and 4 then -1 returns 4.
        int pos = 0;
        while (pos < b.length) {
            // super.read with an offset goes straight to the wrapped stream, so this does not
            // recurse into the override below.
            int read = super.read(b, pos, b.length - pos);
            if (read == -1) {
                // -1 is returned only when end of stream comes before any byte, so a partial final
                // chunk is still reported.
                return pos != 0 ? pos : -1;
            }
            pos += read;
        }
        return pos;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int pos = 0;
        while (pos < len) {
            int read = super.read(b, off + pos, len - pos);
            if (read == -1) {
                return pos != 0 ? pos : -1;
            }
            pos += read;
        }
        return pos;
    }

    @Override
    public long skip(long n) throws IOException {
        long pos = 0;
        while (pos < n) {
            long skip = super.skip(n - pos);
            if (skip == 0) {
                // A zero skip may be a stall or end of stream, so one byte is read to tell them
                // apart and is counted as skipped.
                if (super.read() < 0) {
                    break;
                }
                skip += 1;
            }
            pos += skip;
        }
        return pos;
    }

}
