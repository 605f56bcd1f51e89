/*
 * Base type for address beans: an area id and a display name, with getters and setters only. City
 * and Province extend it.
 */
package com.welvatro.huashiedu.bean.address;

/**
 * 行政区域
 */
public class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
