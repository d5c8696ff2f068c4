// Stand-in for ARouter (not usable on this host: it finds routes by reading dex files): only the members this app calls.
package com.alibaba.android.arouter.facade;

import com.alibaba.android.arouter.launcher.ARouter;

/** A route path on its way to its target. */
public final class Postcard {
    private final String path;

    public Postcard(String path) {
        this.path = path;
    }

    /** The provider the path names (created and initialised on first use), or null when no provider has that path. */
    public Object navigation() {
        return ARouter.getInstance().provider(path);
    }
}
