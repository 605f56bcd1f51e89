/*
 * Pops up a list of course sub-categories as full-width text rows and reports which one the user
 * picks. The constructor takes the data and builds one TextView per item, tagging each with its
 * bean. A tap marks that row selected and every other row unselected, dismisses the popup, then
 * passes the tagged bean to the registered listener. setDefaultSelect marks a row by index.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.CourseCategoryItemBean;

import java.util.ArrayList;

/**
 * 课程分类顶部筛选控件;
 */
public class CourseCategoryFilterViewWindow extends PopupWindow {
    Context mContext;
    private View mView;
    private LinearLayout mLinearFilter;
    private OnTextClickListener ontextclicklistener;

    /**
     * Read once during construction; later changes to the list do not add or remove rows.
     */
    private ArrayList<CourseCategoryItemBean.SubItemBean> itemData;

    public CourseCategoryFilterViewWindow(Context context, ArrayList<CourseCategoryItemBean.SubItemBean> data) {
        super(context);
        this.mContext = context;
        itemData = data;
        initView();
    }

    private void initView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.view_course_category_filter, null);
        mLinearFilter = mView.findViewById(R.id.linear_course_category_filter);
        fillTextItem();


        // The content is full width and as tall as its rows. Because it is focusable, the popup
        // takes key and touch focus while shown.
        setContentView(mView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // Semi-transparent black background drawn behind the popup's rows.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void fillTextItem() {
        if(itemData != null && itemData.size() > 0){
            // One params object is shared by every row, since all rows use the same width and
            // height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int padding = Global.dipTopx(mContext, 10);
            for(int i = 0; i < itemData.size(); i++){
                TextView view = new TextView(mContext);
                view.setLayoutParams(layoutParams);
                view.setPadding(padding, padding, padding, padding);

                view.setText(itemData.get(i).name);
                view.setTag(itemData.get(i));
                // A colour state list, so each row's text colour follows its selected state.
                view.setTextColor(mContext.getResources().getColorStateList(R.color.txt_color_select_2));
                view.setTextSize(14);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置选中样式;
                        if(mLinearFilter != null){
                            for(int i = 0; i < mLinearFilter.getChildCount(); i++){
                                View subView = mLinearFilter.getChildAt(i);
                                // Compared by identity, since View does not override equals.
                                if(subView.equals(v))
                                    subView.setSelected(true);
                                else
                                    subView.setSelected(false);
                            }
                        }
                        // The popup is dismissed before the listener runs, so the listener sees it
                        // already closed.
                        dismiss();   //Popupwindow消失;
                        click((CourseCategoryItemBean.SubItemBean) v.getTag());
                    }
                });
                mLinearFilter.addView(view);
            }
        }
    }

    public void setDefaultSelect(int position){
        // An index past the last row makes getChildAt return null, which is skipped. Other rows
        // keep their current selected state.
        if(mLinearFilter != null && mLinearFilter.getChildCount() > 0){
            TextView subView = (TextView) mLinearFilter.getChildAt(position);
            if(subView != null)
                subView.setSelected(true);
        }
    }

    public interface OnTextClickListener {
        public void onClick(CourseCategoryItemBean.SubItemBean bean);
    }

    public void setOnTextClickListener(OnTextClickListener ontextclicklistener) {
        this.ontextclicklistener = ontextclicklistener;
    }

    private void click(CourseCategoryItemBean.SubItemBean bean) {
        // Without a listener, a tap only updates the rows and closes the popup.
        if (ontextclicklistener != null)
            ontextclicklistener.onClick(bean);
    }
}
