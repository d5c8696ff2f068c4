/*
 * Receives action results for one placement: a message, with or without an integer code.
 */
package com.tapjoy.internal;

public interface ActionListener {
    void onAction(String str, String message);

    void onActionWithCode(String str, String message, int code, String str3);
}
