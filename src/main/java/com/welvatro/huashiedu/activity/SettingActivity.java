/*
 * Runs a settings screen that opens the phone and password flows, the about page, image-cache
 * clearing and logout. The phone and password rows both open CheckPhoneActivity and differ only in
 * the "action" extra. The phone number is reloaded from Global.USERINFOMAP on every resume. Cache
 * clearing empties Glide's memory cache on the main thread and its disk cache on a worker thread,
 * then messages mHandler to close the progress dialog and confirm. Logout asks for confirmation,
 * calls the server, and on success tears down local session state, opens the login screen and
 * broadcasts "logout".
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.view.MyProgressDialog;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.view.TopBarView;

import io.rong.imkit.RongIM;

import java.util.HashMap;

public class SettingActivity  extends BaseActivity implements View.OnClickListener{
    private TopBarView mTopBarView;
    private RelativeLayout mRelativePhone,mRelativePwd,mRelativeAbout,mRelativeClear;
    private TextView mTxtSettingPhone,mTxtSettingLagout;
    private TextView mTxtRongTest;
    /**
     * Set when cache clearing starts. mHandler cancels it, so it must be assigned before the
     * worker thread is started.
     */
    private MyProgressDialog myProgressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_setting);
        mTopBarView.setTitle("设置");
        mRelativePhone = findViewById(R.id.relative_setting_phone);
        mRelativePwd = findViewById(R.id.relative_setting_pwd);
        mRelativeAbout = findViewById(R.id.relative_setting_about);
        mRelativeClear = findViewById(R.id.relative_setting_clear);
        mTxtSettingPhone = findViewById(R.id.tv_setting_phone);
        mTxtSettingLagout = findViewById(R.id.tv_setting_logout);
        mTxtRongTest = findViewById(R.id.tv_rong_test);
        mRelativePhone.setOnClickListener(this);
        mRelativePwd.setOnClickListener(this);
        mRelativeAbout.setOnClickListener(this);
        mRelativeClear.setOnClickListener(this);
        mTxtSettingLagout.setOnClickListener(this);

        mTxtRongTest.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillData();
    }

    private void fillData() {
        // The string concatenation turns a null value into the text "null".
        mTxtSettingPhone.setText(Global.USERINFOMAP.get("mobile")+"");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relative_setting_phone:
                // The phone and password rows start the same screen. Only the "action" extra,
                // "phone" or "pwd", tells the two requests apart.
                Intent phoneIntent = new Intent(SettingActivity.this, CheckPhoneActivity.class);
                phoneIntent.putExtra("action", "phone");
                startActivity(phoneIntent);
                break;
            case R.id.relative_setting_pwd:
                Intent pwdIntent = new Intent(SettingActivity.this, CheckPhoneActivity.class);
                pwdIntent.putExtra("action", "pwd");
                startActivity(pwdIntent);
                break;

            case R.id.relative_setting_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.tv_setting_logout:
                AlertDialog.Builder logoutbBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                logoutbBuilder.setMessage("确定退出？").setTitle("提示");
                logoutbBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                // The negative button has an empty handler, so choosing it only dismisses the
                // dialog.
                logoutbBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                logoutbBuilder.create().show();
                break;
            case R.id.relative_setting_clear:
                // Glide requires clearMemory on the main thread and clearDiskCache off it, which
                // is why the work is split between this thread and the worker thread below.
                myProgressDialog = MyProgressDialog.show(this, "正在清除...", true, true);
                GlideApp.get(APPAplication.getInstance()).clearMemory();
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        GlideApp.get(APPAplication.getInstance()).clearDiskCache();
                        // The worker thread cannot touch the UI, so it sends an empty message to
                        // mHandler, which runs on the main thread.
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
                break;
            case R.id.tv_rong_test:
                rongTest();
                break;
        }
    }

    /**
     * Sends an empty parameter map with a progress message. The failure and error callbacks are
     * empty, so nothing changes locally unless the server call succeeds.
     */
    public void logout() {
        HashMap<String, String> param = new HashMap<>();
        MyBasePresenter.getInstance(SettingActivity.this).progressShow(true, "正在退出登录...")
                .addRequestParams(param)
                .logout(new BaseListener() {
                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        // On success, every entry of CONTEXTLIST is cast to Activity and finished.
                        // Then RongIM is logged out and local data is cleared before the login
                        // screen starts. The "logout" local broadcast is sent last.
                        if (CONTEXTLIST != null) {
                            for (int i = 0; i < CONTEXTLIST.size(); i++) {
                                ((Activity) CONTEXTLIST.get(i)).finish();
                            }
                        }
                        RongIM.getInstance().logout();
                        Global.clearAllData(SettingActivity.this);
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);

                        DalnorenBroadcastUtils localBroadcastUtils = new DalnorenBroadcastUtils(SettingActivity.this);
                        localBroadcastUtils.sendBroadcast("logout", null);
                    }
                });
    }

    /**
     * Created without a Looper during construction on the main thread, so it binds to the main
     * looper. That lets the worker thread hand UI work back here. The message contents are
     * ignored: any message cancels the progress dialog and shows the "cache cleared" alert.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            myProgressDialog.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    SettingActivity.this);
            builder.setTitle("提示");
            builder.setMessage("缓存已清除");
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * Sends an empty request with no progress dialog. All three callbacks are empty, so the
     * outcome is never shown.
     */
    public void rongTest() {
        HashMap<String,String> map = new HashMap<>();
        MyBasePresenter.getInstance(SettingActivity.this)
                .progressShow(false,"")
                .addRequestParams(map)
                .rongTest(new BaseListener() {
                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onSuccess(BaseDataBean response) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });

    }
}
