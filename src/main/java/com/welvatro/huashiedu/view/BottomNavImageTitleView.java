/*
 * Builds one bottom-navigation item from a layout with an icon, a title and an unread badge
 * holding a count. Callers set the icon and title, adjust the icon size and title margin, toggle
 * the selected state on the item and its title, and show or hide the badge from an unread count.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;

/**
 * 底部导航栏item控件; 用于底部导航栏;
 */
public class BottomNavImageTitleView extends LinearLayout {
    Context mContext;
    ImageView mImageIcon;
    TextView mTxtTitle, mTxtUnreadCount;
    RelativeLayout mRelativeUnRead;
    View view;
    private int textColor;

    public BottomNavImageTitleView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public BottomNavImageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with this as the parent, so the layout's views become children of this item.
        view = LayoutInflater.from(mContext).inflate(R.layout.a_bottom_nav_image_title, this);
        mImageIcon = view.findViewById(R.id.image_bottom_nav_item_icon);
        mTxtTitle = view.findViewById(R.id.tv_bottom_nav_item_title);
        mTxtUnreadCount = view.findViewById(R.id.tv_unread_count);
        mRelativeUnRead = view.findViewById(R.id.relative_bottom_nav_unread);
    }

    public void setIcon(int resource, String title) {
        mImageIcon.setImageResource(resource);
        mTxtTitle.setText(title);
    }

    public void setUrlIcon(String url, int defaulthead, String title) {
        mTxtTitle.setText(title);
    }

    public void setTextColor(int color) {
        // Takes a colour resource id, not a colour value.
        mTxtTitle.setTextColor(getResources().getColor(color));
    }

    public void setIconSize(int size) {
        // The icon becomes a square of screen width divided by size, for example 1080 / 12 = 90
        // px. size must be nonzero, or the integer division throws.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth / size, Global.screenWidth / size);
        //设置控件居中;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, Global.dipTopx(mContext, 3));
        mImageIcon.setLayoutParams(layoutParams);
    }

    public void setSelected(int position, boolean selected) {
        // Both the item and its title are marked so that state-based drawables or colours on
        // either follow the selection.
        super.setSelected(selected);
        mTxtTitle.setSelected(selected);
    }

    public void setImageTextMargin(int marginTop) {
        // Changes the title's existing params in place, so the title must carry RelativeLayout
        // params or the cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTxtTitle.getLayoutParams();
        layoutParams.topMargin = marginTop;
    }

    public void setUnReadCount(int unreadcount) {
        // Any count above 0, including over 99, shows the badge and count text; 0 or below hides
        // both.
        if (unreadcount > 0) {
            mRelativeUnRead.setVisibility(VISIBLE);
        } else {
            mRelativeUnRead.setVisibility(GONE);
        }
        if (unreadcount > 0 && unreadcount <= 99) {
            mRelativeUnRead.setVisibility(VISIBLE);
            mTxtUnreadCount.setVisibility(VISIBLE);
            mTxtUnreadCount.setText(String.valueOf(unreadcount));
        } else if (unreadcount > 99) {
            mRelativeUnRead.setVisibility(VISIBLE);
            mTxtUnreadCount.setVisibility(VISIBLE);
            // For example, 150 shows "99+", while 42 shows "42".
            mTxtUnreadCount.setText("99+");
        } else {
            mRelativeUnRead.setVisibility(GONE);
            mTxtUnreadCount.setVisibility(GONE);
        }
    }
}
