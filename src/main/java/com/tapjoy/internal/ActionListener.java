package com.tapjoy.internal;

/**
 * Bound to one placement id when it is created.
 */
public interface ActionListener {
    void onAction(String str, String str2);

    void onActionWithCode(String str, String str2, int i, String str3);
}
