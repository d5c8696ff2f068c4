/*
 * Holds shared Observable channels whose notify calls always reach their observers, since each
 * call marks the observable changed before notifying.
 */
package com.tapjoy.internal;

import java.util.Observable;

public final class ChangeNotifiers {

    public static final ChangeNotifier connectionNotifier = new ChangeNotifier();
    public static final ChangeNotifier configLoadedNotifier = new ChangeNotifier();
    public static final ChangeNotifier sessionPauseNotifier = new ChangeNotifier();
    public static final ChangeNotifier quaternaryNotifier = new ChangeNotifier();
    public static final ChangeNotifier quinaryNotifier = new ChangeNotifier();

    public static final class ChangeNotifier extends Observable {
        @Override
        public final void notifyObservers() {
            // Observable skips its observers unless the changed flag is set, so without this a
            // notify call would reach no one.
            setChanged();
            super.notifyObservers();
        }

        @Override
        public final void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

}
