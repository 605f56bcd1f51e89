// Stands in for XRecyclerView (pull-to-refresh RecyclerView): header rows, a load-more footer row and its listeners.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows: an empty refresh row at 0, the header views, the app's adapter, the footer. The app's change
 * notices are passed on at the same positions, so its row i is notified as i + 1 when no header is set.
 * Pulling to refresh is left to the app's SwipeRefreshLayout: this list has no refresh gesture.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_FIXED = Integer.MIN_VALUE;
    private final List<View> mHeaders = new ArrayList<>();
    private final TextView mDefaultFoot;
    private View mFootView;
    private View mEmptyView;
    private Adapter mInner;
    private LoadingListener mLoadingListener;
    private ScrollAlphaChangeListener mAlphaListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mLoading;
    private boolean mNoMore;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface ScrollAlphaChangeListener {
        void onAlphaChange(int alpha);

        int setLimitHeight();
    }

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            getAdapter().notifyDataSetChanged();
            updateEmpty();
        }

        @Override
        public void onItemRangeChanged(int start, int count, Object payload) {
            getAdapter().notifyItemRangeChanged(start, count, payload);
        }

        // Inserts, removals and moves redraw every row here, so no item animations run, whereas
        // XRecyclerView passes such range notices on.
        @Override
        public void onItemRangeInserted(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            onChanged();
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultFoot = new TextView(context);
        mDefaultFoot.setGravity(Gravity.CENTER);
        mDefaultFoot.setPadding(0, 30, 0, 30);
        mFootView = mDefaultFoot;
        updateFooter();
    }

    /**
     * Ignored here; XRecyclerView uses this style for the animation of its pull-to-refresh
     * indicator.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * Ignored here; XRecyclerView uses this style for the spinner in its load-more footer.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        updateFooter();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setScrollAlphaChangeListener(ScrollAlphaChangeListener listener) {
        mAlphaListener = listener;
    }

    public void loadMoreComplete() {
        mLoading = false;
        mNoMore = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        mLoading = false;
        mNoMore = noMore;
        updateFooter();
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        rowsChanged();
    }

    public void removeHeaderView() {
        mHeaders.clear();
        rowsChanged();
    }

    public boolean isExistHeader() {
        return !mHeaders.isEmpty();
    }

    public void setFootView(View view) {
        mFootView = view;
        updateFooter();
        rowsChanged();
    }

    public void setEmptyView(View view) {
        mEmptyView = view;
        updateEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mInner != null) {
            mInner.unregisterAdapterDataObserver(mObserver);
        }
        mInner = adapter;
        adapter.registerAdapterDataObserver(mObserver);
        super.setAdapter(new Wrapper());
        updateEmpty();
    }

    /**
     * The refresh row has no height, so the layout manager counts it as a row above the screen. The
     * list is at its top while the row after it starts at the top edge; a pull can then refresh.
     */
    @Override
    public int computeVerticalScrollOffset() {
        View second = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(1);
        return second != null && second.getTop() >= getPaddingTop() ? 0 : super.computeVerticalScrollOffset();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mAlphaListener != null) {
            int limit = mAlphaListener.setLimitHeight();
            mAlphaListener.onAlphaChange(limit <= 0 ? 255 : Math.min(255, computeVerticalScrollOffset() * 255 / limit));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The footer has no height while idle, so the last app row being shown is enough.
        if (state == SCROLL_STATE_IDLE && mLoadingListener != null && mLoadingMoreEnabled && !mLoading && !mNoMore
                && getChildCount() > 0
                && getChildAdapterPosition(getChildAt(getChildCount() - 1)) >= getAdapter().getItemCount() - 2) {
            mLoading = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    private void updateFooter() {
        mFootView.setVisibility(mLoadingMoreEnabled && (mLoading || mNoMore) ? VISIBLE : GONE);
        mDefaultFoot.setText(mNoMore ? "没有更多了" : "正在加载...");
    }

    private void updateEmpty() {
        if (mEmptyView != null && mInner != null) {
            mEmptyView.setVisibility(mInner.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    private void rowsChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private class Wrapper extends Adapter<ViewHolder> {
        private int inner(int position) {
            return position - 1 - mHeaders.size();
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + mHeaders.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = inner(position);
            return p < 0 || p >= mInner.getItemCount() ? TYPE_FIXED : mInner.getItemViewType(p);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FIXED) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int p = inner(position);
            if (getItemViewType(position) != TYPE_FIXED) {
                mInner.onBindViewHolder(holder, p, payloads);
                return;
            }
            View view = position == 0 ? null : p < 0 ? mHeaders.get(position - 1) : mFootView;
            ViewGroup row = (ViewGroup) holder.itemView;
            if (view == null || view.getParent() != row) {
                row.removeAllViews();
                if (view != null) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    row.addView(view);
                }
            }
        }
    }
}
