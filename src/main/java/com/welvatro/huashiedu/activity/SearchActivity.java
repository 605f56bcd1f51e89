/*
 * Runs a search screen for one of three categories, course, school or teacher, picked by the
 * "action" intent extra, and keeps a search history per category that is shown as wrapping chips.
 * onCreate builds only the adapter for that category, loads the serialized history map into the
 * shared Global.SEARCH_HISTORY_MAP and draws the chips for that category. The confirm button and
 * the history chips both lead to searchKey, which sends the request that matches the action. The
 * confirm path also records the term, saves the whole map and redraws the chips first. An empty
 * course result falls back to recommendations shown under a header that lets the user post a
 * demand, and a successful post (result code 123) opens a follow-up dialog.
 */
package com.welvatro.huashiedu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.CourseCategoryAdapter;
import com.welvatro.huashiedu.adapter.GoodsSchoolAdapter;
import com.welvatro.huashiedu.adapter.StarTeacherAdapter;
import com.welvatro.huashiedu.view.FaBuDemandDialogView;
import com.welvatro.huashiedu.view.LableTextView;
import com.welvatro.huashiedu.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout mLinearSearchItem;
    private RelativeLayout mRelativeEmpty;
    private MyRecyclerView mMyRecyclerView;
    private TextView mTxtConfirm;
    private EditText mEditSearchKey;
    private ImageView mImageClear;
    /**
     * onCreate replaces this initial value with the "action" extra, which is null when the extra
     * is absent. The same string is also the key into the history map.
     */
    private String mAction = "course";//course课程school学校teacher老师
    /**
     * Only the adapter that matches mAction is created, so the other two stay null. Each request
     * method is therefore reached only through searchKey for its own action.
     */
    private CourseCategoryAdapter mCourseAdapter;
    private GoodsSchoolAdapter mSchoolAdapter;
    private StarTeacherAdapter mTeacherAdapter;
    /**
     * Used only by searchKey to hide the soft keyboard once a search is sent.
     */
    private InputMethodManager  imm = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mAction = getIntent().getStringExtra("action");
        if ("course".equals(mAction)){
            mCourseAdapter = new CourseCategoryAdapter(SearchActivity.this);
        } else if ("school".equals(mAction)){
            mSchoolAdapter = new GoodsSchoolAdapter(SearchActivity.this);
        } else if ("teacher".equals(mAction)){
            mTeacherAdapter = new StarTeacherAdapter(SearchActivity.this);
        }
        initView();
        // Loads the history for every category at once from the serialized store. A null result is
        // allowed: the check below skips drawing chips, and onClick creates the map when it is
        // first needed.
        Global.SEARCH_HISTORY_MAP = (HashMap<String, ArrayList<String>>)
                SerializeUtil.readSerializeData(this, "com_welvatro_huashiedu_search_history");
        if (Global.SEARCH_HISTORY_MAP != null && Global.SEARCH_HISTORY_MAP.get(mAction) != null) {
            addLables(Global.SEARCH_HISTORY_MAP.get(mAction));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 marks a successful demand form, as the note says. The same number is also the
        // request code used by both "post demand" buttons.
        if (resultCode == 123) {//填表成功
            FaBuDemandDialogView view = new FaBuDemandDialogView(SearchActivity.this);
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            // The dialog is handed back to its own content view after create(), because the dialog
            // can only be built once the view exists.
            view.setDialog(dialog);
            dialog.show();
        }
    }

    private void initView() {
        mEditSearchKey = findViewById(R.id.edit_search_key);
        mEditSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Enter key events so a hardware Enter press does nothing. Searches start
                // only from the confirm text or a history chip. IME actions arrive with a null
                // event and return false, so they keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //do nothing
                    return true;
                }
                return false;
            }
        });
        mTxtConfirm = findViewById(R.id.tv_search_confirm);
        mImageClear = findViewById(R.id.image_search_clear);
        mLinearSearchItem = findViewById(R.id.linear_search_history_item);
        mRelativeEmpty = findViewById(R.id.relative_search_empty);
        mMyRecyclerView = findViewById(R.id.recycler_search_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
        mMyRecyclerView.setLayoutManager(layoutManager);
        // Paging is turned off because every search replaces the whole list. The empty panel
        // starts hidden, and setEmptyView then registers it as the recycler's empty view.
        mMyRecyclerView.setEnabled(false);
        mMyRecyclerView.setLoadingMoreEnabled(false);
        mRelativeEmpty.setVisibility(View.GONE);
        setEmptyView();
        mEditSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Switches the confirm label between search and cancel. Any non-blank text sets
                // "搜索", and an empty field sets "取消". Whitespace-only text leaves the label
                // unchanged: deleting "ab " down to " " keeps "搜索", while typing " " into an empty
                // field keeps "取消".
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    if(!TextUtils.isEmpty(s.toString().trim())) {
                        mTxtConfirm.setText("搜索");
                    }
                } else {
                    mTxtConfirm.setText("取消");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTxtConfirm.setOnClickListener(this);
        mImageClear.setOnClickListener(this);
    }

    //相当于empty
    private void setEmptyView() {
        // Builds the panel shown when the list has no rows: the demand header with its
        // recommendation strip hidden. Its post button opens the demand form only if the login
        // check passes.
        View headerView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.a_course_category_item_head,null);
        LinearLayout linearLayout = headerView.findViewById(R.id.linear_course_category_item_head_tuijian);
        linearLayout.setVisibility(View.GONE);
        final TextView textView = headerView.findViewById(R.id.tv_course_category_item_head_fabu);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.checkoutLogin(SearchActivity.this)){
                    Intent intent = new Intent(SearchActivity.this, FaBuDemandActivity.class);
                    startActivityForResult(intent, 123);
                }
            }
        });
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRelativeEmpty.addView(headerView);
        mMyRecyclerView.setEmptyView(mRelativeEmpty);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_search_clear:
//                清空搜索记录
                if (Global.SEARCH_HISTORY_MAP != null && Global.SEARCH_HISTORY_MAP.get(mAction) != null) {
                    Global.SEARCH_HISTORY_MAP.get(mAction).clear();
                    SerializeUtil.serializeData(SearchActivity.this, Global.SEARCH_HISTORY_MAP, "com_welvatro_huashiedu_search_history");
                    addLables(Global.SEARCH_HISTORY_MAP.get(mAction));
                }
                break;
            case R.id.tv_search_confirm:
                String inputText = mEditSearchKey.getText().toString().trim();
                // Closes the screen only when the field is blank and the label reads "取消". A blank
                // field while the label still reads "搜索" (text deleted down to spaces) shows the
                // toast instead.
                if (TextUtils.isEmpty(inputText) && mTxtConfirm.getText().toString().equals("取消")){
                    finish();
                    return;
                }
                if (TextUtils.isEmpty(inputText)) {
                    MyToast.showToast("搜索内容不能为空", SearchActivity.this);
                    return;
                }
//                添加搜索记录
                if (Global.SEARCH_HISTORY_MAP == null) {
                    Global.SEARCH_HISTORY_MAP = new HashMap<>();
                }
                if (Global.SEARCH_HISTORY_MAP.get(mAction) == null) {
                    Global.SEARCH_HISTORY_MAP.put(mAction, new ArrayList<String>());
                }
                // Terms are added in the order they are searched. A repeat of the same trimmed
                // text is skipped, so searching "math" twice leaves a single chip.
                if (!Global.SEARCH_HISTORY_MAP.get(mAction).contains(inputText)) {
//                    去除重复
                    Global.SEARCH_HISTORY_MAP.get(mAction).add(inputText);
                }
                // The whole map is written back each time, so the histories of the other
                // categories are kept.
                SerializeUtil.serializeData(SearchActivity.this, Global.SEARCH_HISTORY_MAP, "com_welvatro_huashiedu_search_history");
                addLables(Global.SEARCH_HISTORY_MAP.get(mAction));

                searchKey(inputText);
                break;
        }
    }

    /**
     * Sends the term to the request for mAction. If the action matches none of the three, no
     * request is sent but the keyboard is still hidden.
     */
    private void searchKey(String inputText) {
        if ("course".equals(mAction)) {
            fetchCourseList(inputText);
        } else if ("school".equals(mAction)){
            schoolList(inputText);
        } else if ("teacher".equals(mAction)) {
            teacherList(inputText);
        }
        // The keyboard hides as soon as the request is dispatched, not when the response arrives.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends the term as the "name" parameter and shows a progress message. On success, an absent
     * or empty "items" list hands off to fetchRecommendList. Otherwise the results replace
     * whatever was shown, and any recommendation header from an earlier empty search is removed.
     * The failure and error callbacks are empty, so the previous list stays on screen.
     */
    public void fetchCourseList(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", key);
        MyBasePresenter.getInstance(SearchActivity.this).progressShow(true, "正在搜索...")
                .addRequestParams(params)
                .fetchCourseList(new BaseListener() {
                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        try {
                            // The response data must be a map whose "items" entry is a list of
                            // maps. A cast failure or a null map is caught before clearList runs,
                            // so nothing on screen changes.
                            Map<String, Object> map = (Map<String, Object>) response.data;
                            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("items");
                            // The adapter is cleared before branching so old matches are not shown
                            // while recommendations load.
                            mCourseAdapter.clearList();
                            if (list == null || list.size() == 0){
                                fetchRecommendList();
                            } else {
                                mCourseAdapter.setList(list);
                                if (mMyRecyclerView.isExistHeader()) {
                                    mMyRecyclerView.removeHeaderView();
                                }
                                mMyRecyclerView.setAdapter(mCourseAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Loads recommendations without a progress dialog and shows them under a newly inflated
     * header. Unlike setEmptyView, this header keeps its recommendation strip visible. A header is
     * added only when none exists, so repeated empty searches still show one. fetchCourseList
     * removes it once real results arrive. onLoadComplete runs after the try block even if parsing
     * failed.
     */
    public void fetchRecommendList() {
        MyBasePresenter.getInstance(SearchActivity.this).progressShow(false, "")
                .fetchRecommendList(new BaseListener() {
                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        try {
                            Map<String, Object> map = (Map<String, Object>) response.data;
                            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("items");
                            View headerView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.a_course_category_item_head, null);

                            final TextView textView = headerView.findViewById(R.id.tv_course_category_item_head_fabu);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Global.checkoutLogin(SearchActivity.this)) {
                                        Intent intent = new Intent(SearchActivity.this, FaBuDemandActivity.class);
                                        startActivityForResult(intent, 123);
                                    }
                                }
                            });
                            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            if (!mMyRecyclerView.isExistHeader()) {
                                mMyRecyclerView.addHeaderView(headerView);
                            }
                            // mCourseAdapter is not null here: this method is reached only from
                            // fetchCourseList, which runs only for the course action.
                            mCourseAdapter.setList(list);
                            mMyRecyclerView.setAdapter(mCourseAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mMyRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Sends the same request shape as fetchCourseList but has no empty-result fallback. Whatever
     * "items" list comes back is shown directly with the school adapter. A response that does not
     * parse is caught and leaves the screen as it was.
     */
    public void schoolList(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", key);
        MyBasePresenter.getInstance(SearchActivity.this).progressShow(true, "正在搜索...")
                .addRequestParams(params)
                .schoolList(new BaseListener() {
                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        try {
                            Map<String, Object> map = (Map<String, Object>) response.data;
                            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("items");
                            mSchoolAdapter.setList(list);
                            mMyRecyclerView.setAdapter(mSchoolAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Sends the same request shape as schoolList and shows the returned "items" directly with the
     * teacher adapter. There is no fallback and no header handling.
     */
    public void teacherList(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", key);
        MyBasePresenter.getInstance(SearchActivity.this).progressShow(true, "正在搜索...")
                .addRequestParams(params)
                .teacherList(new BaseListener() {
                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onSuccess(BaseDataBean response) {
                        try {
                            Map<String, Object> map = (Map<String, Object>) response.data;
                            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("items");

                            mTeacherAdapter.setList(list);
                            mMyRecyclerView.setAdapter(mTeacherAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    /*
    添加搜索记录
     */
    public void addLables(ArrayList<String> historyList) {
        // Rebuilds the history as chips flowed into rows. Each chip is added to the current row
        // and the row is measured. If the row is now wider than Global.screenWidth minus 50dp, the
        // chip moves to a new row. For example, with a width of 1080 and 50dp equal to 150, a row
        // holds chips up to 930 wide. Clicking a chip puts its text in the field and searches
        // without adding it to the history again.
        mLinearSearchItem.removeAllViews();
        ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object, with 5dp left and top margins, is shared by every chip.
        params.leftMargin = Global.dipTopx(this, 5);
        params.topMargin = Global.dipTopx(this, 5);

        // position is the index of the row being filled. Rows are only ever added after it.
        int position = 0;
        linearLayouts.add(position, getLinearInstance());

        for (int i = 0; i < historyList.size(); i++) {
            LableTextView lableTextView = new LableTextView(SearchActivity.this);
            lableTextView.setLayoutParams(params);
            lableTextView.setText(historyList.get(i));
            lableTextView.setTag(i);
            lableTextView.setTextColor(R.color.text_color_3);
            int hori = Global.dipTopx(this, 10);
            int verti = Global.dipTopx(this, 3);
            lableTextView.setPadding(hori, verti, hori, verti);
            lableTextView.setBackgroundResource(R.drawable.shape_txt_select_bg);
            lableTextView.setDelVisible(false);
            lableTextView.setTextSize(13);
            lableTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str = ((LableTextView) v).getText().toString();
                    mEditSearchKey.setText(str);
                    searchKey(str);
                }
            });
            linearLayouts.get(position).addView(lableTextView);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the width measured is the
            // row's natural width.
            linearLayouts.get(position).measure(0, 0);
            int width = linearLayouts.get(position).getMeasuredWidth();
            // A chip that is wider than the limit on its own still gets a row to itself. If it is
            // the first chip, the first row is left empty.
            if (width > Global.screenWidth - Global.dipTopx(this, 50)) {
                linearLayouts.get(position).removeView(lableTextView);
                linearLayouts.add(position + 1, getLinearInstance());
                position += 1;
                linearLayouts.get(position).addView(lableTextView);
            }
        }
        for (int i = 0; i < linearLayouts.size(); i++) {
            mLinearSearchItem.addView(linearLayouts.get(i));
        }
    }

    /**
     * Each row fills the parent's width and wraps its height. LinearLayout is horizontal by
     * default, so chips sit side by side.
     */
    private LinearLayout getLinearInstance() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }
}
