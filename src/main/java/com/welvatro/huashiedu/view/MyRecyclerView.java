/*
 * Wraps an XRecyclerView in a SwipeRefreshLayout, inflated from view_my_recyclerview with a
 * back-to-top image. Pull-down refresh comes from the swipe layout and load-more comes from the
 * list's footer. One isRefreshing flag keeps the two apart: whichever starts first calls the
 * OnRefreshListener and disables the other. onLoadComplete or onLoadCompleted then clears the flag
 * and re-enables each side only if setEnabled or setLoadingMoreEnabled still allows it.
 * scrollToPosition brings an item to the top, and for an off-screen item finishes on the next
 * onScrolled through mIndex and move.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 自定义recyle
 */
public class MyRecyclerView extends RelativeLayout {
    private View mView;
    private Context mContext;

    private ImageView mImageToTop;

    private SwipeRefreshLayout swipeRefreshLayout;

    private XRecyclerView xRecyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private Handler mHandler = new Handler();
    /**
     * Shared by both loading paths: true from the moment either listener fires until a completion
     * method runs, so a second pull or load-more in between is ignored.
     */
    private boolean isRefreshing = false;

    /**
     * These remember the caller's choice so the completion methods do not re-enable a side the
     * caller switched off.
     */
    private boolean mCanRefresh = true;
    private boolean mCanLoadMore = true;

    /**
     * Limit height handed to the scroll-alpha listener, computed once when the instance is created
     * from whatever Global.screenWidth holds then.
     */
    private int mScrollHeight = Global.screenWidth * 3;

    public MyRecyclerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children here, so mView is this view
        // and the lookups below search those children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_my_recyclerview, this);
        swipeRefreshLayout = mView.findViewById(R.id.swiperefresh_my);
        xRecyclerView = mView.findViewById(R.id.recyclerview_my);
        mImageToTop = mView.findViewById(R.id.image_my_recyclerview_to_top);

        xRecyclerView.setRefreshProgressStyle(22);//刷新样式
        xRecyclerView.setLoadingMoreProgressStyle(7);//刷新样式
        // Pull-down is handled only by the surrounding SwipeRefreshLayout, so the list's own pull
        // refresh stays off.
        xRecyclerView.setPullRefreshEnabled(false);
        ((SimpleItemAnimator) xRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        xRecyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public int setLimitHeight() {
                return mScrollHeight;
            }

            // Alpha changes are ignored; only the limit height is supplied.
            @Override
            public void onAlphaChange(int alpha) {
            }
        });

        xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The OnScroll listener is told about every scroll event before any pending
                // top-alignment runs.
                scroll();

                // move is cleared before correcting, because scrollBy below fires onScrolled again
                // and the correction must run only once.
                if (move) {
                    move = false;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) xRecyclerView.getLayoutManager();
                    // 获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                    int n = mIndex - layoutManager.findFirstVisibleItemPosition();
                    // Example: mIndex 20 with first visible 18 gives child 2, whose top offset is
                    // then scrolled away; if the item is still not among the laid-out children
                    // nothing happens.
                    if (0 <= n && n < xRecyclerView.getChildCount()) {
                        // 获取要置顶的项顶部离RecyclerView顶部的距离
                        int top = xRecyclerView.getChildAt(n).getTop();
                        // 最后的移动
                        xRecyclerView.scrollBy(0, top);
                    }
                }
            }
        });

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more starts only when no refresh is running, and locks pull-down until a
                // completion method is called.
                if (onRefreshListener != null && !isRefreshing) {
                    onRefreshListener.onLoadMore();
                    isRefreshing = true;
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-down starts only when no load is running, and disables load-more until a
                // completion method is called.
                if (onRefreshListener != null && !isRefreshing) {
                    onRefreshListener.onRefresh();
                    isRefreshing = true;
                    xRecyclerView.setLoadingMoreEnabled(false);
                }
            }
        });

        mImageToTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                xRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    public void addHeaderView(View view) {
        xRecyclerView.addHeaderView(view);
    }

    public void removeHeaderView() {
        xRecyclerView.removeHeaderView();
    }

    public boolean isExistHeader() {

        return xRecyclerView.isExistHeader();
    }

    public void addFooterView(View view) {
        xRecyclerView.setFootView(view);
    }

    public XRecyclerView getCurrRecyclerView() {
        return xRecyclerView;
    }

    public void setEmptyView(View view) {
        xRecyclerView.setEmptyView(view);
    }

    /**
     * Only toggles the spinner; isRefreshing is left as it is, so use the completion methods to
     * end a load.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Changes only the swipe layout's enabled state, not this view's own, and records it for the
     * completion methods.
     */
    public void setEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
        mCanRefresh = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        xRecyclerView.setLoadingMoreEnabled(enabled);
        mCanLoadMore = enabled;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return xRecyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        xRecyclerView.setAdapter(adapter);
    }


    /**
     * Ends a load and marks the list as having no more data; use onLoadCompleted when further
     * pages may follow.
     */
    public void onLoadComplete() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        xRecyclerView.setNoMore(true);
        if (mCanRefresh) {
            swipeRefreshLayout.setEnabled(true);
        }
        if (mCanLoadMore) {
            xRecyclerView.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Ends a load with loadMoreComplete, leaving load-more available for the next page, then
     * restores the allowed gestures.
     */
    public void onLoadCompleted() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        xRecyclerView.loadMoreComplete();
        if (mCanRefresh) {
            swipeRefreshLayout.setEnabled(true);
        }
        if (mCanLoadMore) {
            xRecyclerView.setLoadingMoreEnabled(true);
        }
    }

    public void setItemAnimator(DefaultItemAnimator defaultItemAnimator) {
        xRecyclerView.setItemAnimator(defaultItemAnimator);
    }

    /**
     * Only read when move is true.
     */
    private int mIndex;// 要置顶的项在RecyclerView中的位置

    /**
     * Set when scrollToPosition must finish aligning in onScrolled.
     */
    private boolean move = false;

    /**
     * Needs a LinearLayoutManager. For an item at or above the first visible one, scrollToPosition
     * already puts it at the top. For a visible item, e.g. first 5 and n 8, child 3's top is
     * scrolled away. An item below the screen is only scrolled into view, and onScrolled finishes
     * the alignment.
     */
    public void scrollToPosition(int n) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) xRecyclerView.getLayoutManager());
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            xRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // 获取要置顶的项顶部离RecyclerView顶部的距离
            int top = xRecyclerView.getChildAt(n - firstItem).getTop();
            xRecyclerView.scrollBy(0, top);
        } else {
            // 先滚动到可见，再在onScrolled中置顶
            mIndex = n;
            xRecyclerView.scrollToPosition(n);
            move = true;
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        xRecyclerView.setLayoutManager(layoutManager);
    }

    public void notifyDataSetChanged() {
        // Requires an adapter to have been set, since getAdapter is dereferenced directly.
        xRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private OnRefreshListener onRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The listener gets a call with no arguments for each onScrolled event.
     */
    public void setOnScrollLstener(OnScroll onScrollLstener) {
        onscroll = onScrollLstener;
    }

    public interface OnScroll {
        public void scroll();
    }

    private OnScroll onscroll;

    private void scroll() {
        if (onscroll != null) {
            onscroll.scroll();
        }
    }

}
