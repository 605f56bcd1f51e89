/*
 * Reads province.json from assets with Gson and flattens it into static lists shaped for a
 * three-level picker, plus four lookup maps between names, codes and parents. The lists line up by
 * index: options2Items.get(i).get(j) is the name of city j in province i, and
 * options3Items.get(i).get(j).get(k) is the name of area k in that city. Every field is static, so
 * one call to getCityJson on any instance fills the data for all readers.
 */
package com.welvatro.huashiedu.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatro.huashiedu.bean.JsonBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取assets/province.json，生成省市区选择器数据及名称、代码对照表
 */
public class CityJsonDatauUtil {
    public static ArrayList<JsonBean> options1Items = new ArrayList<>();
    public static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    public static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    //市名 -> 市代码
    public static Map<String, String> options2ItemsCity2Code = new HashMap<>();
    //区名 -> 区代码
    public static Map<String, String> options3ItemsCity2Code = new HashMap<>();
    //区代码 -> 所属市
    public static Map<String, JsonBean.ChildrenBeanCity> options3AreaIDCode2City = new HashMap<>();
    //市代码 -> 下属区
    public static Map<String, ArrayList<JsonBean.ChildrenBeanArea>> options2ItemsCode2City = new HashMap<>();

    public void getCityJson(Context context) {
        ArrayList<JsonBean> provinces;
        // If reading or parsing fails, the method returns before anything is cleared, so earlier
        // data stays in place.
        try (Reader reader = new InputStreamReader(context.getAssets().open("province.json"), "UTF-8")) {
            provinces = new Gson().fromJson(reader, new TypeToken<ArrayList<JsonBean>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The three lists are cleared so a repeat call does not add a second copy. The maps are
        // not cleared; put overwrites their entries key by key.
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        for (JsonBean province : provinces) {
            ArrayList<String> cityNames = new ArrayList<>();
            ArrayList<ArrayList<String>> areaNames = new ArrayList<>();
            for (JsonBean.ChildrenBeanCity city : province.getChildren()) {
                cityNames.add(city.getLabel());
                // These maps are keyed by name, so when two cities share a label only the last
                // code survives. The area map has the same rule.
                options2ItemsCity2Code.put(city.getLabel(), city.getValue());
                options2ItemsCode2City.put(city.getValue(), city.getChildren());
                ArrayList<String> names = new ArrayList<>();
                for (JsonBean.ChildrenBeanArea area : city.getChildren()) {
                    names.add(area.getLabel());
                    options3ItemsCity2Code.put(area.getLabel(), area.getValue());
                    // Maps an area code to the city object itself, which gives access to the
                    // city's label, value and sibling areas.
                    options3AreaIDCode2City.put(area.getValue(), city);
                }
                areaNames.add(names);
            }
            options1Items.add(province);
            options2Items.add(cityNames);
            options3Items.add(areaNames);
        }
    }
}
