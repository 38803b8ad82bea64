// Stand-in for the ad SDK's com.google.ads.Ad (not served by any registry): no ad server is rebuilt.
package com.google.ads;

public interface Ad {
}
