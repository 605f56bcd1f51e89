/*
 * Data holder for one course category and its sub-categories, using public fields and no logic.
 */
package com.welvatro.huashiedu.bean;

import java.util.ArrayList;

/**
 * 课程分类，children为二级分类
 */
public class CourseCategoryItemBean {
    public String id;
    public String name;
    public ArrayList<SubItemBean> children;

    /**
     * Because this is a non-static inner class, each instance is tied to an enclosing category
     * instance.
     */
    public class SubItemBean {
        public String id;
        public String name;
    }
}
