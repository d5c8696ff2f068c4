package com.tapjoy.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface to write data of any type T to a {@link java.io.OutputStream}
 */
public interface StreamWriter<T> {

    /**
     * Serializes value onto o; write failures surface as IOException.
     */
    void write(OutputStream o, T value) throws IOException;

}
