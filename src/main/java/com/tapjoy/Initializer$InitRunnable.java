package com.tapjoy;

public final class Initializer$InitRunnable implements Runnable {

  public final Initializer initializer;

  public Initializer$InitRunnable(Initializer initializer) {
    this.initializer = initializer;
  }

  /**
   * The static prepare step must finish before this initializer starts.
   */
  @Override public final void run() {
    Initializer.prepare();
    initializer.start();
  }
}
