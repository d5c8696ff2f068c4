/*
 * Reads a whole file into a String, either with a given charset (throwing IOException) or with
 * Charsets.DEFAULT, where any IOException becomes null.
 */
package com.tapjoy.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

public final class FileUtils {

    public static String readText(File file, Charset charset) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // CharStreams.readAll drains the reader to the end, and the finally block closes the
            // stream on both success and failure.
            return CharStreams.readAll(
                    new InputStreamReader(in, charset)).toString();
        } finally {
            Closeables.closeQuietly(in);
        }
    }

    @Nullable
    public static String readTextOrNull(File file) {
        try {
            return readText(file,
                    Charsets.DEFAULT);
        } catch (IOException e) {
            // A missing file also lands here, because FileNotFoundException is an IOException.
            return null;
        }
    }

}
