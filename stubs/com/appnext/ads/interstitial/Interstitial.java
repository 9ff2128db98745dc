/* Stand-in for the appnext ads SDK (not served): loads a blank ad at once and closes it as soon as it is shown. */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {

    private boolean loaded;
    private OnAdClosed onAdClosed;

    /**
     * Both arguments are ignored; the real SDK uses the placement.
     */
    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /* The close is posted, so a callback set right after this call is the one run. */
    public void showAd() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                OnAdClosed callback = onAdClosed;
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        });
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }
}
