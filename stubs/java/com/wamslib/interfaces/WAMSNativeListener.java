/*
 * Stand-in for the WAMS ad mediation library's native-ad callback (see com.wamslib.WAMS).
 */
package com.wamslib.interfaces;

public interface WAMSNativeListener {
    void onWAMSNativeReady(String actionId);
}
