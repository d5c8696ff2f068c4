// Stand-in for BannerViewPager (com.zhpan.bannerview, not served by any registry here): only the members this app calls.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.zhpan.bannerview.indicator.DrawableIndicator;
import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal pager of the pages of create(list), bound by its BaseBannerAdapter. With auto-play it turns to the next
 * page every interval while its lifecycle is resumed; with loop it turns from the last page back to the first.
 */
public class BannerViewPager<T> extends FrameLayout implements LifecycleEventObserver {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 pager;
    private final List<T> data = new ArrayList<>();
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener clickListener;
    private DrawableIndicator indicator;
    private boolean autoPlay;
    private boolean canLoop;
    private boolean disallowParentIntercept;
    private long interval = 3000;
    private boolean resumed = true;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next < data.size()) {
                pager.setCurrentItem(next);
            } else if (canLoop) {
                // With loop on, this stub turns from the last page straight back to page 0 of an
                // adapter that holds only the list's pages. The library instead gives its adapter
                // far more items than the list when it loops, so that each turn keeps moving
                // forward.
                pager.setCurrentItem(0);
            }
            schedule();
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.setCurrentPosition(position);
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        resumed = source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        if (event == Lifecycle.Event.ON_DESTROY) source.getLifecycle().removeObserver(this);
        schedule();
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
        return this;
    }

    public void unregisterOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.unregisterOnPageChangeCallback(callback);
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setInterval(int intervalMs) {
        this.interval = intervalMs;
        return this;
    }

    /** Keeps the parent (a vertical list) from taking a horizontal swipe that starts on the banner. */
    public BannerViewPager<T> disallowParentInterceptDownEvent(boolean disallow) {
        this.disallowParentIntercept = disallow;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public BannerViewPager<T> setIndicatorView(DrawableIndicator indicator) {
        this.indicator = indicator;
        indicator.setPageSize(data.size());
        return this;
    }

    /** Shows the pages of list from the first one. */
    public void create(List<T> list) {
        data.clear();
        data.addAll(list);
        pager.setAdapter(new PageAdapter());
        if (indicator != null) indicator.setPageSize(data.size());
        schedule();
    }

    public List<T> getData() {
        return data;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disallowParentIntercept && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        removeCallbacks(turnPage);
        if (autoPlay && resumed && isAttachedToWindow() && data.size() > 1) postDelayed(turnPage, interval);
    }

    private final class PageAdapter extends RecyclerView.Adapter<BaseViewHolder<T>> {
        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder<>(LayoutInflater.from(parent.getContext())
                    .inflate(adapter.getLayoutId(viewType), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
            adapter.bindData(holder, data.get(position), position, data.size());
            holder.itemView.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onPageClick(v, position);
            });
        }
    }
}
