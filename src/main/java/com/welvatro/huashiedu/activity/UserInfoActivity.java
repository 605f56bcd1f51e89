/*
 * Shows and edits the signed-in user's profile. Every value is read from the shared
 * Global.USERINFOMAP, and each change is written back to the server one field at a time. onCreate
 * parses role_id to choose which block of rows is visible, and onResume calls fillData to paint
 * all views from the map. Each tappable row opens a text dialog, an option picker, a date picker,
 * a multi-choice list or the image picker, and every choice ends in setUsetInfo, whose success
 * callback stores the returned value in the map and runs fillData again. An avatar change goes
 * through the gallery, onActivityResult, an upload, and then setUsetInfo with the uploaded path.
 */
package com.welvatro.huashiedu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.IAttachmentUploadListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.net.UploadAttachmentUtils;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.DateTime;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideCircleTransform;
import com.welvatro.huashiedu.view.EditTextItemView;
import com.welvatro.huashiedu.view.TopBarView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to PictureSelector.forResult and matched in onActivityResult; a result
     * with any other code is ignored there.
     */
    private static final int CHOOSE_PHOTO_REQUEST_CODE = 111;
    private TopBarView mTopBarView;
    private RelativeLayout mRelativeAvatar, mRelativeNickname, mRelativeMarriage, mRelativeChildren, mRelativeHobby, mRelativeRealName, mRelativeGender, mRelativeBirthday;
    private ImageView mImageViewAvatar;
    private TextView mTxtNickname, mTxtMarriage, mTxtChildren, mTxtHobby, mTxtRealName, mTxtGender, mTxtBirthday;
    private LinearLayout mLinearCommonUser, mLinearTeacherAdmin;

    /**
     * Last gallery result; openPhotoGallery hands it back to the picker through selectionMedia so
     * the previous pick shows as selected, and each RESULT_OK replaces it.
     */
    private ArrayList<LocalMedia> mSelectList = new ArrayList<>();
    /**
     * Picker labels whose index becomes the stored code: index 0 is sent as "1" and index 1 as
     * "2", the codes getGender and getMarriage turn back into text.
     */
    private ArrayList<String> mGenderList = new ArrayList<>();
    private ArrayList<String> mMarriageList = new ArrayList<>();
    /**
     * Filled by initData with seven entries: indices 0 to 5 read "0个" to "5个" and index 6 reads
     * "5个以上", so the picked index is the stored child count.
     */
    private ArrayList<String> mChildrenNumList = new ArrayList<>();
    /**
     * Stays -1 when role_id is missing or not numeric, which sends onCreate into the error branch.
     */
    private int mCurrRoleID = -1;

    //教师_admin用户
    private RelativeLayout mRelativeNative, mRelativeGrade, mRelativeCategoty;
    private TextView mTxtNative, mTxtCategory;
    private RatingBar mRatingGrade;
    private ImageView mImageArrow3,mImageArrow4,mImageArrow5;

    /**
     * Category names without the list's first entry, so index i here is entry i + 1 of
     * Global.AllCourseCategoryList.
     */
    private String[] mCategoryNameItems;
    /**
     * Check flags parallel to mCategoryNameItems and shared by reference with the hobby dialog,
     * which flips them as the user taps; null when the category list was null or empty at
     * initData.
     */
    private boolean[] mCategoryCheckItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // initData has to run before onResume calls fillData, because fillData writes into
        // mCategoryCheckItems; initView has to run before the role branch below, which uses the
        // views it finds.
        initData();
        initView();

        try {
            //取出的double数据，类型强转有bug，须先转换为String
            mCurrRoleID = (int) Double.parseDouble("" + Global.USERINFOMAP.get("role_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Role 0 shows the common-user block and is the only role whose name, gender and birthday
        // rows get click listeners.
        if (mCurrRoleID == 0) {
            //普通用户
            mLinearCommonUser.setVisibility(View.VISIBLE);
            mLinearTeacherAdmin.setVisibility(View.GONE);

            mRelativeRealName.setOnClickListener(this);
            mRelativeGender.setOnClickListener(this);
            mRelativeBirthday.setOnClickListener(this);
        } else if (mCurrRoleID == 3) {
            //兼职老师
            mLinearCommonUser.setVisibility(View.GONE);
            mLinearTeacherAdmin.setVisibility(View.VISIBLE);
            mRelativeCategoty.setVisibility(View.GONE);
            // The arrows are hidden, and no listener is ever set on the native, grade or category
            // rows, so for roles 3 and 1 they only display values.
            mImageArrow3.setVisibility(View.INVISIBLE);
            mImageArrow4.setVisibility(View.INVISIBLE);
            mImageArrow5.setVisibility(View.INVISIBLE);

            //课程分类选择、年级选择，禁止修改！

        } else if (mCurrRoleID == 1) {
            //admin用户
            mLinearCommonUser.setVisibility(View.GONE);
            mLinearTeacherAdmin.setVisibility(View.VISIBLE);
            mRelativeCategoty.setVisibility(View.VISIBLE);
            mImageArrow3.setVisibility(View.INVISIBLE);
            mImageArrow4.setVisibility(View.INVISIBLE);
            mImageArrow5.setVisibility(View.INVISIBLE);

            //课程分类选择、年级选择，禁止修改！

        } else {
            // Any other role, including -1 from a failed parse, hides both blocks, shows a toast
            // and closes the screen.
            mLinearCommonUser.setVisibility(View.GONE);
            mLinearTeacherAdmin.setVisibility(View.GONE);
            MyToast.showToast("角色获取错误，请重试！", this);
            finish();
        }
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_userinfo);
        mTopBarView.setTitle("个人信息");
        //头像
        mRelativeAvatar = findViewById(R.id.relative_userinfo_avatar);
        mImageViewAvatar = findViewById(R.id.image_userinfo_avatar);
        //昵称
        mRelativeNickname = findViewById(R.id.relative_userinfo_nickname);
        mTxtNickname = findViewById(R.id.tv_userinfo_nickname);
        //普通用户
        //姓名
        mRelativeRealName = findViewById(R.id.relative_userinfo_name);
        mTxtRealName = findViewById(R.id.tv_userinfo_name);
        //性别
        mRelativeGender = findViewById(R.id.relative_userinfo_gender);
        mTxtGender = findViewById(R.id.tv_userinfo_gender);
        //生日
        mRelativeBirthday = findViewById(R.id.relative_userinfo_birthday);
        mTxtBirthday = findViewById(R.id.tv_userinfo_birthday);

        //普通用户
        mLinearCommonUser = findViewById(R.id.linear_userinfo_common_user);
        //婚姻状况
        mRelativeMarriage = findViewById(R.id.relative_userinfo_marriage);
        mTxtMarriage = findViewById(R.id.tv_userinfo_marriage);
        //子女
        mRelativeChildren = findViewById(R.id.relative_userinfo_children);
        mTxtChildren = findViewById(R.id.tv_userinfo_children);
        //爱好
        mRelativeHobby = findViewById(R.id.relative_userinfo_hobby);
        mTxtHobby = findViewById(R.id.tv_userinfo_hobby);

        mLinearTeacherAdmin = findViewById(R.id.linear_userinfo_teacher_admin_user);
        mRelativeNative = findViewById(R.id.relative_userinfo_teacher_admin_native);
        mTxtNative = findViewById(R.id.tv_userinfo_teacher_admin_native);
        //老师|admin
        mRelativeGrade = findViewById(R.id.relative_userinfo_teacher_admin_grade);
        mRatingGrade = findViewById(R.id.rating_userinfo_teacher_admin_grade);
        //老师|admin
        mRelativeCategoty = findViewById(R.id.relative_userinfo_teacher_admin_category);
        mTxtCategory = findViewById(R.id.tv_userinfo_teacher_admin_category);

        mImageArrow3 = findViewById(R.id.image_userinfo_arrow_3);
        mImageArrow4 = findViewById(R.id.image_userinfo_arrow_4);
        mImageArrow5 = findViewById(R.id.image_userinfo_arrow_5);


        // These rows react for every role; the listeners that depend on role are added in
        // onCreate.
        mRelativeAvatar.setOnClickListener(this);
        mRelativeNickname.setOnClickListener(this);
        mRelativeMarriage.setOnClickListener(this);
        mRelativeChildren.setOnClickListener(this);
        mRelativeHobby.setOnClickListener(this);


    }

    private void initData() {
        mGenderList.add("男");
        mGenderList.add("女");

        mMarriageList.add("已婚");
        mMarriageList.add("未婚");

        for (int i = 0; i < 6; i++) {
            mChildrenNumList.add(i + "个");
        }
        mChildrenNumList.add("5个以上");

        //课程分类（爱好选择）：去掉第一个全部
        if (Global.AllCourseCategoryList != null && Global.AllCourseCategoryList.size() > 0) {
            // One slot fewer than the list: a list of 5 entries gives 4 names at indices 0 to 3.
            mCategoryNameItems = new String[Global.AllCourseCategoryList.size() - 1];
            // Check states saved by openCategoryDialog are restored here, and a fresh all-false
            // array is used when none are stored for this many categories. fillData clears the
            // flags and sets them again from the "hobby" list on every onResume, so the server
            // list decides what is shown as checked.
            mCategoryCheckItems = (boolean[]) SerializeUtil.readSerializeData(this, "com_welvatro_huashiedu_category");
            if (mCategoryCheckItems == null || mCategoryCheckItems.length != mCategoryNameItems.length) {
                mCategoryCheckItems = new boolean[Global.AllCourseCategoryList.size() - 1];
            }
            // Starts at 1 to skip the first entry; name i - 1 comes from entry i.
            for (int i = 1; i < Global.AllCourseCategoryList.size(); i++) {
                mCategoryNameItems[i - 1] = Global.AllCourseCategoryList.get(i).name;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints on every return to the screen, so values changed elsewhere in
        // Global.USERINFOMAP also show here.
        fillData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is nothing to read; only RESULT_OK with the photo request code
        // reaches uploadFile.
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CHOOSE_PHOTO_REQUEST_CODE: // 照片选择
                        // Replaces the previous selection, which openPhotoGallery passes back to
                        // the picker next time.
                        mSelectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                        Log.e("选择图片", "onActivityResult:" + mSelectList.size());
                        uploadFile(mSelectList);
                        break;
                }
                break;
        }
    }


    /**
     * 信息初始化
     */
    public void fillData() {
        //头像初始化
        GlideApp.with(this).load(Global.USERINFOMAP.get("avatar") + "")
                .error(R.mipmap.pic_default_icon)
                .transform(new GlideCircleTransform(this))
                .placeholder(R.mipmap.pic_default_icon)
                .into(mImageViewAvatar);
        //昵称初始化
        mTxtNickname.setText(Global.USERINFOMAP.get("nickname") + "");
        //姓名初始化
        mTxtRealName.setText(Global.USERINFOMAP.get("realname") + "");
        //性别初始化
        int mCurrGenderPosition = (int) Double.parseDouble(Global.USERINFOMAP.get("gender") + "");
        // Gender is parsed the same way as role_id: 2.0 gives 2, and getGender shows "女". A code
        // other than 1 or 2 shows empty text.
        mTxtGender.setText(getGender(mCurrGenderPosition));
        //生日初始化
        if (Global.USERINFOMAP.get("birthday") != null) {
            mTxtBirthday.setText(Global.USERINFOMAP.get("birthday") + "");
        }

        //普通用户

        //婚姻状况初始化
        int mCurrMarriagePosition = (int) Double.parseDouble(Global.USERINFOMAP.get("marriage") + "");
        // Marriage uses the same codes as gender: 1 shows "已婚" and 2 shows "未婚".
        mTxtMarriage.setText(getMarriage(mCurrMarriagePosition));
        //子女初始化
        if (mCurrMarriagePosition == 1) {
            mRelativeChildren.setVisibility(View.VISIBLE);
            int mCurrChildrenNumPosition = (int) Double.parseDouble(Global.USERINFOMAP.get("children") + "");
            // Code 6 is the picker's last entry "5个以上"; codes 0 to 5 print as the number followed
            // by "个", so 3 gives "3个".
            if (mCurrChildrenNumPosition == 6) {
                mTxtChildren.setText("5个以上");
            } else {
                mTxtChildren.setText(mCurrChildrenNumPosition + "个");
            }
        } else {
            mRelativeChildren.setVisibility(View.GONE);
        }


        //课程分类初始化
        for (int i = 1; Global.AllCourseCategoryList != null && i < Global.AllCourseCategoryList.size(); i++) {
            mCategoryCheckItems[i - 1] = false;
        }
        //爱好初始化，并且选中相应的爱好
        String mCurrCategory = "";
        // hobby holds category names, while openCategoryDialog sends category ids; after a save,
        // setUsetInfo replaces this list with the server's reply for hobby.
        ArrayList<String> hobbyCategory = (ArrayList<String>) Global.USERINFOMAP.get("hobby");
        if (hobbyCategory != null && hobbyCategory.size() > 0) {
            for (int i = 0; i < hobbyCategory.size(); i++) {
                // Joins the names with commas and no trailing comma, so ["A", "B"] becomes "A,B".
                if (i == hobbyCategory.size() - 1) {
                    mCurrCategory = mCurrCategory + hobbyCategory.get(i);
                } else {
                    mCurrCategory = mCurrCategory + hobbyCategory.get(i) + ",";
                }
                // Each name is compared case-insensitively with entries 1 onward, and a match
                // checks slot j - 1. A name with no match still appears in the text but checks
                // nothing.
                for (int j = 1; Global.AllCourseCategoryList != null && j < Global.AllCourseCategoryList.size(); j++) {
                    if (Global.AllCourseCategoryList.get(j).name.equalsIgnoreCase(hobbyCategory.get(i))) {
                        mCategoryCheckItems[j - 1] = true;
                    }
                }
            }
        }
        mTxtHobby.setText(mCurrCategory);

        mTxtNative.setText(Global.USERINFOMAP.get("nation") + "");
        // grade is parsed like the other numeric fields and shown as a rating, so 4.0 sets the bar
        // to 4.
        double grade = Double.parseDouble(Global.USERINFOMAP.get("grade") + "");
        mRatingGrade.setRating((float) grade);

        //课程分类初始化
        String mCurrTeachScopes = "";
        // teach_scopes is joined the same way as hobby but is only shown; nothing on this screen
        // changes it.
        ArrayList<String> teachScopes = (ArrayList<String>) Global.USERINFOMAP.get("teach_scopes");
        if (teachScopes != null && teachScopes.size() > 0) {
            for (int i = 0; i < teachScopes.size(); i++) {
                if (i == teachScopes.size() - 1) {
                    mCurrTeachScopes = mCurrTeachScopes + teachScopes.get(i);
                } else {
                    mCurrTeachScopes = mCurrTeachScopes + teachScopes.get(i) + ",";
                }
            }
        }
        mTxtCategory.setText(mCurrTeachScopes);


    }

    @Override
    public void onClick(View v) {
        // Name, gender and birthday clicks arrive here only for role 0, since onCreate sets those
        // listeners only in that branch.
        switch (v.getId()) {
            case R.id.relative_userinfo_avatar://头像点击
                openPhotoGallery();
                break;
            case R.id.relative_userinfo_nickname:
                openTextDialog("昵称", "nickname", "请输入昵称");
                break;
            case R.id.relative_userinfo_marriage://婚姻状况
                marriageSelectView();
                break;
            case R.id.relative_userinfo_children://子女数量
                childrenSelectView();
                break;
            case R.id.relative_userinfo_hobby:
                openCategoryDialog("爱好选择", "hobby");
                break;
            case R.id.relative_userinfo_name:
                openTextDialog("姓名", "realname", "请输入姓名");
                break;
            case R.id.relative_userinfo_gender://性别选择
                genderSelectView();
                break;
            case R.id.relative_userinfo_birthday:
                birthdaySelectView();
                break;

        }
    }

/*---------------------------------------------------以下为弹出界面的设计---------------------------------------------------*/

    /**
     * 弹出文本修改对话框
     */
    private void openTextDialog(final String title, final String key, String hint) {
        // The field starts empty with only a hint, so the current value is not filled in.
        final EditTextItemView edit = new EditTextItemView(this, null);
        edit.setHintText(hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title).setView(edit).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = edit.getText();
                // An empty entry shows "<title>不能为空" and sends nothing; the key, either nickname
                // or realname, is saved only when text was typed.
                if (TextUtils.isEmpty(value)) {
                    MyToast.showToast(title + "不能为空", UserInfoActivity.this);
                    return;
                }

                setUsetInfo(key, value);
                dialog.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * 性别选择
     */
    private void genderSelectView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Index 0 (男) is stored as "1" and index 1 (女) as "2", the codes getGender reads
                // back.
                if (options1 == 0) {
                    setUsetInfo("gender", "1");
                } else if (options1 == 1) {
                    setUsetInfo("gender", "2");
                }
            }
        }).build();
        pvOptions.setPicker(mGenderList);//一级选择器
        pvOptions.show();
    }

    /**
     * 生日选择
     */
    private void birthdaySelectView() {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Sent as text such as "2000-01-31", which fillData later shows unchanged.
                String dateFormated = DateTime.getDateFormated("yyyy-MM-dd", date);
                setUsetInfo("birthday", dateFormated);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
        pvTime.show();
    }

    /**
     * 婚姻状态选择
     */
    private void marriageSelectView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Index 0 (已婚) becomes "1", which also makes fillData show the children row; index
                // 1 becomes "2".
                if (options1 == 0) {
                    setUsetInfo("marriage", "1");
                } else if (options1 == 1) {
                    setUsetInfo("marriage", "2");
                }
            }
        }).build();
        pvOptions.setPicker(mMarriageList);//一级选择器
        pvOptions.show();

    }

    /**
     * 孩子数量选择
     */
    private void childrenSelectView() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picked index is the stored count, so "5个以上" at index 6 is sent as "6".
                setUsetInfo("children", options1 + "");
            }
        }).build();
        pvOptions.setPicker(mChildrenNumList);//一级选择器
        pvOptions.show();
    }


    private void openCategoryDialog(String title, final String key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title).
                setMultiChoiceItems(mCategoryNameItems, mCategoryCheckItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    }

                });
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no categories there is nothing to send.
                if (mCategoryCheckItems == null) return;
                String mCheckedItemId = "";
                // Slot i maps to list entry i + 1 and each id gets a trailing comma: slots 0 and 2
                // checked send "<id of entry 1>,<id of entry 3>,". With nothing checked, an empty
                // string is sent.
                for (int i = 0; i < mCategoryCheckItems.length; i++) {
                    if (mCategoryCheckItems[i]) {
                        mCheckedItemId += Global.AllCourseCategoryList.get(i + 1).id + ",";
                    }
                }
                // Saved under the key initData reads, before the request is made, so the stored
                // flags do not depend on the server's answer.
                SerializeUtil.serializeData(UserInfoActivity.this, mCategoryCheckItems, "com_welvatro_huashiedu_category");
                setUsetInfo(key, mCheckedItemId);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The dialog ticked the shared flags; fillData sets them back from "hobby".
                fillData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

/*-----------------------------------------------------------以下为数据的请求---------------------------------------------------------*/

    /**
     * 设置用户信息
     */
    private void setUsetInfo(final String key, String value) {
        // One field per request: the map holds only the given key and value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(map).setUsetInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map updateData = (Map) data.data;
                // The reply's data is read as a map, and only the sent key is copied into
                // Global.USERINFOMAP, so sending marriage "2" stores whatever the server returns
                // under marriage. fillData then repaints every row from the map.
                Global.USERINFOMAP.put(key, updateData.get(key));
                fillData();
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    /**
     * 上传图片
     */
    public void uploadFile(ArrayList<LocalMedia> mSelectList) {

        //上传头像为单个
        ArrayList<String> mFileList = new ArrayList<>();
        ArrayList<LocalMedia> filteredResults = new ArrayList<>();
        for (LocalMedia localMedia : mSelectList) {
            String compressPath;
            // Prefers the compressed file, then the cropped file, then the original path.
            if (localMedia.isCompressed()) {//是否压缩过
                compressPath = localMedia.getCompressPath();
            } else {
                if (localMedia.isCut()) {//是否剪切过
                    compressPath = localMedia.getCutPath();
                } else {
                    compressPath = localMedia.getPath();
                }
            }
            // Paths starting with "http" are already remote, so they are left out of both lists.
            if (compressPath.startsWith("http")) {//网络图片不再次上传
                continue;
            }
            mFileList.add(compressPath);
            filteredResults.add(localMedia);
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("scope", "user");


        MyBasePresenter.getInstance(this).uploadFile(hashMap, mFileList, true, new IAttachmentUploadListener() {
            @Override
            public void onSingleSuccess(int position, UploadAttachmentUtils.ImageAdapterMode mode) {
            }

            @Override
            public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> mData) {

                // Only the first uploaded item's path becomes the avatar, which fits the
                // single-image picker; setUsetInfo then stores the server's value and fillData
                // reloads the image.
                setUsetInfo("avatar", mData.get(0).path);

            }

            @Override
            public void onInterrupt() {

            }
        });

    }

    /*----------------------------------------------------PictureSelector()------------------------------------------------*/
    public void openPhotoGallery() {
        // Opens the image picker for exactly one image, with a square crop and compression; the
        // result comes back to onActivityResult under CHOOSE_PHOTO_REQUEST_CODE.
        PictureSelector.create(UserInfoActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选or单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(true)//true:可以裁剪，false:不可裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例  16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(mSelectList)// 是否传入已选图片
                .forResult(CHOOSE_PHOTO_REQUEST_CODE);
    }


/*--------------------------------------------------自定义方法------------------------------------------*/

    /**
     * 获取性别
     */
    private String getGender(int position) {
        // Codes match those sent by genderSelectView; any other code gives an empty string.
        String gender = "";
        if (position == 1) {
            gender = "男";
        } else if (position == 2) {
            gender = "女";
        }
        return gender;
    }

    /**
     * 获取婚姻状况
     */
    private String getMarriage(int position) {
        // Codes match those sent by marriageSelectView; any other code gives an empty string.
        String marriage = "";
        if (position == 1) {
            marriage = "已婚";
        } else if (position == 2) {
            marriage = "未婚";
        }
        return marriage;
    }
}
