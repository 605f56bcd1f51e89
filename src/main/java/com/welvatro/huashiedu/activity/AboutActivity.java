/*
 * Shows the installed version and, when the update text is tapped, asks the server for the latest
 * build through MyBasePresenter with a progress message. If the returned build number is greater
 * than the installed version code, a non-cancelable dialog offers the download link; otherwise a
 * dialog says the app is current. Below Honeycomb the link opens through an ACTION_VIEW intent,
 * and on newer systems it is handed to DownLoadFileUtil. The error and failure callbacks are
 * empty, so a failed check shows nothing beyond the presenter's own handling.
 */
package com.welvatro.huashiedu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.DownLoadFileUtil;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private TextView mTxtVersion;
    private TextView mTxtUpdateVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mTopBarView = findViewById(R.id.topbar_about);
        mTopBarView.setTitle("关于我们");

        mTxtVersion = findViewById(R.id.tv_about_version);
        mTxtVersion.setText(Global.getAppVersion(this));
        mTxtUpdateVersion = findViewById(R.id.tv_about_update_version);
        mTxtUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                version();
            }
        });
    }

    /**
     * 获取app版本更新
     */
    public void version() {

        // The request carries an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在检查更新...")
                .addRequestParams(map)
                .version(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        final Map returnData = (Map) bean.data;
                        // The server number arrives as a Double and is truncated to int, e.g. 23.0
                        // becomes 23; a missing "build" key makes the unboxing throw
                        // NullPointerException.
                        int Update = (int) ((Double) returnData.get("build")).doubleValue();//更新版本号
                        // Only a strictly greater build triggers the download dialog; an equal or
                        // lower build falls through to the up-to-date message.
                        if (Update > Global.getAppVersionCode(AboutActivity.this)) {
                            // setCancelable(false) means the dialog closes only through one of its
                            // two buttons.
                            new AlertDialog.Builder(AboutActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setCancelable(false)
                                    .setTitle("信息")
                                    .setMessage("发现新版本，点击下载")
                                    .setPositiveButton("下载", new
                                            DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only the pre-Honeycomb branch checks the link for
                                                    // emptiness before using it; the other branch passes
                                                    // the value as returned.
                                                    if (Global.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
                                                        String downUrl = (String) returnData.get("link");
                                                        if (!TextUtils.isEmpty(downUrl)) {
                                                            Uri uri = Uri.parse(downUrl);
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                            startActivity(intent);
                                                        }
                                                    } else {
                                                        new DownLoadFileUtil(AboutActivity.this).addDownLoadUrl((String) returnData.get("link"));
                                                    }
                                                }
                                            }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                // The close button has no action; AlertDialog dismisses itself on
                                // any button press.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                        } else {
                            // Shown when the server build is not newer; the confirm button only
                            // dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            builder.setMessage("您的当前版本是最新版本，祝您使用愉快！");
                            builder.setTitle("提示");
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }
                });

    }

}
