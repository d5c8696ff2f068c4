package com.tapjoy.internal;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Creates proxies that hand calls made from other threads back to the creating thread.
 */
public final class MainThreadProxy {

    /**
     * Creates a proxy object of type {@code referenceType} that wraps {@code target}. Calls made on
     * the thread that created the proxy run directly. Calls from any other thread must return void
     * and are posted to the creating thread's looper, else to the worker thread, else to the main
     * looper; if none of these accepts the call, it runs directly.
     */
    public static <T> T createMainThreadProxy(T target, Class<T> referenceType) {
        // The cast holds because the proxy implements only referenceType, which Proxy requires to
        // be an interface.
        @SuppressWarnings("unchecked")
        T proxy = (T) Proxy.newProxyInstance(referenceType.getClassLoader(),
                new Class<?>[] { referenceType },
                new MainThreadHandler(target, Thread.currentThread(), Looper.myLooper()));
        return proxy;
    }

    public static final class MainThreadHandler implements InvocationHandler {

        public final Object target;
        public final Thread thread;
        public final Looper looper;

        public MainThreadHandler(Object target, Thread thread, Looper looper) {
            this.target = target;
            this.thread = thread;
            this.looper = looper;
        }

        @Override
        public final Object invoke(Object proxy, final Method method, final Object[] args)
                throws IllegalAccessException, InvocationTargetException {
            // Calls on the creating thread run synchronously, so the target's return value and
            // exceptions reach the caller unchanged.
            if (thread == Thread.currentThread()) {
                return method.invoke(target, args);
            }

            if (method.getReturnType().equals(void.class)) {
                Runnable r = new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            method.invoke(target, args);
                        } catch (IllegalArgumentException e) {
                            throw UncheckedExceptions.wrap(e);
                        } catch (IllegalAccessException e) {
                            throw UncheckedExceptions.wrap(e);
                        } catch (InvocationTargetException e) {
                            throw UncheckedExceptions.wrap(e);
                        }
                    }
                };
                // The worker thread's handler is tried only when the creating thread is the worker
                // thread; if every post is refused, the call runs synchronously on the calling
                // thread.
                if (looper == null || !new Handler(looper).post(r)) {
                    if (thread != WorkerThread.getThread() || !WorkerThread.handler.post(r)) {
                        Looper mainLooper = Looper.getMainLooper();
                        if (mainLooper == null || !new Handler(mainLooper).post(r)) {
                            return method.invoke(target, args);
                        }
                    }
                }
                // A posted call returns null at once; the target runs later, and its exceptions
                // are thrown on the looper thread, not to this caller.
                return null;
            } else {
                // Calls from other threads cannot wait for a result, so non-void methods are
                // rejected.
                throw new UnsupportedOperationException("method not return void: " + method.getName());
            }
        }

    }

}
