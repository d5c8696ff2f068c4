package com.tapjoy.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to obtain data of any type T from a {@link java.io.InputStream}
 */
public interface StreamReader<T> {

    /**
     * Reads one T from i; read failures surface as IOException.
     */
    T readFrom(InputStream i) throws IOException;

}
