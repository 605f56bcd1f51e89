/*
 * Wraps a Retrofit client that returns raw response strings and offers one method per server
 * endpoint, each handing its call to callRequest, which parses the JSON envelope and routes it to
 * a BaseListener. Callers first configure the instance through the chained progressShow,
 * addRequestParams or addGetParams, then call one endpoint method, which reads the stored map or
 * string at that moment. Every request through this client passes an interceptor that adds a
 * bearer Authorization header from stored data when one is present. uploadFile drives
 * UploadAttachmentUtils, which calls uploadSingleFile on fresh presenters, and turns its messages
 * into progress-dialog updates and IAttachmentUploadListener calls.
 */
package com.dalnoren.jasonnetlibs.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.data.Constants;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.dalnoren.jasonnetlibs.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.jessyan.progressmanager.ProgressManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyBasePresenter implements PresenterInterface {
    /**
     * Holds only the most recent presenter built by getInstance; nothing in this class reads it
     * back.
     */
    private static MyBasePresenter mInstance;
    private Context mContext;
    /**
     * The last call passed to callRequest, kept so cancelRequest can cancel it; starting a newer
     * request replaces it.
     */
    private Call<String> mCurrCall;
    MyProgressDialog mProgress;
    ProgressDialog mUploadProgress;
    /**
     * Body parameters for the endpoint methods that take a map; set by addRequestParams and reused
     * by every later endpoint call on this instance until replaced.
     */
    protected HashMap<String, String> mQuestParam;
    private Retrofit mRetrofit;
    private APIUrlInterface mRetrointerface;
    private boolean isShowProgress = false;
    /**
     * Applied in the constructor to the connect, write and read timeouts alike, so changing it
     * after construction has no effect.
     */
    private int timeOut = 60;//超时时长，单位秒
    /**
     * Path or query text for the endpoints that take a string (teacherDetail, getUsetInfo); empty
     * until addGetParams is called.
     */
    private String mGetParams = "";
    /**
     * Collects each successful upload result during uploadFile and is handed whole to
     * onAllSuccess.
     */
    ArrayList<UploadAttachmentUtils.ImageAdapterMode> mUplodModelList = new ArrayList<>();
    private UploadAttachmentUtils uploadUtils;

    public MyBasePresenter(final Context context) {
        mContext = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The stored value is read inside the interceptor, so a key saved after this presenter was
        // built is still sent on later requests without rebuilding the client.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                Constants.APP_API_SECRET = (String) SerializeUtil.readSerializeData(
                        context, "com_welvatro_huashiedu_app_oauth_key_dir");
                // When nothing is stored, the request goes out without an Authorization header
                // rather than with an empty bearer value.
                if (!TextUtils.isEmpty(Constants.APP_API_SECRET))
                    builder.header("Authorization", "Bearer " + Constants.APP_API_SECRET);
                return chain.proceed(builder.build());
            }
        };
        builder.addInterceptor(interceptor);
        builder.connectTimeout(timeOut, TimeUnit.SECONDS)// 设置超时时间
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS);
        // The builder is routed through ProgressManager before building, so that library can
        // observe transfer progress on this client.
        OkHttpClient client = ProgressManager.getInstance().with(builder).build();
        mRetrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        mRetrointerface = mRetrofit.create(APIUrlInterface.class);
    }

    public static MyBasePresenter getInstance(Context context) {
        // Each call builds a new presenter, with its own OkHttp client and Retrofit instance, and
        // overwrites the static field, so state set on an earlier instance is not shared.
        mInstance = new MyBasePresenter(context);
        return mInstance;
    }

    /**
     * 设置加载框
     */
    @Override
    public MyBasePresenter progressShow(boolean isShowProgress, String text) {
        // When false, an older mProgress stays assigned but callRequest ignores it because it
        // checks this flag.
        this.isShowProgress = isShowProgress;
        if (this.isShowProgress) {
            // The dialog appears immediately, before any request is made; it is cancelled by
            // callRequest once the next request finishes.
            mProgress = MyProgressDialog.show(mContext, text, false, true);
        }
        return this;
    }

    /**
     * 添加请求参数
     */
    @Override
    public MyBasePresenter addRequestParams(HashMap<String, String> params) {
        this.mQuestParam = params;
        // A null argument becomes an empty map so endpoint methods never pass null body
        // parameters; a non-null map is stored by reference, not copied.
        if (this.mQuestParam == null) this.mQuestParam = new HashMap<>();
        return this;
    }

    /**
     * 添加Get请求参数
     */
    @Override
    public MyBasePresenter addGetParams(String params) {
        this.mGetParams = params;
        return this;
    }

    /**
     * 发起请求，并把结果分发给监听
     */
    private void callRequest(Call<String> call, final BaseListener listener) {
        // Recorded before enqueueing so stopUpload can cancel this request even while it is still
        // pending.
        mCurrCall = call;
        // The dialog is captured now, so a later progressShow on the same instance cannot change
        // which dialog this request closes.
        final MyProgressDialog progress = isShowProgress ? mProgress : null;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                int code = response.code();
                // Only HTTP 200 reaches JSON parsing; any other status skips the envelope and goes
                // to onError, for example 404 yields the text 返回错误404.
                if (code == 200) {
                    String str = response.body();
                    Log.e("response", str);
                    // When this Gson writes a Double, whole values such as 3.0 are written as 3
                    // and others such as 2.5 are left as they are.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Double.class,
                            new JsonSerializer<Double>() {
                                @Override
                                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                                    if (src == src.longValue()) {
                                        return new JsonPrimitive(src.longValue());
                                    }
                                    return new JsonPrimitive(src);
                                }
                            }).create();
                    try {
                        BaseDataBean bd = gson.fromJson(str, BaseDataBean.class);
                        // Inside an HTTP 200 response the envelope's own code decides the outcome:
                        // 200 means success, 403 means the session is no longer accepted, anything
                        // else is shown as a toast and reported as failure.
                        final int iCode = bd.code;
                        if (iCode == 200) {
                            listener.onSuccess(bd);
                        } else if (iCode == 403) {
                            // The goto_login broadcast goes out before the listener hears the
                            // failure, so receivers can react to the expired login regardless of
                            // what the caller does.
                            new DalnorenBroadcastUtils(mContext)
                                    .sendBroadcast("goto_login", null);
                            listener.onFailure(bd);
                        } else {
                            MyToast.showToast(bd.msg, mContext);
                            listener.onFailure(bd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseDataBean bd = new BaseDataBean();
                        bd.code = -1;
                        bd.msg = "接口返回数据格式有误" + code;
                        listener.onFailure(bd);
                    }
                } else {
                    listener.onError("返回错误" + code);
                }
                // The dialog is closed after the listener has run, on every path of this method.
                if (progress != null)
                    progress.cancel();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                listener.onError(t.toString());
                MyToast.showToast(t.toString(), mContext);
                if (progress != null)
                    progress.cancel();
            }
        });
    }

    /**
     * 取消这次请求
     */
    private void cancelRequest() {
        // Cancels only the latest call; an earlier call that was replaced in mCurrCall keeps
        // running.
        if (mCurrCall != null)
            mCurrCall.cancel();
    }

    public void uploadSingleFile(HashMap<String, String> hashMap, File file, BaseListener listener) {
        // The file is sent as a single multipart part named imageFile under its own file name,
        // with hashMap supplying the other form fields.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("imageFile",
                file.getName(), requestFile);
        callRequest(mRetrointerface.uploadFiles(hashMap, body), listener);
    }

    public void stopUpload() {
        cancelRequest();
    }

    public void uploadFile(final HashMap<String, String> hashMap,
                           final ArrayList<String> localPathArrayList,
                           boolean isShowProgress,
                           final IAttachmentUploadListener listener) {
        // A fresh utility and result list are created on each call, so results from an earlier
        // upload run never mix into this one.
        uploadUtils = new UploadAttachmentUtils(mContext);
        mUplodModelList = new ArrayList<>();
        if (isShowProgress) {
            mUploadProgress = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mUploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUploadProgress.setTitle("上传中");
            // The bar counts files, not bytes: with three paths, max is 3 and each success moves
            // it to position + 1.
            mUploadProgress.setMax(localPathArrayList.size());
            mUploadProgress.setProgress(0);
            mUploadProgress.setButton(DialogInterface.BUTTON_POSITIVE, "中止上传",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only sets the utility's stop flag; the file already in flight still
                            // reports back, and no later file is started.
                            uploadUtils.stopUpload();
                        }
                    });
            mUploadProgress.setIndeterminate(false);
            mUploadProgress.setCancelable(false);
            mUploadProgress.show();
        } else {
            mUploadProgress = null;
        }

        uploadUtils.setUploadTaskList(hashMap, localPathArrayList)
                .setUploadListener(
                        new UploadAttachmentUtils.UploadAttachmentListener() {
                            @Override
                            public void uploadattachment(int msg, int position, UploadAttachmentUtils.ImageAdapterMode imageAdapterMode) {
                                // COMPLETE arrives after the SUCCESS for the last file, so
                                // mUplodModelList already holds every result when onAllSuccess
                                // receives it.
                                if (msg == UploadAttachmentUtils.MSG_UPLOAD_COMPLETE) {
                                    if (mUploadProgress != null) {
                                        mUploadProgress.cancel();
                                        mUploadProgress.setProgress(0);
                                    }
                                    listener.onAllSuccess(mUplodModelList);
                                } else if (msg == UploadAttachmentUtils.MSG_UPLOAD_FAILURE) {
                                    if (mUploadProgress != null) {
                                        mUploadProgress.cancel();
                                        mUploadProgress.setProgress(0);
                                    }
                                    listener.onInterrupt();
                                } else if (msg == UploadAttachmentUtils.MSG_UPLOAD_SUCCESS) {
                                    if (mUploadProgress != null) {
                                        // position is zero-based, so the first file moves the bar
                                        // to 1.
                                        mUploadProgress.setProgress(position + 1);
                                    }
                                    mUplodModelList.add(imageAdapterMode);
                                    listener.onSingleSuccess(position, imageAdapterMode);
                                }
                            }
                        }).run();
    }

    // 获取接口授权
    public void oauth2(final BaseListener listener) {
        // Endpoints of this kind send mQuestParam, so addRequestParams must come before them;
        // without it a null map is passed to the Retrofit call.
        callRequest(mRetrointerface.oauth2(mQuestParam), listener);
    }

    // 注册
    public void register(final BaseListener listener) {
        callRequest(mRetrointerface.register(mQuestParam), listener);
    }

    // 手机号密码注册
    public void registerByPhonePwd(final BaseListener listener) {
        callRequest(mRetrointerface.registerByPhonePwd(mQuestParam), listener);
    }

    // 登录
    public void login(final BaseListener listener) {
        callRequest(mRetrointerface.login(mQuestParam), listener);
    }

    // 获取融云token
    public void getRongToken(final BaseListener listener) {
        callRequest(mRetrointerface.getRongToken(mQuestParam), listener);
    }

    // 自动登录
    public void autoLogin(final BaseListener listener) {
        // Takes no parameters; the stored map and string are ignored, and only the interceptor's
        // Authorization header identifies the user.
        callRequest(mRetrointerface.autoLogin(), listener);
    }

    // 微信登录
    public void wxLogin(final BaseListener listener) {
        callRequest(mRetrointerface.wxLogin(mQuestParam), listener);
    }

    // QQ登录
    public void qqLogin(final BaseListener listener) {
        callRequest(mRetrointerface.qqLogin(mQuestParam), listener);
    }

    // 获取验证码
    public void getVeriCode(final BaseListener listener) {
        callRequest(mRetrointerface.getVeriCode(mQuestParam), listener);
    }

    // 获取已知账号验证码
    public void getVeriCodeByAccount(final BaseListener listener) {
        callRequest(mRetrointerface.getVeriCodeByAccount(mQuestParam), listener);
    }

    // 验证已知账号验证码
    public void veriCodeByAccount(final BaseListener listener) {
        callRequest(mRetrointerface.veriCodeByAccount(mQuestParam), listener);
    }

    // 换绑电话
    public void changeBindPhone(final BaseListener listener) {
        callRequest(mRetrointerface.changeBindPhone(mQuestParam), listener);
    }

    // 验证验证码
    public void checkoutVeriCode(final BaseListener listener) {
        callRequest(mRetrointerface.checkoutVeriCode(mQuestParam), listener);
    }

    // 忘记密码
    public void forgetPassWord(final BaseListener listener) {
        callRequest(mRetrointerface.forgetPassWord(mQuestParam), listener);
    }

    // 修改密码
    public void modifyPassWord(final BaseListener listener) {
        callRequest(mRetrointerface.modifyPassWord(mQuestParam), listener);
    }

    // 获取首页轮播
    public void fetchHomeBanner(final BaseListener listener) {
        callRequest(mRetrointerface.fetchHomeBanner(), listener);
    }

    // 首页推荐列表
    public void fetchHomeRecommandList(final BaseListener listener) {
        callRequest(mRetrointerface.fetchHomeRecommandList(mQuestParam), listener);
    }

    // 分类列表
    public void fetchCategoryList(final BaseListener listener) {
        callRequest(mRetrointerface.fetchCategoryList(), listener);
    }

    // 课程列表
    public void fetchCourseList(final BaseListener listener) {
        callRequest(mRetrointerface.fetchCourseList(mQuestParam), listener);
    }

    // 推荐列表
    public void fetchRecommendList(final BaseListener listener) {
        callRequest(mRetrointerface.fetchRecommendList(), listener);
    }

    // 发现列表
    public void fetchFindList(final BaseListener listener) {
        callRequest(mRetrointerface.fetchFindList(mQuestParam), listener);
    }

    // 点赞或者取消点赞操作
    public void like(final BaseListener listener) {
        callRequest(mRetrointerface.like(mQuestParam), listener);
    }

    // 关注或者取消关注
    public void attention(final BaseListener listener) {
        callRequest(mRetrointerface.attention(mQuestParam), listener);
    }

    // 老师列表
    public void teacherList(final BaseListener listener) {
        callRequest(mRetrointerface.teacherList(mQuestParam), listener);
    }

    // 老师详情
    public void teacherDetail(final BaseListener listener) {
        // Uses the string from addGetParams rather than the map, so call addGetParams first;
        // otherwise the empty default is sent.
        callRequest(mRetrointerface.teacherDetail(mGetParams), listener);
    }

    // 机构列表
    public void schoolList(final BaseListener listener) {
        callRequest(mRetrointerface.schoolList(mQuestParam), listener);
    }

    // 优质课程列表
    public void goodCourseList(final BaseListener listener) {
        callRequest(mRetrointerface.goodCourseList(mQuestParam), listener);
    }

    // 浏览历史列表
    public void historyList(final BaseListener listener) {
        callRequest(mRetrointerface.historyList(), listener);
    }

    // H5列表
    public void getH5List(final BaseListener listener) {
        callRequest(mRetrointerface.getH5List(), listener);
    }

    // 我的课程
    public void myCourse(final BaseListener listener) {
        callRequest(mRetrointerface.myCourse(), listener);
    }

    // 机构关注列表
    public void attentionSchoolList(final BaseListener listener) {
        callRequest(mRetrointerface.attentionSchoolList(), listener);
    }

    // 老师关注列表
    public void attentionTeacherList(final BaseListener listener) {
        callRequest(mRetrointerface.attentionTeacherList(), listener);
    }

    // 发表评论
    public void sendComment(final BaseListener listener) {
        callRequest(mRetrointerface.sendComment(mQuestParam), listener);
    }

    // 发布需求
    public void fabuDemand(final BaseListener listener) {
        callRequest(mRetrointerface.fabuDemand(mQuestParam), listener);
    }

    // 获取群聊列表
    public void getGroupChatList(final BaseListener listener) {
        callRequest(mRetrointerface.getGroupChatList(), listener);
    }

    // 获取订单信息
    public void getOrderInfo(final BaseListener listener) {
        callRequest(mRetrointerface.getOrderInfo(mQuestParam), listener);
    }

    // 修改个人信息
    public void setUsetInfo(final BaseListener listener) {
        callRequest(mRetrointerface.setUsetInfo(mQuestParam), listener);
    }

    // 获取个人信息
    public void getUsetInfo(final BaseListener listener) {
        // Like teacherDetail, this reads mGetParams rather than the map.
        callRequest(mRetrointerface.getUsetInfo(mGetParams), listener);
    }

    // 查看群成员列表
    public void getGroupMemberList(final BaseListener listener) {
        callRequest(mRetrointerface.getGroupMemberList(mQuestParam), listener);
    }

    // 修改群名
    public void modifGroupName(final BaseListener listener) {
        callRequest(mRetrointerface.modifGroupName(mQuestParam), listener);
    }

    // 退群
    public void quitGroup(final BaseListener listener) {
        callRequest(mRetrointerface.quitGroup(mQuestParam), listener);
    }

    // 获取微信预支付ID
    public void getWeiXinPrepayID(final BaseListener listener) {
        callRequest(mRetrointerface.fetchWeiXinPrepayID(mQuestParam), listener);
    }

    // 退出登录
    public void logout(final BaseListener listener) {
        callRequest(mRetrointerface.logout(mQuestParam), listener);
    }

    // 启动页图片
    public void startPic(final BaseListener listener) {
        callRequest(mRetrointerface.startPic(), listener);
    }

    // 版本升级信息
    public void version(final BaseListener listener) {
        callRequest(mRetrointerface.version(), listener);
    }

    public void rongTest(final BaseListener listener) {
        callRequest(mRetrointerface.rongTest(), listener);
    }
}
