/*
 * Keeps one shared instance that reads the reader's night-mode flag from a private preferences
 * file on every call, so a value written there under the same file name and key shows on the next
 * read.
 */
package com.tormelin.ereader.readerengine;

import android.content.Context;

import com.tormelin.ereader.core.business.CDApplication;

/** The reader's display settings, kept in the reader's preferences; here its night mode. */
public final class ReadBookControl {

    public static final String PREFS_NAME = "read_book_control";
    public static final String KEY_NIGHT_MODE = "nightMode";

    private static final ReadBookControl INSTANCE = new ReadBookControl();

    private ReadBookControl() {
    }

    public static ReadBookControl getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false while the key has never been written.
     */
    public boolean isNightMode() {
        return CDApplication.getCONTEXT().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NIGHT_MODE, false);
    }
}
