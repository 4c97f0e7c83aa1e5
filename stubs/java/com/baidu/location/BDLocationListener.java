package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (no registry serves it): receives the client's location reports.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
