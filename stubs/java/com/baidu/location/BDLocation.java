package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (no registry serves it): one reported location.
 */
public class BDLocation {

    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    /** The city, or null when the client's option did not ask for the address. */
    public String getCity() {
        return city;
    }
}
