/*
 * Accepts Runnable tasks; offer's boolean reports whether the task was taken.
 */
package com.tapjoy.internal;

public interface TaskQueue {

    boolean offer(Runnable runnable);

}
