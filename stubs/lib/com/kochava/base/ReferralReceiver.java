// Stand-in for Kochava's tracker (an attribution service, not served by any registry here): only the members this app calls.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the install referrer broadcast and keeps its referrer for the tracker. */
public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Tracker.installReferrer = intent.getStringExtra("referrer");
    }
}
