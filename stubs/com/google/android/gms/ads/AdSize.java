// Stand-in for the ads service's AdSize (ads are not rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no dimensions here, unlike the real smart banner, which is full width with automatic
     * height.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
