package com.tapjoy.internal;

/**
 * Interface to serialize and deserialize any type T from a {@link java.io.InputStream} or to a
 * {@link java.io.OutputStream}.
 */
public interface StreamCodec<T> extends StreamReader<T>, StreamWriter<T> {

}
