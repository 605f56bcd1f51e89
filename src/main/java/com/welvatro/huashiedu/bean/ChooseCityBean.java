/*
 * One row of the city picker: a display name, an area id, and a pinyin field that also marks
 * header rows. It has plain getters and setters with no checks.
 */
package com.welvatro.huashiedu.bean;

/**
 * 城市选择列表项，pinyin为"0"/"1"时表示定位/热门标题行
 */
public class ChooseCityBean {
    private String name;
    private String areaId;
    private String pinyin;

    /**
     * The no-argument constructor leaves all three fields null until the setters are called.
     */
    public ChooseCityBean() {
    }

    public ChooseCityBean(String name, String areaId, String pinyin) {
        this.name = name;
        this.areaId = areaId;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
