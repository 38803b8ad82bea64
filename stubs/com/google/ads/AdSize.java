// Stand-in for the ad SDK's com.google.ads.AdSize (not served by any registry).
package com.google.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
