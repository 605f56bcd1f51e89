/*
 * Asks the Tencent location SDK for one fresh fix and passes latitude, longitude, city, district,
 * address and a district code to a single listener on the main thread. The listener must be set
 * before startLocation, because a fix that arrives with no listener is dropped. The district code
 * is not part of the fix: the city name is looked up to a code in CityJsonDatauUtil, that code to
 * its list of areas, and the district name is matched against their labels.
 */
package com.welvatro.huashiedu.utils;

import android.content.Context;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.welvatro.huashiedu.bean.JsonBean;

import java.util.ArrayList;

/**
 * 单次定位，在主线程回调：经纬度、城市、区县代码、区县、地址
 */
public class TencentLocationUtils implements TencentLocationListener {
    private Context mContext;
    private OnLocationComplete mListener;

    public interface OnLocationComplete {
        void onComplete(double latitude, double longitude, String city, String districtCode, String district, String address);
    }

    public TencentLocationUtils(Context context) {
        mContext = context;
    }

    public TencentLocationUtils setOnLoactionListener(OnLocationComplete l) {
        mListener = l;
        return this;
    }

    public void startLocation() {
        TencentLocationManager.getInstance(mContext).requestSingleFreshLocation(this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // A failed fix or a missing listener ends here, and the listener is never told either way.
        if (error != TencentLocation.ERROR_OK || mListener == null) {
            return;
        }
        // 区县代码从地区数据中按城市名、区县名查出
        String districtCode = null;
        ArrayList<JsonBean.ChildrenBeanArea> areas = CityJsonDatauUtil.options2ItemsCode2City
                .get(CityJsonDatauUtil.options2ItemsCity2Code.get(location.getCity()));
        if (areas != null) {
            // There is no break, so if two areas share the district's label the last one's code is
            // kept; with no match, or no area list for the city, the code stays null.
            for (JsonBean.ChildrenBeanArea area : areas) {
                if (area.getLabel().equals(location.getDistrict())) {
                    districtCode = area.getValue();
                }
            }
        }
        mListener.onComplete(location.getLatitude(), location.getLongitude(), location.getCity(), districtCode,
                location.getDistrict(), location.getAddress());
    }
}
