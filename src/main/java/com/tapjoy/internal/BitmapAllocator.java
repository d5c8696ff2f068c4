/*
 * Serves the decoder's allocation hook with no pooling or reuse: each call returns a fresh array,
 * or a bitmap created with the requested width, height and config.
 */
package com.tapjoy.internal;

import android.graphics.Bitmap;

import javax.annotation.Nonnull;

/**
 * Allocates new arrays and {@link Bitmap}s on every request.
 */
public final class BitmapAllocator implements BitmapDecoder.Allocator {
    @Override
    public final int[] allocIntArray(int size) {
        return new int[size];
    }

    @Override
    public final byte[] allocByteArray(int size) {
        return new byte[size];
    }

    @Override
    @Nonnull
    public final Bitmap allocBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
