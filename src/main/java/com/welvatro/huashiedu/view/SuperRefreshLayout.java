/*
 * Extends the support swipe-to-refresh layout with a load-more footer for its first child, which
 * may be a ListView or a NestedScrollView hosting a MyListView. On layout the first child is found
 * and given a scroll listener. When scrolling reaches the bottom, loadData marks loading, shows
 * the footer text and calls onLoadMore on the registered listener. For a ListView, loading also
 * requires an upward drag of at least the touch slop and content taller than the view. A pull-down
 * refresh goes to onRefreshing unless a load is running. Callers end either action with
 * onLoadComplete.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.huashiedu.R;

import java.util.Timer;
import java.util.TimerTask;

public class SuperRefreshLayout extends SwipeRefreshLayout implements
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private boolean mIsOnLoading = false;//是否正在加载中
    private boolean mCanLoadMore = false;//是否还可以加载更多 --- 若没有更多数据了 设置为false
    private ListView mListView;//用于判断是否滑到底部
    private NestedScrollView nestedScrollView;
    private View mFooterView;//加载更多的视图  -- 包括底下显示更多的ProgressBar 和 文字提示
    private TextView mTxtState;//底部listview的状态文本
    /**
     * Raw screen Y at ACTION_DOWN and at the latest ACTION_MOVE, compared in isPullUp; both go
     * back to 0 when loading ends.
     */
    private int mYDown, mLastY;//向上滑动
    private boolean mIsMoving = false;//是否 正在滑动  --- 判断滑动与点击事件
    private SuperRefreshLayoutListener mListener;
    private MyListView myListView;//嵌套在NestedScrollView中的自定义MyListView
    private int mTextColor;//文字提示的颜色
    private int mFooterBackground; //footview的背景

    /**
     * Start point of the current gesture for onInterceptTouchEvent; mIsVpDragger is set once the
     * gesture is judged horizontal and stays set until UP or CANCEL.
     */
    private float startY;
    private float startX;
    private int mTouchSlop;
    private boolean mIsVpDragger;
    /**
     * 加载完成后底部的文字提示
     */
    private String remindMsg = "暂无更多内容";
    private Context mContext;

    /**
     * Set by countDount and cleared one second later by its timer thread, hence volatile; while it
     * is set, loadData returns at once.
     */
    private volatile boolean inLoadMoreOneSecond = false;    //判断是否1秒内加载更多

    public SuperRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperRefreshLayout(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The layout listens to its own pull-down gesture and forwards it through onRefresh.
        setOnRefreshListener(this);
        setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This runs on every scroll callback, so the checks in canLoad (bottom reached, not
        // loading, pulled up, more allowed) keep loadData from firing on each one.
        if (canLoad()) {
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down during a running load-more does not reach the listener, so the two callbacks
        // do not overlap.
        if (mListener != null && !mIsOnLoading) {
            mListener.onRefreshing();
            Log.e("测试数据","下拉刷新$$$$$$$$$");
        }
    }


    /**
     * 加载完成后的底部文字提示
     *
     * @param remindMsg
     */
    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
    }

    public void setMyListView(MyListView myListView) {
        this.myListView = myListView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are looked up here rather than in the constructor. If the first child is
        // neither a ListView nor a NestedScrollView, this lookup repeats on every layout.
        if (mListView == null && nestedScrollView == null) {
            getListView();
        } else {
            if (mListView != null) {
                if (mCanLoadMore && mFooterView == null) {
                    // The ListView footer is added only once the laid-out rows overflow the list's
                    // height: rows summing to 1200 px in a 1000 px list get a footer, but 800 px
                    // do not.
                    int h = mListView.getHeight();

                    int childCount = mListView.getChildCount();
                    int tempH = 0;
                    for (int i = 0; i < childCount; i++) {
                        tempH += mListView.getChildAt(i).getMeasuredHeight();
                    }
                    if (tempH > h) {
                        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_listview_footer, null);
                        mListView.addFooterView(mFooterView);
                    }

                }
            }

            if (nestedScrollView != null) {
                if (myListView != null) {
                    // In the nested case the footer is added as soon as load-more is enabled, and
                    // its text view is kept for the loading and remind messages.
                    if (mCanLoadMore && mFooterView == null) {

                        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_listview_footer, null);

                        myListView.addFooterView(mFooterView);
                        mTxtState = mFooterView.findViewById(R.id.tv_footer);


                    }
                }

            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, the rest of it is left to the children.
                if (mIsVpDragger) {
                    return false;
                }
                float endY = ev.getY();
                float distanceY = Math.abs(endY - startY);
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                // With a slop of 16, a move of 40 px across and 10 px down counts as horizontal,
                // so it is not intercepted and cannot start a pull-down refresh.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 获取需要判断的listview
     */
    private void getListView() {

        int childs = getChildCount();
        if (childs > 0) {
            // Only the first child is examined; any later children are ignored.
            View childView = getChildAt(0);

            if (childView instanceof ListView) {
                mListView = (ListView) childView;
                mListView.setOnScrollListener(this);/* 设置滚动监听 */
            } else if (childView instanceof NestedScrollView) {
                nestedScrollView = (NestedScrollView) childView;
                nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                        // Fires only when the scroll offset equals content height minus viewport
                        // height: content of 2000 px in an 800 px viewport triggers at scrollY
                        // 1200.
                        if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())
                            if (!mIsOnLoading && mCanLoadMore)
                                loadData();

                    }
                });
            }
        }
    }

    /**
     * 设置加载更多
     */
    public void setCanLoadMore() {
        this.mCanLoadMore = true;
    }

    /**
     * 设置没有更多内容
     */
    public void setNoMoreData() {
        this.mCanLoadMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded before the event reaches children, so isPullUp sees every drag, even
                // one a child consumes.
                mYDown = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mIsMoving = true;//如果执行到这个方法说明响应了MOVE事件，则是在移动
                mLastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mIsMoving = false;//如果执行到这个方法说明响应了UP事件，则点击事件
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        // isInBottom runs first and reads mListView directly; canLoad is reached only from
        // onScroll, which is registered only on a ListView child.
        return isInBottom() && !mIsOnLoading && isPullUp() && mCanLoadMore;
    }

    private void loadData() {

        if (mListener != null) {

            // While the one-second window from countDount is open, nothing happens and the loading
            // flag is not set.
            if (inLoadMoreOneSecond)
                return;

            setIsOnLoading(true);
            showFooterView();//显示底部视图
            mListener.onLoadMore();
        }
    }

    private boolean isPullUp() {
        // Positive when the finger moved up: down at 900 and a last move at 860 gives 40, which
        // passes a slop of 16.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    public void setIsOnLoading(boolean isOnLoading) {
        mIsOnLoading = isOnLoading;
        if (!mIsOnLoading) {
            // Zeroing both makes isPullUp false for any positive slop until a new drag is
            // recorded.
            mYDown = 0;
            mLastY = 0;
        }
    }

    private boolean isInBottom() {

        int h = mListView.getHeight();

        int childCount = mListView.getChildCount();
        int tempH = 0;
        for (int i = 0; i < childCount; i++) {
            tempH += mListView.getChildAt(i).getMeasuredHeight();
        }
        boolean isOverflow = tempH > h;//是否超过了一屏

        // True only when the rows overflow the view and the last adapter position is visible.
        return mListView != null && mListView.getAdapter() != null && (isOverflow && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1);
    }

    /**
     * 隐藏底部文字提示
     */
    public void removeFooterView() {
        // Only the status text is hidden; the footer stays attached and keeps its space.
        if (myListView != null && mFooterView != null) {

            if (myListView.getFooterViewsCount() > 0) {
                mTxtState.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 取消正在加载更多
     */
    private void hideFooterView() {
        if (mFooterView != null) {

            if (myListView != null) {
                // In the nested case, completion starts the one-second block and replaces the
                // loading text with remindMsg; the footer stays.
                countDount();
                mTxtState.setVisibility(View.VISIBLE);
                Log.e("设置信息", remindMsg);
                mTxtState.setText(remindMsg);

            } else if (mListView != null) {
                // For a plain ListView the footer is removed and the field cleared, so onLayout
                // can add a fresh footer on a later overflow.
                mFooterView.setVisibility(View.GONE);
                mListView.removeFooterView(mFooterView);
                mFooterView = null;
            }
        }
    }

    private void showFooterView() {
        if (mFooterView != null) {

            if (myListView != null) {
                mTxtState.setVisibility(View.VISIBLE);
                mTxtState.setText("正在加载中...");
            } else if (mListView != null) {
                mFooterView.setVisibility(View.VISIBLE);
                mFooterView.setPadding(0, 0, 0, 0);
            }

        }
    }

    /**
     * 延时显示刷新状态并回调刷新
     */
    public void setRefreshingLoad() {
        // Uses Handlers bound to the calling thread's looper. After 300 ms the spinner appears,
        // and 500 ms later (800 ms in total) onRefreshing is called directly, without the loading
        // check in onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onRefreshing();
                    }
                }, 500);
            }
        }, 300);

    }

    /**
     * 加载完毕之后调用
     */
    public void onLoadComplete() {
        // Must follow every refresh and load-more; until it runs, mIsOnLoading stays true and
        // blocks both pull-down refresh and load-more.
        setIsOnLoading(false);
        setRefreshing(false);
        hideFooterView();
    }

    /**
     * 下拉刷新和上拉加载更多的回调
     *
     * @param listener
     */
    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        mListener = listener;
    }

    /**
     * 是否正在滑动
     *
     * @return
     */
    public boolean isMoving() {
        // Set on ACTION_MOVE and cleared on ACTION_UP in dispatchTouchEvent, so callers can tell a
        // drag from a tap.
        return mIsMoving;
    }

    public void countDount() {
        // The flag is set before the timer starts. The timer's first run, one second later on its
        // own thread, clears the flag and cancels the timer, so the one-second period never
        // repeats.
        inLoadMoreOneSecond = true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inLoadMoreOneSecond = false;
                timer.cancel();
            }
        }, 1000, 1000);
    }


    /**
     * onLoadMore comes from loadData; onRefreshing comes from the pull-down gesture or from
     * setRefreshingLoad.
     */
    public interface SuperRefreshLayoutListener {
        public void onLoadMore();

        public void onRefreshing();
    }


}
