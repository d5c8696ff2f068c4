// Stand-in for BannerViewPager's page adapter (com.zhpan.bannerview, not served by any registry here): only the members this app calls.
package com.zhpan.bannerview;

/** Binds the banner's pages: each page inflates getLayoutId and shows one item of the banner's data. */
public abstract class BaseBannerAdapter<T> {
    protected abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);
}
