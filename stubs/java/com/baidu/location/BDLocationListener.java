/*
 * Stand-in for the Baidu location SDK, which no registry serves: the receiver of a fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
