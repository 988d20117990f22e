/*
 * Stand-in for the WAMS ad mediation library's base activity (see WAMS): it declares the
 * callbacks that the screens override. The stand-in never calls them.
 */
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public abstract class WAMSActivity extends Activity {

    public abstract void onInterstitialClose(String actionId);

    public abstract void onAppStartLoaded(int providerIndex, ProviderManager providerManager);

    public abstract void onAppStartAllFailed();

    public abstract void onAppStartReady(boolean needToLoad);

    public abstract void onWAMSBannerReady(String actionId);

    public void onWAMSReady(boolean ready) {
    }

    public void onWAMSNativeReady(String actionId) {
    }
}
