/*
 * Gson target for the three-level region file. Each level has a label and a value, and the upper
 * two levels also hold a children list of the next level down. There are only getters, so the
 * fields are filled by reflection.
 */
package com.welvatro.huashiedu.bean;

import java.util.ArrayList;

/**
 * 省市区三级数据（assets/province.json）：省 -> ChildrenBeanCity -> ChildrenBeanArea
 */
public class JsonBean {
    private String label;
    private String value;
    private ArrayList<ChildrenBeanCity> children;

    /**
     * The province's label and value are exposed under different getter names from the nested
     * levels, which use getLabel and getValue.
     */
    public String getPickerViewText() {
        return label;
    }

    public String getProvinceCode() {
        return value;
    }

    /**
     * Returns null when the JSON entry has no children array.
     */
    public ArrayList<ChildrenBeanCity> getChildren() {
        return children;
    }

    public static class ChildrenBeanCity {
        private String label;
        private String value;
        private ArrayList<ChildrenBeanArea> children;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public ArrayList<ChildrenBeanArea> getChildren() {
            return children;
        }
    }

    public static class ChildrenBeanArea {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
