/*
 * Callback through which a handler hands an ActionListener to its caller.
 */
package com.tapjoy.internal;

public interface ActionListenerCallback {
    void onResult(ActionListener actionListener);
}
