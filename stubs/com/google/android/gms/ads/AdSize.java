// Stand-in for Google Mobile Ads (not served, and not rebuilt): a banner's size.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * This carries no size, while the real BANNER is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();
}
