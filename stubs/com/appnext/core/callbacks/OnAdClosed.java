/* Stand-in for the appnext ads SDK (not served): callback run when an ad is closed. */
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
