/*
 * Keeps the most recently supplied banner and interstitial ad views in static fields, so other
 * code can fetch them later through the getters. Each create method stores the view it is given,
 * sets a hard-coded ad unit id and starts loading a default AdRequest.
 */
package com.braravia.calendariomenstrual;

import android.os.Build;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    /**
     * Null until createInterstitialAd has run; each later call replaces it.
     */
    private static InterstitialAd interstitialAd;
    private static AdView bannerAd;

    /*
        Crear banner correctamente
    */
    public static void createBannerAd(AdView bannerAd) {
        // From API 11 on, the banner is switched to software layer rendering before it is
        // configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bannerAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Kept so that getBannerAd returns this same view afterwards.
        AdManager.bannerAd = bannerAd;
        AdManager.bannerAd.setAdUnitId("ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID");
        AdManager.bannerAd.setAdSize(AdSize.SMART_BANNER);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();

        // Cargar anuncio
        try {
            // A NullPointerException while loading is swallowed, so the banner just stays without
            // an ad.
            AdManager.bannerAd.loadAd(bannerAdRequest);
        } catch (NullPointerException ee) {
            // No se ha podido cargar el anuncio
        }
    }

    /*
        Crear anuncio intersticial correctamente
    */
    public static void createInterstitialAd (InterstitialAd interstitialAd) {
        AdManager.interstitialAd = interstitialAd;
        AdManager.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID");
        AdRequest interRequest = new AdRequest.Builder().build();

        try {
            // Same handling as the banner: a failed load leaves the interstitial unloaded, and it
            // is still stored.
            AdManager.interstitialAd.loadAd(interRequest);
        } catch (NullPointerException ee2) {
            // No se ha podido cargar el anuncio
        }

    }

    public static AdView getBannerAd() {
        return bannerAd;
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
