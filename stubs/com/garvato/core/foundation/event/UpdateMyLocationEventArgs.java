// Stand-in for the host app's own location changed event (posted by the host) (com.garvato.core.foundation.event).
package com.garvato.core.foundation.event;

public class UpdateMyLocationEventArgs {

    private final String country;
    private final String province;
    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;

    public UpdateMyLocationEventArgs(String country, String province, String city, String district, double latitude, double longitude) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
