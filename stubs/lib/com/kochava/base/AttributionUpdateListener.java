// Stand-in for Kochava's tracker (an attribution service, not served by any registry here): only the members this app calls.
package com.kochava.base;

/** Told the install's attribution (a JSON string) when the attribution service has it. */
public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
