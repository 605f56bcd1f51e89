// Stand-in for the Tencent location SDK's fix: coordinates and, where the geocoder knows them, city, district and address.
package com.tencent.map.geolocation;

public class TencentLocation {
    public static final int ERROR_OK = 0;
    public static final int ERROR_NO_FIX = 1;
    private final double latitude, longitude;
    private final String city, district, address;

    TencentLocation(double latitude, double longitude, String city, String district, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
