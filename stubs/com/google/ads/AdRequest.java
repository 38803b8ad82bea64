// Stand-in for the ad SDK's com.google.ads.AdRequest (not served by any registry).
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
