/*
 * Collects a posting for an activity demand and submits it to the server. Category tags are built
 * from the global course category list, and province, city, district, time, age and head-count
 * values come from picker dialogs. The chosen values live only in the views, as their text or
 * tags. On submit, onClick copies those values into the string fields and checks them in a fixed
 * order, then fabuDemand sends the fields. Requesting an SMS code only needs the phone field; a
 * successful request starts the countdown view.
 */
package com.welvatro.huashiedu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.CourseCategoryItemBean;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;
import com.welvatro.huashiedu.utils.DateTime;
import com.welvatro.huashiedu.view.TimingView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each view that can be clicked, except the category tags, routes to the single onClick below; the
 * tags get their own toggle listener in createTagText.
 */
public class FaBuDemandActivity extends BaseActivity implements View.OnClickListener {

    private TopBarView mTopBarView;
    private TextView mTxtProvince, mTxtCity, mTxtArea, mTxtTime, mTxtAgeLow, mTxtAgeHeight, mTxtNumLow, mTxtNumHeight, mTxtFabu;
    private EditText mEditAddress, mEditContacts, mEditPhone, mEditCode;
    private LinearLayout mLinearCategory1, mLinearCategory2, mLinearCategory3;
    private TimingView mTimingCode;

    /**
     * Choices for the age pickers, "1" to "80", filled once in onCreate; numList likewise holds
     * "1" to "100" for the head-count pickers.
     */
    private ArrayList<String> ageList = new ArrayList<>();
    private ArrayList<String> numList = new ArrayList<>();
    /**
     * These string fields are a snapshot of the form, taken by the submit branch of onClick;
     * fabuDemand reads them and does not touch the views.
     */
    private String categorys = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String address_detail = "";
    private String begin_date = "";
    private String age_min = "";
    private String age_max = "";
    private String limit_min = "";
    private String limit_max = "";
    private String contact = "";
    private String mobile = "";
    private String code = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu_demand);

        initView();

        // With no global category list, no tags are added, and submit will always stop at the
        // category check.
        if (Global.AllCourseCategoryList != null) {
            ArrayList<CourseCategoryItemBean> tempList = new ArrayList<>();
            // Starts at 1, so the first entry of the global list never becomes a tag; addLables
            // then needs at least eight remaining entries (nine in the global list), or subList
            // throws IndexOutOfBoundsException.
            for (int i = 1; i < Global.AllCourseCategoryList.size(); i++) {
                tempList.add(Global.AllCourseCategoryList.get(i));
            }
            addLables(tempList);
        }

        // Builds the picker labels as 1-based strings, so picker index 0 shows and returns "1".
        for (int i = 0; i < 80; i++) {
            ageList.add((i + 1) + "");
        }

        for (int i = 0; i < 100; i++) {
            numList.add((i + 1) + "");
        }

    }

    /**
     * Must run before addLables, which adds tags into the three category rows looked up here.
     */
    private void initView() {
        mTopBarView = findViewById(R.id.topbar_fabu_demand);
        mTopBarView.setTitle("发布活动");
        mLinearCategory1 = findViewById(R.id.linear_fabu_demand_category_1);
        mLinearCategory2 = findViewById(R.id.linear_fabu_demand_category_2);
        mLinearCategory3 = findViewById(R.id.linear_fabu_demand_category_3);
        mTxtProvince = findViewById(R.id.tv_fabu_demand_province);
        mTxtCity = findViewById(R.id.tv_fabu_demand_city);
        mTxtArea = findViewById(R.id.tv_fabu_demand_area);
        mTxtTime = findViewById(R.id.tv_fabu_demand_time);
        mTxtAgeLow = findViewById(R.id.tv_fabu_demand_age_low);
        mTxtAgeHeight = findViewById(R.id.tv_fabu_demand_age_height);
        mTxtNumLow = findViewById(R.id.tv_fabu_demand_num_low);
        mTxtNumHeight = findViewById(R.id.tv_fabu_demand_num_height);
        mTxtFabu = findViewById(R.id.tv_fabu_demand_fabu);

        mEditAddress = findViewById(R.id.tv_fabu_demand_address);
        mEditContacts = findViewById(R.id.tv_fabu_demand_contacts);
        mEditPhone = findViewById(R.id.tv_fabu_demand_phone);
        mEditCode = findViewById(R.id.tv_fabu_demand_code);
        mTimingCode = findViewById(R.id.tv_fabu_demand_getcode);

        // The three address views share one picker, which fills all three at once; clicking any of
        // them opens it.
        mTxtProvince.setOnClickListener(this);
        mTxtCity.setOnClickListener(this);
        mTxtArea.setOnClickListener(this);
        mTxtTime.setOnClickListener(this);
        mTxtAgeLow.setOnClickListener(this);
        mTxtAgeHeight.setOnClickListener(this);
        mTxtNumLow.setOnClickListener(this);
        mTxtNumHeight.setOnClickListener(this);
        mTxtFabu.setOnClickListener(this);
        mTimingCode.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fabu_demand_province:
            case R.id.tv_fabu_demand_city:
            case R.id.tv_fabu_demand_area:
                citySelectView();
                break;
            case R.id.tv_fabu_demand_time:
                timeSelectView();
                break;
            case R.id.tv_fabu_demand_age_low:
                ageSelectView(mTxtAgeLow);
                break;
            case R.id.tv_fabu_demand_age_height:
                ageSelectView(mTxtAgeHeight);
                break;
            case R.id.tv_fabu_demand_num_low:
                numSelectView(mTxtNumLow);
                break;
            case R.id.tv_fabu_demand_num_height:
                numSelectView(mTxtNumHeight);
                break;
            case R.id.tv_fabu_demand_getcode:
                // Stores the phone number in the field that getVeriCode reads, so the request
                // always uses the value typed at the moment of the click.
                mobile = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                getVeriCode();
                break;
            case R.id.tv_fabu_demand_fabu:
                // Reset before collecting, so a second submit does not append to the tags gathered
                // by an earlier attempt.
                categorys = "";
                if (mLinearCategory1 != null) {
                    int count = mLinearCategory1.getChildCount();
                    for (int i = 0; i < count; i++) {
                        // A tag counts when its selected state is set by the toggle in
                        // createTagText; its tag holds the category id. With ids 3 and 7 selected
                        // the result is "3,7,", trailing comma included.
                        View view1 = mLinearCategory1.getChildAt(i);
                        if (view1.isSelected()) {
                            categorys += view1.getTag() + ",";
                        }
                    }
                }
                if (mLinearCategory2 != null) {
                    int count = mLinearCategory2.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view1 = mLinearCategory2.getChildAt(i);
                        if (view1.isSelected()) {
                            categorys += view1.getTag() + ",";
                        }
                    }
                }
                if (mLinearCategory3 != null) {
                    int count = mLinearCategory3.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view1 = mLinearCategory3.getChildAt(i);
                        if (view1.isSelected()) {
                            categorys += view1.getTag() + ",";
                        }
                    }
                }
                // Checks run in the order shown, and the first empty value shows its toast and
                // stops, so later fields are not read at all on that attempt.
                if (TextUtils.isEmpty(categorys)) {
                    MyToast.showToast("请选择活动分类", this);
                    return;
                }

                // The address values are the codes stored as view tags by the city picker, not the
                // visible names; before any pick the tag is null, which TextUtils.isEmpty treats
                // as empty.
                province = (String) mTxtProvince.getTag();
                if (TextUtils.isEmpty(province)) {
                    MyToast.showToast("请选择省份", this);
                    return;
                }
                city = (String) mTxtCity.getTag();
                if (TextUtils.isEmpty(city)) {
                    MyToast.showToast("请选择城市", this);
                    return;
                }
                district = (String) mTxtArea.getTag();
                if (TextUtils.isEmpty(district)) {
                    MyToast.showToast("请选择区县", this);
                    return;
                }
                address_detail = mEditAddress.getText().toString();
                if (TextUtils.isEmpty(address_detail)) {
                    MyToast.showToast("请输入详细地址", this);
                    return;
                }
                // The time, age and count values are read from the view text that the pickers
                // wrote; the ages and counts are not compared with each other here.
                begin_date = mTxtTime.getText().toString();
                if (TextUtils.isEmpty(begin_date)) {
                    MyToast.showToast("请输入计划时间", this);
                    return;
                }
                age_min = mTxtAgeLow.getText().toString();
                if (TextUtils.isEmpty(age_min)) {
                    MyToast.showToast("请输入最小年龄", this);
                    return;
                }
                age_max = mTxtAgeHeight.getText().toString();
                if (TextUtils.isEmpty(age_max)) {
                    MyToast.showToast("请输入最大年龄", this);
                    return;
                }
                limit_min = mTxtNumLow.getText().toString();
                if (TextUtils.isEmpty(limit_min)) {
                    MyToast.showToast("请输入最小人数", this);
                    return;
                }
                limit_max = mTxtNumHeight.getText().toString();
                if (TextUtils.isEmpty(limit_max)) {
                    MyToast.showToast("请输入最大人数", this);
                    return;
                }
                contact = mEditContacts.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    MyToast.showToast("请输入联系人", this);
                    return;
                }
                mobile = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                // The SMS code is only checked for being non-empty; whether it is correct is left
                // to the server.
                code = mEditCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    MyToast.showToast("请输入短信验证码", this);
                    return;
                }
                // Only reached when all thirteen values are non-empty.
                fabuDemand();
                break;
        }
    }

    /**
     * Splits the list into rows of 3, 3 and 2 tags, taken from positions 0–2, 3–5 and 6–7; entries
     * from position 8 on are not shown.
     */
    public void addLables(ArrayList<CourseCategoryItemBean> tempList) {
        // subList returns a view and never null, so the null checks below always pass; the row is
        // filled only when the range exists.
        List<CourseCategoryItemBean> list1 = tempList.subList(0, 3);
        if (list1 != null && list1.size() > 0) {
            for (int i = 0; i < list1.size(); i++) {
                mLinearCategory1.addView(createTagText(i, list1.get(i)));
            }
        }

        List<CourseCategoryItemBean> list2 = tempList.subList(3, 6);
        if (list2 != null && list2.size() > 0) {
            for (int i = 0; i < list2.size(); i++) {
                mLinearCategory2.addView(createTagText(i, list2.get(i)));
            }
        }

        List<CourseCategoryItemBean> list3 = tempList.subList(6, 8);
        if (list3 != null && list3.size() > 0) {
            for (int i = 0; i < list3.size(); i++) {
                mLinearCategory3.addView(createTagText(i, list3.get(i)));
            }
        }
    }

    /**
     * index is the position within its row; the tag stores category.id, which the submit branch
     * reads back.
     */
    private TextView createTagText(final int index, CourseCategoryItemBean category) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.leftMargin = Global.dipTopx(this, 10);

        TextView mTextView = new TextView(this);
        mTextView.setText(category.name);
        mTextView.setLines(1);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTag(category.id);
        // Only tags after the first in a row get the 10dp left margin, so each row starts flush
        // and its tags are spaced 10dp apart.
        if (index != 0)
            mTextView.setLayoutParams(mParams);

        int paddingH = Global.dipTopx(this, 10);
        int paddingV = Global.dipTopx(this, 5);
        mTextView.setPadding(paddingH, paddingV, paddingH, paddingV);
        // The color state list and the background react to the selected state that the click
        // listener below toggles.
        mTextView.setTextColor(getResources().getColorStateList(R.color.txt_color_select_3));
        mTextView.setBackgroundResource(R.drawable.shape_txt_tag_bg);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(14);
        // Each click flips the selected state, so a tag can be chosen and cleared any number of
        // times.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }
        });
        return mTextView;
    }

    /**
     * The picker opens only when all three levels of region data are loaded and non-empty;
     * otherwise the click does nothing.
     */
    private void citySelectView() {
        if (CityJsonDatauUtil.options1Items != null) {
            if (CityJsonDatauUtil.options1Items.size() > 0) {
                if (CityJsonDatauUtil.options2Items != null) {
                    if (CityJsonDatauUtil.options2Items.size() > 0) {
                        if (CityJsonDatauUtil.options3Items != null) {
                            if (CityJsonDatauUtil.options3Items.size() > 0) {
                                OptionsPickerView optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                        //返回的分别是三个级别的选中位置
                                        try {
                                            // options1 picks the province, and options2 and
                                            // options3 index into that province's city list and
                                            // that city's district list.
                                            String tx = CityJsonDatauUtil.options1Items.get(options1).getPickerViewText();
                                            String pcode = CityJsonDatauUtil.options1Items.get(options1).getProvinceCode();
                                            mTxtProvince.setText(tx);
                                            mTxtProvince.setTag(pcode);

                                            String txCity = CityJsonDatauUtil.options2Items.get(options1).get(options2);
                                            mTxtCity.setText(txCity);
                                            // The city and district codes are looked up by display
                                            // name in the CityJsonDatauUtil maps, so the tag is
                                            // whatever code that map holds for the name.
                                            mTxtCity.setTag(CityJsonDatauUtil.options2ItemsCity2Code.get(txCity));
                                            String txArea = CityJsonDatauUtil.options3Items.get(options1).get(options2).get(options3);
                                            mTxtArea.setText(txArea);
                                            mTxtArea.setTag(CityJsonDatauUtil.options3ItemsCity2Code.get(txArea));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(18).build();
                                optionsPickerView.setPicker(CityJsonDatauUtil.options1Items, CityJsonDatauUtil.options2Items, CityJsonDatauUtil.options3Items);
                                optionsPickerView.show();
                            }
                        }
                    }
                }
            }
        }
    }

    private void timeSelectView() {
        // Shows year, month, day, hour and minute, with seconds hidden, to match the minute-level
        // format written into mTxtTime.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                mTxtTime.setText(DateTime.getDateFormated("yyyy-MM-dd HH:mm", date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
        pvTime.show();
    }

    /**
     * The same age picker serves both bounds; tv says which view receives the chosen label, for
     * example index 17 writes "18".
     */
    private void ageSelectView(final TextView tv) {
        OptionsPickerView opv = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv.setText(ageList.get(options1));
            }
        }).build();

        // A single-level picker, so only options1 is used in the callback.
        opv.setPicker(ageList);
        opv.show();
    }

    /**
     * Same pattern as ageSelectView, over the 1–100 head-count list.
     */
    private void numSelectView(final TextView tv) {
        OptionsPickerView opv = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv.setText(numList.get(options1));
            }
        }).build();

        opv.setPicker(numList);
        opv.show();
    }

    //获取验证码
    public void getVeriCode() {
        // The "publish" scope is sent with the number, so the code is requested for publishing.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("scope", "publish");
        // Passes false and an empty message to progressShow; a failure or error leaves the
        // countdown idle with no further handling here.
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).getVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // The countdown starts only after the server reports success.
                mTimingCode.startTiming();
            }

            @Override
            public void onFailure(BaseDataBean bean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    //发布需求帖
    public void fabuDemand() {
        // Every value is sent as the string read from the form; categorys keeps its trailing
        // comma.
        HashMap<String, String> params = new HashMap<>();
        params.put("categorys", categorys);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address_detail", address_detail);
        params.put("begin_date", begin_date);
        params.put("age_min", age_min);
        params.put("age_max", age_max);
        params.put("limit_min", limit_min);
        params.put("limit_max", limit_max);
        params.put("contact", contact);
        params.put("mobile", mobile);
        params.put("code", code);
        // Passes true to progressShow with a publishing message while the request runs.
        MyBasePresenter.getInstance(this).progressShow(true, "正在发布...").addRequestParams(params).fabuDemand(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // The response data is cast to a map and its "status" entry to a boolean; a false
                // status leaves the screen open with the form unchanged.
                boolean status = (boolean) ((Map<String, Object>) bean.data).get("status");
                if (status) {
                    // Result code 123 tells the calling screen that a demand was published before
                    // this screen closes.
                    setResult(123);
                    finish();
                }
            }

            @Override
            public void onFailure(BaseDataBean bean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

}
