/*
 * Stand-in for the maker's ad library. Ads are not rebuilt here: showing an interstitial does nothing.
 */
package com.dradanor.mipublicidad;

public class MiPublicidad {
    public static void verInterstitialAd() {
    }
}
