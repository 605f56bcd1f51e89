/*
 * Builds a reusable top bar from one layout: a left area with an icon, a title, a right area, and
 * a message icon with a reminder badge. The constructor reads the leftIcon attribute before
 * inflating, but applies it only after initView, because the image view exists only after
 * inflation. A tap on the left area finishes the hosting Activity unless setOnClickLeftListener
 * was called, which switches it to the callback. A tap on the right area calls the right callback
 * if one is set. A custom left or right view replaces that area's children.
 */
package com.welvatro.huashiedu.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.huashiedu.R;

/**
 * 公用顶部导航条
 *
 */
public class TopBarView extends RelativeLayout implements View.OnClickListener {
    View mView = null;
    Context mContext = null;

    ImageView mImageLeft = null;
    ImageView mImageMsg = null;
    ImageView mImageMsgRemind = null;
    RelativeLayout mRelativeLeft = null;
    RelativeLayout mRelativeRight = null;
    RelativeLayout mRelativeMainRightView = null;
    TextView mTxtTitle = null;
    EditText mEditSearch = null;
    OnClickRightView onclickrightview = null;
    boolean mOverrideClick = false;
    private int leftIcon;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        // Reads the leftIcon attribute. The black left arrow is used when that attribute is absent.
        leftIcon = typedArray.getResourceId(R.styleable.TopBarView_leftIcon, R.mipmap.pic_arrow_black_left);

        mContext = context;
        initView();
        setLeftIcon(leftIcon);

        // The icon id was already copied into leftIcon, so the attribute array can be recycled
        // once the icon is applied.
        typedArray.recycle();

    }

    void initView() {
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.view_topbar, this);
        mImageLeft = mView.findViewById(R.id.image_topbar_left);

        mImageMsg = mView.findViewById(R.id.image_topbar_main_home_msg);
        mImageMsgRemind = mView.findViewById(R.id.image_topbar_system_msg_remind);
        mRelativeLeft = mView.findViewById(R.id.relative_topbar_left);

        mRelativeRight = (RelativeLayout) mView
                .findViewById(R.id.relative_topbar_right);
        mRelativeMainRightView = (RelativeLayout) mView
                .findViewById(R.id.relative_topbar_right_main_view);
        mTxtTitle = mView.findViewById(R.id.tv_topbar_title);

        // The message icon is registered too, but onClick has no case for its id, so its taps fall
        // to the default branch.
        mRelativeLeft.setOnClickListener(this);
        mRelativeRight.setOnClickListener(this);
        mImageMsg.setOnClickListener(this);

    }

    public void setLeftIcon(int drawableId) {
        mImageLeft.setImageResource(drawableId);
    }

    public void setBackgroundRes(int drawableId) {
        super.setBackgroundResource(drawableId);
    }

    public void setLeftView(View view) {
        // Replaces whatever the left area held and hides the default icon; the area stays
        // clickable, so left taps still reach onClick.
        mRelativeLeft.removeAllViews();
        mRelativeLeft.setVisibility(View.VISIBLE);
        mImageLeft.setVisibility(GONE);
        mRelativeLeft.addView(view);
        mRelativeLeft.setFocusableInTouchMode(false);
        mRelativeLeft.setClickable(true);

    }

    public void hideLeftView() {
        // INVISIBLE rather than GONE, so the area keeps its space in the layout.
        mRelativeLeft.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        mTxtTitle.setText(title);
    }

    public void setTitleColor(int colorRes) {
        // colorRes is a color resource id, not a color value.
        mTxtTitle.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightView(View view) {
        // The right area follows the same replace rule, and its taps still go to the right
        // callback.
        mRelativeRight.removeAllViews();
        mRelativeRight.setVisibility(View.VISIBLE);
        mRelativeRight.addView(view);
    }

    public void hideRightView() {
        mRelativeRight.setVisibility(View.INVISIBLE);
    }

    public void setMsgVisible() {
        mRelativeMainRightView.setVisibility(View.VISIBLE);
        mImageMsg.setVisibility(View.VISIBLE);
    }

    public void setMsgRemindVisible() {
        // The container and the icon are made visible along with the badge, so the badge can show
        // even if setMsgVisible was never called.
        mRelativeMainRightView.setVisibility(View.VISIBLE);
        mImageMsg.setVisibility(View.VISIBLE);
        mImageMsgRemind.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.relative_topbar_left:
                // The default back action casts the context to Activity, so without a left
                // listener the bar must be created from an Activity context.
                if (mOverrideClick) {
                    onClickLeftView();
                } else {
                    ((Activity) mContext).finish();
                }
                break;
            case R.id.relative_topbar_right:
                onClickRightView();
                break;
            default:
                break;
        }
    }

    OnClickLeftView onclickleftview;

    public void setOnClickLeftListener(OnClickLeftView onclickleftview) {
        // The flag is never reset. Passing null after this makes left taps do nothing, instead of
        // finishing the Activity.
        mOverrideClick = true;
        this.onclickleftview = onclickleftview;
    }

    private void onClickLeftView() {
        if (onclickleftview != null) {
            onclickleftview.onClickLeftView();
        }
    }

    public interface OnClickLeftView {
        void onClickLeftView();
    }

    public void setOnClickRightListener(OnClickRightView onclickrightview) {
        // A null listener is allowed; right taps then do nothing.
        this.onclickrightview = onclickrightview;
    }

    private void onClickRightView() {
        if (onclickrightview != null) {
            onclickrightview.onClickTopbarView();
        }
    }

    public interface OnClickRightView {
        void onClickTopbarView();
    }

    OnOrdersClickListener onOrdersClickListener;

    public void setOnOrdersClickListener(OnOrdersClickListener onOrdersClickListener) {
        this.onOrdersClickListener = onOrdersClickListener;
    }

    public void ordersClick() {
        // Callers fire the orders callback through this method; it does nothing until a listener
        // is set.
        if (onOrdersClickListener != null)
            onOrdersClickListener.ordersClick();
    }

    public interface OnOrdersClickListener {
        void ordersClick();
    }
}
