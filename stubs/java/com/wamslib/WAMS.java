/*
 * Stand-in for the WAMS ad mediation library, which no registry serves. It is not the library:
 * it never has an ad. No interstitial, banner or native ad is shown and no callback fires, so
 * every screen takes its own no-ad path.
 */
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.interfaces.WAMSNativeListener;
import com.wamslib.manager.ProviderManager;

public class WAMS {
    private static WAMS instance;

    public static synchronized WAMS getInstance() {
        if (instance == null) {
            instance = new WAMS();
        }
        return instance;
    }

    public void init(Context context, Activity activity, WAMSActivity callbacks) {
    }

    public void setShowLog(boolean showLog) {
    }

    /** Returns false: no interstitial is shown, so the caller goes on at once. */
    public boolean showInterstitial(Activity activity, String actionId, WAMSActivity callbacks) {
        return false;
    }

    public void showInterstitialAtStart(Activity activity, WAMSActivity callbacks, ProviderManager providerManager) {
    }

    public void loadInterstitialAtStart(Activity activity, WAMSActivity callbacks) {
    }

    /** Returns null: there is no banner. */
    public View addBanner(Activity activity, String actionId) {
        return null;
    }

    /** Returns null: there is no native ad. */
    public NativeAd getNativeAd(Context context, String actionId) {
        return null;
    }

    public void loadNative(WAMSNativeListener listener) {
    }

    public void finish() {
    }
}
