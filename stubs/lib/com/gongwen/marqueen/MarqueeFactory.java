// Stand-in for gongwen's marquee library (com.gongwen.marqueen, not served by any registry here): only the members this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Holds a marquee's items and makes one view per item. */
public abstract class MarqueeFactory<T extends View, E> {

    protected final Context mContext;
    private List<E> datas = new ArrayList<>();

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
    }

    public List<E> getData() {
        return datas;
    }
}
