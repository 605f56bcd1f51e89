/*
 * Base for activities whose layout holds a Toolbar. onCreate registers the activity in
 * BaseActivity.CONTEXTLIST, makes the status bar white with dark icons, inflates the subclass
 * layout from getLayoutId and installs the toolbar as action bar. Toolbar content comes from an
 * OptionOfToolBar passed to toolbarOption, or a blank default on the first onResumeFragments if
 * none was set earlier. Right-side views are swapped through mCurrRightView, and the lifecycle
 * hooks keep Global.mAppIsForeground current. A separate static RongContextList can be finished as
 * a group.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.OptionOfToolBar;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.StatusBarUtil;

import java.util.ArrayList;

/**
 * 使用toolBar的Activity的Base类
 */

public abstract class BaseToolBarActivity extends AppCompatActivity {

    /**
     * Last option applied by toolbarOption; null until one is applied.
     */
    public OptionOfToolBar optionOfToolBar;
    public Toolbar mToolbar;
    public TextView mTxtMiddleTitle;
    /**
     * Notified by onBackClick when the navigation icon is tapped, before the activity finishes.
     */
    OnBackClickListener onBackClickListener;
    /**
     * Set by toolbarOption, so the blank default option is applied on the first onResumeFragments
     * only when no option was set before it.
     */
    boolean hasSetTitle = false;
    /**
     * Right-side view most recently added by toolbarOption or a setToolbarRight method, kept so
     * the next one can remove it first.
     */
    private View mCurrRightView;
    /**
     * 全局Context的list
     */
    public static ArrayList<Context> RongContextList = new ArrayList<Context>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化Activity的list存放FinishAll
        if (BaseActivity.CONTEXTLIST == null)
            BaseActivity.CONTEXTLIST = new ArrayList<Context>();
        // Each instance adds itself here and removes itself in onDestroy; onRestoreInstanceState
        // finishes every entry.
        BaseActivity.CONTEXTLIST.add(this);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar color set below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //需要设置这个 flag 才能设置状态栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = getWindow().getDecorView();
        // On Lollipop and newer this flag is replaced by the later setSystemUiVisibility call,
        // which sets only LIGHT_STATUS_BAR.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        //设置状态栏内的字体为深色
        StatusBarUtil.StatusBarLightMode(this);

        // The subclass layout must contain toolbar_base_activity; without it mToolbar is null and
        // the listener setup below throws.
        setContentView(getLayoutId());
        mToolbar = findViewById(R.id.toolbar_base_activity);
        mTxtMiddleTitle = findViewById(R.id.tv_toolbar_base_middle_title);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackClick runs before finish, so the listener is called while the activity is
                // still open.
                onBackClick();
                finish();
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // An option a subclass set earlier (e.g. in onCreate) is kept; only without one is the
        // blank default applied.
        if (!hasSetTitle) {
            toolbarOption(new OptionOfToolBar());
            // Set here as well as inside toolbarOption, so the default can be applied only on the
            // first resume.
            hasSetTitle = true;
        }
    }

    /**
     * 配置toolbar的属性
     *
     * @param optionOfToolBar
     */
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        // A null option is ignored and leaves hasSetTitle and the toolbar unchanged.
        if (optionOfToolBar == null) {
            return;
        }
        // titleStyle and leftIconIds use 0 for the built-in default, a value above 1 as a resource
        // id, and 1 or a negative value to leave the current appearance or icon alone. An empty
        // subtitle or a zero logo is skipped, so values set earlier stay on the toolbar.
        this.optionOfToolBar = optionOfToolBar;
        hasSetTitle = true;
        //设置标题
        if (!TextUtils.isEmpty(optionOfToolBar.title))
            mToolbar.setTitle(optionOfToolBar.title);
        else mToolbar.setTitle("");
        //设置标题样式
        if (optionOfToolBar.titleStyle > 1) {
            //使用传入的style
            mToolbar.setTitleTextAppearance(this, optionOfToolBar.titleStyle);
        } else if (optionOfToolBar.titleStyle == 0) {
            //默认值是0,为默认style
            mToolbar.setTitleTextAppearance(this, R.style.ToolbarTitle);
        }
        //设置副标题
        if (!TextUtils.isEmpty(optionOfToolBar.subtitle))
            mToolbar.setSubtitle(optionOfToolBar.subtitle);
        //设置title左边的logo
        if (optionOfToolBar.logoIds != 0)
            mToolbar.setLogo(optionOfToolBar.logoIds);

        //设置导航图标
        if (optionOfToolBar.leftIconIds > 1) {
            //使用传入的图标
            mToolbar.setNavigationIcon(optionOfToolBar.leftIconIds);
        } else if (optionOfToolBar.leftIconIds == 0) {
            //默认值为0,为默认图标
            mToolbar.setNavigationIcon(R.mipmap.pic_arrow_black_left);
        }
        // A new right view replaces the tracked one; with none given, the tracked view is removed
        // from the toolbar but mCurrRightView still refers to it.
        if (optionOfToolBar.rightView != null) {
            if (mCurrRightView != null)
                mToolbar.removeView(mCurrRightView);
            //添加右边的自定义view
            mToolbar.addView(optionOfToolBar.rightView);
            mCurrRightView = optionOfToolBar.rightView;
        } else if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
    }

    /**
     * 设置toolbar的背景
     *
     * @param id
     */
    public void setToolbarBg(int id) {
        mToolbar.setBackgroundResource(id);
    }

    public void setToolbarBackgroudColor(int alpha, int red, int green, int blue) {
        // Each channel runs 0 to 255; e.g. (255, 255, 255, 255) gives opaque white.
        mToolbar.setBackgroundColor(Color.argb(alpha, red, green, blue));
    }

    /**
     * 设置toolbar的右边的TextView
     *
     * @return TextView
     */
    public TextView setToolbarRightView(String text) {
        //设置右边自定义视图
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        // Right-aligned and vertically centered inside the toolbar.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        TextView txtRight = new TextView(this);
        txtRight.setLayoutParams(layoutParams);
        txtRight.setText(text);
        txtRight.setTextSize(14);
        // Padding is 10dp on left, top and bottom and 15dp on the right, converted to pixels by
        // Global.dipTopx.
        int topPadding = Global.dipTopx(this, 10);
        txtRight.setPadding(topPadding, topPadding, Global.dipTopx(this, 15), topPadding);
        txtRight.setTextColor(getResources().getColor(R.color.text_color_2));
        // Same swap as in toolbarOption, so only this view stays in the right slot.
        if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
        mToolbar.addView(txtRight);
        mCurrRightView = txtRight;
        return txtRight;
    }

    /**
     * 隐藏ToolBar
     */
    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * 设置toolbar的右边的ImageView
     *
     * @param resource 图片资源
     * @return ImageView
     */
    public ImageView setToolbarRightImageView(int resource) {
        //设置右边自定义视图
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ImageView imageViewRight = new ImageView(this);
        imageViewRight.setLayoutParams(layoutParams);
        imageViewRight.setImageResource(resource);
        int topPadding = Global.dipTopx(this, 10);
        imageViewRight.setPadding(topPadding, topPadding, Global.dipTopx(this, 15), topPadding);
        if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
        mToolbar.addView(imageViewRight);
        mCurrRightView = imageViewRight;
        return imageViewRight;
    }

    /**
     * 设置toolbar的右边的ImageView
     *
     * @param url 图片地址
     * @return ImageView
     */
    public ImageView setToolbarRightImageView(String url) {
        //设置右边自定义视图
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Global.screenWidth / 15);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ImageView imageViewRight = new ImageView(this);
        imageViewRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewRight.setLayoutParams(layoutParams);
        // Unlike the resource variant, the height is fixed at Global.screenWidth / 15, e.g. 72 px
        // on a 1080 px wide screen, and the padding is 3dp with 15dp on the right.
        int topPadding = Global.dipTopx(this, 3);
        imageViewRight.setPadding(topPadding, topPadding, Global.dipTopx(this, 15), topPadding);
        // Glide loads asynchronously with the application context, so the request follows the
        // application lifecycle rather than this activity's.
        Glide.with(getApplicationContext()).load(url).into(imageViewRight);
        if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
        mToolbar.addView(imageViewRight);
        mCurrRightView = imageViewRight;
        return imageViewRight;
    }

    /********************
     * 子类必须实现
     ***********************/
    protected abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();

        // Any resumed subclass marks the app as foreground; onStop recomputes the flag with
        // Global.isForeground.
        Global.mAppIsForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //当前activity资源被回收后,再启动该activity
        if (BaseActivity.CONTEXTLIST != null) {
            for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
                ((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
            }
            BaseActivity.CONTEXTLIST.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Global.mAppIsForeground = Global.isForeground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The removal is wrapped so an exception here is printed rather than thrown out of
        // onDestroy.
        try {
            //从Activity的list删除该Activity
            BaseActivity.CONTEXTLIST.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RongContextList is filled only through addActivity. A non-Activity entry throws
     * ClassCastException, which is caught after the earlier entries are finished and leaves the
     * list uncleared.
     */
    public void popAllActivity() {
        try {
            for (Context context : RongContextList) {
                if (context != null)
                    ((Activity) context).finish();
            }
            RongContextList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes and drops the context only if it was added; otherwise nothing happens.
     */
    public void popActivity(Context context) {
        if (RongContextList.contains(context)) {
            ((Activity) context).finish();
            RongContextList.remove(context);
        }
    }

    /**
     * Duplicates are ignored, so each context is stored at most once.
     */
    public void addActivity(Context context) {
        if (!RongContextList.contains(context)) {
            RongContextList.add(context);
        }
    }

    public interface OnBackClickListener {
        public void onBackClick();
    }

    public void setOnBackClickListener(OnBackClickListener o) {
        this.onBackClickListener = o;
    }

    /**
     * Only notifies the listener; the navigation click handler calls finish afterwards.
     */
    public void onBackClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onBackClick();
        }
    }


}
