// Stand-in for ARouter (not usable on this host: it finds routes by reading dex files): only the members this app calls.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

/** A service reached by its route: created once, and init is called once before its first use. */
public interface IProvider {
    void init(Context context);
}
