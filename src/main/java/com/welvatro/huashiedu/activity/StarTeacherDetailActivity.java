/*
 * Shows one teacher's profile and lets a logged-in user follow or unfollow them. onCreate works
 * out the teacher id from either launch form, builds the two-tab pager, then requests the detail
 * and has the course tab load that teacher's courses with the same id. The detail response fills
 * the header views and the certificate tab and sets isAttention. A follow response replaces
 * isAttention, redraws the button and stores a result carrying position and attention, which the
 * caller receives when the activity finishes.
 */
package com.welvatro.huashiedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.ViewPagerAdapter;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideCircleTransform;
import com.welvatro.huashiedu.view.StarTeacherDetailCertView;
import com.welvatro.huashiedu.view.StarTeacherDetailSchoolView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 老师详情：从列表启动时带"teacher"(Map)和"position"，从H5启动时带"teacherid"。
 * 关注状态改变后以"position"和"attention"返回给请求码110的调用者
 */
public class StarTeacherDetailActivity extends BaseActivity implements View.OnClickListener {

    private TopBarView mTopBarView;
    private ImageView mImageAvatar, mImageSex;
    private TextView mTxtName, mTxtAttention;
    private RatingBar mRatingBar;
    private StarTeacherDetailCertView mCertView;
    private StarTeacherDetailSchoolView mSchoolView;
    /**
     * Set once in onCreate and reused by the detail, course and follow requests. It is null when
     * neither the "teacher" nor the "teacherid" extra was supplied.
     */
    private String mTeacherID;
    /**
     * Holds -1 when the activity is launched without "position", as in the H5 case. It is sent
     * back unchanged in the result.
     */
    private int mPosition;
    /**
     * showAttention is only called from the detail and follow responses, so until one of them
     * arrives the button keeps the text set in its layout.
     */
    private boolean isAttention = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_teacher_detail);
        Map<String, Object> teacher = (Map<String, Object>) getIntent().getSerializableExtra("teacher");
        // The Map extra takes priority over "teacherid". Concatenating with "" turns a numeric id
        // such as 12 into "12", and a missing "id" key into the text "null".
        mTeacherID = teacher != null ? teacher.get("id") + "" : getIntent().getStringExtra("teacherid");
        mPosition = getIntent().getIntExtra("position", -1);
        // initView must run before the two requests: their callbacks write into views created
        // there, and mSchoolView is null until initView has run.
        initView();
        teacherDetail();
        mSchoolView.goodCourseList(mTeacherID);
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_star_teacher_detail);
        mTopBarView.setTitle("老师详情");
        mImageAvatar = findViewById(R.id.image_star_teacher_detail_avatar);
        mImageSex = findViewById(R.id.image_star_teacher_detail_sex);
        mTxtName = findViewById(R.id.tv_star_teacher_detail_name);
        mTxtAttention = findViewById(R.id.tv_star_teacher_detail_attention);
        mRatingBar = findViewById(R.id.rating_star_teacher_detail);
        mTxtAttention.setOnClickListener(this);

        // The tab pages are built in code, not found in the layout. The order of this list must
        // match the title array passed to the adapter, so the school view sits under the course
        // title.
        mSchoolView = new StarTeacherDetailSchoolView(this, null);
        mCertView = new StarTeacherDetailCertView(this, null);
        ArrayList<View> views = new ArrayList<>();
        views.add(mSchoolView);
        views.add(mCertView);
        ViewPager viewPager = findViewById(R.id.viewpager_star_teacher_detail);
        viewPager.setAdapter(new ViewPagerAdapter(views, new String[]{"老师课程", "资质认证"}));
        ((XTabLayout) findViewById(R.id.tab_star_teacher_detail)).setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // The follow request is only sent when Global.checkoutLogin returns true.
        if (Global.checkoutLogin(this)) {
            attention();
        }
    }

    private void showAttention() {
        mTxtAttention.setText(isAttention ? "已关注" : "+ 关注");
        // The view's selected state also follows the flag, so drawables in the layout that react
        // to state can tell the two cases apart.
        mTxtAttention.setSelected(isAttention);
    }

    public void teacherDetail() {
        // The teacher id is passed with addGetParams. The failure and error callbacks are empty,
        // so on failure the header keeps its layout defaults.
        MyBasePresenter.getInstance(this).progressShow(true, "正在加载...").addGetParams(mTeacherID).teacherDetail(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // Any cast or parse error is printed and stops the rest of the block. For example,
                // a missing "grade" makes parseDouble see "null" and throw.
                try {
                    Map<String, Object> data = (Map<String, Object>) bean.data;
                    GlideApp.with(StarTeacherDetailActivity.this).load(data.get("avatar"))
                            .error(R.mipmap.pic_mime_logout_avatar).placeholder(R.mipmap.pic_mime_logout_avatar)
                            .transform(new GlideCircleTransform(StarTeacherDetailActivity.this)).into(mImageAvatar);
                    mTxtName.setText("" + data.get("name"));
                    // Gender is compared as text, so both the Integer 1 and the string "1" select
                    // male. Any other value, including a missing one, selects female.
                    mImageSex.setImageResource("1".equals("" + data.get("gender")) ? R.mipmap.pic_sex_male : R.mipmap.pic_sex_female);
                    // Only a Boolean true counts as following. The string "true" or a missing key
                    // leaves the flag false.
                    isAttention = Boolean.TRUE.equals(data.get("attention"));
                    showAttention();
                    mCertView.setList((ArrayList<String>) data.get("certs"));
                    // The grade goes through its text form, so either a number or a string such as
                    // "4.5" gives the rating 4.5f.
                    mRatingBar.setRating((float) Double.parseDouble("" + data.get("grade")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseDataBean bean) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    // 关注或者取消关注，返回新的关注状态
    public void attention() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries only the teacher id, never a wanted state. The new state comes back
        // in the response.
        params.put("id", mTeacherID);
        MyBasePresenter.getInstance(this).progressShow(true, "请稍候...").addRequestParams(params).attention(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // The server's value replaces the local flag instead of the flag being flipped
                // locally, so the button always shows what the server reports.
                isAttention = (boolean) bean.data;
                showAttention();
                Intent intent = new Intent();
                intent.putExtra("position", mPosition);
                intent.putExtra("attention", isAttention);
                // setResult only records the result; the caller gets it when the activity
                // finishes. A second toggle overwrites it with the latest state.
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onFailure(BaseDataBean bean) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
