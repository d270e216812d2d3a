// Stand-in for the ad SDK's interstitial listener: the ad listener plus displayed and dismissed.
package com.facebook.ads;

public interface i extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
