package com.welvatro.huashiedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.CourseHistoryActivity;
import com.welvatro.huashiedu.activity.MyAttentionActivity;
import com.welvatro.huashiedu.activity.MyCourseActivity;
import com.welvatro.huashiedu.activity.SettingActivity;
import com.welvatro.huashiedu.activity.UserInfoActivity;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideCircleTransform;
import com.welvatro.huashiedu.view.TopBarView;

/**
 * "Mine" tab: user header plus entries that open other screens.
 */
public class MimeFragment extends Fragment implements View.OnClickListener{
    private View mView;
    private TopBarView mTopBar;
    //用户信息区部分
    private RelativeLayout mRelativeUserInfo;
    private ImageView mImageAvatar;
    private RelativeLayout.LayoutParams mAvatarLP;
    private TextView mTxtNickname;

    private TextView mTxtHistory;
    private TextView mTxtKecheng;
    private TextView mTxtAttention;
    private TextView mTxtHelp;
    private TextView mTxtSetting;


    public static MimeFragment newInstance(){
        return new MimeFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mime, container, false);
        // Square avatar one sixth of the screen width, so 1080 px gives 180 × 180. It replaces the
        // layout params from XML in initView.
        mAvatarLP = new RelativeLayout.LayoutParams(Global.screenWidth / 6, Global.screenWidth / 6);
        mAvatarLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        initView();
        // Also run on every onResume, so a login or logout on another screen shows up when the
        // user returns.
        fillData();
        return mView;
    }

    private void initView() {
        mTopBar = mView.findViewById(R.id.topbar_mime);
        mTopBar.setTitle("我的");
        mTopBar.hideLeftView();

        mRelativeUserInfo = mView.findViewById(R.id.relative_mime_userinfo);
        mImageAvatar = mView.findViewById(R.id.image_mime_avatar);
        mImageAvatar.setLayoutParams(mAvatarLP);
        mTxtNickname = mView.findViewById(R.id.tv_mime_nickname);
        mTxtHistory = mView.findViewById(R.id.tv_mime_history);
        mTxtKecheng = mView.findViewById(R.id.tv_mime_kecheng);
        mTxtAttention = mView.findViewById(R.id.tv_mime_attention);
        mTxtHelp = mView.findViewById(R.id.tv_mime_help);
        mTxtSetting = mView.findViewById(R.id.tv_mime_setting);

        mRelativeUserInfo.setOnClickListener(this);
        mTxtHistory.setOnClickListener(this);
        mTxtKecheng.setOnClickListener(this);
        mTxtAttention.setOnClickListener(this);
        mTxtHelp.setOnClickListener(this);
        mTxtSetting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_mime_setting: {
                // Every entry except help needs a login; checkoutLogin returning false ends the
                // click here.
                if (!Global.checkoutLogin(getActivity())) return;
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.relative_mime_userinfo:
                if (!Global.checkoutLogin(getActivity())) return;
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.tv_mime_history: {
                if (!Global.checkoutLogin(getActivity())) return;
                Intent intent = new Intent(getActivity(), CourseHistoryActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_mime_kecheng: {
                if (!Global.checkoutLogin(getActivity())) return;
                Intent intent = new Intent(getActivity(), MyCourseActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_mime_attention: {
                if (!Global.checkoutLogin(getActivity())) return;
                Intent intent = new Intent(getActivity(), MyAttentionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_mime_help: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The help page path is taken from the "help" entry of H5Map.
                intent.putExtra("url", "http://h5.example/" + Global.H5Map.get("help"));
                startActivity(intent);
                break;
            }
        }
    }

    private void fillData() {
        // When logged out, the header shows a login prompt and the default avatar, cropped
        // circular like a real one.
        if (!Global.verifyLogin()) {
            mTxtNickname.setText("点击登录/注册");
            GlideApp.with(getActivity()).load("")
                    .placeholder(R.mipmap.pic_mime_logout_avatar)
                    .error(R.mipmap.pic_mime_logout_avatar)
                    .transform(new GlideCircleTransform(getActivity()))
                    .into(mImageAvatar);
            return;
        }
        mTxtNickname.setText(Global.USERINFOMAP.get("nickname") + "");

        GlideApp.with(getActivity()).load(Global.USERINFOMAP.get("avatar") + "")
                .placeholder(R.mipmap.pic_mime_logout_avatar)
                .error(R.mipmap.pic_mime_logout_avatar)
                .transform(new GlideCircleTransform(getActivity()))
                .into(mImageAvatar);
    }
}
