package com.zipoapps.ads.config;

/**
 * Stand-in for the premium-helper library's ad unit settings (the library is not served). The stand-in shows
 * no ad, so the ad unit ids are taken and not kept.
 */
public class AdManagerConfiguration {

    public static class Builder {
        public Builder bannerAd(String id) {
            return this;
        }

        public Builder interstitialAd(String id) {
            return this;
        }

        public Builder rewardedAd(String id) {
            return this;
        }

        public Builder nativeAd(String id) {
            return this;
        }

        public Builder exitBannerAd(String id) {
            return this;
        }

        public Builder exitNativeAd(String id) {
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration();
        }
    }
}
