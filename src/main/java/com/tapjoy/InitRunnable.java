/*
 * Runs the static Initializer.prepare step and then start on the wrapped instance, both on the
 * executing thread.
 */
package com.tapjoy;

public final class InitRunnable implements Runnable {

  public final Initializer initializer;

  public InitRunnable(Initializer initializer) {
    this.initializer = initializer;
  }

  @Override public final void run() {
    Initializer.prepare();
    initializer.start();
  }
}
