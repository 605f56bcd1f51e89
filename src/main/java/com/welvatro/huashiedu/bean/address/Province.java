/*
 * A province is an Area that also holds its list of cities, which is set and returned by
 * reference.
 */
package com.welvatro.huashiedu.bean.address;

import java.util.ArrayList;

/**
 * 省
 */
public class Province extends Area {
    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
